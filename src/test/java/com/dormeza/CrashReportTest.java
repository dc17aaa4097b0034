package com.dormeza;

import com.testin.agent.crash.CrashHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Checks that the app's crash handler reports uncaught worker-thread exceptions to the stub
 * server. Each startApp call acts as a new process: it clears the handler singleton and the
 * default handler, then reruns Application.onCreate. The second test points the report address at
 * an unreachable port for one crash and expects nothing to arrive. It then expects that held
 * report to travel inside the next one, and not to be sent again after that.
 */
public class CrashReportTest extends AppTestBase {

    @After
    public void dropHandler() throws Exception {
        // Both the JVM-wide default handler and the handler's static instance are cleared, so
        // later tests do not inherit this handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anUncaughtExceptionIsReportedToTheServer() throws Exception {
        startApp();
        crash("boom in a worker");
        List<String> crashes = crashes();
        assertEquals(1, crashes.size());
        assertTrue(crashes.get(0).contains("IllegalStateException: boom in a worker") && crashes.get(0).contains("com.dormeza.gangxinapp"));
    }

    @Test
    public void aReportThatCouldNotBeSentGoesWithTheNextOne() throws Exception {
        startApp();
        // The real address is saved so it can be restored after the failed send.
        String server = System.getProperty("testin.server");
        // Port 1 on localhost refuses connections, so the first report cannot be delivered.
        System.setProperty("testin.server", "http://127.0.0.1:1");
        try {
            crash("first crash");
        } finally {
            System.setProperty("testin.server", server);
        }
        assertTrue(crashes().isEmpty());
        startApp();
        crash("second crash");
        List<String> crashes = crashes();
        assertEquals(1, crashes.size());
        // Inside the single report, the new crash's text comes before the held-over one.
        assertTrue(crashes.get(0).indexOf("second crash") < crashes.get(0).indexOf("first crash"));
        startApp();
        crash("third crash");
        // The third crash's report is the second one received and no longer carries the first
        // crash, so a report that was delivered is not sent again.
        assertTrue(!crashes().get(1).contains("first crash"));
    }

    /** A new process: the app starts and registers a fresh crash handler. */
    private void startApp() throws Exception {
        dropHandler();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    private static void crash(String message) throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        worker.start();
        // join also waits for the thread's uncaught-exception handler, which runs on that thread
        // before it ends, so the server state is read only after reporting.
        worker.join();
    }

    private static List<String> crashes() {
        synchronized (server().state) {
            // The list is copied under the lock so it can be read after the lock is released.
            return new ArrayList<>(server().state.crashes);
        }
    }
}
