/*
 * The abstract surface shared by the SDK's two front ends. It covers the account and pay calls,
 * and the Activity lifecycle and input events that the game screen forwards. create is the only
 * way to get an instance, and it always returns a NorvofenBase. BaseFunction implements most of
 * these methods by running its underscore hooks.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norvofen.union.NorvofenListener;

import java.util.Map;

/**
 * The calls that Norvofen and NorvofenUnity carry to the platform.
 */
public abstract class NorvofenAdapter {

	/**
	 * The platform adapter, keeping the application context.
	 */
	public static NorvofenAdapter create(Context context) {
		// appContext and Tools.context are set here, before any init, because isDebug and
		// Tools.showText read them.
		NorvofenBase adapter = new NorvofenBase();
		adapter.appContext = context;
		// Static and shared: each create call replaces the context used by showText.
		Tools.context = context;
		return adapter;
	}

	/**
	 * For a Java game: results go to the listener.
	 */
	public abstract void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape);

	/**
	 * For a Unity game: results go by UnitySendMessage to the object named unityCallbackName.
	 */
	public abstract void init(Activity activity, boolean isFullScreen, boolean isLandScape, String unityCallbackName);

	public abstract void login();

	public abstract void setCommon(Map<String, String> common);

	public abstract void setCommon(String common);

	public abstract void switchAccount();

	public abstract void logout();

	public abstract void quit();

	public abstract void pay(Map<String, String> payInfo);

	public abstract void pay(String payInfo);

	public abstract void onStart();

	public abstract void onRestart();

	public abstract void onResume(Activity act);

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void finish();

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public abstract void showToolbar();

	public abstract void hideToolbar();

	public abstract void extension(String action, String json);

	public abstract void onBackPressed();

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract void onSaveInstanceState(Bundle outState);
}
