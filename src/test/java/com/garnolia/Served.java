/*
 * Starts the stub HTTP server on a new temp folder, and lets tests put files there and drive
 * Robolectric's paused main looper. The folder stays null until start runs, so start must come
 * before put or putUpdate. idle and await deliver the handler messages, toasts and dialogs that
 * background threads post to the main looper.
 */
package com.garnolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.UpdateServer;

/** Test helper: the update server stand-in on a fresh folder, reached through the JVM's proxy settings. */
public class Served {

    private static HttpServer server;

    public static File folder;

    public static void start() throws IOException {
        // Stopping first lets a test call start again, for example after stop, without the earlier
        // server still holding its port.
        stop();
        folder = Files.createTempDirectory("served").toFile();
        // Port 0 lets the OS pick a free port, which is read back below for the proxy port.
        server = UpdateServer.start(folder, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void put(String name, byte[] body) throws IOException {
        Files.write(new File(folder, name).toPath(), body);
    }

    public static void putUpdate(int version) throws IOException {
        // The XML carries the given version and the apkurl whose last path segment, portal.apk, is
        // the file tests put for the download.
        put("update.xml", ("<info><version>" + version + "</version><description>新版本说明</description>"
                + "<apkurl>http://m.portal.example/portal.apk</apkurl></info>").getBytes("UTF-8"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds. The condition is checked before each sleep, so
        // a condition that already holds returns at once. The assertion fails the test if it still
        // doesn't hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
