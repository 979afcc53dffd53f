/*
 * Exercises NativeHandleActivity's permission handling, push start and config override on their
 * own. It reads what the screen sends to Unity through unity() and what it asks Android for
 * through the activity shadow. Permission results are fed straight into
 * onRequestPermissionsResult. The rationale flag on the package manager shadow decides whether a
 * denied permission is asked for again or reported to Unity as denied.
 */
package com.solrolin.hjlmzbz;

import android.Manifest;
import android.content.pm.PackageManager;

import com.norvofen.union.GameTestCase;
import com.solrolin.update.ApkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The game screen's own rules, as the Unity scripts meet them. */
public class GameScreenTest extends GameTestCase {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CALL = Manifest.permission.CALL_PHONE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void permissionResultsReachUnity() {
        NativeHandleActivity game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        // One that may be asked again is asked again, alone.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CALL, true);
        // With the denied permission still askable, only CALL_PHONE is requested again and nothing
        // new reaches Unity; the only message is the InitSuccess from setup.
        game.onRequestPermissionsResult(0, new String[] {PHONE, CALL}, new int[] {GRANTED, DENIED});
        assertArrayEquals(new String[] {CALL}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertEquals(List.of("AndroidCallBack.InitSuccess: {}"), unity());

        // One denied for good is told, and all is not ok.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CALL, false);
        // With the rationale flag off, the denial is final: permissionObject gets
        // PermissionOnDenied with the permission's name, and no PermissionOnAllOk is sent.
        game.onRequestPermissionsResult(0, new String[] {PHONE, CALL}, new int[] {GRANTED, DENIED});
        assertEquals(List.of("AndroidCallBack.InitSuccess: {}", "permissionObject.PermissionOnDenied: " + CALL), unity());

        // When every entry is granted, PermissionOnAllOk is sent, carrying 0 here just as it does
        // when nothing was missing.
        game.onRequestPermissionsResult(0, new String[] {PHONE, CALL}, new int[] {GRANTED, GRANTED});
        assertEquals("permissionObject.PermissionOnAllOk: 0", unity().get(unity().size() - 1));
    }

    @Test
    public void requestPermissionsAsksOnlyForWhatIsMissing() {
        NativeHandleActivity game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        game.requestPermissions();
        // With nothing granted, all five permissions the screen needs are requested in one call.
        assertEquals(5, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(game.getApplication()).grantPermissions(PHONE, CALL, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh screen is built after the grant so the earlier request does not carry over. With
        // all five held, no request is made and Unity is told that all is ok straight away.
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        game.requestPermissions();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals("permissionObject.PermissionOnAllOk: 0", unity().get(unity().size() - 1));
    }

    @Test
    public void dataPathConfigAndPushKeyOverrideTheAssets() throws Exception {
        NativeHandleActivity game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        // With no override in the data path, InitPush takes its key from the packaged assets;
        // PushManager logs the key it was started with.
        game.InitPush();
        assertEquals("startWork key=placeholder-push-key", ShadowLog.getLogsForTag("PushManager").get(0).msg);

        // Files in ApkInfo.dataPath take precedence over the assets. baidpush.txt replaces the
        // push key, and config.cfg with sdkInit=false is picked up by the next game screen built.
        Files.write(new File(ApkInfo.dataPath, "baidpush.txt").toPath(), "key=other-key\n".getBytes());
        Files.write(new File(ApkInfo.dataPath, "config.cfg").toPath(), "sdkInit=false\n".getBytes());
        game.InitPush();
        assertEquals("startWork key=other-key", ShadowLog.getLogsForTag("PushManager").get(1).msg);

        // With sdkInit off the game screen starts without the SDK.
        int messages = unity().size();
        // A new screen with sdkInit off sends no message at all, so the count of Unity messages
        // stays the same.
        Robolectric.buildActivity(NativeHandleActivity.class).setup();
        assertEquals(messages, unity().size());
    }
}
