/*
 * Drives SplashActivity, JumpActivity and Norvofen.startLogo under Robolectric. Each test advances
 * the main looper's clock with idle() and then checks what has been drawn, started or shown at
 * that moment. The splash tests fix the logo's timing: nothing has started at 2900 ms and the next
 * screen has started at 3000 ms. They also fix which extras are carried forward and the memory
 * check that replaces the logo with a dialog. The startLogo test fixes the order of the callback
 * calls, and the jump test fixes the hand-off to the game screen.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrolin.hjlmzbz.NativeHandleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends GameTestCase {

    /**
     * Runs every main-looper task that falls due within the next millis of Robolectric's clock;
     * idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashShowsTheLogoForItsTimeThenOpensTheNextScreen() {
        Intent launch = new Intent().putExtra("from", "push");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Flushes tasks that are due now, so the view tree is complete before it is read.
        idle(0);
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash layout is taken to be the last child of the content view, so it has to be
        // added after any other content; the cast fails if another view type sits there.
        RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        // Opaque black: alpha 0xff with all colour bits zero.
        assertEquals(0xff000000, ((ColorDrawable) layout.getBackground()).getColor());
        int logo = splash.getResources().getIdentifier("splash_logo", "drawable", splash.getPackageName());
        // Compares resource ids, not bitmaps: the ImageView's drawable must have been created from
        // the splash_logo drawable of the app's own package.
        assertEquals(logo, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // 2900 + 100 = 3000 ms. The next screen must not start before three seconds and must have
        // started by then, so any change to the display time breaks one of the two assertions.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is reached through an implicit action limited to the app's own package,
        // and the launch extra "from" is forwarded unchanged.
        assertEquals("joymeng.intent.action.SPLASH", next.getAction());
        assertEquals(splash.getPackageName(), next.getPackage());
        assertEquals("push", next.getStringExtra("from"));
        assertTrue(splash.isFinishing());
    }

    /** The splash with the memory check on (mobile_memory_num 512) on a device of that memory. */
    private static SplashActivity splashWithMemory(long megabytes) throws Exception {
        setConfig("mobile_memory", "true");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // totalMem is in bytes, so 256 becomes 268435456 and 512 becomes 536870912; the
        // ActivityManager shadow hands this MemoryInfo to the splash when it asks.
        memory.totalMem = megabytes * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The config and the memory info have to be in place before the activity is built.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void lowMemoryShowsTheExitDialogInstead() throws Exception {
        // 256 MB is below the threshold. Even at 5000 ms, well past the 3000 ms logo time, no next
        // screen starts and the dialog stays showing.
        SplashActivity splash = splashWithMemory(256);
        idle(5000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("内存不足,不能完美运行游戏", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void enoughMemoryShowsTheLogo() throws Exception {
        // 512 MB equals the threshold and counts as enough, so the boundary is inclusive: no
        // dialog appears and the usual action starts at 3000 ms.
        SplashActivity splash = splashWithMemory(512);
        idle(3000);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("joymeng.intent.action.SPLASH", shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void startLogoCallsItsCallback() throws Exception {
        // Records each callback call as a string, so both the order and the arguments are checked
        // in one assertion.
        final List<String> calls = new ArrayList<>();
        LogoCallBack callback = new LogoCallBack() {
            @Override
            public void showLogo(int logoImg, int logoBgcolor) {
                calls.add("show " + logoImg + " " + logoBgcolor);
            }

            @Override
            public void endLogo() {
                calls.add("end");
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int logo = activity.getResources().getIdentifier("splash_logo", "drawable", activity.getPackageName());
        // The third argument is the display time in milliseconds, given as a string. showLogo
        // arrives once the looper runs, and endLogo has arrived 1000 ms later.
        Norvofen.getInstance().startLogo(activity, callback, "1000");
        idle(0);
        assertEquals(List.of("show " + logo + " " + 0xff000000), calls);
        idle(1000);
        assertEquals(List.of("show " + logo + " " + 0xff000000, "end"), calls);

        // A drawable that is missing ends at once.
        calls.clear();
        setConfig("platform_logo_img", "missing.png");
        // The two-argument overload takes its image from config. With a missing file, endLogo is
        // called before any idle and showLogo is never called.
        Norvofen.getInstance().startLogo(activity, callback);
        assertEquals(List.of("end"), calls);
    }

    @Test
    public void jumpOpensTheGameScreenAndCloses() {
        // JumpActivity starts the game screen during setup and finishes. Its intent is resolved
        // through the package manager, so it may be explicit or implicit as long as it lands on
        // NativeHandleActivity.
        Activity jump = Robolectric.buildActivity(JumpActivity.class, new Intent().putExtra("from", "push")).setup().get();
        Intent next = shadowOf(jump).getNextStartedActivity();
        assertEquals(NativeHandleActivity.class.getName(),
                jump.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertEquals("push", next.getStringExtra("from"));
        assertTrue(jump.isFinishing());
    }
}
