/*
 * Runs the app for a person to watch rather than to assert anything. StubServer is started as a
 * child JVM on the port from stub.port, and its output is copied to this console. Once the port
 * accepts connections or about 10 seconds pass, run() opens the launcher activity. It then opens
 * every activity the app asks for, until nothing is pending and the time window has closed. The
 * server process is destroyed even if run() throws.
 */
package com.dormeza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stub server on 127.0.0.1 (a process of its own) and the launcher activity found from the
 * manifest, run under Robolectric; prints each screen it reaches. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // the stub server runs as its own process on the port Maven reserved, its console in this one
        String port = System.getProperty("stub.port");
        // Uses the running JVM's java binary and class path, so the child finds the server
        // classes.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "com.dormeza.stubserver.StubServer", port)
                .redirectErrorStream(true).start();
        // The child's merged output is drained on its own thread, so a full pipe cannot block the
        // server.
        Scanner console = new Scanner(server.getInputStream(), "UTF-8");
        new Thread(() -> {
            while (console.hasNextLine()) System.out.println(console.nextLine());
        }).start();
        // Up to 100 tries 100 ms apart, about 10 seconds. The run goes ahead even if the port
        // never answers.
        for (int i = 0; i < 100 && !listening(Integer.parseInt(port)); i++) Thread.sleep(100);
        try {
            run();
        } finally {
            server.destroy();
        }
    }

    /**
     * A successful connect is the readiness test; try-with-resources closes the socket at once.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The window defaults to 8 seconds (8000 ms) and can be changed with the seconds property.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 8) * 1000;
        // An intent still pending keeps the loop going after the deadline, so a screen that was
        // asked for is always opened.
        while (intent != null || System.currentTimeMillis() < end) {
            if (intent != null) {
                // Intents with a component name that class. The first, implicit launcher intent
                // has none, so the resolved launcher is used.
                Class<?> screen = intent.getComponent() != null
                        ? Class.forName(intent.getComponent().getClassName())
                        : Class.forName(launcher.activityInfo.name);
                System.out.println("Screen: " + screen.getSimpleName());
                Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
            }
            // The real sleep gives background threads time to run; idleFor then runs the
            // main-thread work due within the next 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Takes the next requested activity off the queue, or null when there is none.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}
