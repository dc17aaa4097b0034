/*
 * Fetches an APK from the url intent extra on a worker thread into app storage, posting progress
 * to a main-thread handler, then hands the file to the system installer. The worker only posts
 * messages (1 progress, 2 done, 3 failed); views are touched only in handleMessage. Success and
 * failure both finish the activity.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.gangxinapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，显示进度，下载完成后交给系统安装
 */
public class UpdateAppActivity extends Activity {
	private ProgressBar progressBar;
	private TextView tvPercent;
	private File apkFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_app);
		((TextView) findViewById(R.id.top_title)).setText(R.string.update_app);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		tvPercent = (TextView) findViewById(R.id.update_percent);
		// External app storage when present, else internal; the fixed file name means each
		// download overwrites the last one.
		File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
		apkFile = new File(dir, "gangxin.apk");
		final String url = getIntent().getStringExtra("url");
		// A null url fails inside download's try and ends as message 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	/**
	 * 1 进度(arg1 百分比), 2 完成, 3 失败
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so these cases may
			// update views even though download posts from its worker.
			switch (msg.what) {
			case 1:
				progressBar.setProgress(msg.arg1);
				tvPercent.setText(msg.arg1 + "%");
				break;
			case 2:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			case 3:
				Toast.makeText(UpdateAppActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	private void download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int len, done = 0, last = -1;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				done += len;
				// The 100L keeps the product in long so large files can't overflow int: total
				// 5,000,000 and done 2,500,000 give 50. With an unknown length (total -1) it stays
				// 0 until the final 100.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// Posts only when the whole percent changes, not once per 8 KB read.
				if (percent != last) {
					last = percent;
					handler.obtainMessage(1, percent, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			handler.obtainMessage(1, 100, 0).sendToTarget();
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}
}
