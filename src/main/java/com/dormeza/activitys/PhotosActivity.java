/*
 * Shows the picture at the ID index of MyApplication's shared path list, loaded through
 * ImageLoader as a file URI. Delete removes that path from the shared list, broadcasts a delete
 * intent carrying the same index so a listener can drop its own copy, and closes.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeza.gangxinapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 发帖时查看一张已选图片，可删除（广播 delete 通知 FaTieActivity）
 */
public class PhotosActivity extends Activity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photos);
		// ID is the picture's index among FaTieActivity's pictures, whose paths MyApplication keeps.
		position = getIntent().getIntExtra("ID", 0);
		((TextView) findViewById(R.id.top_title)).setText(R.string.photo_preview);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage("file://" + MyApplication.getBmpPath().get(position),
				(ImageView) findViewById(R.id.photo_image));
		findViewById(R.id.btn_photo_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is removed before the broadcast, so receivers already see the shortened
				// list.
				MyApplication.getBmpPath().remove(position);
				Intent intent = new Intent("delete");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				finish();
			}
		});
	}
}
