/*
 * Registers a phone number in two steps. Tapping the SMS button checks the number, asks the server
 * to send a code, and disables the button while a background thread counts down 30 seconds through
 * handler messages. The server reply supplies mobile, timestamp and signature. The next button
 * checks code, phone and password length, then accepts the code locally when Tools.encrypt over
 * the stored mobile and timestamp plus the typed code equals that signature, and on a match passes
 * phone and password to RegisterNextActivity and closes.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、验证码、密码，验证通过后进入完善资料
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private Button btn_next, btn_getSMS;
    private EditText et_phone, et_code, et_pwd;
    private RequestQueue queue;
    private TextView title;
    private String phoneNums; // 用户输入的手机号
    private String verification_code; // 用户输入的验证码
    private String pwd; // 用户输入的密码
    /**
     * mobile, timestamp and signature stay null until a code request succeeds; the next button
     * compares against them.
     */
    private String mobile;
    private String timestamp;
    private String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_getpwd);
        queue = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.register);
        back = (ImageView) findViewById(R.id.top_back);
        btn_next = (Button) findViewById(R.id.register_next);
        btn_next.setText(R.string.next);
        et_phone = (EditText) findViewById(R.id.phone);
        et_code = (EditText) findViewById(R.id.code);
        btn_getSMS = (Button) findViewById(R.id.getSMS);
        et_pwd = (EditText) findViewById(R.id.register_pwd);
        et_pwd.setHint(R.string.pwd_hint);
        back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_getSMS.setOnClickListener(this);
    }

    /**
     * Seconds left before the SMS button is enabled again; the background thread decrements it,
     * the handler shows it on the label and resets it to 30 when done.
     */
    int countdown = 30;
    /**
     * Created on the main thread, so its messages run there and may touch the button; -9 refreshes
     * the count label and -8 restores the button.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == -9) {
                btn_getSMS.setText("重新发送(" + countdown + ")");
            } else if (msg.what == -8) {
                btn_getSMS.setText(R.string.get_yanzhengma);
                btn_getSMS.setClickable(true);
                countdown = 30;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.getSMS: // 点击发送验证码
                phoneNums = et_phone.getText().toString().trim();
                // Only a number accepted by Tools.judgePhoneNums starts the request and the
                // countdown.
                if (Tools.judgePhoneNums(phoneNums, this)) {
                    // The button stays unclickable until the -8 message, so a second countdown
                    // thread cannot start meanwhile.
                    btn_getSMS.setClickable(false);
                    btn_getSMS.setText(getResources().getString(R.string.again) + "(" + countdown + ")");
                    getMsgFromService(phoneNums);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: starting from 30 it sends -9 thirty times one second apart
                            // while counting down to 0, then sends -8 once.
                            while (countdown > 0) {
                                handler.sendEmptyMessage(-9);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                countdown--;
                            }
                            handler.sendEmptyMessage(-8);
                        }
                    }).start();
                }
                break;
            case R.id.register_next: // 下一步，完善资料
                phoneNums = et_phone.getText().toString().trim();
                // The code is not trimmed, unlike phone and password, so surrounding spaces count
                // as part of it.
                verification_code = et_code.getText().toString();
                pwd = et_pwd.getText().toString().trim();
                if (verification_code.length() <= 0) {
                    Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (phoneNums.length() <= 0) {
                    Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                } else if (pwd.matches(".{6,20}")) {
                    // The typed phone is not part of this check; the mobile from the server reply
                    // is used instead.
                    if (Tools.encrypt(this.mobile, this.timestamp, verification_code).equals(this.signature)) {
                        Intent intent = new Intent(this, RegisterNextActivity.class);
                        intent.putExtra("phoneNums", phoneNums);
                        intent.putExtra("pwd", pwd);
                        startActivity(intent);
                        // Finishing removes the registration screen from the back stack.
                        finish();
                    } else {
                        Toast.makeText(this, "验证码输入错误！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "密码必须是6-20位", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void getMsgFromService(String phoneNumber) {
        // The number is appended directly to Constant.MESSAGE.
        String url = Constant.MESSAGE + phoneNumber;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        Toast.makeText(RegisterActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        JSONObject data = object.getJSONObject("data");
                        // Kept for the next button's comparison; a later successful request
                        // overwrites all three.
                        mobile = data.getString("mobile");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                    } else {
                        // A non-200 reply leaves any values from an earlier request in place.
                        Toast.makeText(RegisterActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request leaves the countdown running, so the button stays disabled
                // until it ends.
                Toast.makeText(RegisterActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
