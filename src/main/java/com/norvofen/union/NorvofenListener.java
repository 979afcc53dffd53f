/*
 * A Java game implements this single callback, and BaseFunction sends every result to it instead
 * of to Unity when it was passed to init.
 */
package com.norvofen.union;

/**
 * Results for a Java game, as a Unity game gets them on its callback object: what happened
 * (InitSuccess, LoginSuccess, PayFail, ...) and its data as a JSON object text.
 */
public interface NorvofenListener {
	void onCallBack(String method, String json);
}
