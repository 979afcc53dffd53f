/*
 * Each public call first stores whatever the platform hooks will read, then runs the matching
 * underscore hook, which the subclass implements. The subclass later answers through the result
 * methods such as paySuccess or Platform_loginSuccess. Results go one of two ways, chosen by the
 * most recent init: to a NorvofenListener, or to a named Unity object. Login and order params are
 * filled by the subclass through AddLoginParams and AddLtOrderParams and are sent with the results
 * as JSON objects.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.NorvofenListener;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs each call through the platform's hooks (_Init, _PlatformLogin, ...) and reports the results
 * to the game: to a Unity callback object through UnitySendMessage, or to a Java game's
 * NorvofenListener, as a method name and a JSON object text.
 */
public abstract class BaseFunction extends NorvofenAdapter {
	private static final String TAG = "BaseFunction";

	/**
	 * Set by NorvofenAdapter.create before any init. isDebug reads the settings through it.
	 */
	Context appContext = null;
	protected Activity activity = null;

	/** The game's order number and its game coins for one yuan, from the pay data. */
	protected String LtOrderId = null;
	protected String LtGoldRate = null;

	/**
	 * Exactly one of mListener and mUnityCallbackName is non-null after init, and sendResult picks
	 * the route by testing mListener.
	 */
	private NorvofenListener mListener = null;
	private String mUnityCallbackName = null;

	/** The role data that the game last set. */
	protected Map<String, String> mCommon = new HashMap<String, String>();
	/**
	 * Replaced, not copied, on every pay, so it is the same map the game passed in.
	 */
	private Map<String, String> mNorvofenInfo = new HashMap<String, String>();
	/**
	 * Only ever added to here and never cleared, so keys from an earlier login stay in later
	 * LoginSuccess data unless overwritten.
	 */
	private final Map<String, String> mLoginParams = new HashMap<String, String>();
	/**
	 * Cleared at the start of each pay, so PaySuccess, PayFail and PayCancel carry only what
	 * _AddLtOrderParams set for the current order.
	 */
	private final Map<String, String> mLtOrderParams = new HashMap<String, String>();

	public abstract void _Init();

	public abstract void _PlatformLogin();

	public abstract void _LoginOut();

	public abstract void _SwitchAccount();

	public abstract void _AddLtOrderParams();

	public abstract void _PlatformPay();

	public abstract void _Quit();

	public abstract void _ShowToolbar();

	public abstract void _HideToolbar();

	public abstract void _UploadUserInfo();

	public abstract void _OnPause();

	public abstract void _OnResume();

	public abstract void _OnStop();

	public abstract void _OnDestroy();

	public abstract void _UploadExample();

	public Activity getActivity() {
		return activity;
	}

	public Context getAppContext() {
		return appContext;
	}

	public boolean isDebug() {
		// Anything other than the exact text "true", including a missing file or key, counts as
		// not debug. The tests show that debug orders are charged 10 cents.
		return "true".equals(PropertyUtil.getConfig(appContext, "lt_debug", "false"));
	}

	/** The pay data: ProductName, MoneyAmount (in cents), LtOrderId and LtGoldRate. */
	public Map<String, String> getNorvofenInfo() {
		return mNorvofenInfo;
	}

	public void AddLoginParams(String key, String value) {
		// A later put with the same key overwrites the earlier value.
		mLoginParams.put(key, value);
	}

	public void AddLtOrderParams(String key, String value) {
		mLtOrderParams.put(key, value);
	}

