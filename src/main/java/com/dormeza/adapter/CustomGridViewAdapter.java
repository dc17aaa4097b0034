/*
 * Shows a post's picture paths as square thumbnails in a three-column grid and opens a full-size
 * viewer on tap. Each path is prefixed with Constant.NEWBASEPIC and loaded through the shared
 * ImageLoader instance. A tap passes the whole path list and the tapped position to
 * TieZiBigPicActivity.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.activitys.TieZiBigPicActivity;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名 ： CustomGridViewAdapter.java
 */
public class CustomGridViewAdapter extends BaseAdapter{
	/**
	 * Sets how much screen width the grid leaves out: 1 takes off dip2px(context, 64), and any
	 * other value takes off dip2px(context, 16).
	 */
	private int type ;
	private List<String> grid_url = new ArrayList<String>();
	private AbImageDownloader imageDownloader;
	private Context context; 
	public CustomGridViewAdapter(Context context,List<String> list_url,int type){
		this.context = context;
		this.grid_url = list_url;
		imageDownloader  = new AbImageDownloader(context);
		imageDownloader.setLoadingImage(R.drawable.ing_zhanweitu_tu2x);
		imageDownloader.setErrorImage(R.drawable.img_shibai);
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return grid_url.size();
	}

	@Override
	public Object getItem(int position) {
		return grid_url.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tiezi_list_grid_item, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_grida_image);
			LayoutParams para;
			para = viewHolder.img.getLayoutParams();
			// Example: if the screen is 1080 px and dip2px returns 192, each side is (1080 - 192)
			// / 3 = 296 px. The size is set only when a row is inflated, which holds because type
			// is fixed for the adapter's life.
			if(type ==1){
				int picWidth = Tools.getPhoneWidthPx(context)-Tools.dip2px(context, 64);
				para.width = picWidth/3;
				para.height = picWidth/3;
			}else{
				int picWidth = Tools.getPhoneWidthPx(context)-Tools.dip2px(context, 16);
				para.width = picWidth/3;
				para.height = picWidth/3;
			}
			viewHolder.img.setLayoutParams(para);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String picUrl = grid_url.get(position);
		ImageLoader.getInstance().displayImage(Constant.NEWBASEPIC+picUrl, viewHolder.img);
		
		viewHolder.img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {   
				Intent intent = new Intent(context, TieZiBigPicActivity.class);
				Bundle bundle = new Bundle();
				// The cast requires the list given to the constructor to be an ArrayList; any
				// other List type fails here with a ClassCastException.
				bundle.putStringArrayList("piclist", (ArrayList<String>) grid_url);
				// position is final, so each listener carries the index of the cell it was bound
				// for.
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder {
		private ImageView img;
	}
	

}
