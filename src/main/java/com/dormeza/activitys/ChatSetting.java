/*
 * Shows and changes the notification setting of one private RongIM conversation, whose target id
 * comes from the "id" extra. The switch starts on and an asynchronous query turns it off only when
 * the conversation is DO_NOT_DISTURB. Switching on requests NOTIFY and switching off requests
 * DO_NOT_DISTURB. When the library confirms, the target id is added to or removed from the local
 * do-not-disturb table through PersonDBManager, following the status the callback returns.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationListAdapterEx;
import com.dormeza.utils.Tools;
import com.dormeza.views.SlideSwitchView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChatSetting extends Activity {
    private String targetId;
    private SlideSwitchView switchButton;
    private TextView title;
    private ImageView back;
    /**
     * Created in onCreate before any callback can fire, and used to mirror the confirmed status
     * into the local database.
     */
    PersonDBManager manager ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chatsetting);
        targetId = getIntent().getStringExtra("id");
        title = (TextView)findViewById(R.id.top_title);
        title.setText(R.string.chat_setting);
        manager  = new PersonDBManager(ChatSetting.this);
        back  = (ImageView)findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        switchButton = (SlideSwitchView) findViewById(R.id.toggleButton);
        // This is the default while the query runs; if the query fails, its empty onError leaves
        // the switch on.
        switchButton.setChecked(true);
        //初始化开关状态
        RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // Only DO_NOT_DISTURB turns the switch off; any other status keeps the default on
                // state.
                if (conversationNotificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                    switchButton.setChecked(false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        //设置滑动按钮的事件
        switchButton.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView button, boolean state) {
                Conversation.ConversationNotificationStatus notificationStatus;
                // An off switch means muted, so false maps to DO_NOT_DISTURB and true maps to
                // NOTIFY.
                if (!state) {
                    notificationStatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                } else {
                    notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
                }
                // Dismissed in both the success and the error callback.
                Tools.ShowProgressDialog("设置中...", ChatSetting.this);
                RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // Branches on the status the library reports back, not on the switch
                        // state, so the local table matches what was actually applied.
                        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            Toast.makeText(ChatSetting.this, R.string.do_not_chat, Toast.LENGTH_SHORT).show();
                            // A missing "id" extra skips the database write, while the toast is
                            // still shown.
                            if(targetId!=null) {
                                manager.insertDontDistrub(targetId);
                            }
                        } else {
                            if(targetId!=null) {
                                manager.deleteDontDistrub(targetId);
                            }
                            Toast.makeText(ChatSetting.this, R.string.yes_chat, Toast.LENGTH_SHORT).show();
                        }
                        ConversationListAdapterEx adapter = new ConversationListAdapterEx(
                                ChatSetting.this);
                        adapter.notifyDataSetChanged();
                        Tools.DissmisProgressDialog();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Tools.DissmisProgressDialog();
                        // On failure the local table is left untouched and the library's own
                        // failure text is shown.
                        Toast.makeText(ChatSetting.this, getString(io.rong.imkit.R.string.rc_setting_conversation_notify_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
