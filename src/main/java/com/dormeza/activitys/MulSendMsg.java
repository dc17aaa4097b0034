/*
 * Sends one text message to several chosen contacts as separate private IM conversations. The
 * recipients come from the shared selection list in MyApplication, which onResume turns into
 * idList and a display string of names. The send button checks the text and recipients and shows a
 * progress dialog. A background thread then issues one sendMessage per id and waits on a latch for
 * every callback before posting the outcome to myHandler. Full success clears the shared selection
 * and closes the screen. The back button also clears the selection.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class MulSendMsg extends Activity {
    private Button btnAddFriends;
    private TextView tvNames;
    private TextView title;
    private ImageView back;
    private EditText sendText;
    private Button btnSend;
    /**
     * Recipient ids as strings, in the key order of the shared selection maps; the send thread
     * reads them by index.
     */
    private List<String> idList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mulsend_msg);
        btnAddFriends = (Button) findViewById(R.id.add_send_friends);
        tvNames = (TextView) findViewById(R.id.send_names);

        idList = new ArrayList<String>();
        btnAddFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MulSendMsg.this, ChooseSendFriends.class);
                // The result of this request is not used; the new selection shows up through
                // onResume when this screen comes back to the front.
                startActivityForResult(intent, 1122);
            }
        });

        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.send_mul_msg);
        back = (ImageView) findViewById(R.id.top_back);
        sendText = (EditText) findViewById(R.id.send_text);
        btnSend = (Button) findViewById(R.id.btn_send_msg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the shared list here means the next visit to this screen starts with no
                // recipients, because onResume rebuilds from it.
                MyApplication.getChooseFriends().clear();
                MulSendMsg.this.finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String showMessage = sendText.getText().toString().trim();
                // The count is captured before the thread starts, so the loop, the latch and the
                // number of callbacks all agree on one size.
                final int length = idList.size();
                final TextMessage content = TextMessage.obtain(showMessage);
                // The text is trimmed first, so input that is only whitespace counts as empty and
                // takes the else branch.
                if(showMessage.length() > 0 && !showMessage.equals("")){
                    if(idList.size()<=0){
                        Toast.makeText(MulSendMsg.this, "至少要一个发送对象！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Tools.ShowProgressDialog("发送中...",MulSendMsg.this);
                    // Counted down by each send's callback; failed counts the errors among them.
                    final CountDownLatch sent = new CountDownLatch(length);
                    final AtomicInteger failed = new AtomicInteger();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // j runs from 1 to length and idList.get(j-1) maps it to a 0-based
                            // index. With 12 recipients the thread sleeps one second before
                            // sending to the ids at indexes 4 and 9.
                            for (int j=1;j<=length;j++){
                                // pause after every fifth message
                                if(j%5==0){
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Every send reuses the same TextMessage built before the thread
                                // started. Both callbacks count the latch down once, so await
                                // returns only after every send has reported success or failure.
                                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, idList.get(j-1),content,null,null , new RongIMClient.SendMessageCallback() {
                                    @Override
                                    public void onSuccess(Integer integer) {
                                        sent.countDown();
                                    }

                                    @Override
                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                        failed.incrementAndGet();
                                        sent.countDown();
                                    }
                                });
                            }
                            // Waits for every send's result, then posts to myHandler so that the
                            // dialog and the outcome are handled on the main thread: 1 when all
                            // were sent, 2 with the number of failures.
                            try {
                                sent.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The failure count rides in arg1; for example, 3 failures out of 10
                            // posts what 2 with arg1 3.
                            myHandler.sendMessage(myHandler.obtainMessage(failed.get() > 0 ? 2 : 1, failed.get(), 0));

                        }
                    }).start();
                }else{
                    Toast.makeText(MulSendMsg.this,"发送内容不能为空！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread, so handleMessage can touch views.
     */
    Handler myHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // All sends succeeded: the dialog is closed, the selection is cleared and the
                // screen finishes.
                case 1:
                    Tools.DissmisProgressDialog();
                    MyApplication.getChooseFriends().clear();
                    MulSendMsg.this.finish();
                    Toast.makeText(MulSendMsg.this, "发送成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Some sends failed: the screen stays open with the selection and text.
                    Tools.DissmisProgressDialog();
                    Toast.makeText(MulSendMsg.this, msg.arg1 + "人发送失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };



    @Override
    protected void onResume() {
        super.onResume();
        // idList is rebuilt from the shared selection on every resume, including the return from
        // ChooseSendFriends, so the result intent is not read.
        idList.clear();
        // Each map in the shared list may hold several id-to-name entries. Each entry adds its id
        // to idList and appends its name followed by a separator.
        int lengh = MyApplication.getChooseFriends().size();
        StringBuffer buffer = new StringBuffer();
        for (int i=0;i<lengh;i++){
            Set<Integer> keySet = MyApplication.getChooseFriends().get(i).keySet();
            Map<Integer,String> map = MyApplication.getChooseFriends().get(i);
            Iterator<Integer> iterator = keySet.iterator();
            while (iterator.hasNext()){
                int key = iterator.next();
                String name = map.get(key);

                idList.add(String.valueOf(key));

                buffer.append(name);
                buffer.append("、");
            }
        }

        // The trailing separator is dropped: names A and B build "A、B、", which becomes "A、B". With
        // no names the buffer is empty and the label is cleared.
        if(buffer.length()>1){
            String finalStr = buffer.substring(0, buffer.length()-1);
            tvNames.setText(finalStr);
        }else {
            tvNames.setText("");
        }
    }

    /**
     * Only the superclass is called, since onResume already refreshes the recipients.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
