/*
 * The file named by the PATH extra is decoded downsampled in onCreate and its cropped square kept
 * in a field, which saveCrop later scales and writes to a cache file before returning its path.
 * Back, cancel, or a file that fails to decode all finish with RESULT_CANCELED.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.gangxinapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：取图片中间的正方形，确定后保存为300x300的JPEG，返回 image
 */
public class CropImageActivity extends Activity {
	/**
	 * Set in onCreate on every path that keeps the activity open; saveCrop reads it.
	 */
	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		((TextView) findViewById(R.id.top_title)).setText(R.string.crop_image);
		findViewById(R.id.top_back).setOnClickListener(cancel);
		findViewById(R.id.btn_crop_cancel).setOnClickListener(cancel);
		findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
		Bitmap bitmap = decode(getIntent().getStringExtra("PATH"));
		if (bitmap == null) {
			Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Example: an 800x600 bitmap gives size 600 and offsets 100 and 0, so the crop spans x 100
		// to 700 over the full height.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(square);
	}

	private View.OnClickListener cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * 按采样率读入图片，长边不超过1024
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the long side divided by it is 1024 or less; for a 3000 px long
		// side, 3000/1 and 3000/2 are too big, 3000/4 is 750, so sample is 4.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1024) {
			sample *= 2;
		}
		// Must be reset, or the second decodeFile would again fill in only the bounds and return
		// no bitmap.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private void saveCrop() {
		Bitmap out = Bitmap.createScaledBitmap(square, 300, 300, true);
		// Falls back to the internal cache when no external cache directory is available.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The millisecond timestamp gives each save its own file name.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("image", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
