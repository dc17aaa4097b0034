// Stand-in for the chat kit's ConversationListAdapter: conversation rows (portrait, name, last message, time).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private List<Conversation> list;

    public ConversationListAdapter(Context context) {
        mContext = context;
        // Rows come straight from RongIMClient's conversation list and are reread on each
        // notifyDataSetChanged, whereas in the kit the conversation list fragment fills the
        // adapter itself.
        list = RongIMClient.getInstance().getConversationList();
    }

    @Override
    public void notifyDataSetChanged() {
        list = RongIMClient.getInstance().getConversationList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Conversation getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int dp = (int) mContext.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(10 * dp, 10 * dp, 10 * dp, 10 * dp);
            ImageView portrait = new ImageView(mContext);
            portrait.setId(R.id.rc_portrait);
            row.addView(portrait, new LinearLayout.LayoutParams(48 * dp, 48 * dp));
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(10 * dp, 0, 10 * dp, 0);
            texts.addView(textView(R.id.rc_conversation_title));
            texts.addView(textView(R.id.rc_conversation_content));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(textView(R.id.rc_conversation_time));
            convertView = row;
        }
        Conversation conversation = getItem(position);
        UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        ImageLoader.getInstance().displayImage(user == null || user.getPortraitUri() == null ? null : user.getPortraitUri().toString(),
                (ImageView) convertView.findViewById(R.id.rc_portrait));
        ((TextView) convertView.findViewById(R.id.rc_conversation_title)).setText(user == null ? conversation.getTargetId() : user.getName());
        Message m = conversation.getLatestMessage();
        // Only image and text messages are summarised here, whereas the kit gets each content
        // type's summary from the provider registered for it.
        String content = m == null ? "" : m.getContent() instanceof ImageMessage ? "[图片]" : ((TextMessage) m.getContent()).getContent();
        ((TextView) convertView.findViewById(R.id.rc_conversation_content)).setText(content);
        ((TextView) convertView.findViewById(R.id.rc_conversation_time))
                .setText(m == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.getSentTime())));
        return convertView;
    }

    private TextView textView(int id) {
        TextView view = new TextView(mContext);
        view.setId(id);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }
}
