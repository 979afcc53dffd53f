/*
 * Launch screen that waits for the phone-state permission and then starts the Baidu game SDK.
 * onCreate may ask for the permission, then starts a thread that checks it every second and, once
 * it is granted, posts initBDGameSDK to the main thread. initBDGameSDK reads its settings through
 * PropertyUtil and calls BDGameSDK.init. The init callback opens solrolin.MAIN on result 0, or
 * shows a toast and closes on -10.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.norvofen.union.util.PropertyUtil;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Static, so it keeps the last check result across instances of this activity.
	 */
	private static int permissionState = 0;

    private String[] permissionsReadPhoneState = new String[]{Manifest.permission.READ_PHONE_STATE};

    /** Polls for the permission; onDestroy ends it. */
    private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        int sdk_version = getApplicationInfo().targetSdkVersion;
        // Runtime permission checks apply only when both the device and the app's target SDK are
        // Marshmallow or later; either way the polling thread below starts the SDK, once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sdk_version >= Build.VERSION_CODES.M) {
            permissionState = ContextCompat.checkSelfPermission(this, permissionsReadPhoneState[0]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // The polling thread below notices the user's answer on its next check.
                ActivityCompat.requestPermissions(this, permissionsReadPhoneState, 321);
            }
        }

        // 轮询权限状态，授权后在主线程初始化SDK
        thread=new Thread(){
            @Override
            public void run() {
                boolean waitingForPermission=true;
                while (waitingForPermission){
                    try {
                        if (checkokPermission()){
                        waitingForPermission=false;
                            // This runs on the worker thread, so the handler passes initBDGameSDK
                            // to the main looper; the 1 ms delay only queues it as an ordinary
                            // message.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 需要在主线程执行的代码
                                    initBDGameSDK();
                                }
                            }, 1);

                        }else {
                            // Polls once per second. The loop ends when the permission is
                            // granted, or when onDestroy interrupts this sleep.
                            Thread.sleep(1000);
                        }

                    } catch (Throwable e) {
                        // Any failure besides the interrupt also ends the loop here, and
                        // initBDGameSDK is then never posted.
                        e.printStackTrace();
                        break;
                    }
                }

            }
        };

        //启动线程
        thread.start();

	}

    @Override
    protected void onDestroy() {
        // If the interrupt comes while the thread is between sleeps, the flag stays set and the
        // next sleep throws at once, so the loop still ends.
        thread.interrupt();
        super.onDestroy();
    }

    public boolean checkokPermission() {
        int state = ContextCompat.checkSelfPermission(this, permissionsReadPhoneState[0]);
        if (state == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Checks any permission name for the context's own package through PackageManager, and returns
     * false both when it is denied and when the lookup throws.
     */
    public boolean checkPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	private void initBDGameSDK(){
		String appId = PropertyUtil.getConfig(this,"baidu_appid","");
		String appKey = PropertyUtil.getConfig(this,"baidu_appkey","");
		String isLandscape = PropertyUtil.getConfig(this,"baidu_islandscape", "true");
		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        //APPID设置为您为游戏创建的APPID, setAppID传入的是int型参数。
        mBDGameSDKSetting.setAppID(Integer.parseInt(appId)); // 此处请注意，使用的是int型的appId。

        mBDGameSDKSetting.setAppKey(appKey);

        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        //游戏横竖屏设置
        mBDGameSDKSetting.setOrientation(isLandscape.equalsIgnoreCase("true") ? BDGameSDKSetting.Orientation.LANDSCAPE : BDGameSDKSetting.Orientation.PORTRAIT);

		// Result codes other than 0 and -10 reach the default branch and leave this screen open
		// with no further action.
		BDGameSDK.init(this, mBDGameSDKSetting, new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                switch (resultCode) {
                case 0:
                    // 百度SDK初始化成功
                    Intent intent = new Intent("solrolin.MAIN");
                    // Restricts the implicit solrolin.MAIN intent to this app's own activities.
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    // Finishing removes the welcome screen, so pressing Back in the main activity
                    // does not return here.
                    finish();

                	break;
                case -10:
                    // 百度SDK初始化失败
                    Toast.makeText(WelcomeActivity.this, "启动失败",
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    break;
                }

            }

        });

	}
}
