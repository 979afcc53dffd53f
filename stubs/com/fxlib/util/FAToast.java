package com.fxlib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small replacement for the outside toast helper: shows the text as a short Toast.
 */
public class FAToast {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
