package com.dormeza.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.activitys.ErWeiMaActivity;
import com.dormeza.activitys.PersonCenterActivity;
import com.dormeza.activitys.SettingActivity;
import com.dormeza.activitys.TieZiListActivity;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：个人中心的Fragment
 */
public class MeFrag extends Fragment implements OnClickListener {

	private RelativeLayout exit_layout;
	private RelativeLayout person_layout;
	private RelativeLayout publish_layout;
	private RelativeLayout setting_layout;
	private RelativeLayout erweima_layout;
	private TextView tvNoReadMsg;
	private RelativeLayout rlNoReadMsg;
	private RelativeLayout shuoming_layout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_me, null);
		initView(view);
		return view;
	}

	/**
	 * Only these five rows get the click listener, and onClick ignores any other id.
	 */
	private void initView(View view) {
		exit_layout = (RelativeLayout) view.findViewById(R.id.rl_exit);
		person_layout = (RelativeLayout) view.findViewById(R.id.rl_mecenter);
		publish_layout = (RelativeLayout) view.findViewById(R.id.rl_mepublish);
		setting_layout = (RelativeLayout) view.findViewById(R.id.rl_setting);
		erweima_layout = (RelativeLayout) view.findViewById(R.id.rl_erweima);
		tvNoReadMsg = (TextView) view.findViewById(R.id.tv_me_no_read_nums);
		rlNoReadMsg = (RelativeLayout) view.findViewById(R.id.rl_tiezi_nums);


		person_layout.setOnClickListener(this);
		exit_layout.setOnClickListener(this);
		publish_layout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		erweima_layout.setOnClickListener(this);

	}

	
	@Override
	public void onResume() {
		super.onResume();
		getNOReadMsg();
	}

	/**
	 * The badge shows only for a count above zero. Non-200 codes and network errors leave it as it
	 * was.
	 */
	private void getNOReadMsg() {
		String meUrl = Constant.NOREADMSG
				+ new SPUtils(getActivity()).takePlumSession();
		// Each call creates its own request queue.
		RequestQueue mQueue = Volley.newRequestQueue(getActivity());
		System.out.println("------------meUrl:"+meUrl);
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, meUrl,
				(JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {

						try {
							int ec = obj.getInt("ec");
							if (ec == 200) {
								JSONObject object = obj.getJSONObject("data");
								int number = object.getInt("number");
								if (number >0) {
									rlNoReadMsg.setVisibility(View.VISIBLE);
									tvNoReadMsg.setText(number+"");
								}else {
									rlNoReadMsg.setVisibility(View.GONE);
								}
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
		mQueue.add(request);
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its own screen. Exit asks for confirmation first.
		switch (v.getId()) {
		case R.id.rl_mecenter:
			Intent personIntent = new Intent(getActivity(),
					PersonCenterActivity.class);
			startActivity(personIntent);
			break;
		case R.id.rl_mepublish:
			Intent publishIntent = new Intent(getActivity(),
					TieZiListActivity.class);
			// TieZiListActivity receives "type" 0 from this row.
			publishIntent.putExtra("type", 0);
			startActivity(publishIntent);
			break;
		case R.id.rl_erweima:
			Intent erWeima = new Intent(getActivity(),
					ErWeiMaActivity.class);
			startActivity(erWeima);
			break;
		case R.id.rl_setting:
			Intent settingIntent = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.rl_exit:
			showExitDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 退出软件的对话框
	 */
	public void showExitDialog() {
		// Tools.btnExitApp runs only after the user confirms. Cancel just closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("确定要退出应用程序吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 退出按钮
					@Override
					public void onClick(DialogInterface dialog, int i) {
						Tools.btnExitApp(getActivity());
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss(); // 关闭dialog
					}
				}).show();
	}
}
