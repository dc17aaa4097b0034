/*
 * Shows a server web page for one of three listing types, chosen by the "type" extra, with a
 * button that opens the matching publish screen. onCreate picks the title, the button text and the
 * URL. Each URL is a Constant prefix plus the session from SPUtils, and type 1 also appends
 * "&aid=" and the stored person's city. onResume then loads that URL into the JavaScript-enabled
 * WebView, so coming back from a publish screen reloads the page. The back arrow and the hardware
 * back key both step back through web history first, and close the activity only when there is
 * none.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormeza.beans.Constant;
import com.dormeza.beans.PersonBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;

public class ZhaoPinActivity extends Activity{
	
	private ImageView back;
	private TextView title;
	private WebView view;
	private PersonBean person;
	private String url;
	private ProgressBar waitBar;
	private Button btnZhao;
	//招聘、活动类型
	private int type ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhaopin);
		// A missing extra defaults to 1, the recruitment listing.
		type = getIntent().getIntExtra("type", 1);
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		btnZhao = (Button) findViewById(R.id.btn_zhaopin);
		view = (WebView) findViewById(R.id.zhaopinWebView);
		WebSettings set = view.getSettings();
		set.setJavaScriptEnabled(true);
		waitBar = (ProgressBar) findViewById(R.id.wait);
		PersonDBManager manager = new PersonDBManager(ZhaoPinActivity.this);
		// Read once here; its city is only used in the type 1 URL.
		person = manager.findPerson();
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(view.canGoBack()){
					view.goBack();
				}else{
					finish();
				}
			
			}
		});
		
		if(type ==1){
			title.setText(R.string.zhaopin_information);
			url = Constant.ZHAOPIN+new SPUtils(ZhaoPinActivity.this).takePlumSession()+"&aid="+person.getCity();
			btnZhao.setText(R.string.publish_zhaopin);
		}else if(type == 2){
			title.setText(R.string.publish_needs);
			url = Constant.PUBLICNEEDS+new SPUtils(ZhaoPinActivity.this).takePlumSession();
			btnZhao.setText(R.string.publish_qiugou);
		}else if(type == 3){
			url = Constant.WEBACTIVITY+new SPUtils(ZhaoPinActivity.this).takePlumSession();
			title.setText(R.string.activity);
			btnZhao.setText(R.string.publish_activity);
		}
		btnZhao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(type==1){		
					intent = new Intent(ZhaoPinActivity.this, PublishZhaoPinActivity.class);
				}else if(type ==2){
					intent = new Intent(ZhaoPinActivity.this, PublicProviderNeedsActivity.class);
				}else if(type ==3){
					intent = new Intent(ZhaoPinActivity.this, PublishActivity.class);
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page loads on every resume, not just the first, and the client is set again after
		// each loadUrl call.
		view.loadUrl(url);
		view.setWebViewClient(new webViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both of these branches (false is returned after going back or
		// finishing); only other keys reach the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack()){
			view.goBack();
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	class webViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link tapped in the page loads in this same WebView, and returning true keeps
			// the system from handling it.
			view.loadUrl(url);
			// For a "tel:" link the page goes back after the load, and the URI is handed to
			// whatever app handles ACTION_VIEW for it.
			if(url.startsWith("tel:")){
				view.goBack();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The wait bar is only ever hidden, so it shows until the first page finishes and
			// never on later loads.
			waitBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		
	} 
	
}
