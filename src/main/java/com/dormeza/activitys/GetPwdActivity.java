/*
 * Lets a user reset a forgotten password in two steps: request an SMS code for a phone number,
 * then submit that code with a new password. The SMS button checks the number, sends the code
 * request and starts a background countdown thread that updates the button through the Handler. A
 * successful SMS response fills mobile, timestamp and signature. The next button checks the
 * inputs, compares the typed code against that signature with Tools.encrypt, and posts the new
 * password only when they match.
 */
package com.dormeza.activitys;

import android.app.Activity;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.MD5Util;
import com.dormeza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class GetPwdActivity extends Activity implements View.OnClickListener{
    private ImageView back;
    private Button btn_next, btn_getSMS;
    private EditText et_phone, et_code, et_pwd;
    /**
     * Created once in onCreate and used by both the SMS request and the reset request.
     */
    private RequestQueue queue;
    private TextView title;
    /**
     * Written by both click paths from the trimmed phone field; requestGetPwd reads it for the URL
     * and the signature.
     */
    private String phoneNums; // 用户输入的手机号
    private String verification_code; // 用户输入的验证码
    private String pwd; // 用户输入的密码
    /**
     * mobile, timestamp and signature stay null until getMsgFromService gets a response with ec
     * 200; the next-step check reads all three.
     */
    private String mobile;
    private String timestamp;
    private String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_getpwd);
        queue = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.getpwd);
        back = (ImageView) findViewById(R.id.top_back);
        btn_next = (Button) findViewById(R.id.register_next);
        et_phone = (EditText) findViewById(R.id.phone);
        et_code = (EditText) findViewById(R.id.code);
        btn_getSMS = (Button) findViewById(R.id.getSMS);
        et_pwd = (EditText) findViewById(R.id.register_pwd);
        back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_getSMS.setOnClickListener(this);
    }

    // 向服务器请求 重新设置密码 的路径
    private void requestGetPwd() {
        // This local timestamp hides the field filled by the SMS response, so this request is
        // signed with the current time in milliseconds followed by the phone digits, not with the
        // server's values.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String singture = MD5Util.TwoMD5(timestamp + phoneNums);
        // 密码和验证码放在 POST 表单里，服务器核对验证码是否为发给该手机号的
        String url = Constant.GETPWD + "&signature=" + singture + "&timestamp=" + timestamp + "&keyword=" + phoneNums;
        Tools.ShowProgressDialog("修改中...", this);
        // ec 200 shows a success toast and closes the screen; any other ec shows a failure toast.
        // If the JSON cannot be parsed, no toast appears, but the dialog is still dismissed after
        // the try.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("ec") == 200) {
                        Toast.makeText(GetPwdActivity.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(GetPwdActivity.this, R.string.revise_lose, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is dismissed before the toast, so the form can be used again after a
                // network failure.
                Tools.DissmisProgressDialog();
                Toast.makeText(GetPwdActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pwd", pwd);
                params.put("code", verification_code);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Shared by the worker thread, which counts it down, and the Handler, which shows it and
     * resets it to 30.
     */
    int countdown = 30;
    /**
     * The Handler is created on the main thread, so messages from the countdown thread run where
     * the button may be changed. -9 shows the seconds left; -8 restores the label, makes the
     * button clickable again and resets countdown for the next send.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == -9) {
                // 改变UI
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
                if (Tools.judgePhoneNums(phoneNums, this)) {
                    // Blocks a second send until the -8 message makes the button clickable again.
                    btn_getSMS.setClickable(false);
                    btn_getSMS.setText(getResources().getString(R.string.again) + "(" + countdown + ")");
                    // The SMS request and the countdown start together; the countdown runs to the
                    // end even if the request fails.
                    getMsgFromService(phoneNums);
                    // Trace: from 30, each pass posts -9, sleeps one second and subtracts one.
                    // That gives 30 updates over about 30 seconds; when countdown reaches 0 the
                    // loop ends and -8 is posted.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (countdown > 0) {
                                handler.sendEmptyMessage(-9); // 发送消息
                                if (countdown <= 0) {
                                    break;
                                }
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
            case R.id.register_next:// 点击下一步找回密码
                phoneNums = et_phone.getText().toString().trim();
                // The code is not trimmed, unlike the phone number and the password.
                verification_code = et_code.getText().toString();
                pwd = et_pwd.getText().toString().trim();
                // Checks run in order: code, then phone, then password length. The first failure
                // shows its toast and nothing is sent.
                if (verification_code == null || verification_code.length() <= 0) {
                    Toast.makeText(GetPwdActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (phoneNums == null || phoneNums.length() <= 0) {
                    Toast.makeText(GetPwdActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                } else if (pwd.matches(".{6,20}")) {
                    System.out.println("-------------------encrypt:" + Tools.encrypt(this.mobile, this.timestamp, verification_code));
                    // The check runs on the device: Tools.encrypt over the mobile and timestamp
                    // from the SMS response plus the typed code must equal the signature from that
                    // response. Only a match calls requestGetPwd.
                    if (Tools.encrypt(this.mobile, this.timestamp, verification_code).equals(this.signature)) {
                        requestGetPwd();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a GET request to Constant.MESSAGE with the phone number appended. On ec 200 it stores
     * mobile, timestamp and signature from data for the next-step check; any other ec shows a
     * failure toast. Network errors do nothing, so those fields keep their earlier values.
     */
    private void getMsgFromService(String phoneNumber) {

        String url = Constant.MESSAGE + phoneNumber;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        Toast.makeText(GetPwdActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        JSONObject data = object.getJSONObject("data");
                        System.out.println("---------------------data:" + data.toString());
                        mobile = data.getString("mobile");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                    } else {
                        Toast.makeText(GetPwdActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }
}
