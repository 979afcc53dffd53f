package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

/**
 * Stand-in for the Baidu game SDK, a sign-in and billing service that is not rebuilt here. init
 * answers 0, or -10 without an app key; login answers 0 with a new account; pay answers unpaid
 * (-31). Only a test's own call sets loginAnswer or payAnswer; a test may read lastOrder and play
 * an account change or an expired session through the listeners the game gave.
 */
public class BDGameSDK {
    private static final String TAG = "BDGameSDK";

    public static int loginAnswer = 0;
    public static int payAnswer = -31;
    public static PayOrderInfo lastOrder;
    public static IResponse<Void> changeAccountListener;
    public static IResponse<Void> sessionInvalidListener;

    private static int accounts;
    private static String uid;
    private static String accessToken;

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        boolean noKey = setting.appKey == null || setting.appKey.isEmpty();
        response.onResponse(noKey ? -10 : 0, noKey ? "no app key" : "init", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.i(TAG, "getAnnouncementInfo");
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (loginAnswer == 0) {
            uid = String.valueOf(++accounts);
            accessToken = UUID.randomUUID().toString();
        }
        response.onResponse(loginAnswer, "login", null);
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginAccessToken() {
        return accessToken;
    }

    public static void logout() {
        uid = null;
        accessToken = null;
    }

    public static void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastOrder = order;
        response.onResponse(payAnswer, "pay " + payAnswer, order);
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        listener.onGameExit();
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
