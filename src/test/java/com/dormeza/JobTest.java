package com.dormeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dormeza.activitys.CropImageActivity;
import com.dormeza.gangxinapp.R;
import com.dormeza.stubserver.State;
import com.dormeza.views.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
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

    /** A finger on the screen: windows are in touch mode, as on a device (a list then keeps no selected row). */
    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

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

    /** Opens the screen of this type that the app started. */
    static <T extends Activity> T next(Class<T> type) {
        return open(type, started(type));
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        child.finish();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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

    /** The "load more" button in the list's footer. */
    static View footer(XListView list) {
        return ((ViewGroup) list.mFooterView).getChildAt(0);
    }

    /** Pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    /** Opens a PopupButton's list (once it has the row) and taps the row at this position. */
    static void pick(Activity a, int button, int listId, int position) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            click(a, button);
            PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
            list[0] = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(listId);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > position;
        });
        list[0].performItemClick(null, position, position);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Crops the picture the screen chose (CropImageActivity) and waits until ONEPICUPLOAD has taken it. */
    static void crop(Activity screen) {
        CropImageActivity crop = next(CropImageActivity.class);
        click(crop, R.id.btn_crop_ok);
        back(screen, crop);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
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

    /** Connects the member with this mobile to the chat relay, as their own device would; returns the relay session. */
    static String relay(String mobile) throws Exception {
        String token = new JSONObject(get("/api.php?map=api_member_service&plum_session_api=" + login(mobile))).getJSONObject("data").getString("token");
        return new JSONObject(get("/relay/connect?token=" + token)).getJSONObject("data").getString("session");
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
