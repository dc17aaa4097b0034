package com.dormeza;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.MyApplication;
import com.dormeza.db.PersonDBManager;
import com.dormeza.stubserver.StubServer;
import com.dormeza.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the in-process stub server, seeded afresh before each test, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server() {
        return AppServer.get();
    }

    @Before
    public void resetServer() {
        server().reset();
        MyApplication.getInstance().setKefuMid(null);
    }

    private static final List<Activity> countdowns = new ArrayList<>();

    /** A screen whose SMS button started its 30 s resend countdown: it is ended after the test, so its thread posts nothing into later tests. */
    protected static void countdown(Activity screen) {
        countdowns.add(screen);
    }

    @After
    public void tearDown() throws Exception {
        for (Activity screen : countdowns) {
            Field i = screen.getClass().getDeclaredField("countdown");
            i.setAccessible(true);
            i.setInt(screen, 0);
        }
        if (!countdowns.isEmpty()) {
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        countdowns.clear();
        RongIMClient.getInstance().logout();
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper (10 ms of clock a step) until the condition holds; fails after about 15 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1500; i++) {
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** A GET on the stub server, for arranging state the way another client would; returns the body. */
    protected static String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(server().baseUrl() + pathAndQuery).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Logs in on the server as the member with this mobile (password 123456), as another device would; returns the session. */
    protected static String login(String mobile) throws Exception {
        return new org.json.JSONObject(get("/api.php?map=api_user_login&mobile=" + mobile + "&pwd=123456"))
                .getJSONObject("data").getString("plum_session_api");
    }

    /** Logs in on the server and keeps the session as LoginActivity does; returns it. */
    protected static String session(String mobile) throws Exception {
        String session = login(mobile);
        new SPUtils(RuntimeEnvironment.getApplication()).savePlumSession(session);
        return session;
    }

    /** Logs in as the member with this mobile and opens the main screen, which loads the profile and the service contact. */
    protected static ActivityController<AlreadyMainActivity> loginAndOpenMain(String mobile) throws Exception {
        session(mobile);
        ActivityController<AlreadyMainActivity> main = Robolectric.buildActivity(AlreadyMainActivity.class).setup();
        waitFor(() -> new PersonDBManager(RuntimeEnvironment.getApplication()).findPerson() != null
                && MyApplication.getInstance().getKefuMid() != null);
        return main;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static <T extends Activity> T open(Class<T> type, android.content.Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
