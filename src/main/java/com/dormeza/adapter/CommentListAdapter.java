/*
 * Shows a post's comments, each row with the commenter's head image, name, time, text and the
 * replies listed under it, and lets the user reply through a bottom popup. Tapping a row's reply
 * label opens the popup for that row's comment and toggles the soft keyboard. The submit button
 * checks the text, shows a progress dialog and sends a GET request built from the session, the
 * post id pid and the comment id. The response toasts the server message and closes both the
 * dialog and the popup. The dialog and popup fields always hold the latest ones created, and all
 * adapters share one static Volley queue.
 */
package com.dormeza.adapter;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.CommentBean;
import com.dormeza.beans.Constant;
import com.dormeza.beans.Reply;
import com.dormeza.gangxinapp.R;
import com.dormeza.views.CustomCommentListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名 ： CommentListAdapter.java
 */
public class CommentListAdapter extends BaseAdapter{

	private Context context ;
	private List<CommentBean> listComment ;
	private ProgressDialog dialog ;
	private PopupWindow popupWindow ;
	/**
	 * Overwritten with each row's comment as getView runs, so after a pass it holds the last row
	 * drawn, not any row the user picked.
	 */
	private CommentBean bean ;
	private AbImageDownloader imageDownloader;
	/**
	 * One queue for every adapter, started by the first one.
	 */
	private static RequestQueue queue ;
	/**
	 * Appended directly after the COMMENT prefix when the request URL is built.
	 */
	private String session ;
	/**
	 * Post id, sent as p_id with every reply from this adapter.
	 */
	private int pid ;
	
	public CommentListAdapter(Context context,List<CommentBean> listComment,String session,int pid){
		this.context = context;
		this.listComment = listComment;
		this.session = session;
		this.pid = pid;
		bean = new CommentBean();
		imageDownloader = new AbImageDownloader(context);
		// The application context is used, so the static queue is tied to the application rather
		// than to the screen passed in.
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		System.out.println("tiezilist-------------");
		
	}
	
	@Override
	public int getCount() {
		return listComment.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CommentBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("tiezilist-------getview------");
		ViewHolder viewHolder ;
		bean = listComment.get(position);
		// 回复时使用本行的评论，而不是最后绘制的那一行
		final CommentBean current = bean;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.tiezi_comment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headerImg = (ImageView) convertView.findViewById(R.id.tiezi_comment_first_header);
			viewHolder.huifuImg = (ImageView) convertView.findViewById(R.id.tiezi_comment_huifu_img);
			viewHolder.commentName = (TextView	) convertView.findViewById(R.id.tiezi_comment_name);
			viewHolder.commentTime = (TextView) convertView.findViewById(R.id.tiezi_comment_time);
			viewHolder.commentHuifu = (TextView) convertView.findViewById(R.id.teizi_comment_tv_huifu);
			viewHolder.commentContent = (TextView) convertView.findViewById(R.id.tiezi_first_comment_content);
			viewHolder.layoutAddView = (LinearLayout) convertView.findViewById(R.id.tiezi_comment_reply_layout);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.commentName.setText(bean.getNickname());
		viewHolder.commentTime.setText(bean.getCreatetime());
		viewHolder.commentContent.setText(bean.getContent());
		imageDownloader.display(viewHolder.headerImg, bean.getHead());
		// A new listener is set on every bind, so a recycled row's label replies to the comment it
		// shows now, not the one it showed before.
		viewHolder.commentHuifu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupCommnet(current);
				popupInputMethodWindow();
			}
		});
		// getReply() must not return null for any comment, since its size is read here without a
		// check.
		System.out.println("***************:"+bean.getReply().size());
		int replyCount = bean.getReply().size();
		 List<Reply> listRe = bean.getReply();
		 Reply reply1;
			// Adds one TextView per reply to the row, each 18 px high with 13 sp text; a recycled
			// row first drops the replies of the comment it showed before.
			viewHolder.layoutAddView.removeAllViews();
			for( int j = 0; j < replyCount ; j++){
				reply1 = listRe.get(j);
				TextView reply = new TextView(context);
				reply.setHeight(18);
				// Example: reply_name "A", nickname "B" and content "ok" give a blue "A", then 回复,
				// then a blue "B", then ":ok".
				String ht = "<font color='blue' size='3'>"+reply1.getReply_name()+"</font>回复<font color='blue'>"+reply1.getNickname()+"</font>:"+reply1.getReply_content();
				reply.setTextSize(13);
				reply.setText(Html.fromHtml(ht));
				viewHolder.layoutAddView.addView(reply);
			}
		return convertView;
	}
	//评论
	private void showPopupCommnet(final CommentBean target){
		View view = LayoutInflater.from(context).inflate(R.layout.teizi_comment_popupwindow, null);
		final EditText inputComment =(EditText) view.findViewById(R.id.comment);
		Button btn_submit = (Button) view.findViewById(R.id.submit_comment);
		// The last argument makes the popup focusable so its EditText can take keyboard input; a
		// new popup is built on every tap.
		popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		 popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setFocusable(true);
		// Touches outside do not close it; it closes only in the response listener, whatever the
		// server answered.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_edittext_focused));
		// Resizes the window for the keyboard so the input at the bottom stays above it.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		btn_submit.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				System.out.println("----------tijiao-------");
				String comment = inputComment.getText().toString().trim();
				// The text is trimmed first, so input that is only whitespace counts as empty and
				// sends nothing.
				if(comment.length()<=0){
					Toast.makeText(context,  R.string.tiezi_detail_content_no_null, Toast.LENGTH_SHORT).show();
				}else{
					String finalComment = null;
					try {
						// Encoded for the query string, e.g. "a b&c" becomes "a+b%26c".
						finalComment = URLEncoder.encode(comment,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Shown before the request goes out, and dismissed in both the success and the
					// error listener.
					ShowProgressDialog();
					submitComment(finalComment, target);
				}
			}
		});
	}
	
	
	private void submitComment(String comment, CommentBean target){
		// Example: with session "S", pid 7 and comment id 12 the URL is COMMENT +
		// "S&p_id=7&c_id=12&comment=" + the encoded text.
		String subUrl= Constant.COMMENT+session+"&p_id="+pid+"&c_id="+target.getId()+"&comment="+comment;
		StringRequest request = new StringRequest(Method.GET, subUrl, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					// An ec of 200 means success and the toast shows data.msg; any other ec shows
					// the em field instead.
					if(jObj.getInt("ec") == 200){
						JSONObject data= jObj.getJSONObject("data");
						String msg = data.getString("msg");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}else{
						String em = jObj.getString("em");
						Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not the expected JSON is reported as the exception text, and
					// the popup still closes below.
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
				popupWindow.dismiss();
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP failure closes only the progress dialog; the popup stays open
				// with the typed text so the user can send it again.
				dialog.dismiss();
				Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
			}
			
		});
		// Volley runs the request off the main thread and calls these listeners back on it.
		queue.add(request);
	}
	private void popupInputMethodWindow() {
		new Thread(){

			@Override
			public void run() {
				super.run();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
				// Toggles rather than shows, so the keyboard opens if hidden and closes if already
				// open.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
		}.start();
	}
	public void ShowProgressDialog(){
		// A new dialog is made each time, and the field keeps only the latest one for the
		// listeners to dismiss.
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.tiezi_detail_dialog));
		dialog.show();
	}
	class ViewHolder{
		ImageView headerImg,huifuImg;
		TextView commentName,commentHuifu,commentTime,commentContent;
		CustomCommentListView huifuList;
		LinearLayout  layoutAddView ;
	}
}
