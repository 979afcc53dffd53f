/*
 * Hosts the Unity player and relays the Android callbacks it receives to NorvofenUnity's static
 * methods, so the SDK sees the same activity lifecycle as the game. Most overrides let the Unity
 * activity handle the event first and then notify NorvofenUnity. onDestroy reverses that order,
 * and the back and key handlers skip the Unity activity entirely. checkPermission is a standalone
 * helper that uses no state of the activity.
 */
package com.norvofen.union;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity host activity that forwards each lifecycle and input callback to NorvofenUnity.
 */
public class GameMainActivity extends UnityPlayerActivity {

    private String[] permissionsReadPhoneState = {"android.permission.READ_PHONE_STATE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int targetVersion = getApplicationInfo().targetSdkVersion;
    }

    /**
     * Reports true only when the package manager answers PERMISSION_GRANTED for the given
     * context's own package; a denial or any exception thrown by the lookup yields false.
     */
    public boolean checkPermission(Context context, String permission){
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorvofenUnity.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorvofenUnity.restart();
    }

    @Override
    public void onResume() {
        super.onResume();
        NorvofenUnity.resume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorvofenUnity.newIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        NorvofenUnity.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorvofenUnity.stop();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the Unity activity's own teardown runs, the reverse of the
        // order used for the other callbacks.
        NorvofenUnity.destroy();
        super.onDestroy();

    }

    @Override
    public void finish() {
        super.finish();
        NorvofenUnity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorvofenUnity.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorvofenUnity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back handling is left entirely to NorvofenUnity.
        NorvofenUnity.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NorvofenUnity.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Unity activity's key handling is not called; whatever NorvofenUnity returns tells
        // Android whether the event was consumed.
        return NorvofenUnity.onKeyDown(keyCode,event);
    }
}
