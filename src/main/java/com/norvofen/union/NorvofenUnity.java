/*
 * Static bridge that a Unity game calls to reach the platform SDK. init builds one shared
 * NorvofenAdapter from the application context, and the account, payment and lifecycle methods
 * forward their calls to it, only logging when it is absent. The adapter and context sit in static
 * fields, so init must run first. destroy clears both, and later forwarded calls are logged no-ops
 * until init runs again. The class also derives a device id, either from a preset value or from
 * phone and ANDROID_ID hashes. Its memory check can post a blocking dialog that ends the process.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 ：</br>Unity3D调用此类以实现调用Android功能<br />
 * 使用说明： ：</br>通过此类可以调用Ltsdk的相关功能。
 */

public class NorvofenUnity {
    private static final String TAG = "NorvofenUnity";
    public static final String VERSION = "v2.0.9";
    /**
     * Endpoint settings filled by setUrl from the JSON keys of the same names; they start as empty
     * strings.
     */
    public static String productlist="";
    public static String order="";
    public static String notify="";
    public static String  ProductListFilePath="";
    /**                                                                     
     * void                                                              <br />
     * setUrl(JSON格式设置url)
     */
    public static void setUrl(String url) {
    	// A missing key keeps the old value of its own field only.
    	Log.i(TAG, ">> setUrl()");

    	try {
			// A malformed string throws here, before any field is assigned, so bad input changes
			// none of the four fields; optString itself does not throw.
			JSONObject rjson=new JSONObject(url);
			productlist=  rjson.optString("productlist", productlist);
			order=  rjson.optString("order", order);
			notify=  rjson.optString("notify", notify);
			ProductListFilePath=  rjson.optString("ProductListFilePath", ProductListFilePath);

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /** 上下文 */
    private static Context mAppContext = null;
    
    /** 平台适配器的实例变量 */
    private static NorvofenAdapter mAdapter = null;
    
    /**                                                                     
     * void                                                              <br />
     * init(初始化)                                                      <br />
     * @param activity  当前Activity                                     <br />
     * @param isFullScreen  游戏是否是全屏，横屏，竖屏                         <br />
     * @param isLandScape  游戏是全屏时，游戏是横屏还是竖屏，                 <br />
     * 在游戏中不是全屏时，游戏的屏幕为固定尺寸，该参数无意义                    <br />
     * 此参数在初始化SDK时需要同步游戏屏幕方向                               <br />
     * @param listener  NorvofenListener回调接口
     */
    public static void init(final Activity activity, boolean isFullScreen, boolean isLandScape, final NorvofenListener listener) {
        Log.d(TAG, ">> init()");
        
        // The application context is kept rather than the Activity; login and getUuid read this
        // field later.
        mAppContext = activity.getApplicationContext();
        // The adapter is created once and reused until destroy clears it; a repeat init still
        // calls the adapter's init again with the new Activity and listener.
        if (mAdapter == null) {
            mAdapter = NorvofenAdapter.create(mAppContext);
        }
        
        // If create gave no adapter, set-up stops here and the forwarding methods only log until a
        // later init succeeds.
        if (mAdapter != null) {
            mAdapter.init(activity, listener, isFullScreen, isLandScape);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
        
    }
    
    /**
     * Same set-up as the listener overload, but hands the adapter a callback name string instead
     * of a NorvofenListener and marks stages "3" and "4" around it.
     */
    public static void init(final Activity activity, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
            Log.i(TAG, ">> init()");
        	// addInitLog only writes a log line, so these stage markers have no other effect.
        	addInitLog(activity, "3");
            mAppContext = activity.getApplicationContext();
            if (mAdapter == null) {
                mAdapter = NorvofenAdapter.create(mAppContext);
            }
            
            if (mAdapter != null) {
                mAdapter.init(activity, isFullScreen, isLandScape, unityCallbackName);
            } else {
                Log.i(TAG, ">> mAdapter == null");
            }
            addInitLog(activity, "4");
    }
    /**                                                                     
     * void                                                              <br />
     * login()
     */
    public static void login() {
        Log.i(TAG, ">> login()");
    	// mAppContext is still null if init never ran; addInitLog ignores its context, so this
    	// call does not fail.
    	addInitLog(mAppContext, "5");
        if (mAdapter != null) {
            mAdapter.login();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    

    /**                                                                     
     * void                                                              <br />
     * setCommon()
     */
    public static void setCommon(String strCommon) {
        Log.i(TAG, ">> setCommon()" + strCommon);
        
        // Like the account, payment and lifecycle methods below, the argument is passed through
        // unchanged; with no adapter the call only logs.
        if (mAdapter != null) {
            mAdapter.setCommon(strCommon);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * switchAccount(切换账号)                                            <br />
     */
    public static void switchAccount() {
        Log.i(TAG, ">> switchAccount()");
        if (mAdapter != null) {
            mAdapter.switchAccount();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * logout(退出账号)                                                   <br />
     */
    public static void logout() {
        Log.i(TAG, ">> logout()");
        if (mAdapter != null) {
            mAdapter.logout();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * quit(退出游戏)                                                     <br />
     */
    public static void quit() {
        Log.i(TAG, ">> quit()");
        if (mAdapter != null) {
            mAdapter.quit();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * pay(游戏内付费)                                                    <br />
     */
    public static void pay(String payInfo) {
        // The full payment string is written to the log before it is forwarded.
        Log.i(TAG, ">> pay()" + payInfo);
        
        if (mAdapter != null) {
            mAdapter.pay(payInfo);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    

    /**                                                                     
     * void                                                              <br />
     * start()
     */
    public static void start() {
        // start, restart, resume, pause and stop map one to one onto Activity lifecycle callbacks;
        // the adapter sees these events only when the host Activity calls them.
        Log.i(TAG, ">> start()");
        if (mAdapter != null) {
            mAdapter.onStart();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * restart()
     */
    public static void restart() {
        Log.i(TAG, ">> restart()");
        if (mAdapter != null) {
            mAdapter.onRestart();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * resume()
     */
    public static void resume(Activity act) {
        // resume alone takes an Activity, passing the current one to the adapter on each call.
        Log.i(TAG, ">> resume()");
        if (mAdapter != null) {
            mAdapter.onResume(act);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * pause()
     */
    public static void pause() {
        Log.i(TAG, ">> pause()");
        if (mAdapter != null) {
            mAdapter.onPause();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * stop()
     */
    public static void stop() {
        Log.i(TAG, ">> stop()");
        if (mAdapter != null) {
            mAdapter.onStop();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * destroy(销毁)                                                      <br />
     */
    public static void destroy() {
        Log.i(TAG, ">> destroy()");
        if (mAdapter != null) {
            // The adapter gets its last call first, then is dropped, so the next init builds a new
            // one through create instead of reusing this one.
            mAdapter.onDestroy();
            mAdapter = null;
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
        // Cleared even when no adapter existed; afterwards getUuid falls back to the fixed id
        // unless a preset id is set.
        mAppContext = null;
        Log.i(TAG, "Norvofen destroy()");
    }

    /**
     * Unlike the other forwarding methods, finish logs nothing when there is no adapter.
     */
    public static void finish() {
        Log.d(TAG, ">> finish()");
        if (mAdapter != null) {
            mAdapter.finish();
        }
    }


    
    /**                                                                     
     * void                                                              <br />
     * newIntent(新发起一个会话A，当用户在在此会话A中再发生某些情况时发起一个新的会话C放在A之上)<br />
     * @param intent
     */
    public static void newIntent(Intent intent) {
        Log.i(TAG, ">> newIntent()");
        if (mAdapter != null) {
            mAdapter.onNewIntent(intent);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * activityResult                                                    <br />
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void activityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, ">> activityResult()");
        if (mAdapter != null) {
            mAdapter.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * onConfigurationChanged(配置改变)                                                  <br />
     * @param newConfig
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, ">> onConfigurationChanged()");
        if (mAdapter != null) {
            mAdapter.onConfigurationChanged(newConfig);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * showToolbar()
     */
    public static void showToolbar() {
        Log.i(TAG, ">> showToolbar()");
        
        if (mAdapter != null) {
            mAdapter.showToolbar();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * hideToolbar()
     */
    public static void hideToolbar() {
        Log.i(TAG, ">> hideToolbar()");
        
        if (mAdapter != null) {
            mAdapter.hideToolbar();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * getConfig                                                        <br />
     * @param context
     * @param name  配置项名称
     * @param defval  默认值
     * @return
     */
    public static String getConfig(Context context, String name, String defval) {
        // Needs no init, since it uses the given context and not mAppContext or the adapter.
        String configTxt = PropertyUtil.getConfig(context, name, defval);
        
        Log.i(TAG, ">> getConfig()" + name + " ---> " + configTxt);
        
        return configTxt;
    }
    
    /**                                                                     
     * void                                                              <br />
     * extension(扩展)                                                    <br />
     * @param action
     * @param json
     */
    public static void extension(String action, String json) {
        Log.i(TAG, ">> extension()");
        
        if (mAdapter != null) {
            // action and json are passed on unparsed; their meaning is left to the adapter.
            mAdapter.extension(action, json);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * onBackPressed()
     */
    public static void onBackPressed() {
        Log.i(TAG, ">> onBackPressed()");
        if (mAdapter != null) {
            mAdapter.onBackPressed();
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * boolean                                                              <br />
     * onKeyDown(按下按钮)                                                        <br />
     * @param keyCode
     * @param event
     * @return
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, ">> onKeyDown()");
        if (mAdapter != null) {
            return mAdapter.onKeyDown(keyCode, event);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
        // With no adapter, true is returned, which in Android key handling marks the event as
        // consumed.
        return true;
    }
    
    /**                                                                     
     * void                                                              <br />
     * onSaveInstanceState(存储当前会话)                                  <br />
     * @param outState
     */
    public static void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, ">> onSaveInstanceState()");
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }
    
    /**                                                                     
     * void                                                              <br />
     * setUuid()
     */
    public void setUuid(String uuid) {
        // This is an instance method, so the caller needs a NorvofenUnity object, unlike the
        // static getters that read this value.
        Log.i(TAG, ">> setUuid()");
        
        // Writes the shared Norvofen.defaultUuid that getUuid and getUuidByActivity check first.
        Norvofen.defaultUuid = uuid;
    }

    /**                                                                     
     * String                                                              <br />
     * getUuid()
     * @return
     */
    public static String getUuid() {
        Log.i(TAG, ">> getUuid()");
        
        // Fixed fallback returned when no preset id exists and the phone-based derivation throws.
        String uniqueId = "00000000-0000-0000-ffff-000000000000";
        
        // A non-empty preset id wins without touching the telephony service; an empty string
        // counts as unset.
        if (Norvofen.defaultUuid != null && !Norvofen.defaultUuid.equals("")) {
            uniqueId = Norvofen.defaultUuid;
        } else {
            // Any other exception than unreadable phone ids, such as a null mAppContext before
            // init, leaves the fallback value.
            try {
                TelephonyManager tm = ((TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE));
                // Both start as the text "null", the same text that concatenation gives for a null
                // id, so an unreadable id and a null id hash alike.
                String tmDevice = "null", tmSerial = "null";
                try {
                    tmDevice = "" + tm.getDeviceId();
                    Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);
                    tmSerial = "" + tm.getSimSerialNumber();
                    Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
                } catch (SecurityException e) {
                    // Android 10 and later refuse the phone ids to apps: they count as absent, and
                    // ANDROID_ID still tells devices apart.
                    Log.w(TAG, ">> getUuid() phone ids unreadable: " + e);
                }
                
                // Concatenation turns a null ANDROID_ID into "null" as well, so hashCode below
                // always gets a string.
                String  androidId = "" + Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.i(TAG, ">> getUuid() androidId >>" + androidId);
                
                // High 64 bits come from the sign-extended ANDROID_ID hash. Low 64 bits are the
                // device hash shifted up OR the serial hash, masked to its own 32 bits.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
                 
                // Example: with a device hash of 1 and a serial hash of -1, the low half is
                // 0x00000001ffffffff; without the mask, the sign-extended -1 would set all 64
                // bits.
                uniqueId = deviceUuid.toString();
            } catch (Exception e) {
                
            }
            
            // Logged for both the derived and the fallback value; a preset id returns without this
            // log.
            Log.i(TAG, ">> getUuid() uniqueId >>" + uniqueId);
        }
        
        return uniqueId;
    }
    

    /**                                                                     
     * String                                                              <br />
     * getUuid(通过Activity获取uuid)                                      <br />
     * @param mActivity
     * @return
     */
    public static String getUuidByActivity(Activity mActivity) {
        
        // Same steps as getUuid, but reads the telephony service and ANDROID_ID through the given
        // Activity, so it works before init or after destroy.
        String uniqueId = "00000000-0000-0000-ffff-000000000000";
        
        if (Norvofen.defaultUuid != null && !Norvofen.defaultUuid.equals("")) {
            uniqueId = Norvofen.defaultUuid;
        } else {
            try {
                // A null Activity throws here, and the outer catch keeps the fallback id.
                TelephonyManager tm = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));
                String tmDevice = "null", tmSerial = "null";
                try {
                    tmDevice = "" + tm.getDeviceId();
                    Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);
                    tmSerial = "" + tm.getSimSerialNumber();
                    Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
                } catch (SecurityException e) {
                    // Android 10 and later refuse the phone ids to apps: they count as absent, and
                    // ANDROID_ID still tells devices apart.
                    Log.w(TAG, ">> getUuid() phone ids unreadable: " + e);
                }
                
                String  androidId = "" + Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.i(TAG, ">> getUuid() androidId >>" + androidId);
                
                // Same packing as getUuid, so for the same preset or device values both methods
                // return the same string.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
                 
                uniqueId = deviceUuid.toString();
            } catch (Exception e) {
                
            }
            
            Log.i(TAG, ">> getUuid() uniqueId >>" + uniqueId);
        }
        
        return uniqueId;
    }


    /** 显示退出提示页面的消息类型 */
    private static final int show_warning_page = 1;

    
    /** 注册安装成功日志（已屏蔽，仅输出日志） */
    @SuppressWarnings("unused")
	public static void addInitLog(Context activity, String logType) {
    	// Only logs the stage; the context is not used and may be null.
    	Log.i(TAG, ">> addInitLog() ---> " + logType +" -- 已屏蔽！");
	}

	/** 发送基本参数，判断是否显示提示页面退出游戏 */
	public static boolean sendBasicParams(Context context) {
		// The threshold and warning text come from config and are trimmed, so surrounding spaces
		// do not break the number parse.
		String mobileMemoryNum_Value = PropertyUtil.getConfig(context, "mobile_memory_num", "512").trim();
		String mobileMemoryMsg_Value = PropertyUtil.getConfig(context, "mobile_memory_msg", "内存不足,不能完美运行游戏").trim();
		int mobileMemoryNum = 0;
		try {
			// A threshold that does not parse, e.g. "512MB", falls back to 512, the same as the
			// default.
			mobileMemoryNum = Integer.parseInt(mobileMemoryNum_Value);
		} catch (Exception e1) {
			e1.printStackTrace();
			mobileMemoryNum = 512;
		}
		boolean  showExitPage = false;
		// Compared directly with the threshold, so both must use the same unit; with the default
		// 512, a total of 400 triggers the warning and 512 does not.
		int totalmemory = InitLogBiz.getInstance(context).getTotalMemory();
		if (totalmemory < mobileMemoryNum) { // 内存低于配置值
			// This shared flag makes SplashActivity.endLogo skip starting the next screen.
			SplashActivity.isShowExitPage = true;
			showExitPage = true;
			// The dialog is posted through the Activity's main-looper Handler rather than built
			// here, so it is created on the UI thread whatever thread calls this.
			Message msg = new Message();
			msg.what = show_warning_page;
			msg.obj = mobileMemoryMsg_Value;

			// The cast requires context to be an Activity; any other Context throws
			// ClassCastException.
			Handler mHandler = getHandler((Activity) context);
			mHandler.sendMessage(msg);
		}
		// True only when a warning was posted; SplashActivity then skips its logo and hand-off.
		return showExitPage;
	}

	/**
	 * One Handler per Activity, so repeat calls for the same Activity reuse it. An entry is removed
	 * when its message is handled.
	 */
	private static final HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

	/**
	 * Returns the cached Handler for this Activity or creates one bound to that Activity's main
	 * looper.
	 */
	private static Handler getHandler(final Activity act) {
		Handler mHandler = handlers.get(act);
		if (mHandler == null) {
			mHandler = new Handler(act.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Only show_warning_page is handled; any other message code is dropped and
					// leaves the map entry in place.
					switch (msg.what) {
					case show_warning_page:
						handlers.remove(act);
						String showMsg = (String) msg.obj;
						exit(act, showMsg);
						break;
					}
				}
			};
			handlers.put(act, mHandler);
		}
		return mHandler;
	}

	/** 显示消息退出程序 */
	private static void exit(final Context context, String showMsg) {
		// The only way out of the dialog is its OK button, which finishes the Activity and then
		// ends the whole process with System.exit(0).
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(showMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
				System.exit(0);
			}
		}).create(); // 创建对话框
		// Together these block the back key and outside touches, so the warning cannot be
		// dismissed to keep playing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
}
