/*
 * Lets the user edit the des value of the PersonBean passed in under the "person" extra, and saves
 * it on the server. The submit handler compares the trimmed input with the current value,
 * URL-encodes it and sends a Volley GET built from Constant.REVISEPERSON, the stored session and a
 * des parameter. Only a JSON reply with ec 200 writes the new value into the bean and the local
 * person table and closes the screen. Any other code shows the reply's em text. The request queue
 * created in onCreate is stopped in onDestroy.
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

public class ShuoMingActivity extends Activity {
	private TextView title;
	private ImageView back;
	private EditText inputShuoming;
	private Button btnSubmitShuo;
	private PersonBean person;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shuoming);
		queue = Volley.newRequestQueue(this);
		
		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.shuoming);
		back = (ImageView) findViewById(R.id.top_back);
		inputShuoming = (EditText) findViewById(R.id.et_shuoming);
		btnSubmitShuo = (Button) findViewById(R.id.save_shuoming);
		// The bean's current des fills the input, so the user starts editing from the saved value.
		person = (PersonBean) getIntent().getSerializableExtra("person");
		inputShuoming.setText(person.getDes());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmitShuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String shuoming = inputShuoming.getText().toString().trim();
				// The check uses the trimmed text, so adding only leading or trailing spaces
				// counts as no change and sends no request.
				if(shuoming.equals(person.getDes())){
					Toast.makeText(ShuoMingActivity.this, R.string.no_revise_shuoming, Toast.LENGTH_SHORT).show();
				}else{
					String encoderShuoming = null;
					try {
						// Encoding keeps characters such as spaces or & in the text from breaking
						// the query string.
						encoderShuoming = URLEncoder.encode(shuoming,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The URL is REVISEPERSON, then the session string from SPUtils, then &des=
					// and the encoded text.
					String url = Constant.REVISEPERSON + new SPUtils(ShuoMingActivity.this).takePlumSession() + "&des=" + encoderShuoming;
					StringRequest re = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								int ec = obj.getInt("ec");
								// The bean and the local database are changed only after the
								// server accepts with ec 200, so a rejected edit leaves both as
								// they were.
								if(ec == 200){
									person.setDes(shuoming);
									PersonDBManager manager = new PersonDBManager(ShuoMingActivity.this);
									manager.updatePerson(person);
									String msg = obj.getString("msg");
									Toast.makeText(ShuoMingActivity.this, msg, Toast.LENGTH_SHORT).show();
									finish();
								}else{
									String em = obj.getString("em");
									Toast.makeText(ShuoMingActivity.this, em, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A reply that is not JSON, or lacks ec, msg or em, is only
								// logged. No toast appears and the screen stays open.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ShuoMingActivity.this, error.toString(), Toast.LENGTH_SHORT).show();	
						}
					});
					queue.add(re);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue ends its dispatch work once the screen is destroyed.
		queue.stop();
	}
}
