/*
 * Tests MulSendMsg, the group-message screen. Its recipients live in MyApplication's
 * chosen-friends collection, which is reached statically and shared across screens. Each test
 * therefore clears it before it starts. The first test goes through login, the menu and the friend
 * chooser, and checks the messages the server recorded. The second sends without a chat connection
 * and checks that the screen stays with its recipient.
 */
package com.dormeza;

import android.widget.CheckBox;
import android.widget.ListView;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.ChooseSendFriends;
import com.dormeza.activitys.MulSendMsg;
import com.dormeza.activitys.MyApplication;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupMessageTest extends JobTest {

    @Test
    public void groupMessageReachesEachChosenFriend() throws Exception {
        MyApplication.getChooseFriends().clear();
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        // Sending needs the local friends table filled with both friends and the chat client
        // connected, so the test waits for both.
        waitFor(() -> new PersonDBManager(main).queryFriends() == 2 && RongIMClient.getInstance().getCurrentUserId() != null);
        main.findViewById(R.id.img_right).performClick();
        // Menu item 2 is the group-message entry, as in the menu order checked by
        // MainContactsTest.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // A controller is used rather than open(), so the test can pause and resume the screen
        // around the chooser, as when another screen covers it.
        ActivityController<MulSendMsg> send = Robolectric.buildActivity(MulSendMsg.class, started(MulSendMsg.class)).setup();
        send.get().findViewById(R.id.add_send_friends).performClick();
        // The screen is resumed only after the chooser closes. The names asserted next therefore
        // come from what the screen reads on resume.
        send.pause();
        ChooseSendFriends choose = next(ChooseSendFriends.class);
        ListView list = choose.findViewById(R.id.choose_friends_list);
        // Each getView call builds a fresh row for position i. Clicking its checkbox chooses that
        // friend, so both friends are chosen.
        for (int i = 0; i < 2; i++) ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.choose_box)).performClick();
        choose.findViewById(R.id.top_back).performClick();
        send.resume();
        assertEquals("李娜、王强", text(send.get(), R.id.send_names));
        type(send.get(), R.id.send_text, "周末看货");
        send.get().findViewById(R.id.btn_send_msg).performClick();
        // Both conditions matter: the screen finishes before the server may have stored both
        // messages.
        waitFor(() -> send.get().isFinishing() && messages().size() == 2);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        // Each message reads as sender>target:content in the server's order, so member 1 sent one
        // message each to 2 and 3.
        assertEquals("[1>2:周末看货, 1>3:周末看货]", messages().toString());
        // A successful send empties the shared collection.
        assertTrue(MyApplication.getChooseFriends().isEmpty());
    }

    @Test
    public void groupMessageThatCannotBeSentSaysSoAndStays() throws Exception {
        MyApplication.getChooseFriends().clear();
        Map<Integer, String> lina = new HashMap<>();
        lina.put(2, "李娜");
        MyApplication.addChooseFriends(lina);
        MulSendMsg send = open(MulSendMsg.class, null); // the chat is not connected
        type(send, R.id.send_text, "周末看货");
        send.findViewById(R.id.btn_send_msg).performClick();
        // The toast counts the failures, here the one chosen friend.
        toast("1人发送失败！");
        assertFalse(send.isFinishing());
        assertEquals("李娜", text(send, R.id.send_names));
        // The collection is cleared so that later tests do not inherit this recipient.
        MyApplication.getChooseFriends().clear();
    }

    /**
     * The messages are copied under the lock, so callers can read the list without holding it.
     */
    private static List<String> messages() {
        List<String> got = new ArrayList<>();
        synchronized (server().state) {
            for (State.Message m : server().state.messages) got.add(m.senderId + ">" + m.targetId + ":" + m.content);
        }
        return got;
    }
}
