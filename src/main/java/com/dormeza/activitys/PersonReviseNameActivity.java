/*
 * Lets the user change their nickname and saves it to the server and the local database. onCreate
 * takes the PersonBean passed in the intent under "person", fills the edit field with its
 * nickname, and wires the back and save buttons. Save trims the input and stops if nothing
 * changed. Otherwise it sends the URL-encoded name with the stored session in a Volley GET. On an
 * "ec" of 200 the bean is updated and written through PersonDBManager, and the screen closes; any
 * other code shows the server's "em" text.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.os.Bundle;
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
import com.dormeza.beans.PersonBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonReviseNameActivity extends Activity{
	
	private TextView title; 
	private ImageView back;
	private Button btn_save;
	private EditText name;
	private PersonBean person;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_revise_name);
		
		// The caller must put a PersonBean under "person"; if it is missing, person is null and
		// getNickname below throws.
		person = (PersonBean)getIntent().getSerializableExtra("person");
		title = (TextView)findViewById(R.id.top_title);
		back=(ImageView)findViewById(R.id.top_back);
		// The top bar's img_right view serves as the save button; its label is set a few lines
		// down.
		btn_save = (Button)findViewById(R.id.img_right);
		
		name = (EditText)findViewById(R.id.name);
		name.setText(person.getNickname());
		
		title.setText(R.string.revise_name);
		btn_save.setText(R.string.save);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//保存并上传服务器
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the response listener, which runs later, can store the same
				// value that was sent.
				final String newName = name.getText().toString().trim();
				// The input is trimmed before comparing, so typing "Tom " over a stored "Tom"
				// counts as unchanged and no request is sent.
				if(newName.equals(person.getNickname())){
					Toast.makeText(PersonReviseNameActivity.this, "您还没有做修改", Toast.LENGTH_SHORT).show();
					return;
				}
				String encodedName = null;
				try {
					// Encoding keeps spaces and non-ASCII characters valid in the query string,
					// e.g. "a b" becomes "a+b"; every Java platform must support UTF-8.
					encodedName = URLEncoder.encode(newName,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The session string goes directly after the REVISEPERSON constant and the name is
				// added as a separate "&name=" parameter.
				String REVISEPERSON_url = Constant.REVISEPERSON+new SPUtils(PersonReviseNameActivity.this).takePlumSession()+"&name="+encodedName;
				System.out.println("---------url:"+REVISEPERSON_url);
				RequestQueue reviseName_Queue = Volley.newRequestQueue(PersonReviseNameActivity.this);
				StringRequest reviseName_Post = new StringRequest(Request.Method.GET, REVISEPERSON_url, 
						new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) { 
	                    	try {
								JSONObject object = new JSONObject(response);
								// getInt throws if "ec" is missing; the catch below then leaves
								// the screen open with no message.
								int ec = object.getInt("ec");
								if(ec==200){
									// The bean and the local database change only after the server
									// accepts the name, so a rejected request leaves the stored
									// nickname as it was.
									person.setNickname(newName);
									PersonDBManager personDBManager = new PersonDBManager(PersonReviseNameActivity.this);
									personDBManager.updatePerson(person);
									String msg = object.getString("msg");
									Toast.makeText(PersonReviseNameActivity.this, msg, Toast.LENGTH_SHORT).show();
									finish();
								}else{
									String em = object.getString("em");
									Toast.makeText(PersonReviseNameActivity.this, em, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                    }
						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
				reviseName_Queue.add(reviseName_Post);
				
			}
		});
	}
}
