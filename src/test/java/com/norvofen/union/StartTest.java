package com.norvofen.union;

import android.app.Activity;

import com.norvofen.union.platform.WelcomeActivity;
import com.solrolin.hjlmzbz.NativeHandleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameTestCase {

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
        assertTrue(unity().contains("AndroidCallBack.InitSuccess: {}"));
    }

    @Test
    public void colourWithoutHashSkipsTheLogo() throws Exception {
        setConfig("platform_logo_bgcolor", "ff000000");
        assertEquals(Arrays.asList(SplashActivity.class, WelcomeActivity.class, NativeHandleActivity.class),
                classes(Launcher.start()));
        assertEquals("无需展示Logo", ShadowLog.getLogsForTag(ClassLoader.class.getName()).get(0).msg);
    }
}
