/*
 * Checks the launch chain from the splash through the welcome screen to the game screen, and the
 * welcome screen's phone-permission gate. Launcher.start returns the activities it opened, in
 * order, and the tests compare their classes and the messages recorded by unity(). The welcome
 * tests wait on both the wall clock (awaitFinish, Thread.sleep) and Robolectric's looper clock
 * before asserting.
 */
package com.norvofen.union;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.norvofen.union.platform.WelcomeActivity;
import com.solrolin.hjlmzbz.NativeHandleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GameTestCase {

    /**
     * Reduces the started screens to their classes so the whole chain is compared in one equals;
     * order and duplicates both count.
     */
    private static List<Class<?>> classes(List<Activity> screens) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity screen : screens) {
            classes.add(screen.getClass());
        }
        return classes;
    }

    @Test
    public void startReachesTheGameScreenAndInitsTheSdk() throws Exception {
        assertEquals(Arrays.asList(SplashActivity.class, WelcomeActivity.class, NativeHandleActivity.class),
                classes(Launcher.start()));
        // The SDK init result reaches Unity as AndroidCallBack.InitSuccess with an empty JSON
        // object.
        assertTrue(unity().contains("AndroidCallBack.InitSuccess: {}"));
    }

    @Test
    public void colourWithoutHashSkipsTheLogo() throws Exception {
        // A colour without a leading # skips the logo step instead of breaking the launch. All
        // three screens still open, and the first message logged under the tag
        // java.lang.ClassLoader is the skip notice.
        setConfig("platform_logo_bgcolor", "ff000000");
        assertEquals(Arrays.asList(SplashActivity.class, WelcomeActivity.class, NativeHandleActivity.class),
                classes(Launcher.start()));
        assertEquals("无需展示Logo", ShadowLog.getLogsForTag(ClassLoader.class.getName()).get(0).msg);
    }

    /** The welcome screen when the player granted the phone permission on an earlier start. */
    private static WelcomeActivity welcomeWithPermission() throws Exception {
        // The grant has to come before the activity is built, so the permission is already held
        // when the welcome screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        awaitFinish(welcome);
        // After the screen is finishing, 300 ms of real time and 1 s of looper time let queued
        // work run, so a second start of the game would show up in the callers' second
        // getNextStartedActivity.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    @Test
    public void grantedPermissionOpensTheGameOnce() throws Exception {
        WelcomeActivity welcome = welcomeWithPermission();
        // solrolin.MAIN is the action that opens the game; the null that follows shows it was
        // started exactly once.
        assertEquals("solrolin.MAIN", shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void sdkWithoutAppKeyClosesTheWelcomeScreen() throws Exception {
        // An empty app key makes BDGameSDK.init answer -10. The welcome screen then shows a toast
        // and finishes without opening the game.
        setConfig("baidu_appkey", "");
        WelcomeActivity welcome = welcomeWithPermission();
        assertEquals("启动失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void welcomeScreenLeftBeforeTheGrantOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Without a grant, the welcome screen asks for READ_PHONE_STATE first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(welcome.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The player leaves the system's permission screen and this one.
        shadowOf(welcome.get()).getNextStartedActivity();
        welcome.get().finish();
        welcome.pause().stop().destroy();
        // The player grants the permission later, in the system settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Gives any work still pending in the screen time to run, in real time and in looper time;
        // none of it may open the game once the screen is gone.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }
}
