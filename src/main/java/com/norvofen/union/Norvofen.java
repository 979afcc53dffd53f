/*
 * Lazily created singleton that fronts a platform adapter: init builds a NorvofenAdapter from the
 * application context once, and nearly every other call logs and forwards to it, doing nothing
 * while it is null, before init or after destroy. Beside the forwarding, startLogo reads splash
 * settings from configuration and drives a LogoCallBack on the main thread, and getUuid returns a
 * set or device-derived identifier. destroy drops the adapter, context and singleton, so the next
 * getInstance builds a fresh object that needs init again.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;
import java.util.UUID;

public class Norvofen {
	private final static String TAG = "Norvofen";
	private final static String VERSION = "v2.0.9";

	private static Norvofen mInstance = null;
	/**
	 * Static, so a value from setUuid is shared by every instance and survives destroy, which does
	 * not clear it.
	 */
	public static String defaultUuid = "";

	private Context mAppContext = null;
	private NorvofenAdapter mAdapter = null;

	private Norvofen() {
		Log.d(TAG, ">>>>>>>> 乐堂计费聚合SDK，版本：" + VERSION + " <<<<<<<<");
	}

	public static Norvofen getInstance() {
		if (mInstance == null) {
			mInstance = new Norvofen();
		}

		return mInstance;
	}

	public void startLogo(final Activity activity, final LogoCallBack callback) {
		startLogo(activity, callback, null);
	}

	/**
	 * Each path ends by calling endLogo once or scheduling it once; showLogo is only scheduled
	 * when a drawable is found and the display time is positive. A non-empty logo_showtime
	 * argument overrides the configured time.
	 */
	public void startLogo(final Activity activity, final LogoCallBack callback, String logo_showtime) {
		Log.d(TAG, ">> startLogo()");

		String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "0");
		if (logo_showtime != null && logo_showtime.equals("") == false) {
			showtime = logo_showtime;
		}

		// The default time "0" passes this check but fails the positive-time test below, so the
		// logo is skipped unless a time is configured.
		if ("".equals(name) || "".equals(bgcolor) || "".equals(showtime) || !bgcolor.startsWith("#")) {
			Log.d(TAG, "无需展示Logo");
			callback.endLogo();
			return;
		}

		try {
			// Drops one trailing image extension so the name matches a drawable resource, e.g.
			// "logo.png" becomes "logo"; getIdentifier yields 0 when no such drawable exists.
			name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
			final int logoImg = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
			// Parsed as long and then narrowed because ARGB values above 0x7fffffff would overflow
			// Integer.parseInt: "#ffffffff" gives 0xffffffffL, which narrows to -1, opaque white.
			// Six digits such as "#ff0000" give 0x00ff0000, with alpha zero.
			final int logoBgcolor = (int)Long.parseLong(bgcolor.substring(1), 16);
			// A non-numeric time throws here, is caught below and ends in endLogo; postDelayed
			// treats the value as milliseconds.
			final int logoShowtime = Integer.parseInt(showtime);

			if (logoImg > 0 && logoShowtime > 0) {
				// Both runnables go to the main looper, so showLogo runs before endLogo, and even
				// with delay 0 it runs later rather than inside this call.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "展示Logo封面");
						callback.showLogo(logoImg, logoBgcolor);
					}
				}, 0);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "关闭Logo封面");
						callback.endLogo();
					}
				}, logoShowtime);
				return;
			}
		} catch(Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		Log.d(TAG, "无需展示Logo");
		callback.endLogo();
	}

	public void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		Log.d(TAG, ">> init()");

		addInitLog(activity, "3");

		mAppContext = activity.getApplicationContext();

		// Repeated init calls keep the first adapter but still run its init again with the new
		// arguments.
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}

		// The check allows for create giving null; the adapter then stays null and every
		// forwarding call does nothing.
		if (mAdapter != null) {
			mAdapter.init(activity, listener, isFullScreen, isLandScape);
		}

		addInitLog(activity, "4");
	}

	public void login() {
		Log.d(TAG, ">> login()");

		addInitLog(mAppContext, "5");

		if (mAdapter != null) {
			mAdapter.login();
		}
	}

	public void setCommon(Map<String, String> common) {
		Log.d(TAG, ">> setCommon()");
	
		if (mAdapter != null) {
			mAdapter.setCommon(common);
		}
	}

	public void switchAccount() {
		Log.d(TAG, ">> switchAccount()");

		if (mAdapter != null) {
			mAdapter.switchAccount();
		}
	}

	public void logout() {
		Log.d(TAG, ">> logout()");

		if (mAdapter != null) {
			mAdapter.logout();
		}
	}

	public void quit() {
		Log.d(TAG, ">> quit()");

		if (mAdapter != null) {
			Log.d(TAG, ">> quit()  !=null");
			mAdapter.quit();
		}
		Log.d(TAG, ">> quit() = null");
	}

	public void pay(Map<String, String> payInfo) {
		Log.d(TAG, ">> pay()");

		if (mAdapter != null) {
			mAdapter.pay(payInfo);
		}
	}

	public void start() {
		Log.d(TAG, ">> start()");

		if (mAdapter != null) {
			mAdapter.onStart();
		}
	}

	public void restart() {
		Log.d(TAG, ">> restart()");

		if (mAdapter != null) {
			mAdapter.onRestart();
		}
	}

	public void resume(Activity act) {
		Log.d(TAG, ">> resume()");

		if (mAdapter != null) {
			mAdapter.onResume(act);
		}else
		{
			Log.d(TAG," mAdapter == null !");
		}
	}

	public void pause() {
		Log.d(TAG, ">> pause()");

		if (mAdapter != null) {
			mAdapter.onPause();
		}

	}

	public void stop() {
		Log.d(TAG, ">> stop()");

		if (mAdapter != null) {
			mAdapter.onStop();
		}
	}

	public void destroy() {
		Log.d(TAG, ">> destroy()");

		if (mAdapter != null) {
			mAdapter.onDestroy();
			mAdapter = null;
		}

		mAppContext = null;
		mInstance = null;

		Log.d(TAG, TAG + " destroy()");
	}

	public void finish() {
		Log.d(TAG, ">> finish()");

		if (mAdapter != null) {
			mAdapter.finish();
		}
	}

	public void newIntent(Intent intent) {
		Log.d(TAG, ">> newIntent()");

		if (mAdapter != null) {
			mAdapter.onNewIntent(intent);
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, ">> activityResult()");

		if (mAdapter != null) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, ">> onConfigurationChanged()");

		if (mAdapter != null) {
			mAdapter.onConfigurationChanged(newConfig);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, ">> onRequestPermissionsResult()");

		if (mAdapter != null) {
			mAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void showToolbar() {
		Log.d(TAG, ">> showToolbar()");

		if (mAdapter != null) {
			mAdapter.showToolbar();
		}
	}

	public void hideToolbar() {
		Log.d(TAG, ">> hideToolbar()");

		if (mAdapter != null) {
			mAdapter.hideToolbar();
		}
	}

	public String getConfig(Context context, String name, String defval) {
		String configTxt = PropertyUtil.getConfig(context, name, defval);
		Log.d(TAG, ">> getConfig()" + name + " ---> " + configTxt);
		return configTxt;
	}

	public void extension(String action, String json) {
		Log.d(TAG, ">> extension()");

		if (mAdapter != null) {
			mAdapter.extension(action, json);
		}
	}

	public void onBackPressed() {
		Log.d(TAG, ">> onBackPressed()");

		if (mAdapter != null) {
			mAdapter.onBackPressed();
		}
	}
	
	/**
	 * Without an adapter the key is reported as consumed, since ret starts as true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, ">> onKeyDown()");

		boolean ret = true;
		if (mAdapter != null) {
			ret = mAdapter.onKeyDown(keyCode,event);
		}else{
			Log.i(TAG, ">> mAdapter == null");
		}
		return ret;
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, ">> onSaveInstanceState()");

		if (mAdapter != null) {
			mAdapter.onSaveInstanceState(outState);
		}
	}

	public void setUuid(String uuid){
		defaultUuid = uuid;
	}

	/**
	 * A value set via setUuid wins. Otherwise the value is derived from device identifiers, and
	 * any other exception than unreadable phone ids, such as a call before init, leaves the fixed
	 * default.
	 */
	public String getUuid(){
		String u = "00000000-0000-0000-ffff-000000000000";
		if(defaultUuid!=null && defaultUuid.equals("")==false)
		{
			u = defaultUuid;
		}
		else {

			//声明一个唯一的ID
			String theUniqueId = "";

			String tmDevice, tmSerial, androidId;
			UUID deviceUuid = null;
			try {
				//准备初始数据
				TelephonyManager tm = (TelephonyManager) this.mAppContext.getSystemService( Context.TELEPHONY_SERVICE );
				try {
					// Concatenating with "" turns a null id into the text "null", the same text
					// the catch below stores, so a missing id and a refused one give equal hashes.
					tmDevice = "" + tm.getDeviceId();
					tmSerial = "" + tm.getSimSerialNumber();
				} catch (SecurityException e) {
					// Android 10 and later refuse the phone ids to apps: they count as absent, and
					// ANDROID_ID still tells devices apart.
					Log.w(TAG, ">> getUuid() phone ids unreadable: " + e);
					tmDevice = tmSerial = "null";
				}
				// The UUID's high 64 bits are androidId's hash, sign-extended; the low 64 bits
				// hold the device id's hash in the upper half and the serial's hash in the lower
				// half, masked so a negative serial hash, say -1, cannot sign-extend and overwrite
				// the device half.
				androidId = "" + Settings.Secure.getString( this.mAppContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				//计算UUID
				deviceUuid = new UUID( androidId.hashCode(), ( (long)tmDevice.hashCode() << 32 ) | ( tmSerial.hashCode() & 0xffffffffL ) );

				//转换UUID的结果
				theUniqueId = deviceUuid.toString();

				// Reached only when every lookup succeeded; the result is recomputed on each call
				// and never stored.
				u = theUniqueId;
			} catch (Exception e) {

			}
		}

		return u;
	}

	public static void sendBasicParams(Context context) {
		NorvofenUnity.sendBasicParams(context);
	}

	/**
	 * Static delegate to NorvofenUnity that needs no instance; init calls it with "3" before and
	 * "4" after setting up the adapter, and login with "5".
	 */
	public static void addInitLog(Context context, String type) {
		NorvofenUnity.addInitLog(context, type);
	}
}
