/*
 * Lets the user pick images from the device media store. All images are read once into a flat
 * list, grouped by album and in descending _ID order within each album. In single mode a tap
 * returns the path at once under imagepath; in multi mode taps toggle a check mark and collect
 * paths, and the done button returns them under list. The multi-select cap also counts the paths
 * already in MyApplication's shared list.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.beans.ImageBucket;
import com.dormeza.beans.ImageItem;
import com.dormeza.gangxinapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片选择器：单选返回 imagepath，多选返回 list
 */
public class PictureActivity extends Activity {
	// 发帖最多9张图片
	private static final int MAX_PIC = 9;
	private GridView gridView;
	private TextView tvNoPicture;
	private TextView btnDone;
	/**
	 * Read once from the isMultiSelect extra; it defaults to false, which gives single-pick mode.
	 */
	private boolean isMultiSelect;
	/**
	 * Every image across all albums; a grid position indexes straight into it.
	 */
	private List<ImageItem> dataList = new ArrayList<ImageItem>();
	/**
	 * Paths picked in multi mode, in tap order; the done button returns the whole list.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);
		isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
		((TextView) findViewById(R.id.top_title)).setText(R.string.choose_picture);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.picture_grid);
		tvNoPicture = (TextView) findViewById(R.id.no_picture);
		btnDone = (TextView) findViewById(R.id.img_right);
		// The done button is shown and wired only in multi mode.
		if (isMultiSelect) {
			btnDone.setVisibility(View.VISIBLE);
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("list", selectList);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		for (ImageBucket bucket : getImageBuckets()) {
			dataList.addAll(bucket.imageList);
		}
		// With no images the grid is hidden and the method returns before the adapter and click
		// listener exist.
		if (dataList.size() == 0) {
			gridView.setVisibility(View.GONE);
			tvNoPicture.setVisibility(View.VISIBLE);
			return;
		}
		adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				if (!isMultiSelect) {
					Intent intent = new Intent();
					intent.putExtra("imagepath", item.imagePath);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				// Tapping a checked item always unchecks it, even at the cap.
				if (item.isSelected) {
					item.isSelected = false;
					selectList.remove(item.imagePath);
				} else if (selectList.size() + MyApplication.getBmpPath().size() >= MAX_PIC) {
					// FaTieActivity's pictures already shown count toward the nine.
					Toast.makeText(PictureActivity.this, R.string.most_have_nine_pic, Toast.LENGTH_SHORT).show();
				} else {
					// Reached only while the total is under nine; for example 6 shared paths plus
					// 2 picked here gives 8, so this third pick is allowed and the next unchecked
					// tap is refused.
					item.isSelected = true;
					selectList.add(item.imagePath);
				}
				// Redraws every cell so the check marks match the isSelected flags.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取媒体库中的图片，按相册分组
	 */
	private List<ImageBucket> getImageBuckets() {
		// LinkedHashMap keeps albums in the order their first image appears in the cursor.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media._ID + " desc");
		// A null cursor yields no albums, which leads to the no-picture view.
		if (cursor == null) {
			return new ArrayList<ImageBucket>();
		}
		while (cursor.moveToNext()) {
			// A null album name is still a valid key, so such images form their own group.
			String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			ImageBucket bucket = buckets.get(bucketName);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = bucketName;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(bucketName, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			bucket.imageList.add(item);
			bucket.count++;
		}
		cursor.close();
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * Reads dataList and isMultiSelect directly from the activity, so notifyDataSetChanged picks
	 * up toggled isSelected flags.
	 */
	class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout; only the image and the mark are bound
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(PictureActivity.this).inflate(R.layout.item_picture, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_picture);
			ImageView choose = (ImageView) convertView.findViewById(R.id.item_picture_choose);
			ImageItem item = dataList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, image);
			// The mark is made visible only in multi mode; in single mode it keeps the layout's
			// own visibility.
			if (isMultiSelect) {
				choose.setVisibility(View.VISIBLE);
				choose.setImageResource(item.isSelected ? R.drawable.cell_icon_xuanzhong2x
						: R.drawable.cell_icon_weixuanzhong2x);
			}
			return convertView;
		}
	}
}
