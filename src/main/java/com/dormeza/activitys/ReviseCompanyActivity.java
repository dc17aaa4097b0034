/*
 * Lets the user edit the company name of the PersonBean passed in the "person" intent extra and
 * send it to the server. onCreate fills the text field from the bean and wires the back and save
 * buttons. saveCompany skips the request when the trimmed text is unchanged; otherwise it sends a
 * GET carrying the stored session and the URL-encoded name. Only a response with ec 200 writes the
 * new name into the bean and the local person database and closes the screen.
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

/*
 * 修改公司名称类
 */
public class ReviseCompanyActivity extends Activity{
	private ImageView back;
	private Button btn_save;
	private EditText company;
	private PersonBean person;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(ReviseCompanyActivity.this);
		setContentView(R.layout.activity_revise_company);
		person = (PersonBean) getIntent().getSerializableExtra("person");
		title = (TextView) findViewById(R.id.top_title);
		back = (ImageView) findViewById(R.id.top_back);
		btn_save = (Button) findViewById(R.id.img_right);
		company = (EditText) findViewById(R.id.company);
		company.setText(person.getCompany());
		title.setText(R.string.revise_company);
		btn_save.setText(R.string.save);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCompany();
			}
		});
	}

	private void saveCompany() {
		final String newCompany = company.getText().toString().trim();
		// The comparison uses the trimmed text, so adding only leading or trailing spaces counts
		// as no change and no request is sent.
		if(newCompany.equals(person.getCompany())){
			Toast.makeText(ReviseCompanyActivity.this, R.string.no_revise_shuoming, Toast.LENGTH_SHORT).show();
			return;
		}
		String encodedCompany = null;
		try {
			// Encoding keeps spaces and symbols from breaking the query string; for example, "A&B"
			// becomes "A%26B", so it is not read as a new parameter. UTF-8 is a charset every Java
			// runtime must support.
			encodedCompany = URLEncoder.encode(newCompany, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url_revise_company = Constant.REVISEPERSON + new SPUtils(ReviseCompanyActivity.this).takePlumSession() + "&company=" + encodedCompany ;
		RequestQueue queue = Volley.newRequestQueue(ReviseCompanyActivity.this);
		StringRequest request = new StringRequest(Request.Method.GET, url_revise_company, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject jobject;
				try {
					jobject = new JSONObject(response);
					int ec = jobject.getInt("ec");
					String data;
					if(ec == 200){
						// The bean and the database row change only after the server accepts, so a
						// rejected edit leaves local data as it was.
						person.setCompany(newCompany);
						PersonDBManager manager = new PersonDBManager(ReviseCompanyActivity.this);
						manager.updatePerson(person);
						data = jobject.getString("msg");
						Toast.makeText(ReviseCompanyActivity.this, data, Toast.LENGTH_SHORT).show();
						finish();
					}else {
						// On failure the server's "em" text is shown and the screen stays open, so
						// the user can edit and retry.
						data = jobject.getString("em");
						Toast.makeText(ReviseCompanyActivity.this, data, Toast.LENGTH_SHORT).show();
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
}
