/*
 * Follows SettingAvaterFormMobile's round trip. The game screen starts UserAvatarActivity, which
 * asks for an image with ACTION_PICK. The picked content is copied into ApkInfo.dataPath under the
 * given name, and then the named Unity object and method are called with the saved path. A
 * cancelled pick and a null method name are the two paths that end with nothing saved and nothing
 * sent.
 */
package com.solrolin.hjlmzbz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norvofen.union.GameTestCase;
import com.solrolin.update.ApkInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserAvatarTest extends GameTestCase {
    /**
     * Built before each test, so unity() already holds the InitSuccess from its setup when a test
     * starts.
     */
    private NativeHandleActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
    }

    /** The avatar screen that SettingAvaterFormMobile opens, and its request for an image. */
    private Activity openAvatarScreen() {
        // The arguments are the Unity object, the method to call and the file name to save under.
        // The avatar screen is then built from the very intent the game started, so whatever that
        // intent carries reaches it.
        game.SettingAvaterFormMobile("ChatPanel", "OnAvatar", "avatar.png");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserAvatarActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserAvatarActivity.class, intent).setup().get();
    }

    @Test
    public void pickedImageIsSavedAndUnityToldItsPath() throws Exception {
        Activity avatar = openAvatarScreen();
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Begins with the PNG signature byte; the test checks only for an exact byte copy, not
        // that the bytes decode as an image.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver shadow serves these bytes for this URI, so opening the picked URI
        // reads exactly this array.
        shadowOf(avatar.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        File saved = new File(ApkInfo.dataPath, "avatar.png");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        // Unity's ChatPanel.OnAvatar receives the absolute path of the saved file.
        assertTrue(unity().contains("ChatPanel.OnAvatar: " + saved.getAbsolutePath()));
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void cancelledPickSavesAndTellsNothing() {
        Activity avatar = openAvatarScreen();
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        // RESULT_CANCELED with null data: the screen has to cope with having no intent, write no
        // file, send nothing beyond the setup message, and still finish.
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(ApkInfo.dataPath, "avatar.png").exists());
        assertEquals(List.of("AndroidCallBack.InitSuccess: {}"), unity());
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void nullNameStartsNothingAndLogsTheValues() {
        // A null method name stops before the avatar screen is started. All three arguments are
        // logged under the tag debug, with the null written as the text null.
        game.SettingAvaterFormMobile("ChatPanel", null, "avatar.png");
        assertNull(shadowOf(game).getNextStartedActivity());
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("debug")) {
            logs.add(item.msg);
        }
        assertTrue(logs.containsAll(List.of("strObjectName = ChatPanel", "strFuncName = null", "strFileName = avatar.png")));
    }
}
