/*
 * Checks the Java-game route: results reach the listener and nothing reaches Unity. Also checks
 * that the uuid still follows ANDROID_ID when the phone ids cannot be read.
 */
package com.norvofen.union;

import android.app.Activity;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.gamesdk.BDGameSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Java game gets the same results through its NorvofenListener. */
public class NorvofenTest extends GameTestCase {

    @Test
    public void javaGameGetsResultsThroughItsListener() throws Exception {
        final List<String> results = new ArrayList<>();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener records each result as "method json", so the test can compare order and
        // content.
        Norvofen.getInstance().init(game, (method, json) -> results.add(method + " " + json), true, true);
        Norvofen.getInstance().login();

        Map<String, String> pay = new HashMap<>();
        pay.put("ProductName", "Gem");
        pay.put("MoneyAmount", "600");
        pay.put("LtOrderId", "A9");
        pay.put("LtGoldRate", "10");
        Norvofen.getInstance().pay(pay);

        // Init, login and pay give exactly three results, in call order.
        assertEquals(3, results.size());
        assertEquals("InitSuccess {}", results.get(0));
        // The login data carries the test SDK's current UID.
        assertEquals(BDGameSDK.getLoginUid(), new JSONObject(results.get(1).substring("LoginSuccess ".length())).getString("UID"));
        // PayFail comes from the default pay answer -31. extInfo joins the AppID 123456 and the
        // order id A9 with a comma.
        assertEquals("123456,A9", new JSONObject(results.get(2).substring("PayFail ".length())).getString("extInfo"));
        // The listener route must keep every result away from Unity.
        assertEquals(0, unity().size());
    }

    @Test
    public void uuidWithoutPhoneIdsStillTellsDevicesApart() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Norvofen.getInstance().init(game, (method, json) -> { }, true, true);
        // As on Android 10 and later, reading the phone ids throws.
        shadowOf(game.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // The two uuids are read with two different ANDROID_ID values, so they must differ even
        // with phone ids denied.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String uuid = Norvofen.getInstance().getUuid();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        assertNotEquals(uuid, Norvofen.getInstance().getUuid());
    }
}
