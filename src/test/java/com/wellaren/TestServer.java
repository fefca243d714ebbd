/*
 * Writes a test's JSON to a temporary file, starts the StubServer script on a port the system
 * picks, and points the running app's ForumUrl and BackendUrl at it. While a test waits, waitFor
 * drives Robolectric's main looper so that the results posted by AsyncLoadTask run.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.context.ApplicationContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server of stubs/server on a free port with a test's data, and waits. */
public final class TestServer {
    private TestServer() {
    }

    /** The data is JSON written with single quotes; the app's settings are pointed at the server. */
    public static HttpServer start(String data) throws Exception {
        File file = File.createTempFile("stub-data", ".json");
        file.deleteOnExit();
        // Every single quote becomes a double quote, so {'status':'SUCCESS'} is written as
        // {"status":"SUCCESS"}; an apostrophe inside a value changes too.
        Files.write(file.toPath(), data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // StubServer is a script in the default package, so it is reached by name.
        HttpServer server = (HttpServer) Class.forName("StubServer")
                .getMethod("start", int.class, String.class).invoke(null, 0, file.getPath());
        // Port 0 let the system choose, and the bound port is read back here.
        String url = "http://localhost:" + server.getAddress().getPort();
        app().configManager.config.ForumUrl = url;
        app().configManager.config.BackendUrl = url;
        return server;
    }

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, the clock going on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is wall-clock time, while each round moves the looper's clock
        // forward by 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
