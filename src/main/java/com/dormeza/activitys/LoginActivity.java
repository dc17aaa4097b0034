/*
 * Login screen that posts the account and password, saves the session value from the response
 * through SPUtils and opens AlreadyMainActivity on success. The intent flags "again" and "other"
 * add a timeout toast or a blocking dialog before the form is set up. The other buttons open
 * registration, NoLoginActivity and password recovery. Both fields are cleared in onStop.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Button btn_login, btn_see;
    private EditText et_account, et_pwd;
    private TextView go_register;
    private TextView tvGetPwd;
    private TextView title;
    /**
     * Both flags come from intent extras and default to false when the extra is missing.
     */
    private boolean againLogin;
    private boolean isOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        againLogin = getIntent().getBooleanExtra("again", false);
        isOther = getIntent().getBooleanExtra("other", false);
        if (againLogin) {
            Toast.makeText(this, R.string.login_time_out, Toast.LENGTH_SHORT)
                    .show();
        }
        if (isOther) {
            // The dialog cannot be cancelled with Back or an outside tap; the neutral button
            // closes it even though its listener is empty.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("该账号在另外一台设备进行了登录，请您重新登录！")
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCancelable(false).show();
        }
        initView();
    }

    public void initView() {
        title = (TextView) findViewById(R.id.top_title);
        go_register = (TextView) findViewById(R.id.go_register);
        title.setText(R.string.login);
        btn_see = (Button) findViewById(R.id.seesee);
        et_account = (EditText) findViewById(R.id.account);
        et_pwd = (EditText) findViewById(R.id.pwd);
        btn_login = (Button) findViewById(R.id.login);
        tvGetPwd = (TextView) findViewById(R.id.findpwd);
        btn_login.setOnClickListener(this);
        go_register.setOnClickListener(this);
        btn_see.setOnClickListener(this);
        tvGetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Final so the anonymous request can read them in getParams. Neither value is
                // trimmed, so spaces count toward the length checks.
                final String account = et_account.getText().toString();
                final String password = et_pwd.getText().toString();
                // 密码放在 POST 表单里，不进 URL
                String url = Constant.LOGIN + account;
                // The URL is built before the checks but only used when both fields are filled.
                if (account.length() <= 0) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (password.length() <= 0) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The button shows a busy state; the non-200 path and the network-error path
                    // restore it, while a JSON parse error leaves it busy and only dismisses the
                    // dialog.
                    btn_login.setBackgroundResource(R.drawable.btn_login_press_shape);
                    btn_login.setText("登录中...");
                    Tools.ShowProgressDialog("登录中...", this);
                    // A new request queue is created on each login tap.
                    RequestQueue queue = Volley.newRequestQueue(this);
                    System.out.println("url:" + Constant.LOGIN + account);
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int ec = jsonObject.getInt("ec");
                                if (ec == 200) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // On ec 200 the plum_session_api value is saved before moving
                                    // on, and finish removes the login screen from the back stack.
                                    String session_api = data.getString("plum_session_api");
                                    new SPUtils(LoginActivity.this).savePlumSession(session_api);
                                    System.out.println("---------------saveSession");
                                    String msg = data.getString("login_msg");
                                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    Intent intent1 = new Intent(LoginActivity.this, AlreadyMainActivity.class);
                                    startActivity(intent1);
                                    finish();
                                } else {
                                    // For any other ec, the server's em text is shown to the user
                                    // as is.
                                    String em = jsonObject.getString("em");
                                    btn_login.setBackgroundResource(R.drawable.btn_login_shape);
                                    btn_login.setText("登录");
                                    Toast.makeText(LoginActivity.this, em, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Tools.DissmisProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Tools.DissmisProgressDialog();
                            Toast.makeText(LoginActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                            btn_login.setBackgroundResource(R.drawable.btn_login_shape);
                            btn_login.setText("登录");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("pwd", password);
                            return params;
                        }
                    };

                    queue.add(request);
                }
                break;
            case R.id.go_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.seesee:
                Intent intent1 = new Intent(this, NoLoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.findpwd:
                Intent intent2 = new Intent(this, GetPwdActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here also runs when the user goes to registration or recovery, so returning
        // shows an empty form.
        et_pwd.setText("");
        et_account.setText("");
    }
}
