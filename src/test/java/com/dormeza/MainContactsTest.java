/*
 * Covers the main screen's tabs and menu, the contacts tab's list, the friend search, and adding
 * new friends from the phone's contacts. Server friendships are changed through friends() and
 * member(), and the local table through PersonDBManager, to test how the list reloads on a pull,
 * on resume after a broadcast, or with a filter. The Contacts provider stands in for the device's
 * contacts for NewPhoneNumber.
 */
package com.dormeza;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ab.view.pullview.AbPullListView;
import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.FaTieActivity;
import com.dormeza.activitys.MulSendMsg;
import com.dormeza.activitys.NewPhoneNumber;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.activitys.SouSuoActivity;
import com.dormeza.activitys.TieZiListActivity;
import com.dormeza.activitys.ZhaoPinActivity;
import com.dormeza.beans.PersonBean;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.fragment.AddressFrag;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationActivity;
import com.dormeza.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, contacts, searching friends and new friends from the phone's contacts. */
public class MainContactsTest extends JobTest {

    /** The device's contacts: one phone row per number. */
    public static class Contacts extends ContentProvider {
        /**
         * The provider needs no setup, so onCreate only reports success.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same two columns and four rows are returned for any query, whatever projection
            // or selection is asked for.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The rows mix spaced and unspaced numbers and a short number. The contacts test
            // expects three rows from these four, named by server nicknames rather than by these
            // display names.
            c.addRow(new Object[] {"娜", "138 0000 0002"});
            c.addRow(new Object[] {"刘", "13900000005"});
            c.addRow(new Object[] {"客服", "136 0000 0006"});
            c.addRow(new Object[] {"移动", "10086"});
            return c;
        }

        /**
         * The write methods do nothing, since only queries are made on this provider.
         */
        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void mainLoadsProfileAndChatTokenAndOpensTabsCircleRowsAndMenu() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        PersonBean me = new PersonDBManager(app()).findPerson();
        // The local profile holds the province, city and area names along with the category name,
        // not only their ids.
        assertEquals("1 张伟 上海市 上海市 浦东新区 钢材贸易", me.getId() + " " + me.getNickname() + " " + me.getP_name() + " "
                + me.getC_name() + " " + me.getA_name() + " " + me.getCategory_name());
        waitFor(() -> "1".equals(RongIMClient.getInstance().getCurrentUserId()));
        synchronized (server().state) {
            // The token saved in preferences must be the one the server issued to member 1.
            assertEquals(Integer.valueOf(1), server().state.tokens.get(new SPUtils(app()).takeToken()));
        }
        assertEquals(app().getString(R.string.index_msg), text(main, R.id.top_title));

        click(main, R.id.tab_address);
        assertEquals(app().getString(R.string.index_address), text(main, R.id.top_title));
        assertTrue(find(main, R.id.country_lvcountry).isShown());
        click(main, R.id.tab_stellcircle);
        // Each pair is a circle row and the "type" extra it starts TieZiListActivity with. The
        // reply row sends 5.
        int[][] lists = {{R.id.rl_friends, 1}, {R.id.rl_samecity, 2}, {R.id.rl_all, 3}, {R.id.rl_huifu, 5}};
        for (int[] row : lists) {
            click(main, row[0]);
            assertEquals(row[1], started(TieZiListActivity.class).getIntExtra("type", 0));
        }
        // The three page rows all start ZhaoPinActivity and differ only in type 1, 2 or 3.
        int[][] pages = {{R.id.rl_zhaopin, 1}, {R.id.rl_needs, 2}, {R.id.rl_activity, 3}};
        for (int[] row : pages) {
            click(main, row[0]);
            assertEquals(row[1], started(ZhaoPinActivity.class).getIntExtra("type", 0));
        }
        click(main, R.id.rl_fatie);
        started(FaTieActivity.class);
        click(main, R.id.tab_me);
        assertEquals(app().getString(R.string.index_me), text(main, R.id.top_title));
        // The post button belongs to the circle tab, so it is hidden once the me tab shows.
        assertFalse(find(main, R.id.rl_fatie).isShown());

