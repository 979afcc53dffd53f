/*
 * Base for the Robolectric tests. Before each test it resets the static state that the SDK, the
 * BDGameSDK test double and the settings keep, so one test cannot see another's. The helpers read
 * the messages logged under the "Unity" tag and wait on the main looper.
 */
package com.norvofen.union;

import android.app.Activity;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.norvofen.union.util.PropertyUtil;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.update.ApkInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/** Resets the game's static state before each test; reads what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

    @Before
    public void resetGame() throws Exception {
        // Both front ends are torn down first so that the next init starts clean.
        NorvofenUnity.destroy();
        Norvofen.getInstance().destroy();
        // Default answers for the test SDK: login 0 leads to LoginSuccess and pay -31 leads to
        // PayFail in the tests below.
        BDGameSDK.loginAnswer = 0;
        BDGameSDK.payAnswer = -31;
        SplashActivity.isShowExitPage = false;
        ApkInfo.UUid = "-1";
        NativeHandleActivity.UUid = "-1";
        // Clearing PropertyUtil's cached Properties makes the next lookup read the file again,
        // which undoes any setConfig.
        configField().set(null, null);
    }

    /**
     * Reflection is needed because config is private and has no setter.
     */
    private static Field configField() throws Exception {
        Field field = PropertyUtil.class.getDeclaredField("config");
        field.setAccessible(true);
        return field;
    }

    /** Sets one of the SDK's settings, as an edited settings file would. */
    public static void setConfig(String name, String value) throws Exception {
        // Forces the file to load so the cached Properties exists. This needs norvofen.properties
        // in the test assets, because config stays null when the read fails.
        PropertyUtil.getConfig(org.robolectric.RuntimeEnvironment.getApplication(), name, "");
        ((Properties) configField().get(null)).setProperty(name, value);
    }

    /** Each message that reached Unity, as "object.method: message". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Kept in the order the entries were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The data of the last message that reached object.method. */
    public static JSONObject lastUnity(String target) throws Exception {
        List<String> messages = unity();
        // Searches from the end, so the newest matching message wins.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).startsWith(target + ": ")) {
                // Skips the target and the ": " after it: "AndroidCallBack.InitSuccess: {}" gives
                // "{}".
                return new JSONObject(messages.get(i).substring(target.length() + 2));
            }
        }
        throw new AssertionError("no " + target + " in " + messages);
    }

    /** Runs the main looper, as time passes, until the activity finishes or 10 s pass. */
    public static void awaitFinish(Activity activity) throws Exception {
        // At most 200 rounds of 50 ms, so 10 s. The real sleep lets background threads move, and
        // idleFor runs what they posted to the main looper.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
