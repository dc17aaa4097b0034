/*
 * Opens PeopleDetailActivity for members who stand in different relations to logged-in member 1,
 * and checks which buttons show, what each action leaves on the server and in the local friend
 * table. page opens a member and waits for the name to fill in before returning; buttons turns the
 * visible controls into one string; menu taps an entry of the title bar popup. status and the
 * synchronized blocks read server().state under its lock.
 */
package com.dormeza;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dormeza.activitys.BeiZhuActivity;
import com.dormeza.activitys.ChatSetting;
import com.dormeza.activitys.KeFuActivity;
import com.dormeza.activitys.MyApplication;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.activitys.PersonCenterActivity;
import com.dormeza.activitys.TieZiBigPicActivity;
import com.dormeza.activitys.TieZiListActivity;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's page (note, posts, chat, chat settings, friend and block actions) and its buttons per friend status. */
public class PeopleDetailTest extends JobTest {

    /**
     * Sets a note on friend 3, then opens his posts, a chat and the chat settings from his page.
     */
    @Test
    public void friendPageSetsNoteOpensPostsChatAndChatSettings() throws Exception {
        loginAndOpenMain("13800000001");
        // Waits until the local table holds both friends, so that page 3 is shown as a friend's
        // page.
        waitFor(() -> new PersonDBManager(app()).queryFriends() == 2);
        PeopleDetailActivity page = page(3);
        click(page, R.id.beizhu_layout);
        BeiZhuActivity note = next(BeiZhuActivity.class);
        type(note, R.id.et_beizhu, "强哥");
        click(note, R.id.img_right);
        waitFor(note::isFinishing);
        synchronized (server().state) {
            // The note is stored on the server for the pair member 1 and member 3.
            assertEquals("强哥", server().state.note(1, 3));
        }
        assertEquals("强哥", new PersonDBManager(app()).findFriendById(3).getNickname_note());
        // The chat library's user info for member 3 is renamed to the note, a pipe and the
        // company.
        assertEquals("强哥|上海通达物流", RongIM.getInstance().getUserInfo("3").getName());
        back(page, note);
        assertEquals("强哥", text(page, R.id.show_beizhu_name));

        click(page, R.id.fabiao_list_layout);
        Intent posts = started(TieZiListActivity.class);
        // Member posts open as type 4 with the member's id, the same type PostsTest uses to list
        // one member's posts.
        assertEquals("4 3", posts.getIntExtra("type", 0) + " " + posts.getIntExtra("personId", 0));
        click(page, R.id.btnSendMsg);
        Intent chat = started(ConversationActivity.class);
        // The chat uses the member's own name, 王强, as its title, not the note.
        assertEquals("3 王强", chat.getStringExtra("id") + " " + chat.getStringExtra("title"));

        menu(page, R.id.dontDisturb);
        assertEquals("3", started(ChatSetting.class).getStringExtra("id"));
    }

    /**
     * Removes friend 3, adds him back, blocks him and unblocks him, checking the server status and
     * the local row after each step.
     */
    @Test
    public void removeAddBlockAndUnblockReachServerAndLocalTable() throws Exception {
        loginAndOpenMain("13800000001");
        waitFor(() -> new PersonDBManager(app()).queryFriends() == 2);
        PeopleDetailActivity page = page(3);
        // After removal the add button shows, the server status for 1 and 3 becomes 3 and the
        // local friend row is gone.
        menu(page, R.id.deleteFri);
        confirm();
        waitFor(() -> find(page, R.id.btnAddFriend).isShown());
        assertEquals(3, status(3));
        assertFalse(new PersonDBManager(app()).findPeopleById(3));
        // Adding again sets the status to 0 and restores the local row; the toast is awaited
        // before anything is checked.
        click(page, R.id.btnAddFriend);
        confirm();
        toast("已加为好友！");
        assertEquals(0, status(3));
        assertTrue(new PersonDBManager(app()).findPeopleById(3));

        // Blocking closes the page, sets the status to 1 and removes the local row.
        menu(page, R.id.addBlack);
        confirm();
        waitFor(page::isFinishing);
        assertEquals(1, status(3));
        assertFalse(new PersonDBManager(app()).findPeopleById(3));
        // A reopened page for a blocked member shows only the unblock button.
        PeopleDetailActivity blocked = page(3);
        assertEquals("btnCancleBlack", buttons(blocked));
        // Unblocking also closes the page and sets the status back to 0 with the local row
        // restored.
        click(blocked, R.id.btnCancleBlack);
        waitFor(blocked::isFinishing);
        assertEquals(0, status(3));
        assertTrue(new PersonDBManager(app()).findPeopleById(3));
    }

