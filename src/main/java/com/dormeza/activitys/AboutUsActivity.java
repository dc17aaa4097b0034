/*
 * Shows a static about page whose version line is the version_name string followed by
 * Tools.getVersion(this); the back button only finishes the activity.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.top_title)).setText(R.string.aboutus);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name) + Tools.getVersion(this));
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
