/*
 * Changes the account's phone number in two steps. The SMS button validates the new number, asks
 * the server to send a code, and runs a 30-second countdown on a background thread. The code check
 * is done locally: getMsgFromService stores the mobile, timestamp and signature from the server's
 * reply, and the confirm handler rebuilds a signature with Tools.encrypt from the stored mobile
 * and timestamp plus the typed code, then compares it with the stored signature. Only a match
 * sends the GET to the phone-change endpoint with the session, the new number and the code.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改手机号类
 */
public class ReviseNumber extends Activity{
	private ImageView back;
	private Button btnConfirm;
	private EditText code;
	private EditText newNumber;
	private Button btn_getSMS;
	private TextView title;
	/**
	 * One queue, created in onCreate, serves both the SMS request and the change request.
	 */
	RequestQueue queue;
	/**
	 * mobile, timestamp and signature are set from the SMS response and stay null until a code
	 * request succeeds.
	 */
	private String mobile;
	private String timestamp;
	private String signature;
	private String phoneNums;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(ReviseNumber.this);
		setContentView(R.layout.activity_revise_number);
		queue = Volley.newRequestQueue(ReviseNumber.this);
		initView();
	}
	private void initView() {
		title= (TextView) findViewById(R.id.top_title);
		title.setText(R.string.revise_number);
		back = (ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		code = (EditText) findViewById(R.id.code);
		newNumber = (EditText) findViewById(R.id.newphone);
		btn_getSMS = (Button) findViewById(R.id.getSMS);
		btnConfirm = (Button) findViewById(R.id.confirm_revise_number);
		btn_getSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNums = newNumber.getText().toString().trim();
				if (judgePhoneNums(phoneNums)) {
					// Disabling the button blocks a second code request until the handler's -8
					// message enables it again.
					btn_getSMS.setClickable(false);
					btn_getSMS.setText(getResources().getString(R.string.again)+"("+countdown+")");
					getMsgFromService(phoneNums);
					// The countdown runs off the main thread and only posts messages, so the
					// button is changed on the main thread through handler. Example: at countdown
					// 30 it sends -9, sleeps a second and drops to 29, and so on. After the -9 at
					// 1 and its sleep, countdown reaches 0, the loop ends and -8 resets the
					// button.
					new Thread(new Runnable() {
						public void run() {
							for (; countdown > 0; countdown--) {

								handler.sendEmptyMessage(-9);
								if (countdown <= 0) {
									break;
								}

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(-8);
						}
					}).start();
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			public String verification_code;
			@Override
			public void onClick(View v) {
				verification_code = code.getText().toString();
				phoneNums = newNumber.getText().toString().trim();
				// Here the number is only checked for emptiness. The 11-digit format check runs
				// only in the SMS handler. Because the text is trimmed, a number of only spaces
				// counts as empty.
				if(phoneNums==null||phoneNums.length()<=0){
					Toast.makeText(ReviseNumber.this,"新手机号不能为空！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(verification_code==null||verification_code.length()<=0){
					Toast.makeText(ReviseNumber.this,"验证码不能为空！",Toast.LENGTH_SHORT).show();
					return;
				}
				// Until a code request has succeeded, signature is null, and equals with null
				// returns false, so the code is reported as wrong.
				String newsign = Tools.encrypt(mobile, timestamp, verification_code);
				if(!newsign.equals(signature)){
					Toast.makeText(ReviseNumber.this,"验证码输入错误！",Toast.LENGTH_SHORT).show();
					return;
				}
				ShowProgressDialog();
				String url_revise_number = Constant.REVISEPHONE + new SPUtils(ReviseNumber.this).takePlumSession()
						+ "&mobile="+phoneNums+"&code="+verification_code;
				StringRequest request = new StringRequest(Request.Method.GET, url_revise_number, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jobject;
						try {
							jobject = new JSONObject(response);
							int ec = jobject.getInt("ec");
							if (ec == 200) {
								// dialog was created by ShowProgressDialog just before the request
								// was queued.
								dialog.dismiss();
								Toast.makeText(ReviseNumber.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								dialog.dismiss();
								String data = jobject.getString("em");
								Toast.makeText(ReviseNumber.this, data, Toast.LENGTH_SHORT).show();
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
		});
	}

	/**
	 * Shared between the countdown thread, which decrements it, and handler, which shows it and
	 * sets it back to 30 when the countdown ends.
	 */
	int countdown = 30;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -9 is a tick that shows the remaining seconds. -8 marks the end: it restores the
			// label, re-enables the button and resets countdown for the next request.
			if (msg.what == -9) {
				btn_getSMS.setText("重新发送("+countdown+")");
			} else if (msg.what == -8) {
				btn_getSMS.setText("获取验证码");
				btn_getSMS.setClickable(true);
				countdown = 30;
			}
		};
	};
	/**
	 * Both checks must pass: exactly 11 characters and the mobile pattern. Otherwise a toast
	 * explains the problem, and false keeps the code request and countdown from starting.
	 */
	private boolean judgePhoneNums(String phoneNums) {
		if (isMatchLength(phoneNums, 11)
				&& isMobileNO(phoneNums)) {
			return true;
		}
		Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static boolean isMatchLength(String str, int length) {
		// An empty string gives false before the length comparison.
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == length ? true : false;
		}
	}

	public static boolean isMobileNO(String mobileNums) {
		// Matches an 11-digit string that starts with 1 followed by 3, 5 or 8. For example,
		// "13000000000" passes and "12000000000" fails; matches() requires the whole string to
		// fit.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
	/**
	 * 得到正在加载对话框
	 */
	public void ShowProgressDialog() {
		// Each call builds a new dialog and stores it in dialog, so the change request's listener
		// can dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.reviseing));
		dialog.show();
	}
	private void getMsgFromService(String phoneNumber){
		String url_get_msg = Constant.MESSAGE + phoneNumber;
		StringRequest request = new StringRequest(Request.Method.GET, url_get_msg, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jobject;
				try {
					jobject = new JSONObject(response);
					int ec = jobject.getInt("ec");
					if(ec == 200){
						Toast.makeText(ReviseNumber.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
						JSONObject jobjectdata = jobject.getJSONObject("data");
						// The stored mobile, timestamp and signature are what the confirm button
						// checks the typed code against.
						mobile = jobjectdata.getString("mobile");
						timestamp = jobjectdata.getString("timestamp");
						signature = jobjectdata.getString("signature");
					}else{
						// On failure nothing is stored, so values from any earlier successful
						// request remain.
						Toast.makeText(ReviseNumber.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
			}
		});
		queue.add(request);
	}
}
