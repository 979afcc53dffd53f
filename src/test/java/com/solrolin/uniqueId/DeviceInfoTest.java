/*
 * Checks the device facts that NativeHandleActivity gathers and posts. Setup grants
 * READ_PHONE_STATE, gives the telephony shadow fixed ids, builds the game screen and starts a
 * local HTTP server. The server's /notice handler records each request's method and raw body in a
 * queue. The posting tests read that queue with a timeout, so they pass whether the post is made
 * on the calling thread or on another. The UUID test clears the cached ids and removes telephony
 * access to check that the fallback still agrees with NorvofenUnity.
 */
package com.solrolin.uniqueId;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvofen.union.GameTestCase;
import com.norvofen.union.NorvofenUnity;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.update.ApkInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoTest extends GameTestCase {
    private HttpServer server;
    /**
     * Filled on the server's thread and read on the test thread, hence a blocking queue; poll with
     * a timeout waits for a post that arrives later.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private NativeHandleActivity game;

    @Before
    public void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed device id and SIM serial, so the ids the game reads are the same in every run.
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSimSerialNumber("89860000000000000001");
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();

        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 leaves
        // the queue size to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notice", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            posts.add(exchange.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8));
            // The declared length of 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notice";
    }

    /**
     * Turns a form-encoded body into a map. The limit of 2 on split keeps any = inside a value,
     * and a key that appears twice keeps its last value.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    @Test
    public void deviceInfoHoldsThisDevicesFacts() {
        String info = game.getDeviceInfo();
        // The uuid and screenSize are compared with ApkInfo's static fields, not with literals,
        // because they vary with the device.
        assertTrue(info, info.contains("packageName=com.solrolin.hjlmzbz"));
        assertTrue(info, info.contains("uuid=" + ApkInfo.UUid));
        assertTrue(info, info.contains("versionCode=1"));
        assertTrue(info, info.contains("channelId=0000000"));
        assertTrue(info, info.contains("screenSize=" + ApkInfo.screenSize));
    }

    @Test
    public void gameScreenUuidIsTheSdksUuid() {
        // The test treats "-1" as unset, the same value it writes below to clear both caches.
        String uuid = game.getUUid();
        assertNotEquals("-1", uuid);
        assertEquals(NorvofenUnity.getUuid(), uuid);

        // As on Android 10 and later, reading the phone ids throws.
        ApkInfo.UUid = "-1";
        // Both static caches are cleared so the new screen has to work out the id again. With
        // telephony access removed, it still has to reach an id equal to NorvofenUnity.getUuid.
        NativeHandleActivity.UUid = "-1";
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        uuid = Robolectric.buildActivity(NativeHandleActivity.class).setup().get().getUUid();
        assertNotEquals("-1", uuid);
        assertEquals(NorvofenUnity.getUuid(), uuid);
    }

    @Test
    public void deviceInfoIsPostedToTheServer() throws Exception {
        // The post body is form-encoded: logic is HttpClientError, and clientError carries the
        // device info string, including the adjust id passed in.
        game.sendDeviceInfo2Server(url(), "adj-7", "key");
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("POST "));
        Map<String, String> form = form(post.substring(5));
        assertEquals("HttpClientError", form.get("logic"));
        assertTrue(form.get("clientError"), form.get("clientError").contains("adjustId=adj-7"));
        assertTrue(form.get("clientError"), form.get("clientError").contains("packageName=com.solrolin.hjlmzbz"));

        // A null adjust id is written as an empty value, so adjustId= is followed directly by a
        // comma or a closing brace. The empty queue afterwards shows one post per call.
        game.sendDeviceInfo2Server(url(), null, "key");
        String clientError = form(posts.poll(10, TimeUnit.SECONDS).substring(5)).get("clientError");
        assertTrue(clientError, clientError.matches(".*adjustId=[,}].*"));
        assertEquals(0, posts.size());
    }

    @Test
    public void unreachableServerOnlyLogs() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there and the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The log is checked right after the static call returns. The failed connection therefore
        // neither throws to the caller nor is logged later; it leaves exactly one NoticeServer
        // line, beginning "message = ".
        NoticeServer.sendDeviceInfo2Server(game, "http://127.0.0.1:" + port + "/notice", "adj-7", "key");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NoticeServer");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("message = "));
    }
}
