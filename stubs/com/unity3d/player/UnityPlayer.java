package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: no game scripts run here, so each message that the
 * Java side sends them is written to the Android log under the tag "Unity", as
 * "object.method: message".
 */
public class UnityPlayer {
    /**
     * Only logs here; real Unity calls the named method on that GameObject.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + ": " + message);
    }
}
