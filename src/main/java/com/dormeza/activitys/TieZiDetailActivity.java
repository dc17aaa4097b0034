/*
 * Shows one forum post passed in through the intent, loads its comment list from the server, and
 * lets a logged-in user like, comment, reply, report, share or delete it. onCreate reads the post
 * and its extras first, then initView binds views and starts the comment request, and setViewMsg
 * fills in the post fields; readMsg runs only for unread posts. Every server call goes through the
 * single Volley queue, appends the session token from SPUtils to a Constant URL, and treats JSON
 * field "ec" equal to 200 as success, with "em" carrying the error text. The like toggle, the
 * comment popup and the comment list share state through tieZiBean, likenames, commentListBean,
 * popupWindow and btn_submit, and successful actions send broadcasts such as "like", "dontlike",
 * "comment" and "deletetiezi".
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.bitmap.AbImageDownloader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dormeza.adapter.CustomGridViewAdapter;
import com.dormeza.beans.CommentBean;
import com.dormeza.beans.Constant;
import com.dormeza.beans.PersonBean;
import com.dormeza.beans.Reply;
import com.dormeza.beans.TieZiBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.views.CircleImageView;
import com.dormeza.views.CustomGridView;
import com.dormeza.views.SelectableRoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieZiDetailActivity extends Activity implements OnClickListener{
	
	private ImageView back,right,bottom_comment,bottom_jubao,bottom_like,bottom_share;
	private TextView title,comment_detail_name,comment_time,comment_content,btnRightBottom;
	private LinearLayout jubao_layout,layout_add_comment,waitting;
	
	/**
	 * The post from the intent extra "tizibean"; its mylike and no_read values are updated here
	 * after server success, so a later like toggle reads the current state.
	 */
	private TieZiBean tieZiBean ;
	private AbImageDownloader imageDownloader ;
	/**
	 * Picture URLs of the post, replaced in onCreate by getPimg(); the same list feeds the grid
	 * adapter and is handed to the big-picture screen.
	 */
	private List<String> headerImg = new ArrayList<String>();
	
	//评论的时候需要的控件
	private Button btn_submit;
	/**
	 * Holds the most recently shown input popup; submitComment dismisses whichever popup is stored
	 * here when the server answers.
	 */
	private PopupWindow popupWindow;
	private PersonDBManager manager;
	
	private SelectableRoundedImageView tieziDetailHeader;

	private TextView tvArea,tvCategory,tvCompany;
	
	private ProgressBar commentProgressBar; 
	private CustomGridView gridView;
	private CustomGridViewAdapter gridViewAdapter;
	
	/**
	 * Comments parsed so far; addView renders every entry, so the list and the comment layout must
	 * be cleared together before a reload.
	 */
	private List<CommentBean> commentListBean ;
	private CommentBean commentBean ;
	private View commentView;
	/**
	 * Current user, reloaded in onResume; the like response adds or removes this user's nickname
	 * in likenames.
	 */
	private PersonBean personBean;
	
	private TextView tiezi_like_name;
	/**
	 * After setViewMsg this holds the list returned by getLike_name(), which imgLike edits in
	 * place before redrawing the like line.
	 */
	private List<String> likenames = new ArrayList<String>();
	/**
	 * Parsed from the like count string; Integer.valueOf throws NumberFormatException if that
	 * string is not a plain integer.
	 */
	private int likeNums;
	
	private String finalStr = "";
	
	private WebView webView;
	
	private RequestQueue queue;
	
	private boolean isOne;
	private int item ;
	/**
	 * From the "type" extra, default 1: 0 shows the bottom action as delete, any other value hides
	 * that layout; onClick treats 1 as report and anything else as delete.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_teizi_detail);
		queue = Volley.newRequestQueue(this);
		// The caller must supply this extra; every following line dereferences the bean.
		tieZiBean = (TieZiBean)getIntent().getSerializableExtra("tizibean");
		type = getIntent().getExtras().getInt("type",1);
		item = getIntent().getIntExtra("item", 1);
		headerImg = tieZiBean.getPimg();
		likeNums = Integer.valueOf(tieZiBean.getLike());
		imageDownloader = new AbImageDownloader(this);
		
		// initView must run before setViewMsg, which writes into the views bound there; initView
		// also starts the asynchronous comment request.
		initView();
		// 布置界面内容
		setViewMsg(tieZiBean);
		
		// Only an unread post triggers the mark-as-read request.
		if(tieZiBean.getNo_read()>0){
			readMsg();
		}
	}
	
	private void initView(){
		
		tvArea = (TextView)findViewById(R.id.teizi_list_detail_area);
		tvCategory = (TextView)findViewById(R.id.teizi_list_detail_category);
		tvCompany = (TextView)findViewById(R.id.teizi_list_detail_company);
		back = (ImageView)findViewById(R.id.tiezi_detail_back);
		title = (TextView)findViewById(R.id.tiezi_detail_title);
		right = (ImageView)findViewById(R.id.tiezi_detail_right);
		
		btnRightBottom = (TextView)findViewById(R.id.tv_tiezi_detial_bottom_jubao);
		comment_content = (TextView)findViewById(R.id.tiezi_list_content);
		comment_content.setTextIsSelectable(true);
		comment_detail_name = (TextView)findViewById(R.id.tiezi_list_name);
		comment_time = (TextView)findViewById(R.id.teizi_list_time);
		gridView = (CustomGridView)findViewById(R.id.tiezi_list_grid);
		layout_add_comment = (LinearLayout)findViewById(R.id.add_comment_view_layout);
		
		bottom_comment = (ImageView)findViewById(R.id.tiezi_img_comment);
		bottom_jubao = (ImageView)findViewById(R.id.tiezi_img_jubao);
		waitting = (LinearLayout)findViewById(R.id.waitting);
		
		jubao_layout = (LinearLayout)findViewById(R.id.jubao_layout);
		
		webView = (WebView) findViewById(R.id.like_webview);
		// The WebView renders the like_str HTML with JavaScript off; link taps are routed to
		// webViewClient, which opens profiles for "id:" links.
		webView.setWebViewClient(new webViewClient());
		webView.getSettings().setJavaScriptEnabled(false);
		webView.loadData(tieZiBean.getLike_str(), "text/html; charset=UTF-8",null);
		
		
		// Type 0 turns the bottom action into delete by swapping the label and icon.
		if(type==0){//可删除
			btnRightBottom.setText("删除");
			bottom_jubao.setImageResource(R.drawable.tab_icon_shanchu2x);
		}else{
			jubao_layout.setVisibility(View.GONE);
		}
		
		bottom_like = (ImageView)findViewById(R.id.tiezi_img_like);
		bottom_share = (ImageView)findViewById(R.id.tiezi_img_share);
		
		tiezi_like_name = (TextView)findViewById(R.id.tiezi_detail_content_like_name);
		
		tieziDetailHeader = (SelectableRoundedImageView)findViewById(R.id.tiezi_list_header);
		SelectableRoundedImageView sriv = new SelectableRoundedImageView(this);
		sriv.setScaleType(ScaleType.CENTER_CROP);
		sriv.setCornerRadiiDP(5, 5, 5, 5);
		
		
		// Starts the comment request; Volley delivers the response on the main thread, where the
		// rows are added.
		initCommentList();
		
		bottom_share.setOnClickListener(this);
		bottom_comment.setOnClickListener(this);
		bottom_jubao.setOnClickListener(this);
		bottom_like.setOnClickListener(this);
		// The avatar goes through onClick, so opening the author's profile needs a login, while
		// back below uses its own listener and needs none.
		tieziDetailHeader.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Long press copies the trimmed post text to the clipboard; returning false leaves the
		// event unconsumed so other long-press handling still runs.
		comment_content.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				System.out.println("--------------long");
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				 // 将文本内容放到系统剪贴板里。  
				cm.setText(comment_content.getText().toString().trim());
				Toast.makeText(TieZiDetailActivity.this, "已复制！",Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so personBean reflects a login or logout done on
		// another screen.
		manager = new PersonDBManager(this);
		personBean = manager.findPerson();
	}
	
	private void setViewMsg(TieZiBean bean){
		title.setText(bean.getNickname());
		comment_time.setText(bean.getTime());
		comment_content.setText(bean.getContent());
		// A non-empty nickname note replaces the plain nickname in the author line; the title
		// always shows the nickname.
		if(bean.getNickname_note()!=null&&!bean.getNickname_note().equals("")){
			comment_detail_name.setText(bean.getNickname_note());
		}else{
			comment_detail_name.setText(bean.getNickname());
		}
		tvArea.setText(bean.getAddress());
		tvCompany.setText(bean.getCompany());
		tvCategory.setText(bean.getCategory());
		
		// Only the liked state changes the icon here; otherwise the layout's default icon stays.
		if(bean.getMylike() == 1){
			bottom_like.setImageResource(R.drawable.tab_icon_xihuan_preseed);
		}
	
		likenames = bean.getLike_name();
		addLikeNamesView(likenames);
		
		imageDownloader.display(tieziDetailHeader, bean.getAvatar());
		gridViewAdapter = new CustomGridViewAdapter(this,headerImg,2);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(TieZiDetailActivity.this,TieZiBigPicActivity.class);
					Bundle bundle = new Bundle();
					// The cast succeeds only if getPimg returned an ArrayList; any other List type
					// throws ClassCastException.
					bundle.putStringArrayList("piclist", (ArrayList<String>)headerImg);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
			}
		});
	}
	
	/**
	 * Shows at most three names joined by "、", blue, then the count: ["A","B","C","D","E"] gives
	 * "A、B、C" plus "等5" and the feel_like text; ["A","B"] gives "A、B" plus "2" and the same text;
	 * an empty list gives just "0" and the text.
	 */
	private void addLikeNamesView(List<String>likes){
		int names = likes.size();
		if(names>3){
			StringBuffer Str = new StringBuffer();
			for (int i = 0; i < 3; i++) {
				Str.append(likes.get(i));
				Str.append("、");
			}
			 // Drops the trailing "、" that the loop appends after the last name.
			 String finalStr = Str.substring(0, Str.length() - 1); 
			 tiezi_like_name.setText(Html.fromHtml("<font color='blue'>" + finalStr + "</font>"  + "等"+names+ getString(R.string.feel_like)));
		}else{
			StringBuffer Str = new StringBuffer();
			String finalStr = "";
			for (int i = 0; i < names; i++) {
				Str.append(likes.get(i));
				Str.append("、");
			}
			// With no names the buffer is empty, and cutting length - 1 would throw, so the blank
			// string is kept.
			if(names>0){
				 finalStr = Str.substring(0, Str.length() - 1); 
			}
			tiezi_like_name.setText(Html.fromHtml("<font color='blue'>" + finalStr + "</font>"  + names+ getString(R.string.feel_like)));
		}
		
	}
	
	private void initCommentList(){
		commentListBean = new ArrayList<CommentBean>();
		loadCommentList();
	}
	//获取评论列表
		private void loadCommentList(){
			// The session token is appended straight after the Constant prefix, followed by the
			// post id as pid.
			String getCommentListUrl = Constant.GETCOMMENTLIST + new SPUtils(this).takePlumSession()+"&pid="+tieZiBean.getPid();
			System.out.println("----------------------------commentUrl:" + getCommentListUrl);
			StringRequest commentRequest = new StringRequest(Method.GET, getCommentListUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String s) {
					try {
						JSONObject object = new JSONObject(s);
						System.out.println("------------------commnet:" + object.toString());
						// Only ec 200 fills the list; any other code just hides the spinner.
						int ec = object.getInt("ec");
						if(ec == 200){
							JSONArray arrays = object.getJSONArray("data");
							int length = arrays.length();
							for(int i = 0;i < length;i++){
								// A missing key in any item throws JSONException, which ends the
								// loop before addView, so no rows appear, while items parsed
								// earlier stay in commentListBean.
								commentBean = new CommentBean();
								JSONObject arrayObject = arrays.getJSONObject(i);
								commentBean.setId(arrayObject.getInt("id"));
								commentBean.setNickname(arrayObject.getString("nikename"));
								commentBean.setC_id(arrayObject.getInt("c_id"));
								commentBean.setContent(arrayObject.getString("content"));
								commentBean.setCreatetime(arrayObject.getString("createtime"));
								commentBean.setMid(arrayObject.getInt("mid"));
								commentBean.setHead(arrayObject.getString("head"));
								commentBean.setReplyName(arrayObject.getString("replyName"));
								JSONArray replyArray = arrayObject.getJSONArray("reply");
								int replyLength = replyArray.length();
								List<Reply> listReply = new ArrayList<Reply>();
								for(int j = 0;j<replyLength;j++){
									// Replies are mapped onto Reply objects by Gson instead of
									// field by field.
									Gson gson = new Gson(); 
									Reply reply = gson.fromJson(replyArray.getJSONObject(j).toString(),Reply.class); 
									listReply.add(reply);
								}
								commentBean.setReply(listReply);
								commentListBean.add(commentBean);
							}
							//往界面上添加评论
							int commentListLength = commentListBean.size();
							// Renders the whole list, not just new items, which is why
							// submitComment clears both the list and the layout first.
							addView(commentListLength);
							waitting.setVisibility(View.GONE);
						}else{
							waitting.setVisibility(View.GONE);
							String em = object.getString("em");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						waitting.setVisibility(View.GONE);
					}
				}

				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					waitting.setVisibility(View.GONE);
					Toast.makeText(TieZiDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
				}
			});
			queue.add(commentRequest);
		}
		
		
	//往界面上添加评论
	private void addView(int commentListLength){
		// Inflates one row per comment in list order and appends it under the post.
		for(int i = 0;i<commentListLength;i++){
			commentView = LayoutInflater.from(this).inflate(R.layout.tiezi_comment_list_item, null);
			// Final so the reply and avatar listeners of this row keep their own comment.
			final CommentBean bean = commentListBean.get(i);
			CircleImageView headerImg = (CircleImageView)commentView.findViewById(R.id.tiezi_comment_first_header);
			TextView commentName = (TextView)commentView.findViewById(R.id.tiezi_comment_name);
			TextView commentTime = (TextView)commentView.findViewById(R.id.tiezi_comment_time);
			TextView commentHuifu = (TextView)commentView.findViewById(R.id.teizi_comment_tv_huifu);
			TextView commentContent = (TextView)commentView.findViewById(R.id.tiezi_first_comment_content);
			
			imageDownloader.display(headerImg, bean.getHead());
			// A comment that answers someone shows "nickname 回复:replyName" in colored HTML;
			// otherwise just the nickname.
			if(bean.getReplyName()!=null&&!bean.getReplyName().equals("")){
				String ht = "<font color='#5778ab' size='3'>"+bean.getNickname()+"</font> 回复:<font color='#5778ab'>"+bean.getReplyName()+"</font>";
				commentName.setText(Html.fromHtml(ht));
			}else{
				commentName.setText(bean.getNickname());
			}
			
			commentTime.setText(bean.getCreatetime());
			commentContent.setText(bean.getContent());
			commentHuifu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Replying needs a session; the comment's id is passed as the c_id of the new
					// comment, with popup type 1.
					if(new SPUtils(TieZiDetailActivity.this).takePlumSession() == null){
						Toast.makeText(TieZiDetailActivity.this, "登陆后才能评论哦！", Toast.LENGTH_SHORT).show();
					}else{
						showPopupCommnet(bean.getId(),1);
					}
					
				}
	
			});
			
			headerImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TieZiDetailActivity.this,PeopleDetailActivity.class);
					intent.putExtra("mid", bean.getMid());
					startActivity(intent);
				}
			});
			layout_add_comment.addView(commentView);
		}
	}

	@Override
	public void onClick(View v) {
		// Login check shared by every action handled below; with no session nothing in the switch
		// runs.
		if(new SPUtils(this).takePlumSession() == null){
			Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
		}else{
			switch (v.getId()) {
			case R.id.tiezi_list_header:
				Intent intent = new Intent(this,PeopleDetailActivity.class);
				intent.putExtra("mid", Integer.valueOf(tieZiBean.getMid()));
				startActivity(intent);
				break;
			case R.id.tiezi_img_like:
				imgLike();
				break;
			case R.id.tiezi_img_comment:
				// c_id 0 marks a comment on the post itself rather than a reply.
				showPopupCommnet(0,1);
				break;
			case R.id.tiezi_img_share:
				showShare();
				break;
			case R.id.tiezi_img_jubao:
				if(type==1){//举报
					// A report uses the same popup with type 2, which only changes the texts; the
					// submission still goes to submitComment with c_id 0.
					showPopupCommnet(0,2);
				}else{//删除
					showDeleteDialog();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	private void showShare(){
		// The share link points to the post's web page by pid; the shared image is always the site
		// logo URL.
		String shareUrl = Constant.BASEURL+"/post/details/id/"+tieZiBean.getPid();
		String nullPicUrl = Constant.BASEURL+"/public/site/images/gangmao_logo.png";
		// ShareSDK is initialised before the OnekeyShare dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权  
		oks.disableSSOWhenAuthorize(); 
		// 标题  
		oks.setTitle(tieZiBean.getNickname()+"|"+tieZiBean.getCompany());
		// 标题的网络链接  
		oks.setTitleUrl(shareUrl);  
		// 分享文本，内容为空时用昵称  
		if(tieZiBean.getContent()==null||tieZiBean.getContent().equals("")){
			oks.setText(tieZiBean.getNickname());
		}else{
			oks.setText(tieZiBean.getContent());	
		}
		
		// 图片的网络路径  
		oks.setImageUrl(nullPicUrl);  
		// 分享链接  
		oks.setUrl(shareUrl);  
		// 启动分享GUI
		oks.show(this);
	}
	
	
	/**
	 * On ec 200 it broadcasts "deletetiezi", shows the server's message and closes this screen;
	 * otherwise it shows the "em" text, and parse or network errors are shown as raw exception
	 * text.
	 */
	private void deleteTiezi(){
		String deleteUrl = Constant.DELETETIEZI + new SPUtils(this).takePlumSession() + "&pid=" + tieZiBean.getPid();
		StringRequest deleteRequest = new StringRequest(Method.GET, deleteUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				try {
					JSONObject object = new JSONObject(s);
					int ec = object.getInt("ec");
					if(ec == 200){
						Intent intent_delete = new Intent();
						intent_delete.setAction("deletetiezi");
						sendBroadcast(intent_delete);
						String msg = object.getJSONObject("data").getString("msg");
						Toast.makeText(TieZiDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						String em =object.getString("em");
						Toast.makeText(TieZiDetailActivity.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TieZiDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(TieZiDetailActivity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(deleteRequest);
	}
	
	/**
	 * Deletion runs only after the user confirms; cancel just closes the dialog.
	 */
	public void showDeleteDialog(){
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除该帖子吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					deleteTiezi();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
		
				
	}
	
	//点赞帖子
	private void imgLike(){
		// Sends the opposite of the current state: mylike 1 sends like=0 to unlike, anything else
		// sends like=1.
		int like=0;
		if(tieZiBean.getMylike()==1){
			like=0;//取消点赞
		}else{
			like=1;//点赞
		}
		final int finalLike = like;
		String likeUrl = Constant.TIEZILIKE + new SPUtils(this).takePlumSession() + "&pid=" + tieZiBean.getPid() + "&like=" + like;
		// The progress dialog is dismissed by both listeners, after the try block in the success
		// path, so a parse error also closes it.
		Tools.ShowProgressDialog(getString(R.string.submintting), this);
		StringRequest request = new StringRequest(Method.GET, likeUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int ec = jsonObject.getInt("ec");
					if(ec == 200){
						if(finalLike == 1){
							Intent intent = new Intent();
							intent.setAction("like");
							intent.putExtra("id", tieZiBean.getMid());
							sendBroadcast(intent);
							// Relies on personBean loaded in onResume; the local name list is
							// redrawn right away.
							likenames.add(personBean.getNickname());
							addLikeNamesView(likenames);
							tieZiBean.setMylike(1);
							Toast.makeText(TieZiDetailActivity.this, R.string.tiezi_detail_like, Toast.LENGTH_SHORT).show();
							bottom_like.setImageResource(R.drawable.tab_icon_xihuan_preseed);
						}else{
							Intent intent = new Intent();
							intent.setAction("dontlike");
							sendBroadcast(intent);
							// List.remove(Object) drops the first entry equal to this nickname, if
							// any.
							likenames.remove(personBean.getNickname());
							addLikeNamesView(likenames);
							tieZiBean.setMylike(0);
							bottom_like.setImageResource(R.drawable.tab_icon_xihuan);
							Toast.makeText(TieZiDetailActivity.this, R.string.dont_like, Toast.LENGTH_SHORT).show();
						}
						webView.reload();
					}else{
						String em = jsonObject.getString("em");
						Toast.makeText(TieZiDetailActivity.this,em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Tools.DissmisProgressDialog();
			}

		
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Tools.DissmisProgressDialog();
				Toast.makeText(TieZiDetailActivity.this, getString(R.string.network_is_wrong), Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}
	
	/**
	 * pid is the id of the comment being answered (0 for the post itself); type 1 sets comment
	 * texts, while other types keep the layout's report texts.
	 */
	private void showPopupCommnet(final int pid,final int type){
		View view = LayoutInflater.from(this).inflate(R.layout.teizi_comment_popupwindow, null);
		final EditText inputComment = (EditText)view.findViewById(R.id.comment);
		btn_submit = (Button)view.findViewById(R.id.submit_comment);
		if(type==1){
			btn_submit.setText("评论");
			inputComment.setHint("请输入评论");
		}
		
		// Focusable is set so the EditText inside the popup can take keyboard input.
		popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_focused));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		ColorDrawable cd = new ColorDrawable(0x0000000);
		popupWindow.setBackgroundDrawable(cd);
		// Dims the activity to 0.4 alpha while the popup is shown; the dismiss listener below sets
		// it back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		lp.alpha =0.4f;  
		getWindow().setAttributes(lp);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.update();
		
		// Toggles the soft keyboard so it opens together with the popup.
		popupInputMethodWindow();
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				lp.alpha = 1f;  
				getWindow().setAttributes(lp);
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Disabled to block repeat submissions; it is re-enabled for empty input and in
				// both response listeners of submitComment.
				btn_submit.setClickable(false);
				String trimmedComment = inputComment.getText().toString().trim();
				
				// Whitespace-only input counts as empty; the toast differs between comment and
				// report.
				if(trimmedComment.length() <= 0){
					btn_submit.setClickable(true);
					if(type==1){
						Toast.makeText(TieZiDetailActivity.this, R.string.tiezi_detail_content_no_null, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TieZiDetailActivity.this, R.string.teizi_detail_jubao_not_null, Toast.LENGTH_SHORT).show();
					}
					
				}else{
					String encodedComment = null;
					try {
						// The text goes into the query string, so it is percent-encoded as UTF-8,
						// a charset every Java platform must support.
						encodedComment = URLEncoder.encode(trimmedComment, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					//调用评论的接口
					submitComment(encodedComment, pid);
				}
			}
		});
	}
	
	private void submitComment(String comment,int cid){
		// Although sent as POST, every parameter, including the encoded comment, travels in the
		// URL.
		String subUrl = Constant.COMMENT + new SPUtils(this).takePlumSession() + "&p_id=" + tieZiBean.getPid() + "&c_id=" + cid + "&comment=" + comment;
		Tools.ShowProgressDialog("处理中...", this);
		StringRequest request = new StringRequest(Method.POST, subUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				btn_submit.setClickable(true);
				try {
					JSONObject object = new JSONObject(s);
					int ec =object.getInt("ec");
					System.out.println("-------------------object:" + object.toString());
					if(ec == 200){
						String msg = object.getJSONObject("data").getString("msg");
						Toast.makeText(TieZiDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						// The old rows and parsed comments are removed first so the reload does
						// not show each comment twice.
						layout_add_comment.removeAllViews();
						commentListBean.clear();
						
						//重新获取评论列表
						 loadCommentList();
						
						Intent intent = new Intent();
						intent.setAction("comment");
						sendBroadcast(intent);
					}else{
						String em = object.getString("em");
						Toast.makeText(TieZiDetailActivity.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TieZiDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
				// Progress dialog and popup close after any server reply, success or not; on a
				// network error only the dialog closes and the popup stays open with its text for
				// a retry.
				Tools.DissmisProgressDialog();
				popupWindow.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				btn_submit.setClickable(true);
				Tools.DissmisProgressDialog();
				Toast.makeText(TieZiDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		});
		//设置超时时间
		request.setRetryPolicy( new DefaultRetryPolicy(10000, 1, 1.0f));
		queue.add(request);
	}
	
	//设置用户浏览帖子信息已读
	private void readMsg(){
		// Any server reply, whatever its ec, clears the local unread count; failures are ignored.
		String url = Constant.READMSG +new SPUtils(this).takePlumSession()+"&pid="+tieZiBean.getPid();
		
		StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				tieZiBean.setNo_read(0);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
			}
		});
		queue.add(request);
	}
	
	
	//弹出输入法窗口
		private void popupInputMethodWindow() {
			new Thread() {
				@Override
				public void run() {
					super.run();
					InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}.start();

		}
		
		/**
		 * Catches every link tap in the like WebView: a URL like "id:42" opens the profile of
		 * member 42 via substring(3), and returning true for all URLs keeps the WebView from
		 * navigating. A non-numeric id throws NumberFormatException.
		 */
		class webViewClient extends WebViewClient{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				if(url.startsWith("id:")){
					System.out.println("---------------url:"+url.toString());
					System.out.println("-------------id:"+url.substring(3,url.length()));
					Intent intent = new Intent(TieZiDetailActivity.this,PeopleDetailActivity.class);
					intent.putExtra("mid", Integer.valueOf(url.substring(3,url.length())));
					startActivity(intent);
				}
				
					return true;
			}
			/**
			 * 页面加载完毕时调用
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		
			
		}
	

}
