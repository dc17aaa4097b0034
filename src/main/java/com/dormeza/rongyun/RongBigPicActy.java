/*
 * Shows one image full screen, taking its Uri from the "photo" extra and loading it with Universal
 * Image Loader into a ZoomImageView. Tapping the image closes the screen, and the save button
 * passes the loaded bitmap to Tools.saveImageToGallery. saveBitmap is set only when loading
 * completes, so saving before that, or after a failure, passes null.
 */
package com.dormeza.rongyun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;
import com.dormeza.views.ZoomImageView;

public class RongBigPicActy extends Activity {

	private ZoomImageView gestureImageView;
	private Button btnSave;
	public Bitmap saveBitmap;
	private ProgressBar waitPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rong_big_pic);

		// The "photo" extra must be present; the next line calls toString on it and would throw if
		// it were null.
		Uri uri = getIntent().getParcelableExtra("photo");
		System.out.println("-------------------uri:"+uri.toString());
		gestureImageView = (ZoomImageView) findViewById(R.id.rong_big_pic);
		btnSave = (Button) findViewById(R.id.btnSave);
		waitPic = (ProgressBar) findViewById(R.id.waitPic);
		gestureImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.saveImageToGallery(RongBigPicActy.this,saveBitmap);
			}
		});

		//图片加载
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成

		// Images skip the memory cache but use the disk cache, and are decoded as RGB_565, which
		// takes 2 bytes per pixel instead of 4 for ARGB_8888.
		ImageLoader.getInstance().displayImage(uri.toString(), gestureImageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				waitPic.setVisibility(View.GONE);
				// On failure a placeholder drawable is shown and saveBitmap stays unset.
				gestureImageView.setImageResource(R.drawable.img_shibai);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				waitPic.setVisibility(View.GONE);
				// Keeps the decoded bitmap so the save button has something to write.
				saveBitmap = bitmap;
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				// The spinner is hidden on every outcome except start, so it never stays visible
				// after loading ends.
				waitPic.setVisibility(View.GONE);
			}
		});
	}
}
