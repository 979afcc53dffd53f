/*
 * Runs UpdateActivity against a local HTTP server that serves a version file and a 50000-byte APK,
 * steering the screen through config.cfg in the external files dir. The version file names the
 * APK's URL on the same server. A newer versionCode therefore leads to a download into the data
 * path and an install intent, while an equal version or an unreachable server only closes the
 * screen. versionCode and the download counter are fields, so each test can change what the server
 * answers and count what it was asked for.
 */
package com.solrolin.update;

import android.content.Intent;
import android.net.Uri;

import com.norvofen.union.GameTestCase;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.hjlmzbz.UpdateActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends GameTestCase {
    private HttpServer server;
    private final byte[] apk = new byte[50000];
    /**
     * Incremented on the server's thread, hence atomic.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    /**
     * Read by the version handler at request time, so a test sets it before running the update.
     */
    private String versionCode = "2";
    private File dataPath;

    @Before
    public void startServer() throws Exception {
        // A fixed seed gives the same APK bytes in every run, and the saved file is compared with
        // them byte for byte.
        new Random(7).nextBytes(apk);
        // The game reads config.cfg from this directory, as configIndexPrefersTheDataPathCopy
        // shows, and the downloaded APK is expected here too.
        dataPath = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.txt", exchange -> {
            // Plain key=value lines. apkUrl points back at this server's own port, so the text is
            // built per request once the port is known.
            byte[] text = ("versionCode=" + versionCode + "\nversionName=2.0\ntitle=New version\ncontent=Faster\napkUrl="
                    + url("/game.apk") + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        server.createContext("/game.apk", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void writeConfig(String text) throws Exception {
        Files.write(new File(dataPath, "config.cfg").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private UpdateActivity runUpdate(String updateUrl) throws Exception {
        // Each run rewrites config.cfg, so one run's update URL never carries over to the next.
        writeConfig("sdkInit=true\nindex=0\nupdateUrl=" + updateUrl + "\n");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Waits for the screen to finish on its own, which it does on the download path and on the
        // no-update path alike.
        awaitFinish(update);
        assertTrue(update.isFinishing());
        return update;
    }

    @Test
    public void newerVersionIsShownDownloadedAndInstalled() throws Exception {
        UpdateActivity update = runUpdate(url("/version.txt"));
        assertEquals("New version", update.updateMsgTitle.getText().toString());
        assertEquals("Faster", update.updateMsgContent.getText().toString());
        assertEquals("2.0", update.updateVersionText.getText().toString());
        // Both max and progress equal the APK size, so the bar ends full.
        assertEquals(apk.length, update.updateProgressBar.getMax());
        assertEquals(apk.length, update.updateProgressBar.getProgress());
        File file = new File(dataPath, "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The install is an ACTION_VIEW of a file URI with the package-archive MIME type.
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionOrNoServerOnlyCloses() throws Exception {
        // 1 is the versionCode the game itself reports, so there is no update: the APK is never
        // requested and neither a file nor an intent appears.
        versionCode = "1";
        UpdateActivity update = runUpdate(url("/version.txt"));
        assertEquals(0, downloads.get());
        assertFalse(new File(dataPath, "game.apk").exists());
        assertNull(shadowOf(update).getNextStartedActivity());

        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // A port with no listener: the failed version check still has to close the screen and
        // start nothing.
        update = runUpdate("http://127.0.0.1:" + port + "/version.txt");
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void configIndexPrefersTheDataPathCopy() throws Exception {
        NativeHandleActivity game = Robolectric.buildActivity(NativeHandleActivity.class).setup().get();
        // With no data-path copy, the index is 0. Once config.cfg there says 7, the same screen
        // returns 7, so the value is read on each call rather than kept from setup.
        assertEquals(0, game.getConfigIndex());
        writeConfig("sdkInit=true\nindex=7\n");
        assertEquals(7, game.getConfigIndex());
    }
}
