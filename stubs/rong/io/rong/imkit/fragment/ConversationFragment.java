// Stand-in for the chat kit's ConversationFragment: one private conversation's messages, a text input and
// a picture button; clicks go to RongIM's conversation behaviour listener.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private String targetId;
    private List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;
    private final Runnable refresh = this::refresh;
    private final RongIMClient.SendMessageCallback sent = new RongIMClient.SendMessageCallback() {
        @Override
        public void onSuccess(Integer messageId) {
        }

        @Override
        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
            if (getActivity() != null) Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only the targetId query parameter is read, and messages are always sent as PRIVATE, whereas
     * the chat kit's fragment also takes the conversation type from the URI's path.
     */
    public void setUri(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        if (adapter != null) refresh();
    }

    private void refresh() {
        messages = RongIMClient.getInstance().getMessages(targetId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setDivider(null);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new BaseAdapter() {
            public int getCount() { return messages.size(); }

            public Object getItem(int position) { return messages.get(position); }

            public long getItemId(int position) { return position; }

            public View getView(int position, View convertView, ViewGroup parent) { return row(messages.get(position)); }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        Button image = button(R.id.rc_send_image, "图片");
        final EditText input = new EditText(context);
        input.setId(R.id.rc_input);
        Button send = button(R.id.rc_send, "发送");
        bar.addView(image);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        image.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1));
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().length() == 0) return;
            input.setText("");
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, TextMessage.obtain(text), null, null, sent);
        });
        RongIMClient.getInstance().addChangeListener(refresh);
        refresh();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, ImageMessage.obtain(data.getData()), null, null, sent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.getInstance().removeChangeListener(refresh);
    }

    private Button button(int id, String text) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(text);
        return button;
    }

    // A message row: portrait, sender name and body; one's own messages on the right.
    private View row(final Message m) {
        final Context context = getActivity();
        int dp = (int) context.getResources().getDisplayMetrics().density;
        String senderId = m.getSenderUserId();
        UserInfo info = RongIM.getInstance().getUserInfo(senderId);
        final UserInfo user = info != null ? info : new UserInfo(senderId, senderId, null);
        boolean mine = senderId.equals(RongIMClient.getInstance().getCurrentUserId());

        ImageView portrait = new ImageView(context);
        portrait.setId(R.id.rc_portrait);
        ImageLoader.getInstance().displayImage(user.getPortraitUri() == null ? null : user.getPortraitUri().toString(), portrait);
        portrait.setOnClickListener(v -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            if (listener != null) listener.onUserPortraitClick(context, m.getConversationType(), user);
        });
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        column.setPadding(10 * dp, 0, 10 * dp, 0);
        TextView name = new TextView(context);
        name.setId(R.id.rc_message_name);
        name.setText(user.getName());
        column.addView(name);

        View body;
        String link = null;
        if (m.getContent() instanceof ImageMessage) {
            body = new ImageView(context);
            ImageLoader.getInstance().displayImage(((ImageMessage) m.getContent()).getRemoteUri().toString(), (ImageView) body);
            column.addView(body, new LinearLayout.LayoutParams(120 * dp, 120 * dp));
        } else {
            SpannableString text = new SpannableString(((TextMessage) m.getContent()).getContent());
            Linkify.addLinks(text, Linkify.WEB_URLS);
            URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
            if (links.length > 0) link = links[0].getURL();
            body = new TextView(context);
            ((TextView) body).setText(text);
            column.addView(body);
        }
        body.setId(R.id.rc_message_body);
        final String url = link;
        // The listener's boolean result is ignored, and nothing else happens on a click; in the
        // chat kit a false return lets the kit run its own handling, such as opening the link.
        body.setOnClickListener(v -> {
            RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
            if (listener == null) return;
            if (url != null) {
                listener.onMessageLinkClick(context, url);
            } else {
                listener.onMessageClick(context, v, m);
            }
        });

        LinearLayout row = new LinearLayout(context);
        row.setPadding(10 * dp, 5 * dp, 10 * dp, 5 * dp);
        LinearLayout.LayoutParams portraitSize = new LinearLayout.LayoutParams(40 * dp, 40 * dp);
        LinearLayout.LayoutParams rest = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        if (mine) {
            row.addView(column, rest);
            row.addView(portrait, portraitSize);
        } else {
            row.addView(portrait, portraitSize);
            row.addView(column, rest);
        }
        return row;
    }
}
