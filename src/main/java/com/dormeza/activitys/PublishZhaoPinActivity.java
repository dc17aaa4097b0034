/*
 * Collects a job posting and posts it to the server. onCreate opens the local region database
 * through DBManager and fills the province spinner from its province table. Selecting a province
 * reloads the city spinner from rows with a matching pro_id, and each selection updates proId and
 * cityId. The publish button trims the four fields and checks them in a fixed order; only when all
 * pass does publishZhaoPin send them as POST form parameters, with the session appended to the URL
 * and a progress dialog shown.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.db.DBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布招聘：标题、联系人、电话、描述和省份/城市（省市取自本地数据库）
 */
public class PublishZhaoPinActivity extends Activity {

	private EditText etTitle, etContact, etPhone, etDes;
	private Spinner proSpinner, citySpinner;
	/**
	 * Name and id lists are filled in step, so a spinner position indexes the same row in both.
	 */
	private List<String> proListName = new ArrayList<String>();
	private List<String> cityListName = new ArrayList<String>();
	private List<Integer> proListId = new ArrayList<Integer>();
	private List<Integer> cityListId = new ArrayList<Integer>();
	/**
	 * Opened once in onCreate; both spinner queries read from it.
	 */
	private SQLiteDatabase db;
	/**
	 * 0 means no choice yet, and the publish check rejects either id being 0 or less; cityId is
	 * reset to 0 on each province change.
	 */
	private int proId, cityId;
	/**
	 * Captured by the publish click and read later by getParams when Volley builds the request
	 * body.
	 */
	private String strTitle, strContact, strTel, strRequire;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pub_provider_needs);
		DBManager dbm = new DBManager(this);
		// The database must be opened before getDatabase and before requestProList, which queries
		// it at once.
		dbm.openDatabase();
		db = dbm.getDatabase();
		initView();
		requestProList();
	}

	private void initView() {
		etTitle = (EditText) findViewById(R.id.et_title);
		etContact = (EditText) findViewById(R.id.et_contact);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDes = (EditText) findViewById(R.id.et_des);
		proSpinner = (Spinner) findViewById(R.id.spinner_province);
		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		((TextView) findViewById(R.id.top_title)).setText(R.string.publish_zhaopin);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_fabu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strTitle = etTitle.getText().toString().trim();
				strContact = etContact.getText().toString().trim();
				strTel = etPhone.getText().toString().trim();
				strRequire = etDes.getText().toString().trim();
				// Checks run in order and show only the first failure: title, contact and phone
				// must be non-empty, then both region ids set, then the phone format; the
				// description may be empty.
				if (strTitle.length() <= 0) {
					Toast.makeText(PublishZhaoPinActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
				} else if (strContact.length() <= 0) {
					Toast.makeText(PublishZhaoPinActivity.this, "联系人不能为空！", Toast.LENGTH_SHORT).show();
				} else if (strTel.length() <= 0) {
					Toast.makeText(PublishZhaoPinActivity.this, "联系电话不能为空！", Toast.LENGTH_SHORT).show();
				} else if (cityId <= 0 || proId <= 0) {
					Toast.makeText(PublishZhaoPinActivity.this, "请填写完整的地区！", Toast.LENGTH_SHORT).show();
				} else if (!Tools.judgePhoneNums(strTel, PublishZhaoPinActivity.this)) {
					Toast.makeText(PublishZhaoPinActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
				} else {
					publishZhaoPin();
				}
			}
		});
	}

	/**
	 * @Description 获取省份
	 */
	private void requestProList() {
		// Only the _id and name columns are read from the result.
		Cursor cursor = db.rawQuery("select * from province", null);
		while (cursor.moveToNext()) {
			proListId.add(cursor.getInt(cursor.getColumnIndex("_id")));
			proListName.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		proSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinnerlayout, proListName));
		// Setting the adapter selects position 0 and the spinner reports that selection, which
		// loads the first province's cities without a tap.
		proSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				proId = proListId.get(position);
				// Cleared before reloading so a city from the previous province is not sent; the
				// city spinner then sets it for its own selected item.
				cityId = 0;
				requestCityList(proId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * @Description 获取城市
	 */
	private void requestCityList(int pro_id) {
		// The lists are cleared in place before refilling; a new adapter is built below each time.
		cityListName.clear();
		cityListId.clear();
		// pro_id is passed as a bound argument, not joined into the SQL text.
		Cursor cursor = db.rawQuery("select * from city where pro_id=?", new String[] { String.valueOf(pro_id) });
		while (cursor.moveToNext()) {
			cityListId.add(cursor.getInt(cursor.getColumnIndex("_id")));
			cityListName.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		citySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinnerlayout, cityListName));
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				cityId = cityListId.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * @Description 上传招聘信息至服务器
	 */
	private void publishZhaoPin() {
		// The dialog is dismissed in both the response and the error callback.
		Tools.ShowProgressDialog("发布中...", this);
		String url = Constant.PUBLISHZHAOPIN + new SPUtils(this).takePlumSession();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// data is read before ec is checked, so a body without a data object goes to
					// the catch; the dialog is still dismissed after it.
					JSONObject data = object.getJSONObject("data");
					if (object.getInt("ec") == 200) {
						Toast.makeText(PublishZhaoPinActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Here the em message is read from inside data.
						Toast.makeText(PublishZhaoPinActivity.this, data.getString("em"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try, so a JSON error still closes the dialog.
				Tools.DissmisProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Tools.DissmisProgressDialog();
				Toast.makeText(PublishZhaoPinActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pro", proId + "");
				params.put("city", cityId + "");
				params.put("title", strTitle);
				params.put("name", strContact);
				params.put("mobile", strTel);
				params.put("des", strRequire);
				return params;
			}
		};
		// Each publish creates its own request queue.
		Volley.newRequestQueue(this).add(request);
	}
}
