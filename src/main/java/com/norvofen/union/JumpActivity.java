/*
 * Opens the game entry screen through Tools on creation and closes itself right away, leaving no
 * screen of its own.
 */
package com.norvofen.union;

import android.app.Activity;
import android.os.Bundle;

import com.norvofen.union.platform.Tools;

public class JumpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.showGameEntryActivity(this);
        finish();
    }
}
