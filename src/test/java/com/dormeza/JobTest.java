package com.dormeza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormeza.stubserver.State;
import com.dormeza.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the screens: typing, clicking, and waiting for what the app then shows or starts. */
abstract class JobTest extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The view with this id, once the screen (or a fragment being added) shows it. */
    static <T extends View> T find(Activity a, int id) {
        waitFor(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    static void click(Activity a, int id) {
        View v = find(a, id);
        assertTrue("visible " + id, v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the app starts an activity of this type (skipping others started meanwhile); returns its intent. */
    static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** Clicks the list row at this position (header rows included), as a tap on it does. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The rows the list's own adapter holds (header and footer rows left out). */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? -1 : a.getCount();
    }

    /** The text of the view with this id in the row at this list position (header rows included). */
    static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Adds a member (in 北京市 东城区) to the server, as another registration would. */
    static void member(int id, String name) {
        State.Member m = new State.Member();
        m.id = id;
        m.mobile = "137000000" + (10 + id);
        m.pwd = "123456";
        m.nickname = name;
        m.company = "公司" + id;
        m.des = m.avatar = "";
        m.pro = 1;
        m.city = 101;
        m.area = 10101;
        synchronized (server().state) {
            server().state.members.add(m);
        }
    }

    /** Makes two members friends on the server (or parts them), as their own clients would. */
    static void friends(int a, int b, boolean on) {
        synchronized (server().state) {
            Map<Integer, Map<Integer, String>> f = server().state.friends;
            for (int[] p : new int[][] {{a, b}, {b, a}}) {
                if (!f.containsKey(p[0])) f.put(p[0], new LinkedHashMap<Integer, String>());
                if (on) f.get(p[0]).put(p[1], "");
                else f.get(p[0]).remove(p[1]);
            }
        }
    }

    /** Logs in on the server and keeps the session as LoginActivity does; returns it. */
    static String session(String mobile) throws Exception {
        String session = login(mobile);
        new SPUtils(app()).savePlumSession(session);
        return session;
    }

    /** A form POST on the stub server, as another client would send it; returns the body. */
    static String post(String pathAndQuery, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + pathAndQuery).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
