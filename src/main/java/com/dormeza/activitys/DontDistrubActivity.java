/*
 * Turns global do-not-disturb on and off through RongIM notification quiet hours. The switch is
 * inverted: on means notifications are allowed, so a stored do-not-disturb flag of true from
 * SPUtils starts it off. Turning it off sets quiet hours starting at Tools.getHMSTime(), and
 * turning it on removes them. Each callback saves the flag that matches the result and posts a
 * message code to the handler, which shows the matching toast.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.views.SlideSwitchView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class DontDistrubActivity extends Activity {

    private TextView tvTitle;
    private ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dont_distrub);
        SlideSwitchView button = (SlideSwitchView)findViewById(R.id.slide_button);
        ivBack = (ImageView)findViewById(R.id.top_back);
        tvTitle = (TextView)findViewById(R.id.top_title);
        tvTitle.setText(R.string.dont_distrub);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DontDistrubActivity.this.finish();
            }
        });
        // The stored flag means do-not-disturb is active, which is the switch's off position.
        if (new SPUtils(this).takeDistrub()){
            button.setChecked(false);
        }else {
            button.setChecked(true);
        }
        button.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView button, boolean state) {
                if (!state){
                    // The span is 23 * 60 + 59 = 1439 minutes, one minute short of a full day from
                    // the start time.
                    RongIM.getInstance().getRongIMClient().setNotificationQuietHours(Tools.getHMSTime(), 23 * 60 + 59, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // The toast goes through the handler, which was created on the main
                            // thread together with the activity, so it shows there whatever thread
                            // runs the callback.
                            handler.sendEmptyMessage(1);
                            new SPUtils(DontDistrubActivity.this).saveDistrub(true);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // A failed setup records do-not-disturb as off, so the next launch
                            // opens with the switch on.
                            new SPUtils(DontDistrubActivity.this).saveDistrub(false);
                            handler.sendEmptyMessage(2);
                        }
                    });
                }else {
                     RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            handler.sendEmptyMessage(3);
                            new SPUtils(DontDistrubActivity.this).saveDistrub(false);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // A failed removal records do-not-disturb as still on, and no message
                            // is posted, so no toast appears.
                            new SPUtils(DontDistrubActivity.this).saveDistrub(true);
                        }
                    });
                }

            }
        });
    }

    /**
     * Message codes: 1 means quiet hours were set, 2 means setting them failed, and 3 means they
     * were removed; any other code is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                Toast.makeText(DontDistrubActivity.this,"已打开全局免打扰模式！",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 2){
                Toast.makeText(DontDistrubActivity.this,"开启全局免打扰失败！",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 3){
                Toast.makeText(DontDistrubActivity.this,"已关闭全局免打扰模式！",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
