/*
 * Drives the SDK through NorvofenUnity against the test BDGameSDK. It sets the SDK's login and pay
 * answers and reads back what reached the AndroidCallBack object.
 */
package com.norvofen.union;

import android.os.Looper;
import android.view.KeyEvent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.PayOrderInfo;
import com.solrolin.hjlmzbz.NativeHandleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs as the Unity scripts call them on the game screen, callback object AndroidCallBack. */
public class NorvofenUnityTest extends GameTestCase {
    /**
     * The game's pay data as Unity sends it: 600 cents for product Gem, order A9, 10 game coins
     * per yuan.
     */
    private static final String PAY = "{\"ProductName\":\"Gem\",\"MoneyAmount\":\"600\",\"LtOrderId\":\"A9\",\"LtGoldRate\":\"10\"}";

    private NativeHandleActivity game;

    @Before
    public void startGame() {
        // Building the game screen runs the SDK's init, which is why each test starts with
        // InitSuccess already logged.
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
    }

    private String lastMessage() {
        return unity().get(unity().size() - 1);
    }

    @Test
    public void initThenLoginReportsTheAccount() throws Exception {
        assertEquals("AndroidCallBack.InitSuccess: {}", lastMessage());
        NorvofenUnity.login();
        JSONObject login = lastUnity("AndroidCallBack.LoginSuccess");
        assertEquals("2", login.getString("version"));
        assertEquals("123456", login.getString("AppID"));
        assertEquals(BDGameSDK.getLoginUid(), login.getString("UID"));
        assertEquals(BDGameSDK.getLoginAccessToken(), login.getString("AccessToken"));
    }

    @Test
    public void cancelledAndFailedLogins() {
        // The test SDK answers -20 with LoginCancel and -1 with LoginFail.
        BDGameSDK.loginAnswer = -20;
        NorvofenUnity.login();
        assertEquals("AndroidCallBack.LoginCancel: {}", lastMessage());
        BDGameSDK.loginAnswer = -1;
        NorvofenUnity.login();
        assertEquals("AndroidCallBack.LoginFail: {}", lastMessage());
    }

    @Test
    public void accountChangesReachTheGame() throws Exception {
        NorvofenUnity.login();
        String first = BDGameSDK.getLoginUid();

        // The player changes account in the float window.
        BDGameSDK.login(game, (code, desc, extra) -> { });
        // The SDK's own account change with code 0 first tells the game SwitchAccount with empty
        // data.
        BDGameSDK.changeAccountListener.onResponse(0, "", null);
        assertEquals("AndroidCallBack.SwitchAccount: {}", lastMessage());
        // At 3400 ms the last login is still the first account; the new login must not have
        // arrived yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(first, lastUnity("AndroidCallBack.LoginSuccess").getString("UID"));
        // By 3500 ms in all, a new LoginSuccess with the new account's UID has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String second = lastUnity("AndroidCallBack.LoginSuccess").getString("UID");
        assertEquals(BDGameSDK.getLoginUid(), second);
        assertNotEquals(first, second);

        int before = unity().size();
        // A cancelled change (-20) must send nothing at all.
        BDGameSDK.changeAccountListener.onResponse(-20, "cancelled", null);
        assertEquals(before, unity().size());

        // An invalid session sends SwitchAccount with a msg field, and the test expects a fixed
        // text in it.
        BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
        assertEquals("登陆过期", lastUnity("AndroidCallBack.SwitchAccount").getString("msg"));

        // A switch the game asks for logs in again at once, with a new UID.
        NorvofenUnity.switchAccount();
        String third = lastUnity("AndroidCallBack.LoginSuccess").getString("UID");
        assertNotEquals(second, third);
        assertEquals(BDGameSDK.getLoginUid(), third);
    }

    @Test
    public void payHandsTheOrderToTheSdkAndReportsItsAnswer() throws Exception {
        NorvofenUnity.login();
        NorvofenUnity.pay(PAY);
        // The order as handed to the SDK: LtOrderId becomes the serial, MoneyAmount the cents, and
        // LtGoldRate the ratio. cpUid is the logged-in UID.
        PayOrderInfo order = BDGameSDK.lastOrder;
        assertEquals("A9", order.cooperatorOrderSerial);
        assertEquals("Gem", order.productName);
        assertEquals(600, order.totalPriceCent);
        assertEquals(10, order.ratio);
        assertEquals("123456,A9", order.extInfo);
        assertEquals(BDGameSDK.getLoginUid(), order.cpUid);
        // The PayFail data repeats the order's uid, product, price and extInfo.
        JSONObject params = lastUnity("AndroidCallBack.PayFail");
        assertEquals(BDGameSDK.getLoginUid(), params.getString("uid"));
        assertEquals("Gem", params.getString("productName"));
        assertEquals("600", params.getString("totalPriceCent"));
        assertEquals("123456,A9", params.getString("extInfo"));

        // Pay answer 0 gives PaySuccess; the order id is the second part of extInfo.
        BDGameSDK.payAnswer = 0;
        NorvofenUnity.pay(PAY);
        assertEquals("A9", lastUnity("AndroidCallBack.PaySuccess").getString("extInfo").split(",")[1]);
        // Pay answer -30 gives PayCancel with the same params.
        BDGameSDK.payAnswer = -30;
        NorvofenUnity.pay(PAY);
        assertEquals("Gem", lastUnity("AndroidCallBack.PayCancel").getString("productName"));
    }

    @Test
    public void debugOrdersCostTenCents() throws Exception {
        setConfig("lt_debug", "true");
        NorvofenUnity.login();
        NorvofenUnity.pay(PAY);
        // With lt_debug true, the 600-cent order is sent to the SDK as 10 cents.
        assertEquals(10, BDGameSDK.lastOrder.totalPriceCent);
    }

    @Test
    public void quitAndTheBackKeyFinishTheGame() {
        // quit reports QuitSuccess and finishes the game screen.
        NorvofenUnity.quit();
        assertEquals("AndroidCallBack.QuitSuccess: {}", lastMessage());
        assertTrue(game.isFinishing());

        game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        // Keys other than back are not consumed and leave the screen running.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(game.isFinishing());
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.isFinishing());

        // A fresh screen is needed because the last one is finishing. The back button alone must
        // also quit.
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        game.onBackPressed();
        assertEquals("AndroidCallBack.QuitSuccess: {}", lastMessage());
        assertTrue(game.isFinishing());
    }
}
