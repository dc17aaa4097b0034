/*
 * Exercises the recruitment, supply and activity pages reached from rows on the main screen. For
 * each page, the test checks what the server serves for the page's WebView URL, then opens the
 * publish form and fills and submits it. It then checks the newest entry in the matching server
 * list. The helpers share server().state and lock on it whenever they read an entry list.
 */
package com.dormeza;

import android.app.Activity;
import android.os.Looper;
import java.util.concurrent.TimeUnit;
import android.webkit.WebView;
import android.widget.Spinner;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.PublicProviderNeedsActivity;
import com.dormeza.activitys.PublishActivity;
import com.dormeza.activitys.PublishZhaoPinActivity;
import com.dormeza.activitys.ZhaoPinActivity;
import com.dormeza.gangxinapp.R;
import com.dormeza.stubserver.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntriesTest extends JobTest {

    /**
     * The three sections run in sequence on one logged-in main screen. Each section adds one entry
     * to a different list in server state.
     */
    @Test
    public void recruitmentSupplyAndActivityPagesAndTheirForms() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        ZhaoPinActivity recruits = page(main, R.id.rl_zhaopin);
        // The page content is fetched again from the server at the URL the WebView loaded, so the
        // check covers what the server returns for this page type: one title must appear and the
        // other must not.
        assertTrue(shown(recruits).contains("招聘钢材销售2名") && !shown(recruits).contains("招聘行车工"));
        recruits.findViewById(R.id.btn_zhaopin).performClick();
        PublishZhaoPinActivity job = next(PublishZhaoPinActivity.class);
        fill(job, "招聘仓管1名");
        type(job, R.id.et_contact, "王经理");
        submit(job, server().state.recruits);
        // last() joins the title, name and mobile with the province and city ids. Choosing spinner
        // position 1 in fill(), whose city reads "上海市", is stored as province 2 and city 201.
        assertEquals("招聘仓管1名|王经理|13811112222|2|201", last(server().state.recruits, "title", "name", "mobile"));

        ZhaoPinActivity supplies = page(main, R.id.rl_needs);
        assertTrue(shown(supplies).contains("求购废钢500吨"));
        // The same btn_zhaopin id starts a different publish screen depending on which page is
        // showing; here it is PublicProviderNeedsActivity.
        supplies.findViewById(R.id.btn_zhaopin).performClick();
        PublicProviderNeedsActivity need = next(PublicProviderNeedsActivity.class);
        fill(need, "供应冷轧板");
        type(need, R.id.et_contact, "张伟");
        submit(need, server().state.supplies);
        // Fetching the page URL again shows the new supply, so the served page reflects the entry
        // just added.
        assertTrue(shown(supplies).contains("供应冷轧板"));

        ZhaoPinActivity activities = page(main, R.id.rl_activity);
        assertTrue(shown(activities).contains("加工厂开放日"));
        activities.findViewById(R.id.btn_zhaopin).performClick();
        PublishActivity meeting = next(PublishActivity.class);
        fill(meeting, "钢贸沙龙");
        type(meeting, R.id.et_who, "上海钢贸协会");
        type(meeting, R.id.et_address, "浦东新区100号");
        // Clicking the time field opens a dialog, and confirm() presses its positive button. The
        // field is filled later, so the wait checks for the yyyy-MM-dd HH:mm shape.
        meeting.findViewById(R.id.et_time).performClick();
        confirm();
        waitFor(() -> text(meeting, R.id.et_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        submit(meeting, server().state.activities);
        // The stored date must equal the text shown in the field, so the form sends the time
        // exactly as displayed.
        assertEquals("钢贸沙龙|" + text(meeting, R.id.et_time) + "|上海钢贸协会|浦东新区100号|2|201",
                last(server().state.activities, "title", "date", "company", "address"));
    }

    /**
     * All three rows start ZhaoPinActivity. The class alone does not tell the pages apart, so the
     * caller picks the page through the row it clicks.
     */
    private static ZhaoPinActivity page(Activity main, int row) {
        main.findViewById(row).performClick();
        return next(ZhaoPinActivity.class);
    }

    /** The page the screen's WebView loads, as the server serves it. */
    private static String shown(ZhaoPinActivity a) throws Exception {
        // The substring assumes the URL begins with the server's base URL, so that get() receives
        // only the path and query.
        String url = shadowOf((WebView) a.findViewById(R.id.zhaopinWebView)).getLastLoadedUrl();
        return get(url.substring(server().baseUrl().length()));
    }

    /**
     * Sets the fields common to all three forms. The title varies, while the phone and description
     * are fixed.
     */
    private static void fill(Activity form, String title) {
        type(form, R.id.et_title, title);
        type(form, R.id.et_phone, "13811112222");
        type(form, R.id.et_des, "详谈");
        Spinner province = form.findViewById(R.id.spinner_province);
        // Selecting a province fills the city spinner afterwards, so the wait polls until the
        // first city is selected.
        province.setSelection(1);
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinner_city)).getSelectedItem().equals("上海市"));
        // Advancing the main looper by 100 ms runs work that was posted with a delay, before the
        // caller reads or submits the form.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static void submit(Activity form, List<State.Entry> entries) {
        int before = entries.size();
        form.findViewById(R.id.btn_fabu).performClick();
        // The form finishing is the sign that the server accepted the post. The toast and the list
        // size are checked only after that.
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The lock is the same one last() takes. The assertion requires exactly one new entry, so
        // a second post or none fails here.
        synchronized (server().state) {
            assertEquals(before + 1, entries.size());
        }
    }

    private static String last(List<State.Entry> entries, String... keys) {
        synchronized (server().state) {
            // An empty list throws an IndexOutOfBoundsException. A key missing from fields is
            // appended as "null".
            State.Entry e = entries.get(entries.size() - 1);
            StringBuilder b = new StringBuilder();
            for (String k : keys) b.append(e.fields.get(k)).append('|');
            return b.append(e.pro).append('|').append(e.city).toString();
        }
    }
}
