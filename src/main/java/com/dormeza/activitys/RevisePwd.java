/*
 * Changes the account password and then logs the user out. The confirm handler requires all three
 * fields to be non-empty and the two new entries to be equal; on a mismatch it clears both new
 * fields. It then POSTs the old and new passwords to the revise endpoint with the session in the
 * URL. On ec 200 it opens the login screen and calls ExitApplication's exit; otherwise it shows
 * the server's "em" message.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.dormeza.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码类
 */
public class RevisePwd extends Activity{
	private ImageView back;
	private Button revisePwd;
	private EditText oldePwd;
	private EditText newPwd;
	private EditText confirmNewPwd;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(RevisePwd.this);
		setContentView(R.layout.activity_revise_pwd);
		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.revise_pwd);
		back = (ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		oldePwd = (EditText) findViewById(R.id.older);
		newPwd = (EditText) findViewById(R.id.newpwd);
		confirmNewPwd = (EditText) findViewById(R.id.confirmNewPwd);
		revisePwd = (Button) findViewById(R.id.confirm_revise);
		revisePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String strOlderPwd = oldePwd.getText().toString().trim();
				final String strNewPwd = newPwd.getText().toString().trim();
				String strConfirmNewPwd = confirmNewPwd.getText().toString().trim();
				// Values are trimmed first, so a field of only spaces counts as empty.
				if(strOlderPwd.length()<=0||strNewPwd.length()<=0||strConfirmNewPwd.length()<=0){
					Toast.makeText(RevisePwd.this, R.string.pwd_not_null, Toast.LENGTH_SHORT).show();
				}else if(!strConfirmNewPwd.equals(strNewPwd)){
					Toast.makeText(RevisePwd.this, R.string.confirm_pwd, Toast.LENGTH_SHORT).show();
					// Only the two new entries are cleared; the old password stays filled in.
					newPwd.setText("");
					confirmNewPwd.setText("");
				}else{
					RequestQueue queue = Volley.newRequestQueue(RevisePwd.this);
					// the old and new passwords go in the POST form, not the URL
					String url_revise_psw = Constant.REVISEPWD + new SPUtils(RevisePwd.this).takePlumSession();
					StringRequest request = new StringRequest(Request.Method.POST, url_revise_psw, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject jobject;
							try {
								jobject = new JSONObject(response);
								int ec = jobject.getInt("ec");
								String data;
								if (ec == 200) {
								    data = jobject.getString("data");
									Intent intent = new Intent(RevisePwd.this, LoginActivity.class);
									startActivity(intent);
									// After success the user must log in again with the new
									// password, so this toast is shown while the login screen
									// opens and the registered activities are closed.
									Toast.makeText(RevisePwd.this, R.string.revise_pwd_suess_login, Toast.LENGTH_SHORT).show();
									ExitApplication.getInstance().exit();
								} else {
									   data = jobject.getString("em");
									Toast.makeText(RevisePwd.this, data, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {

						}

					}) {
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();
							params.put("pwd", strOlderPwd);
							// In this branch the confirmation equals the new password, so sending
							// either one gives the same value.
							params.put("npwd", strConfirmNewPwd);
							return params;
						}
					};
					queue.add(request);
				}
			}
		});
	}
}