        // Menu items 0, 1 and 2 start these screens in this order. The dialog is reopened for each
        // item.
        Class<?>[] menu = {SouSuoActivity.class, NewPhoneNumber.class, MulSendMsg.class};
        for (int i = 0; i < menu.length; i++) {
            click(main, R.id.img_right);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            started(menu[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void contactsListFiltersOpensRefreshesAndReloadsOnBroadcast() throws Exception {
        ActivityController<AlreadyMainActivity> controller = loginAndOpenMain("13800000001");
        AlreadyMainActivity main = controller.get();
        click(main, R.id.tab_address);
        AbPullListView list = find(main, R.id.country_lvcountry);
        waitFor(() -> rows(list) == 2);
        assertEquals(2, new PersonDBManager(app()).queryFriends());
        // Each name is followed by its section letter. Friend 2 is listed under N by its note
        // name.
        assertEquals("娜姐 N 王强 W", names(list));

        // Filtering uses pinyin, so "wang" keeps only W's row.
        type(main, R.id.filter_edit, "wang");
        assertEquals("王强 W", names(list));
        type(main, R.id.filter_edit, "");
        // Position 1 is the first row after the header, friend 2, whose detail screen receives mid
        // 2.
        tapRow(list, 1);
        assertEquals(2, started(PeopleDetailActivity.class).getIntExtra("mid", 0));
        assertEquals("客服", text(main, R.id.gang_name));
        click(main, R.id.gang_layout);
        Intent kefu = started(ConversationActivity.class);
        // The customer-service entry opens a chat with id 6.
        assertEquals("6 客服", kefu.getStringExtra("id") + " " + kefu.getStringExtra("title"));

        // The server drops friend 3 and adds 6. A pull refreshes from the server and replaces the
        // table, so the count stays 2.
        friends(1, 3, false);
        friends(1, 6, true);
        pull(list);
        waitFor(() -> names(list).equals("客服 K 娜姐 N"));
        assertEquals(2, new PersonDBManager(app()).queryFriends());

        // The broadcast arrives while the screen is paused. The wait after resume checks that the
        // list reloads from the table that now holds friend 3.
        controller.pause(); // another screen on top adds a friend and tells the contacts
        SortModel wang = new SortModel();
        wang.setMid(3);
        wang.setNickname("王强");
        wang.setAvatar("");
        new PersonDBManager(app()).addFriend(wang);
        app().sendBroadcast(new Intent(AddressFrag.ADDFRIENDS));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        waitFor(() -> names(list).equals("客服 K 娜姐 N 王强 W"));
        // Only one receiver may be registered for the action after the pause and resume.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(AddressFrag.ADDFRIENDS)).size());

        controller.pause(); // all friends are removed on other screens
        for (int mid : new int[] {2, 3, 6}) {
            friends(1, mid, false);
            new PersonDBManager(app()).deleteFriend(mid);
        }
        // With every friend gone from both server and table, the cancel broadcast must leave an
        // empty list, and filtering it must give nothing.
        app().sendBroadcast(new Intent(AddressFrag.CANCLEFRIENDS));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        waitFor(() -> rows(list) == 0);
        type(main, R.id.filter_edit, "wang");
        assertEquals("", names(list));
        type(main, R.id.filter_edit, "");
        friends(1, 2, true);
        pull(list);
        waitFor(() -> names(list).equals("李娜 L"));
        // The friendship is removed only on the server, so the next pull must empty the list.
        friends(1, 2, false); // the last friend removes this member on their own phone
        pull(list);
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void contactsFilterAndIndexTouchedBeforeTheFriendListArrives() throws Exception {
        session("13800000001");
        AlreadyMainActivity main;
        // Holding the server-state lock keeps the server from answering. The filter and the index
        // are therefore touched before any friends arrive, and the list must still fill with both.
        synchronized (server().state) { // the server answers once the box and the index were touched
            main = Robolectric.buildActivity(AlreadyMainActivity.class).setup().get();
            type(main, R.id.filter_edit, "wang");
            main.findViewById(R.id.sidrbar).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        }
        AbPullListView list = main.findViewById(R.id.country_lvcountry);
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void friendWhoseNameHasNoPinyinIsListedAndFoundUnderHash() throws Exception {
        // A name with no pinyin goes under "#", after the lettered sections, both in the list and
        // in search.
        member(7, "★");
        friends(1, 7, true);
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        AbPullListView list = find(main, R.id.country_lvcountry);
        waitFor(() -> rows(list) == 3);
        assertEquals("娜姐 N 王强 W ★ #", names(list));
        SouSuoActivity search = open(SouSuoActivity.class, null);
        type(search, R.id.filter_edit, "★");
        assertEquals("★ #", names(search.findViewById(R.id.sousuo_list)));
    }

    /**
     * Search covers nicknames and note names, matched by pinyin or characters. When nothing
     * matches, a tip replaces the list, and an empty box hides the list.
     */
    @Test
    public void searchFriendsByNameOrPinyinOpensChat() throws Exception {
        loginAndOpenMain("13800000001");
        waitFor(() -> new PersonDBManager(app()).queryFriends() == 2);
        SouSuoActivity search = open(SouSuoActivity.class, null);
        AbPullListView list = search.findViewById(R.id.sousuo_list);
        type(search, R.id.filter_edit, "wangq");
        assertEquals("王强 W", names(list));
        type(search, R.id.filter_edit, "娜");
        assertEquals("娜姐 N", names(list));
        // "li" finds nothing although friend 2's nickname has that pinyin. This suggests the match
        // goes by the note name shown.
        type(search, R.id.filter_edit, "li");
        assertEquals(app().getString(R.string.sousou_no_friends), text(search, R.id.tipText));
        type(search, R.id.filter_edit, "");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(app().getString(R.string.sousou), text(search, R.id.tipText));
        type(search, R.id.filter_edit, "w");
        // With "w" only one friend matches, so position 1 is friend 3, whose chat opens.
        tapRow(list, 1);
        Intent chat = started(ConversationActivity.class);
        assertEquals("3 王强", chat.getStringExtra("id") + " " + chat.getStringExtra("title"));
    }

    @Test
    public void newFriendsFromPhoneContactsAddsOneOnServer() throws Exception {
        session("13800000001");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The screen reads the provider above and lists three matches, at positions 1 to 3 after
        // the header.
        NewPhoneNumber screen = open(NewPhoneNumber.class, null);
        ListView list = screen.findViewById(R.id.newPhoneList);
        waitFor(() -> rows(list) == 3);
        assertEquals("李娜 刘洋 客服", rowText(list, 1, R.id.people_name) + " " + rowText(list, 2, R.id.people_name)
                + " " + rowText(list, 3, R.id.people_name));
        Button friend = addButton(list, 1), blocked = addButton(list, 2), kefu = addButton(list, 3);
        assertEquals(app().getString(R.string.already_add) + false, friend.getText().toString() + friend.isEnabled());
        // Binding position 2 into position 1's row must reset the button from its disabled "added"
        // state to enabled "add".
        Button reused = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list).findViewById(R.id.btn_add);
        assertEquals(app().getString(R.string.add) + true, reused.getText().toString() + reused.isEnabled()); // 刘洋 in 李娜's recycled row
        blocked.performClick();
        assertEquals(app().getString(R.string.you_already_black_name), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.add), kefu.getText().toString());
        kefu.performClick();
        toast(app().getString(R.string.add_success));
        assertEquals(app().getString(R.string.already_add) + false, kefu.getText().toString() + kefu.isEnabled());
        // After the add, the server status of 1 and 6 reads 0, while that of 1 and 5 reads 2.
        synchronized (server().state) {
            assertEquals(0, server().state.status(1, 6));
            assertEquals(2, server().state.status(1, 5));
        }
    }

    /**
     * Adds four friends with Latin, digit-led and Chinese names to check the sort order. Bob
     * shares B with 白云 and shows no letter of its own, and the digit name falls under "#", last.
     */
    @Test
    public void contactsSortByPinyinWithHashLastAndFiltersKeepTheHashSection() throws Exception {
        String[] names = {"Bob", "9号仓", "阿强", "白云"};
        for (int i = 0; i < names.length; i++) {
            member(7 + i, names[i]);
            friends(1, 7 + i, true);
        }
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        click(main, R.id.tab_address);
        AbPullListView list = find(main, R.id.country_lvcountry);
        waitFor(() -> rows(list) == 6);
        assertEquals("阿强 A 白云 B Bob 娜姐 N 王强 W 9号仓 #", names(list));
        // A height of 100 leaves only a few rows laid out, so the index touch must scroll the
        // list.
        list.measure(0, 0); // the rows laid out on a short screen
        list.layout(0, 0, 480, 100);
        View bar = main.findViewById(R.id.sidrbar); // touching W on the index brings 王强's row to the top
        // The touch lands in the middle of slot 22 of 27 index slots, counted from 0. Slot 22 is
        // W, as the inline comment states.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
        list.measure(0, 0);
        list.layout(0, 0, 480, 100);
        assertEquals("王强", text(list.getChildAt(0), R.id.people_name));
        // Filtering keeps the "#" section letter, and "li" matches none of the six names.
        type(main, R.id.filter_edit, "li");
        assertEquals("", names(list));
        type(main, R.id.filter_edit, "仓");
        assertEquals("9号仓 #", names(list));
        SouSuoActivity search = open(SouSuoActivity.class, null);
        type(search, R.id.filter_edit, "9");
        assertEquals("9号仓 #", names(search.findViewById(R.id.sousuo_list)));
    }

    /**
     * Runs against PersonDBManager alone, without any screen.
     */
    @Test
    public void personTablesKeepOneProfileAndFriendStrangerAndMuteRows() {
        PersonDBManager db = new PersonDBManager(app());
        assertEquals(null, db.findPerson());
        PersonBean me = new PersonBean();
        me.setId(1);
        me.setNickname("张伟");
        // Adding a second profile replaces the first, so one row remains and it is member 2.
        db.addPerson(me);
        me.setId(2);
        me.setNickname("李娜");
        db.addPerson(me);
        assertEquals(1, db.query());
        assertEquals("2 李娜", db.findPerson().getId() + " " + db.findPerson().getNickname());
        me.setCompany("新公司");
        db.updatePerson(me);
        // An update whose id matches no stored profile changes nothing, so the company stays at
        // its earlier value.
        me.setId(9);
        me.setCompany("别家");
        db.updatePerson(me);
        assertEquals("新公司", db.findPerson().getCompany());

        SortModel friend = new SortModel();
        friend.setMid(3);
        friend.setNickname("王强");
        friend.setCompany("上海通达物流");
        db.addFriend(friend);
        db.updateFriendsNameNote(3, "强哥");
        assertEquals("强哥 上海通达物流", db.findFriendById(3).getNickname_note() + " " + db.findFriemdsAllInforById("3").getCompany());
        assertTrue(db.findPeopleById(3));
        db.deleteFriends();
        // After deleteFriends the table is created again before reuse, and it then holds zero
        // rows.
        db.createFriTable();
        assertEquals(0, db.queryFriends());
        db.addFriend(friend);
        db.deleteFriend(3);
        assertFalse(db.findPeopleById(3));

        db.addStranger(friend);
        assertEquals("3 王强", db.findStrangerById(3).getMid() + " " + db.findStrangerById(3).getNickname());
        // An unknown stranger comes back as a model with mid 0 rather than null.
        assertEquals(0, db.findStrangerById(4).getMid());
        db.insertDontDistrub("3");
        assertTrue(db.findDontDistrub("3"));
        assertFalse(db.findDontDistrub("4"));
        db.deleteDontDistrub("3");
        assertFalse(db.findDontDistrub("3"));
    }

    /** Each row's shown name, followed by its section letter where one shows. */
    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= rows(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(s.length() > 0 ? " " : "").append(text(row, R.id.people_name));
            if (row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE) s.append(" ").append(text(row, R.id.catalog));
        }
        return s.toString();
    }

    private static Button addButton(ListView list, int position) {
        // Building a fresh row shows the button state for that position, without depending on a
        // recycled view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.btn_add);
    }
}
