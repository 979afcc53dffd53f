/*
 * Walks the app's screens, one after another, from the launch intent.
 */
package com.norvofen.union;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvofen.union.platform.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: the launch intent of this package,
 * then each activity that the current one starts. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** The screens reached, in order. */
    public static List<Activity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        while (intent != null) {
            // Maps the intent to the activity class that the manifest declares for it.
            String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            // setup drives the activity through create, start and resume, like a real launch.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            screens.add(activity);
            System.out.println("screen: " + name);
            if (activity instanceof WelcomeActivity) {
                // The player grants the phone permission that the screen asks for.
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            // Waits up to 20 rounds of 250 ms real time and 1 s looper time for the screen to
            // start the next one. When it starts nothing, the walk ends.
            intent = null;
            for (int i = 0; i < 20 && intent == null; i++) {
                Thread.sleep(250);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Intent next = shadowOf(activity).getNextStartedActivity();
                // The system's permission request is not a screen of this app.
                if (next != null && app.getPackageManager().resolveActivity(next, 0) != null) {
                    intent = next;
                }
            }
        }
        // Prints every Unity message sent during the walk, for reading the run by hand.
        for (String message : GameTestCase.unity()) {
            System.out.println("unity: " + message);
        }
        return screens;
    }

    @Test
    public void run() throws Exception {
        start();
    }
}
