/*
 * Shows the settings menu: each row opens its screen through one shared click handler, and the
 * version row asks the server for the newest version. checkVersion shows a progress dialog,
 * fetches the version and download address, and offers the update only when the server's version
 * string differs from the installed one. Accepting starts UpdateAppActivity with the address. The
 * activity owns one Volley queue, created in onCreate and stopped in onDestroy.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/*
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private RelativeLayout rlRevisePwd;
	/**
	 * Created in onCreate, used by checkVersion, and stopped in onDestroy.
	 */
	private RequestQueue queue;
	private RelativeLayout rlReviseNumber;
	private RelativeLayout rlAboutUs;
	private RelativeLayout rlMyBlackName;
	private RelativeLayout rlDontDistrub;
	private TextView tvVersion;
	private RelativeLayout rlVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(SettingActivity.this);
		setContentView(R.layout.activity_setting);
		queue = Volley.newRequestQueue(SettingActivity.this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("设置");
		rlRevisePwd = (RelativeLayout) findViewById(R.id.rl_revise_pwd);
		rlReviseNumber = (RelativeLayout) findViewById(R.id.rl_revise_number);
		rlMyBlackName = (RelativeLayout) findViewById(R.id.rl_my_blackname);
		rlAboutUs = (RelativeLayout) findViewById(R.id.rl_aboutus);
		rlVersion = (RelativeLayout) findViewById(R.id.rl_version);
		rlDontDistrub = (RelativeLayout) findViewById(R.id.rl_dont_distrub);
		tvVersion = (TextView) findViewById(R.id.nowVersion);
		// The installed version shown here comes from Tools.getVersion, the same value
		// checkVersion compares against the server's version.
		tvVersion.setText(Tools.getVersion(SettingActivity.this));
		rlVersion.setOnClickListener(this);
		rlReviseNumber.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
		rlMyBlackName.setOnClickListener(this);
		rlRevisePwd.setOnClickListener(this);
		back.setOnClickListener(this);
		rlDontDistrub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatching by view id works because initView registers this activity as the listener of
		// every row and of the back button. Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.top_back:
			SettingActivity.this.finish();
			break;
		case R.id.rl_revise_pwd:
			Intent intent2 = new Intent(SettingActivity.this, RevisePwd.class);
			startActivity(intent2);
			break;

		case R.id.rl_revise_number:
			Intent intent1 = new Intent(SettingActivity.this,
					ReviseNumber.class);
			startActivity(intent1);
			break;

		case R.id.rl_dont_distrub:
			Intent intent4 = new Intent(SettingActivity.this,
					DontDistrubActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_my_blackname:
			Intent intent3 = new Intent(SettingActivity.this,
					MyBlackListActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_aboutus:
			Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_version:
			checkVersion();
			break;
		default:
			break;
		}

	}

	private void checkVersion() {
		String url_list_version = Constant.CHECKVERSION;
		Tools.ShowProgressDialog("检测中...", SettingActivity.this);
		StringRequest request = new StringRequest(Request.Method.GET, url_list_version, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jobject;
				try {
					// Dismissed before parsing, so a malformed reply still closes the progress
					// dialog; the error listener dismisses it too.
					Tools.DissmisProgressDialog();
					jobject = new JSONObject(response);
					JSONObject subObj = jobject.getJSONObject("data");
					String version = subObj.getString("version");
					String address = subObj.getString("address");
					String nowVersion = Tools.getVersion(SettingActivity.this);
					// This is a plain string inequality: any difference triggers the prompt. For
					// example, server "1.2" with installed "1.3" also offers an update, and only
					// an exact match shows the up-to-date toast.
					if(!version.equals(nowVersion)){
						// The address from the reply is passed to the dialog and from there to
						// UpdateAppActivity as the extra "url".
						showDialog(address);
					}else{
						Toast.makeText(SettingActivity.this, "已是最新版本!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Tools.DissmisProgressDialog();
				// Network failures are reported to the user only here; the success listener
				// handles parsed replies.
				Toast.makeText(SettingActivity.this, R.string.network_is_wrong,
						Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}
	
	private void showDialog(final String address) {
		AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle("提示");
		builder.setMessage("检测到新版本，是否更新！");
		builder.setIcon(R.drawable.newlogo_80);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SettingActivity.this, UpdateAppActivity.class);
				intent.putExtra("url", address);
				startActivity(intent);
			}
			
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog and stores nothing, so the next check prompts
				// again.
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads as the screen goes away, since the queue belongs to
		// this activity alone.
		queue.stop();
	}
}
