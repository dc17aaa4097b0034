/*
 * Lists people from the phone's contacts whom the server reports as matches. onCreate binds the
 * views and starts a background thread that reads every contact phone row into listPhone. When
 * that read finishes, a message to handler brings control back to the thread that built the
 * handler, and matchNumber posts the numbers there and fills the list from the reply. The retry
 * text calls matchNumber again over the same listPhone. A tapped row opens PeopleDetailActivity
 * with that person's mid taken from peopleBeanList.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.dormeza.adapter.NewNumberAdapter;
import com.dormeza.beans.Constant;
import com.dormeza.beans.PhoneAddressBean;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: NewPhoneNumber.java
 * Description: 有新朋友加入页面
 */
public class NewPhoneNumber extends Activity {
	private TextView title,againLoadNet;
	private ImageView back;
	private AbPullListView abPullListView;
	/**
	 * Rebuilt on each successful reply; row taps index into it, so it must stay in step with the
	 * adapter currently set on the list.
	 */
	private List<SortModel> peopleBeanList;
	private NewNumberAdapter peopleBeanAdapter;
	private ProgressBar waitBar;
	private TextView tvTipText;
	/**
	 * Written by the contact thread in getPhoneContacts and read by matchNumber; it stays null
	 * until getPhoneContacts assigns it.
	 */
	private List<PhoneAddressBean> listPhone;
	private LinearLayout netWrongLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_newphonenumber);
		title = (TextView)findViewById(R.id.top_title);
		title.setText(R.string.new_friends);
		back = (ImageView)findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		abPullListView = (AbPullListView)findViewById(R.id.newPhoneList);
		// With both pull gestures off, the list is filled only through matchNumber.
		abPullListView.setPullLoadEnable(false);
		abPullListView.setPullRefreshEnable(false);
		waitBar = (ProgressBar)findViewById(R.id.waitbar);
		tvTipText = (TextView)findViewById(R.id.tipText);
		
		netWrongLayout = (LinearLayout)findViewById(R.id.wangluo_layout);
		againLoadNet = (TextView)findViewById(R.id.again_load);
		againLoadNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the contacts already read; no new contact query is made.
				matchNumber();
			}
		});
		//获取手机号码和联系人.并匹配
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getPhoneContacts();
			}
		}).start();

		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewPhoneNumber.this, PeopleDetailActivity.class);
				// The list position is shifted down by one before indexing, so position 1 opens
				// peopleBeanList.get(0).
				intent.putExtra("mid", peopleBeanList.get(position - 1).getMid());
				startActivity(intent);
			}
		});
	}
	/**
	 * Built as a field, so it is bound to the thread that constructs the activity; any message,
	 * whatever its what value, runs matchNumber on that thread, which is how the contact thread
	 * hands off to view work.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			matchNumber();
		};
	};

	/**
	 * 获取手机的通讯录信息
	 */
	private void getPhoneContacts(){
		// A fresh list for each run, filled in cursor order with one entry per phone row, so a
		// contact with two numbers appears twice.
		listPhone = new ArrayList<PhoneAddressBean>();
		ContentResolver resolver = getApplicationContext().getContentResolver();
		//得到查询的手机联系人资料光标
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null, null, null, null);
		
		//移动查询光标,  
		while (phoneCursor.moveToNext()) {
			//得到联系人的电话号码  
			String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			//得到联系人姓名  
			String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ); 
			//封装电话为实体类
			PhoneAddressBean info = new PhoneAddressBean(); 
			info.setName(name);
			info.setNumber(number);
			
			listPhone.add(info);
		} 
		phoneCursor.close();
		// Sent only after the loop ends and the cursor is closed, so matchNumber sees the full
		// list.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 进行号码匹配
	 */
	private void matchNumber(){
		//网络请求进行号码匹配
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// The session value read through SPUtils is appended directly to the match URL.
		String url = Constant.MATCHNUMBER + new SPUtils(this).takePlumSession();
		
		AbRequestParams params = new AbRequestParams();
		
		int length = listPhone.size();
		
		// An empty contact list only shows a hint; the request below is still sent, with an empty
		// friends object.
		if(length <= 0){
			tvTipText.setVisibility(View.VISIBLE);
			tvTipText.setText(R.string.please_tongxunlu);
		}
		netWrongLayout.setVisibility(View.GONE);
		JSONObject data = new JSONObject();
		for (int i = 0; i < length; i++) {
			// Spaces are stripped and each number is keyed by its index as a string, so "12 34" at
			// index 0 becomes {"0":"1234"}.
			String number = listPhone.get(i).getNumber().replace(" ", "");
			
			try {
				data.put(i+"", number);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("friends", data.toString());
		params.put("flag", "1");

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {

			}
			
			@Override
            public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					int ec = obj.getInt("ec");
					String em = obj.getString("em");
					peopleBeanList = new ArrayList<SortModel>();
					peopleBeanList.clear();
					// Code 200 carries a data array of matched people; each element is parsed with
					// Gson into a SortModel, and a new adapter replaces the old one.
					if(ec == 200){
						JSONArray array = obj.getJSONArray("data");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							Gson gson = new Gson();
							SortModel peopleBean = gson.fromJson(array.get(i).toString(), SortModel.class);
							peopleBeanList.add(peopleBean);
						}
						peopleBeanAdapter = new NewNumberAdapter(NewPhoneNumber.this, peopleBeanList);
						abPullListView.setAdapter(peopleBeanAdapter);
						waitBar.setVisibility(View.GONE);						
					}else if(ec == 408){
						Toast.makeText(NewPhoneNumber.this, em, Toast.LENGTH_SHORT).show();
						Tools.exitApp(NewPhoneNumber.this);
					}else{
						// Any other code shows the no-match hint together with the server message.
						tvTipText.setVisibility(View.VISIBLE);
						tvTipText.setText(R.string.no_match_friends);
						waitBar.setVisibility(View.GONE);
						Toast.makeText(NewPhoneNumber.this, em, Toast.LENGTH_SHORT).show();
					}
					
            } catch (JSONException e) {
				// Malformed JSON shows the retry panel, as a failure does; onFinish still hides the
				// progress bar.
				e.printStackTrace();
				netWrongLayout.setVisibility(View.VISIBLE);
            }
            }
			
			@Override
			public void onFailure(int statusCode, String content,
			        Throwable error) {
				System.out.println("----------------statuCode:"+statusCode+"----content:"+content);
				// A failed request hides the bar and shows the retry panel, whose text calls
				// matchNumber again.
				waitBar.setVisibility(View.GONE);
				netWrongLayout.setVisibility(View.VISIBLE);
				Toast.makeText(NewPhoneNumber.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish() {
				waitBar.setVisibility(View.GONE);
			}
			
		});
	}
}