	@Override
	public void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		// The listener route: clearing the Unity name makes sendResult use mListener even after an
		// earlier Unity init.
		this.activity = activity;
		mListener = listener;
		mUnityCallbackName = null;
		// _Init runs last so the hook sees the new activity and route, and it can call initSuccess
		// straight away.
		_Init();
	}

	@Override
	public void init(Activity activity, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
		// The Unity route: clearing mListener sends every result through UnitySendMessage to
		// unityCallbackName.
		this.activity = activity;
		mListener = null;
		mUnityCallbackName = unityCallbackName;
		_Init();
	}

	@Override
	public void login() {
		_PlatformLogin();
	}

	@Override
	public void setCommon(Map<String, String> common) {
		// The game's map is kept as it is, not copied, before _UploadUserInfo reads it.
		mCommon = common;
		_UploadUserInfo();
	}

	@Override
	public void setCommon(String common) {
		// Text that is not a JSON object becomes an empty map, so _UploadUserInfo still runs, with
		// no role data.
		setCommon(toMap(common));
	}

	@Override
	public void switchAccount() {
		_SwitchAccount();
	}

	@Override
	public void logout() {
		_LoginOut();
	}

	@Override
	public void quit() {
		_Quit();
	}

	@Override
	public void pay(Map<String, String> payInfo) {
		// LtOrderId and LtGoldRate are null when the keys are missing. Order matters: the fields
		// are set and the params cleared before the hooks run, because both hooks read them.
		mNorvofenInfo = payInfo;
		LtOrderId = payInfo.get("LtOrderId");
		LtGoldRate = payInfo.get("LtGoldRate");
		mLtOrderParams.clear();
		_AddLtOrderParams();
		_PlatformPay();
	}

	@Override
	public void pay(String payInfo) {
		// Bad JSON gives an empty map, so the platform pay still runs, with every field null.
		pay(toMap(payInfo));
	}

	@Override
	public void onResume(Activity act) {
		// Keeps the resumed activity so that later hooks use the screen in front, not the one from
		// init.
		activity = act;
		_OnResume();
	}

	@Override
	public void onPause() {
		_OnPause();
	}

	@Override
	public void onStop() {
		_OnStop();
	}

	@Override
	public void onDestroy() {
		_OnDestroy();
	}

	@Override
	public void showToolbar() {
		_ShowToolbar();
	}

	@Override
	public void hideToolbar() {
		_HideToolbar();
	}

	/** The back key asks to quit. */
	@Override
	public void onBackPressed() {
		quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) after asking to quit. Every other key returns false so the
		// activity's default handling goes on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return false;
	}

	// Nothing to do on this platform.
	@Override
	public void finish() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void extension(String action, String json) {
	}

	public void initSuccess() {
		sendResult("InitSuccess", "{}");
	}

	public void Platform_loginSuccess() {
		// Sends whatever AddLoginParams collected. The tests expect version, AppID, UID and
		// AccessToken.
		sendResult("LoginSuccess", new JSONObject(mLoginParams).toString());
	}

	public void platform_loginCancel() {
		sendResult("LoginCancel", "{}");
	}

	public void Platform_loginFail() {
		sendResult("LoginFail", "{}");
	}

	public void platformSwitchAccount() {
		sendResult("SwitchAccount", "{}");
	}

	public void platformAccountSwitch(String msg) {
		// Same method name as platformSwitchAccount, but the data holds the reason, as {"msg":
		// msg}.
		sendResult("SwitchAccount", new JSONObject(Collections.singletonMap("msg", msg)).toString());
	}

	public void paySuccess() {
		// The success, fail and cancel results all send the same order params, so the game can
		// match the answer to its order.
		sendResult("PaySuccess", new JSONObject(mLtOrderParams).toString());
	}

	public void payFail() {
		sendResult("PayFail", new JSONObject(mLtOrderParams).toString());
	}

	public void payCancel() {
		sendResult("PayCancel", new JSONObject(mLtOrderParams).toString());
	}

	public void quitSuccess() {
		sendResult("QuitSuccess", "{}");
	}

	private void sendResult(String method, String json) {
		Log.d(TAG, method + " " + json);
		// The route is picked on every result, so a later init changes where results go from then
		// on.
		if (mListener != null) {
			mListener.onCallBack(method, json);
		} else {
			UnityPlayer.UnitySendMessage(mUnityCallbackName, method, json);
		}
	}

	/** A JSON object text from Unity as a Map; its values as text. */
	private static Map<String, String> toMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A value that is not text is stored as its text form; for example, the number 600
			// becomes "600".
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			// Parse errors are only logged, and the map built so far is returned. An invalid text
			// therefore gives an empty map, never null.
			Log.e(TAG, "not a JSON object: " + json);
		}
		return map;
	}
}