    /**
     * Checks which buttons show for a friend, a blocked member, a member who blocked us and a
     * stranger, and that mid 6 and the member's own mid send the user to other screens.
     */
    @Test
    public void pageButtonsFollowFriendStatusAndOwnOrServiceMidRedirect() throws Exception {
        // Sets up the relation between members 1 and 3 before login, so that 3 opens below as a
        // stranger.
        friends(1, 3, false);
        loginAndOpenMain("13800000001");
        PeopleDetailActivity friend = page(2);
        assertEquals("btnSendMsg beizhu_layout", buttons(friend));
        assertEquals("娜姐", text(friend, R.id.show_beizhu_name));
        // Member 4 shows only unblock; member 5 shows only add, and tapping add toasts a message
        // that starts with 您已被对方拉黑.
        assertEquals("btnCancleBlack", buttons(page(4)));
        PeopleDetailActivity blocksMe = page(5);
        assertEquals("btnAddFriend", buttons(blocksMe));
        click(blocksMe, R.id.btnAddFriend);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已被对方拉黑"));
        PeopleDetailActivity stranger = page(3);
        assertEquals("btnAddFriend", buttons(stranger));
        // On a stranger's page the title bar button only toasts not_friends and opens no popup.
        click(stranger, R.id.img_right);
        assertEquals(app().getString(R.string.not_friends), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app()).getLatestPopupWindow());

        // Mid 6 finishes the page at once and opens KeFuActivity instead; tapping its image shows
        // the avatar from MyApplication as the first picture in the viewer.
        assertTrue(open(PeopleDetailActivity.class, new Intent(app(), PeopleDetailActivity.class).putExtra("mid", 6)).isFinishing());
        click(next(KeFuActivity.class), R.id.kefuImg);
        assertEquals(MyApplication.getInstance().getKefuAvatar(), started(TieZiBigPicActivity.class).getStringArrayListExtra("piclist").get(0));
        // Opening one's own mid, 1, finishes the page and starts the personal center.
        assertTrue(open(PeopleDetailActivity.class, new Intent(app(), PeopleDetailActivity.class).putExtra("mid", 1)).isFinishing());
        started(PersonCenterActivity.class);
    }

    /** Opens the member's page and waits for CHECKPEOPLE's reply to fill it. */
    private static PeopleDetailActivity page(int mid) {
        PeopleDetailActivity page = open(PeopleDetailActivity.class, new Intent(app(), PeopleDetailActivity.class).putExtra("mid", mid));
        // An empty name means the reply has not arrived yet.
        waitFor(() -> !text(page, R.id.people_name).isEmpty());
        return page;
    }

    /** The page's action buttons and note row that show. */
    private static String buttons(Activity page) {
        StringBuilder s = new StringBuilder();
        // Ids are checked in this fixed order and joined by single spaces using their resource
        // entry names, so a friend gives "btnSendMsg beizhu_layout".
        for (int id : new int[] {R.id.btnAddFriend, R.id.btnSendMsg, R.id.btnCancleBlack, R.id.beizhu_layout})
            if (page.findViewById(id).getVisibility() == View.VISIBLE)
                s.append(s.length() > 0 ? " " : "").append(app().getResources().getResourceEntryName(id));
        return s.toString();
    }

    /** Opens the title bar's menu and taps one entry. */
    private static void menu(Activity page, int entry) {
        click(page, R.id.img_right);
        // The popup tapped is the latest one, which has to be the one the title bar button just
        // opened.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static int status(int other) {
        synchronized (server().state) {
            return server().state.status(1, other);
        }
    }
}
