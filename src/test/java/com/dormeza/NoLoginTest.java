/*
 * Opens NoLoginActivity without logging in and checks that the posts and members tabs load their
 * first page, that the list footer loads more, and that tapping rows or buttons starts detail,
 * login or register screens, read back from the started intents. A second test rebuilds the
 * activity and checks that only one tab view is left afterwards.
 */
package com.dormeza;

import android.content.Intent;

import com.dormeza.activitys.LoginActivity;
import com.dormeza.activitys.NoLoginActivity;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.activitys.RegisterActivity;
import com.dormeza.activitys.TieZiDetailActivity;
import com.dormeza.beans.TieZiBean;
import com.dormeza.gangxinapp.R;
import com.dormeza.views.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Looking around without an account (all posts, members, log in / register). */
public class NoLoginTest extends JobTest {

    @Test
    public void postsMembersAndMeTabWithoutAccount() {
        // Five more members, ids 7 to 11, so the member list takes a second page: 10 rows first,
        // then 11.
        for (int id = 7; id <= 11; id++) member(id, "会员" + id);
        NoLoginActivity a = open(NoLoginActivity.class, null);
        assertEquals(app().getString(R.string.index_steelcricle), text(a, R.id.top_title));
        XListView posts = a.findViewById(R.id.tiezi_no_login_list);
        // The first page holds 10 posts, and the footer brings the total to 13.
        waitFor(() -> rows(posts) == 10);
        assertEquals("求购冷轧板50吨，1.0mm，有货的私信。", rowText(posts, 1, R.id.tiezi_list_content));
        footer(posts).performClick();
        waitFor(() -> rows(posts) == 13);
        // Row 13, the last post loaded, is expected to carry pid 1 and to open the detail with
        // type 1.
        tapRow(posts, 13);
        Intent detail = started(TieZiDetailActivity.class);
        assertEquals(1, ((TieZiBean) detail.getSerializableExtra("tizibean")).getPid());
        assertEquals(1, detail.getIntExtra("type", 0));

        click(a, R.id.tab_no_userlist);
        assertEquals(app().getString(R.string.userlist), text(a, R.id.top_title));
        XListView members = find(a, R.id.people_no_login_list);
        waitFor(() -> rows(members) == 10);
        footer(members).performClick();
        waitFor(() -> rows(members) == 11);
        assertEquals("会员11", rowText(members, 11, R.id.people_name));
        // Member row 2 opens the detail page with mid 2.
        tapRow(members, 2);
        assertEquals(2, started(PeopleDetailActivity.class).getIntExtra("mid", 0));

        click(a, R.id.tab_no_me);
        // On the me tab, the login and register buttons are checked only by the activity they
        // start.
        click(a, R.id.btn_no_login);
        started(LoginActivity.class);
        click(a, R.id.btn_no_register);
        started(RegisterActivity.class);
    }

    @Test
    public void rotatedScreenKeepsOneCopyOfTheTab() {
        // setup takes the activity through create, start and resume, so its first page can load
        // before the rebuild.
        ActivityController<NoLoginActivity> c = Robolectric.buildActivity(NoLoginActivity.class).setup();
        XListView posts = c.get().findViewById(R.id.tiezi_no_login_list);
        waitFor(() -> rows(posts) == 10);
        // recreate destroys the activity and builds it again, as on rotation; the content
        // container must then hold one child, not the old tab view plus a new one.
        c.recreate();
        assertEquals(1, ((android.view.ViewGroup) c.get().findViewById(R.id.id_content)).getChildCount());
    }
}
