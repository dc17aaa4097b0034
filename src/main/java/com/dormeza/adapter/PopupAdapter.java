/*
 * Feeds a list of strings into rows whose layout root must be a TextView, giving the row whose
 * index equals the stored position the pressed background and every other row the normal one.
 * position starts at -1, which matches no row.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the PopupButton lists; the chosen row shows the pressed background.
 */
public class PopupAdapter extends BaseAdapter {
	private Context context;
	private int resource;
	private List<String> list;
	private int normalBg;
	private int pressBg;
	private int position = -1;

	public PopupAdapter(Context context, int resource, List<String> list, int normalBg, int pressBg) {
		this.context = context;
		this.resource = resource;
		this.list = list;
		this.normalBg = normalBg;
		this.pressBg = pressBg;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses a recycled row when given one; only a null convertView inflates a new one.
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(list.get(position));
		tv.setBackgroundResource(position == this.position ? pressBg : normalBg);
		return convertView;
	}

	/**
	 * Only stores the index; the caller must trigger notifyDataSetChanged for rows to repaint.
	 */
	public void setPressPostion(int position) {
		this.position = position;
	}

	/**
	 * Empties the list the adapter was given.
	 */
	public void clear() {
		list.clear();
		position = -1;
		notifyDataSetChanged();
	}
}
