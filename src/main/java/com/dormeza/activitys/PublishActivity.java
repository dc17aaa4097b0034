/*
 * Form for posting an event with a title, address, phone, organizer, description, time and region.
 * It follows the same flow as the needs form: the local database fills a province spinner, and
 * each province choice reloads the city spinner and resets the chosen city. The time field gets
 * its value only from a DateTimeDialog callback. Submit checks title, address, phone, region,
 * organizer and phone format in that order, then publishActivity POSTs the captured fields to
 * FABUACTIVITY with the session token, under a progress dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.dormeza.db.DBManager;
import com.dormeza.demo.DateTimeDialog;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity {

	private ImageView btnBack;
	private TextView tvTitle;
	private Button btnSubmit;
	private EditText etTitle,  etAddress, etPhone, etDes,etWho;
	/**
	 * A TextView rather than an EditText; its text comes from the date-time dialog and is read
	 * back at submit.
	 */
	private TextView etTime;
	private Spinner proSpinner, citySpinner;
	
	private ArrayAdapter<String> proAdapter, cityAdapter;
	
	private List<String> proListName = new ArrayList<String>();
	private List<String> cityListName = new ArrayList<String>();
	private List<Integer> proListId = new ArrayList<Integer>();
	private List<Integer> cityListId = new ArrayList<Integer>();
	
	private SQLiteDatabase db;
	private DBManager dbm;
	private int proId, cityId;
	
	/**
	 * Captured when submit is pressed and read again when Volley builds the POST parameters.
	 */
	private String strTitle,  strTel, strRequire,strAddress,strTime,strWho;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_activity);
		// 加载数据库
		dbm = new DBManager(this);
		// The database must be open before requestProList queries it, and initView must find the
		// spinners first.
		dbm.openDatabase();
		db = dbm.getDatabase();
		initView();
		requestProList();
	}

	private void initView(){
		etTitle = (EditText) findViewById(R.id.et_title);
		etAddress = (EditText) findViewById(R.id.et_address);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDes = (EditText) findViewById(R.id.et_des);
		proSpinner = (Spinner) findViewById(R.id.spinner_province);
		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		btnSubmit = (Button) findViewById(R.id.btn_fabu);
		tvTitle = (TextView) findViewById(R.id.top_title);
		etTime= (TextView) findViewById(R.id.et_time);
		etWho=(EditText)findViewById(R.id.et_who);
		
		tvTitle.setText("发布活动");
		
		btnBack = (ImageView) findViewById(R.id.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strTitle = etTitle.getText().toString().trim();
				strAddress = etAddress.getText().toString().trim();
				strTel = etPhone.getText().toString().trim();
				strRequire = etDes.getText().toString().trim();
				strTime=etTime.getText().toString().trim();
				strWho=etWho.getText().toString().trim();
				
				// Checks run in this order and stop at the first failure; description and time are
				// not checked, so an unset time is sent as an empty string.
				if(strTitle.equals("")||strTitle.length()<=0){
					Toast.makeText(PublishActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					if(strAddress.equals("")||strAddress.length()<=0){
						Toast.makeText(PublishActivity.this, "地址不能为空！", Toast.LENGTH_SHORT).show();
					}else{
						if(strTel.equals("")||strTel.length()<=0){
							Toast.makeText(PublishActivity.this, "联系电话不能为空！", Toast.LENGTH_SHORT).show();
						}else{
							if(cityId<=0 || proId<=0){
								Toast.makeText(PublishActivity.this, "请填写完整的地区！", Toast.LENGTH_SHORT).show();
							}else{
								
								// An organizer name is required; it is sent to the server as the
								// "company" parameter.
								if(strWho.equals("")||strWho==null){
									Toast.makeText(PublishActivity.this, "请填写组织者!", Toast.LENGTH_SHORT).show();
								}else{
								// The phone format check comes only after the region and organizer
								// checks pass.
								if(!Tools.judgePhoneNums(strTel, PublishActivity.this)){
									Toast.makeText(PublishActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
								}else{
									publishActivity();
								}
							}
							
							}
						}
					}
				}
			}
		});
		// Tapping the time field is the only way its value is set on this screen.
		etTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTime();
			}
		});
	}
	
	/**
	 * @Description 获取省份
	 */
	private void requestProList() {
		
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();
			// Each row adds its id and its name at the same index, so a spinner position maps
			// straight to a province id.
			for (int i = 0; i < length; i++) {
				String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
				proListId.add(Integer.valueOf(pro_id));
				String pro_name = cursor.getString(cursor.getColumnIndex("name"));
				proListName.add(pro_name);
				cursor.moveToNext();
			}
			cursor.close();
			proAdapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, proListName);
			proSpinner.setAdapter(proAdapter);
			proSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// The city lists and cityId are reset before reloading, so a city from the
					// previous province cannot be submitted.
					proId = proListId.get(position);
					cityListName.clear();
					cityListId.clear();
					cityId=0;
					requestCityList(proListId.get(position));
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * @Description 获取城城市
	 * @param pro_id 省份
	 */
	private void requestCityList(int pro_id) {
		
		try {
			// Cities are picked by their pro_id column, which matches the chosen province's _id.
			String sql = "select * from city where pro_id="+pro_id;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String city_id = cursor.getString(cursor.getColumnIndex("_id"));
				cityListId.add(Integer.valueOf(city_id));
				
				String city_name = cursor.getString(cursor.getColumnIndex("name"));
				cityListName.add(city_name);
				
				cursor.moveToNext();
			}
			cursor.close();
			// A new adapter is created each time over the cleared and refilled city lists.
			cityAdapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, cityListName);
			citySpinner.setAdapter(cityAdapter);
			citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// The selected position indexes cityListId, which stays aligned with the names
					// shown.
					cityId = cityListId.get(position);
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
		}
	}
	
	private void showDateTime(){
			// A new dialog is made on every tap; its callback writes the chosen text into etTime,
			// which submit then reads.
			DateTimeDialog dialog = new DateTimeDialog(PublishActivity.this);
			dialog.init(null);
			dialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {

				@Override
				public void onDateTimeChange(String datetime) {
					etTime.setText(datetime);

				}
			});
		}
	
	
	
	/**
	 * @Description 上传资料至服务器
	 */
	private void publishActivity(){
		RequestQueue publishQueue = Volley.newRequestQueue(this);
		// The progress dialog is closed in both listeners, so it goes away whether the request
		// succeeds or fails.
		Tools.ShowProgressDialog("发布中...", this);
		// The session goes in the URL; the form fields go in the POST body built by getParams.
		String url = Constant.FABUACTIVITY + new SPUtils(this).takePlumSession();
		StringRequest publishPost = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject object = null;
						System.out.println("---------------object:"+response);
						try {
							object = new JSONObject(response);
							// "data" is read before "ec", so a reply without it throws
							// JSONException and skips both the toast and finish.
							JSONObject data = object.getJSONObject("data");
							if (object.getInt("ec") == 200) {
								Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								String em = data.getString("em");
								Toast.makeText(PublishActivity.this, em, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try/catch so the dialog closes even when the reply cannot
						// be parsed.
						Tools.DissmisProgressDialog();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.DissmisProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Some keys differ from the field names: strTime is sent as "date", strWho as
				// "company" and strRequire as "des"; ids are sent as decimal text.
				Map<String, String> params = new HashMap<String, String>();
				params.put("pro", proId+"");
				params.put("city", cityId+"");
				params.put("title", strTitle);
				params.put("date", strTime);
				params.put("mobile", strTel);
				params.put("address", strAddress);
				params.put("des", strRequire);
				params.put("company", strWho);
				return params;
			}
		};
		publishQueue.add(publishPost);
	}
}
