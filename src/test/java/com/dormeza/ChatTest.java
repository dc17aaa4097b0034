/*
 * Robolectric tests of chat against the stub server's relay. Before each test, the process-wide
 * RongCloudEvent singleton is reset by reflection and initialized with this test's application.
 * The main test logs in, opens a conversation, and sends a text and a picture, checking both in
 * the server's relayed messages. It then injects a reply through another member's relay session,
 * taps message bodies to see the picture and link screens start, and reopens the chat from the
 * main screen's conversation list. The other tests check where conversation titles come from: the
 * friend table, the stranger table, or the server.
 */
package com.dormeza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.LinkWebViewActivity;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationActivity;
import com.dormeza.rongyun.RongBigPicActy;
import com.dormeza.rongyun.RongCloudEvent;
import com.dormeza.stubserver.State;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat through the relay (texts, pictures, links), user infos from the local tables, the conversation list. */
public class ChatTest extends JobTest {

    /** RongCloudEvent is process-wide; give it this test's application and tables. */
    @Before
    public void freshUserInfos() throws Exception {
        // The static instance is nulled before init, so init does not find one left over from an
        // earlier test.
        Field event = RongCloudEvent.class.getDeclaredField("mRongCloudInstance");
        event.setAccessible(true);
        event.set(null, null);
        RongCloudEvent.init(app());
    }

    @Test
    public void messagesGoThroughRelayAndOpenPictureLinkAndConversation() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        // The test waits until the IM client reports member 1 as the current user and two friends
        // are in the local table, then opens the chat.
        waitFor(() -> "1".equals(RongIMClient.getInstance().getCurrentUserId())
                && new PersonDBManager(app()).queryFriends() == 2);
        ConversationActivity chat = open(ConversationActivity.class,
                new Intent(app(), ConversationActivity.class).putExtra("id", "3").putExtra("title", "王强"));
        // The title joins the stored name and company as "name | company" rather than showing the
        // title extra alone.
        assertEquals("王强 | 上海通达物流", text(chat, R.id.top_title));
        type(chat, R.id.rc_input, "报价单见 http://www.example.com/q");
        click(chat, R.id.rc_send);
        // The server's record is checked, not the screen, which shows that the text left the
        // client with sender 1 and target 3.
        waitFor(() -> sent("1", "3", "text").equals("报价单见 http://www.example.com/q"));

        // A reply sent as another member through the relay, addressed to member 1; its row should
        // show the sender's name and company.
        post("/relay/send?session=" + relay("15900000003"), "targetId=1&type=text&content=" + URLEncoder.encode("收到，马上回复", "UTF-8"));
        ListView messages = list(chat.getSupportFragmentManager().findFragmentById(R.id.chat_frag).getView());
        // The sent text is row 0 and this reply is row 1.
        waitFor(() -> rows(messages) == 2);
        View reply = messages.getAdapter().getView(1, null, messages);
        assertEquals("王强 | 上海通达物流: 收到，马上回复", text(reply, R.id.rc_message_name) + ": " + text(reply, R.id.rc_message_body));

        click(chat, R.id.rc_send_image);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 400x300 JPEG written to the cache is returned as the result of the content picker.
        File picture = Device.photo(new File(app().getCacheDir(), "p.jpg"), 0x3366cc);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> rows(messages) == 3);
        String url = sent("1", "3", "image");
        synchronized (server().state) {
            // The uploaded bytes are stored under the URL's path part, so an equal length shows
            // the whole picture was uploaded; the shared state is read under its lock.
            assertEquals(picture.length(), server().state.uploads.get(url.substring(server().baseUrl().length())).length);
        }
        // Row views are built straight from the adapter and their bodies clicked: the picture
        // opens the big-picture screen with its URL, and the text opens its link in the web view.
        messages.getAdapter().getView(2, null, messages).findViewById(R.id.rc_message_body).performClick();
        assertEquals(url, started(RongBigPicActy.class).getParcelableExtra("photo").toString());
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.rc_message_body).performClick();
        assertEquals("http://www.example.com/q", started(LinkWebViewActivity.class).getStringExtra("url"));

        ListView conversations = list(main.getSupportFragmentManager().findFragmentByTag("msg").getView());
        // The exchange above leaves one conversation; tapping it must reopen the chat with member
        // 3's id and the combined title.
        waitFor(() -> rows(conversations) == 1);
        tapRow(conversations, 0);
        Intent again = started(ConversationActivity.class);
        assertEquals("3 王强 | 上海通达物流", again.getStringExtra("id") + " " + again.getStringExtra("title"));
    }

    @Test
    public void conversationNamesComeFromFriendsThenStrangersThenServer() throws Exception {
        // Member 77 is registered on the server before login; later the test expects that member's
        // name to be fetched and saved as a stranger.
        member(77, "陈静");
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        waitFor(() -> new PersonDBManager(app()).queryFriends() == 2 && RongIMClient.getInstance().getCurrentUserId() != null);
        for (String mobile : new String[] {"13800000002", "13700000087"}) post("/relay/send?session=" + relay(mobile), "targetId=1&type=text&content=hi");
        ListView conversations = list(main.getSupportFragmentManager().findFragmentByTag("msg").getView());
        // The wait covers the title arriving, not just two rows existing, because the stranger's
        // name comes back from the server.
        waitFor(() -> rows(conversations) == 2 && rowText(conversations, 0, R.id.rc_conversation_title).equals("陈静|公司77"));
        assertEquals("娜姐|广州南钢集团", rowText(conversations, 1, R.id.rc_conversation_title));
        assertEquals("陈静", new PersonDBManager(app()).findStrangerById(77).getNickname());
        // Member 2 is a friend, so the stranger lookup for it gives a record whose mid is 0.
        assertEquals(0, new PersonDBManager(app()).findStrangerById(2).getMid());
    }

    @Test
    public void chatWithAFriendStoredWithANoteButNoAvatarOpens() throws Exception {
        // The friend is stored with a note and no avatar URL; the expected title uses the note in
        // place of the nickname.
        SortModel friend = new SortModel();
        friend.setMid(3);
        friend.setNickname("王强");
        friend.setNickname_note("强哥");
        friend.setCompany("上海通达物流");
        new PersonDBManager(app()).addFriend(friend);
        ConversationActivity chat = open(ConversationActivity.class,
                new Intent(app(), ConversationActivity.class).putExtra("id", "3").putExtra("title", "王强"));
        assertEquals("强哥 | 上海通达物流", text(chat, R.id.top_title));
    }

    /** The content of the latest message of this type the server relayed from one member to another, or "". */
    private static String sent(String from, String to, String type) {
        synchronized (server().state) {
            // The scan keeps the last match, so among several matches the latest in list order
            // wins. With no match it returns "", which lets callers call equals without a null
            // check.
            String found = "";
            for (State.Message m : server().state.messages)
                if (m.senderId.equals(from) && m.targetId.equals(to) && m.type.equals(type)) found = m.content;
            return found;
        }
    }

    /** The list the kit's fragment shows. */
    private static ListView list(View v) {
        // A depth-first search that returns the first ListView found, including the fragment's
        // root itself, or null when there is none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
