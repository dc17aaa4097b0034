/*
 * Fills a list with one friends_item row per SortModel, showing avatar, nickname, company,
 * category and address. getView inflates a row only when no recycled view is given, and keeps the
 * row's five child views in a ViewHolder stored as the view's tag. Every field is rebound on each
 * call, so a recycled row keeps nothing of the person it showed before.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;
import com.dormeza.views.CircleImageView;

import java.util.List;

/**
 * 类名 ： CheckPeopleBeanAdapter.java
 */
public class CheckPeopleBeanAdapter extends BaseAdapter{
	private List<SortModel> beans;
	private Context context;
	private AbImageDownloader imageDownloader ;
	public CheckPeopleBeanAdapter(Context context,List<SortModel> beans){
		this.context = context;
		this.beans = beans;
		imageDownloader = new AbImageDownloader(context);
	}
	
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SortModel; callers must index the list they passed
		// in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_item,null);
			viewHolder.peopleHeaderImg= (CircleImageView) convertView.findViewById(R.id.people_header);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.people_name);
			viewHolder.tv_company = (TextView) convertView.findViewById(R.id.people_company);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.people_stell_type);
			viewHolder.tv_home = (TextView) convertView.findViewById(R.id.people_home);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is fetched through the single downloader this adapter created in its
		// constructor.
		imageDownloader.display(viewHolder.peopleHeaderImg, beans.get(position).getAvatar());
		viewHolder.tv_home.setText(beans.get(position).getAddress());
		viewHolder.tv_type.setText(beans.get(position).getCategory());
		viewHolder.tv_company.setText(beans.get(position).getCompany());
		viewHolder.tv_name.setText(beans.get(position).getNickname());
		return convertView;
	}

	
	
	class ViewHolder{
		CircleImageView peopleHeaderImg ;
		TextView tv_name,tv_company,tv_type,tv_home;
	}
	
}
