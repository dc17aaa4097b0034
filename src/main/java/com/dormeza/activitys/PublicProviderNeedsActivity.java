/*
 * Form for posting a needs request with a title, contact, phone, description, and province and
 * city. onCreate opens the local database through DBManager, finds the views, then fills the
 * province spinner from the province table. Picking a province stores its id and reloads the city
 * spinner from the city rows for that province; picking a city stores its id. Submit copies the
 * trimmed fields into the str* members and checks them in a fixed order. publishNeeds then POSTs
 * those members and the two ids to FABUNEEDS with the session token, under a progress dialog.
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
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicProviderNeedsActivity extends Activity {

	private ImageView btnBack;
	private TextView tvTitle;
	private Button btnSubmit;
	private EditText etTitle, etContact, etPhone, etDes;
	private Spinner proSpinner, citySpinner;
	
	/**
	 * Each adapter shows a name list; the matching id list holds the same index, so a spinner
	 * position finds its id.
	 */
	private ArrayAdapter<String> proAdapter, cityAdapter;
	
	private List<String> proListName = new ArrayList<String>();
	private List<String> cityListName = new ArrayList<String>();
	private List<Integer> proListId = new ArrayList<Integer>();
	private List<Integer> cityListId = new ArrayList<Integer>();
	
	private SQLiteDatabase db;
	private DBManager dbm;
	/**
	 * Both stay at 0 until a spinner listener stores a real id; submit refuses any id of 0 or
	 * less.
	 */
	private int proId, cityId;
	
	/**
	 * Filled only when submit is pressed, and read again later when Volley asks for the POST
	 * parameters.
	 */
	private String strTitle, strContact, strTel, strRequire;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pub_provider_needs);
		// 加载数据库
		dbm = new DBManager(this);
		// openDatabase runs before getDatabase, and initView runs before requestProList, because
		// the province query needs db and the spinners must be found before adapters are set.
		dbm.openDatabase();
		db = dbm.getDatabase();
		initView();
		requestProList();
	}

	private void initView(){
		etTitle = (EditText) findViewById(R.id.et_title);
		etContact = (EditText) findViewById(R.id.et_contact);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDes = (EditText) findViewById(R.id.et_des);
		proSpinner = (Spinner) findViewById(R.id.spinner_province);
		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		btnSubmit = (Button) findViewById(R.id.btn_fabu);
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText(R.string.publish_qiugou);
		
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
				strContact = etContact.getText().toString().trim();
				strTel = etPhone.getText().toString().trim();
				strRequire = etDes.getText().toString().trim();
				
				// Only the first failed check shows a toast; with both title and contact empty the
				// user sees only the title message.
				if(strTitle.equals("")||strTitle.length()<=0){
					Toast.makeText(PublicProviderNeedsActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					if(strContact.equals("")||strContact.length()<=0){
						Toast.makeText(PublicProviderNeedsActivity.this, "联系人不能为空！", Toast.LENGTH_SHORT).show();
					}else{
						if(strTel.equals("")||strTel.length()<=0){
							Toast.makeText(PublicProviderNeedsActivity.this, "联系电话不能为空！", Toast.LENGTH_SHORT).show();
						}else{
							// cityId goes back to 0 each time a province is picked, so the form
							// stays blocked until a city from the new province is selected.
							if(cityId<=0 || proId<=0){
								Toast.makeText(PublicProviderNeedsActivity.this, "请填写完整的地区！", Toast.LENGTH_SHORT).show();
							}else{
								// Phone format is checked last, only after every required field
								// and the region are present.
								if(!Tools.judgePhoneNums(strTel, PublicProviderNeedsActivity.this)){
									Toast.makeText(PublicProviderNeedsActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
								}else{
									publishNeeds();
								}
							}
						}
					}
				}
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
			// Each row adds its id and its name at the same index, keeping the two lists aligned
			// with the spinner positions.
			int length = cursor.getCount();
			cursor.moveToFirst();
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
			// Clearing both city lists and resetting cityId before reloading stops a city from the
			// earlier province being sent with the new one.
			proSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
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
			// Cities are filtered by their pro_id column, which links each city to a province _id.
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
			// A new adapter is built over the refilled lists every time a province is picked.
			cityAdapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, cityListName);
			citySpinner.setAdapter(cityAdapter);
			citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// Position 2 in the city spinner, for example, stores cityListId.get(2) as the
					// city to send.
					cityId = cityListId.get(position);
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * @Description 上传资料至服务器
	 */
	private void publishNeeds(){
		RequestQueue pubNeedsQueue = Volley.newRequestQueue(this);
		// The dialog is closed in both the success and the error listener, so every finished
		// request hides it.
		Tools.ShowProgressDialog("发布中...", this);
		// The session goes in the URL while the form fields travel in the POST body from
		// getParams.
		String url = Constant.FABUNEEDS + new SPUtils(this).takePlumSession();
		StringRequest pubNeedsPost = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject object = null;
						System.out.println("---------------object:"+response);
						try {
							object = new JSONObject(response);
							// "data" is read before "ec" is checked, so a reply without a data
							// object throws even on success and skips the toast and finish.
							JSONObject data = object.getJSONObject("data");
							if (object.getInt("ec") == 200) {
								Toast.makeText(PublicProviderNeedsActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// On failure the message is read from data.em, not from a
								// top-level "em" as in the nickname screen.
								String em = data.getString("em");
								Toast.makeText(PublicProviderNeedsActivity.this, em, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try/catch so the dialog is dismissed whether or not the
						// reply could be parsed.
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
				// Volley calls this when it builds the body, so it sends the str* values captured
				// at submit; ids become decimal text, e.g. 11 becomes "11".
				Map<String, String> params = new HashMap<String, String>();
				params.put("pro", proId+"");
				params.put("city", cityId+"");
				params.put("title", strTitle);
				params.put("name", strContact);
				params.put("mobile", strTel);
				params.put("des", strRequire);
				return params;
			}
		};
		pubNeedsQueue.add(pubNeedsPost);
	}
}
