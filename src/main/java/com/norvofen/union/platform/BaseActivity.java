package com.norvofen.union.platform;

import android.app.Activity;

/**
 * Base of the platform's own screens.
 */
public class BaseActivity extends Activity {
}
