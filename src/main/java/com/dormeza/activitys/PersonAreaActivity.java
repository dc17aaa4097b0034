/*
 * Lets the user pick a new province, city and area for the PersonBean passed in the Intent, then
 * sends the choice to the server. Province names load from a local SQLite database when the screen
 * is created. Picking a province loads its cities, and picking a city loads its areas, each into a
 * popup list on a PopupButton. The picked ids and names are kept in fields, and saveArea checks
 * them against the bean before a Volley GET. On success the bean is updated, stored through
 * PersonDBManager, and the screen closes.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.adapter.PopupAdapter;
import com.dormeza.beans.Constant;
import com.dormeza.beans.PersonBean;
import com.dormeza.db.DBManager;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.views.PopupButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAreaActivity extends Activity{

	private View pro_view,city_view,area_view;
	private ListView lv_pro,lv_city,lv_area;
	private PopupButton pb_province,pb_city,pb_area;
	private PersonBean person;
	private TextView title;
	private ImageView back;
	private Button btn_save;
	
	private List<String> list_province = new ArrayList<String>();// 省份;
	private List<String> list_city = new ArrayList<String>();// 城市;
	private List<String> list_area = new ArrayList<String>();// 地区;
	
	
	/**
	 * Ids that match the name lists above by position, so index i in pro_list is the id of
	 * list_province.get(i); the loaders append to both in the same row order to keep this true.
	 */
	private List<Integer> pro_list = new ArrayList<Integer>();
	private List<Integer> city_list = new ArrayList<Integer>();
	private List<Integer> area_list = new ArrayList<Integer>();
	
	
	/**
	 * Picked ids. They start at 0, which saveArea treats as "not chosen", and they drop back to 0
	 * when a higher level is re-picked.
	 */
	private int pro_id,city_id,area_id;
	
	//省市区Str
	private String proStr,cityStr,areaStr;
	
	
	
	private PopupAdapter pro_adapter = null;//省份
	private PopupAdapter city_adapter= null;//城市
	private PopupAdapter area_adapter = null;//地区
	
	private LayoutInflater inflater;
	
	private DBManager dbm;
	private SQLiteDatabase db ;
	
	private RequestQueue queue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_person_area);
		
		Intent it = getIntent();
		person = (PersonBean) it.getSerializableExtra("person");
		
		title = (TextView) findViewById(R.id.top_title);
		back = (ImageView) findViewById(R.id.top_back);
		btn_save = (Button) findViewById(R.id.img_right);
		pb_province = (PopupButton) findViewById(R.id.province);
		pb_city = (PopupButton) findViewById(R.id.city);
		pb_area = (PopupButton) findViewById(R.id.area);
		
		// The buttons show the bean's current names, but the id fields stay 0 until the user picks
		// from each popup.
		pb_province.setText(person.getP_name());
		pb_area.setText(person.getA_name());
		pb_city.setText(person.getC_name());
		
		title.setText(R.string.revise_area);
		btn_save.setText(R.string.save);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveArea();
			}
		});
		
		// The database must be open before initPopupList and requestProList run, because every
		// loader queries db.
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		
		// initPopupList must run first: requestProList sets its adapter on lv_pro and hands
		// pro_view to pb_province, and both are created there.
		initPopupList();
		requestProList();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void initPopupList(){
		
		// The queue is built once here and reused by saveArea for the update request.
		queue = Volley.newRequestQueue(this);
		
		inflater = LayoutInflater.from(this);
		
		//省份
		pro_view = inflater.inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		lv_pro.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				
				pb_province.setText(list_province.get(position));
				pro_id = pro_list.get(position);
				proStr = list_province.get(position);
				
				// The adapters are null until their level has been loaded once, so on the first
				// province pick there is nothing to reset.
				if(city_adapter != null){
					city_adapter.clear();
					city_list.clear();
					city_id = 0;
					pb_city.setText(R.string.register_city);
				}
				if(area_adapter != null){
					area_adapter.clear();
					area_list.clear();
					area_id = 0;
					pb_area.setText(R.string.register_area);
				}
				// The city query uses the id just read from pro_list at the tapped position.
				requestCityList(pro_id);
				pb_province.hidePopup();
			}
		});
		
		//城市
		city_view = inflater.inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				
				pb_city.setText(list_city.get(position));
				city_id = city_list.get(position);
				cityStr = list_city.get(position);
				
				// A new city invalidates the earlier area choice, so area_id goes back to 0 and
				// saveArea will refuse until an area is picked again.
				if(area_adapter != null){
					area_adapter.clear();
					area_list.clear();
					area_id = 0;
					pb_area.setText(R.string.register_area);
				}
				requestAreaList(city_id);
				pb_city.hidePopup();
			}
		});
		
		//地区
		area_view = inflater.inflate(R.layout.popup_area, null);
		lv_area = (ListView) area_view.findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				area_adapter.setPressPostion(position);
				area_adapter.notifyDataSetChanged();
				
				pb_area.setText(list_area.get(position));
				area_id = area_list.get(position);
				areaStr = list_area.get(position);
				pb_area.hidePopup();
			}
		});	
	}
	
	/**
	 * 获取省份列表;
	 */
	private void requestProList(){
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();
			// The loop runs getCount times and advances the cursor each pass, so row i becomes
			// entry i in both lists.
			for (int i = 0; i < length; i++) {
				String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
				pro_list.add(Integer.valueOf(pro_id));
				
				String pro_name = cursor.getString(cursor.getColumnIndex("name"));
				list_province.add(pro_name);
				
				System.out.println("---------proName:"+pro_name);
				cursor.moveToNext();
			}
			cursor.close();
			
			//适配器;
			pro_adapter = new PopupAdapter(this, R.layout.popup_item,list_province, R.drawable.normal, R.drawable.press);
			lv_pro.setAdapter(pro_adapter);
			pb_province.setPopupView(pro_view);
			
		} catch (Exception e) {}
	}
	
	/**
	 * 获取城市列表;
	 * @param pro_id
	 */
	private void requestCityList(int pro_id){
		try {
			// The new cities are appended to list_city and city_list; the popup only gets a view
			// after the first successful load.
			String sql = "select * from city where pro_id="+pro_id;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(city_id));
				
				String city_name = cursor.getString(cursor.getColumnIndex("name"));
				list_city.add(city_name);
				
				System.out.println("---------proName:"+ city_name);
				cursor.moveToNext();
			}
			cursor.close();
			
			//适配器;
			city_adapter = new PopupAdapter(this, R.layout.popup_item,list_city, R.drawable.normal, R.drawable.press);
			lv_city.setAdapter(city_adapter);
			pb_city.setPopupView(city_view);
			
		} catch (Exception e) {}
	}
	
	
	/**
	 * 获取地区列表;
	 * @param city_id
	 */
	private void requestAreaList(int city_id){
		try {
			// Rows are filtered by the picked city id and appended in cursor order, as in the
			// other two loaders.
			String sql = "select * from area where pro_id="+city_id;
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String area_id = cursor.getString(cursor.getColumnIndex("_id"));
				area_list.add(Integer.valueOf(area_id));
				
				String area_name = cursor.getString(cursor.getColumnIndex("name"));
				list_area.add(area_name);
				cursor.moveToNext();
			}
			cursor.close();
			
			area_adapter = new PopupAdapter(this, R.layout.popup_item,list_area, R.drawable.normal, R.drawable.press);
			lv_area.setAdapter(area_adapter);
			pb_area.setPopupView(area_view);
			
		} catch (Exception e) {}
	}
	
	private void saveArea(){
		// Unchanged-check first. If the bean holds pro 3, city 31, area 310 and the user re-picks
		// exactly those, the request is skipped. If nothing was picked, the ids are 0, so this
		// usually fails and the next branch reports missing fields.
		if(pro_id == Integer.valueOf(person.getPro()) && city_id == Integer.valueOf(person.getCity()) && area_id == Integer.valueOf(person.getArea())){
			Toast.makeText(this, "您还未做任何修改", Toast.LENGTH_SHORT).show();
		}else if(pro_id == 0 || city_id == 0 || area_id == 0){
			Toast.makeText(this, "请填写完整的省市区信息", Toast.LENGTH_SHORT).show();
		}else{
			// The session string and ids are appended to the base URL, so pro 3, city 31 and area
			// 310 end in "&pro=3&city=31&area=310".
			String url = Constant.REVISEAREA + new SPUtils(this).takePlumSession() + "&pro="+pro_id+"&city="+city_id+"&area="+area_id;
			Tools.ShowProgressDialog("提交中...", this);
			StringRequest request = new StringRequest(Method.GET,url,new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// The bean takes the new names and ids only when ec is 200, and they are then
					// written through PersonDBManager.
					try {
						// A body that is not JSON, or that lacks "ec", throws JSONException. The
						// bean then stays unchanged, but the dialog below is still dismissed.
						JSONObject object = new JSONObject(s);
						if(object.getInt("ec") == 200){
								person.setP_name(proStr);
								person.setC_name(cityStr);
								person.setA_name(areaStr);
								person.setPro(pro_id);
								person.setCity(city_id);
								person.setArea(area_id);
								PersonDBManager manager = new PersonDBManager(PersonAreaActivity.this);
								manager.updatePerson(person);
								Toast.makeText(PersonAreaActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
						}else{
							// Any other ec shows the server's "em" text and leaves the screen open
							// so the user can retry.
							String em = object.getString("em");
							Toast.makeText(PersonAreaActivity.this, em, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Tools.DissmisProgressDialog();
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// On a network error only the dialog is closed; the bean and the picked fields
					// keep their values.
					Tools.DissmisProgressDialog();
				}
			});
			queue.add(request);
		}
	}
	
}
