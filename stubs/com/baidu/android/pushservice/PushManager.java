package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu push service, which cannot be had here: it only logs the key that it was
 * started with.
 */
public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork key=" + apiKey);
    }
}
