/*
 * Lists the replies to one comment, each as a single HTML-styled line: the replier's name in blue,
 * then "回复", then the replied-to nickname in blue, then a colon and the reply text.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormeza.beans.Reply;
import com.dormeza.gangxinapp.R;

import java.util.List;

/**
 * 类名 ： HuiFuCommentAdapter.java
 */
public class HuiFuCommentAdapter extends BaseAdapter {
	private List<Reply> listReply;
	private Context context;
	public HuiFuCommentAdapter(Context context,List<Reply> listReply){
		this.context = context;
		this.listReply = listReply;
	}
	@Override
	public int getCount() {
		return listReply.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and getItem above returns the position rather than the Reply.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("---------加载回复-----------------");
		// Inflates a new row on every call and ignores convertView, so no row view is reused while
		// scrolling.
		View view = LayoutInflater.from(context).inflate(R.layout.comment_huifu_list_item, null);
		TextView reply =(TextView) view.findViewById(R.id.huifu);
		Reply reply1 = listReply.get(position);
		String ht = "<font color='blue' size='3'>"+reply1.getReply_name()+"</font>回复<font color='blue'>"+reply1.getNickname()+"</font>:"+reply1.getReply_content();
		reply.setTextSize(13);
		reply.setText(Html.fromHtml(ht));
		return view;
	}

}
