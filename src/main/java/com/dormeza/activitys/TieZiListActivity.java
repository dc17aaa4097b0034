/*
 * Shows a pull-to-refresh list of posts whose source is chosen by the integer "type" extra (0 to
 * 5, default 1), fetched page by page over Volley as JSON with an "ec" status and a "data" array.
 * For type 3, onCreate also fills three popup filters: provinces and cities come from a local
 * SQLite database and categories from the server, and every pick resets the page and refetches.
 * requestData builds a new list and adapter for a first page, while onLoadMore and requestMoreData
 * append later pages to that same list. A broadcast receiver records comment, like, unlike and
 * delete events, and onActivityResult applies them to the post that was opened.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dormeza.adapter.PopupAdapter;
import com.dormeza.adapter.TieZiListAdapder;
import com.dormeza.beans.Constant;
import com.dormeza.beans.TieZiBean;
import com.dormeza.db.DBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.views.PopupButton;
import com.dormeza.views.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表页面
 * 
 * type 0 我的帖子列表
 * type 1 朋友圈帖子列表
 * type 2 同城帖子列表
 * type 3 全部用户的帖子列表（可按省份、城市、类型筛选）
 * type 4 某个用户的帖子列表
 * type 5 评论回复
 */
public class TieZiListActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {

	private ProgressBar circleProgress;
	private XListView tiezi_list;
	private ImageView back;
	private TextView tvAgainLoad, tvNoTieZi;
	private TieZiListAdapder adapder;
	private int type; // 进入页面判断进入类型
	private List<TieZiBean> tieziList;
	private TieZiBean tieZiBean;
	private RequestQueue queue;
	private LinearLayout topLinearlayout, wangluoLayout;
	private TextView title;
	private PopupButton pb_province, pb_city, pb_type;
	private LayoutInflater inflater;
	private View pro_view, city_view, type_view;
	private ListView lv_pro, lv_city, lv_type;
	private DBManager dbm;
	private SQLiteDatabase db;
	/**
	 * Filter ids for type 3, where 0 is the 不限 entry at position 0 of each popup; all three are
	 * sent as-is in the request URL.
	 */
	private int pro_id, city_id, type_id;
	/**
	 * Zero-based page index sent as the page parameter; it is reset to 0 on refresh, on reload and
	 * on every filter pick, and only onLoadMore increments it.
	 */
	private int page;
	/**
	 * isMore is true when no further page should be requested: it is set once a page returns fewer
	 * than 10 posts, and always for type 5. isdelete is set by the deletetiezi broadcast and
	 * cleared in onActivityResult.
	 */
	private boolean isMore, isdelete = false;
	/**
	 * State for the post opened in the detail screen: itemComment is its comment count, raised by
	 * each comment broadcast; item is its index in tieziList; isLike is 0 for no change, 1 after a
	 * like and 2 after an unlike.
	 */
	private int itemComment, item, likeNums, isLike;
	private int personId; // 单独查看某人帖子列表时候的Id
	private String toastStr;
	/**
	 * The name lists and id lists below run in parallel: position n of a name list is the popup
	 * label and position n of the matching id list is the id sent to the server.
	 */
	private List<String> list_province = new ArrayList<String>();
	private List<String> list_city = new ArrayList<String>();
	private List<String> list_type = new ArrayList<String>();
	private List<Integer> pro_list = new ArrayList<Integer>();
	private List<Integer> city_list = new ArrayList<Integer>();
	private List<Integer> type_list = new ArrayList<Integer>();
	private PopupAdapter pro_adapter = null;
	private PopupAdapter city_adapter = null;
	private PopupAdapter type_adapter = null;
	/**
	 * Set true by any filter pick and passed on to requestMoreData.
	 */
	private boolean isFind = false;
	private MyBroadCast myBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_teizilist);
		queue = Volley.newRequestQueue(this);
		type = getIntent().getIntExtra("type", 1); // 0为我的帖子 1为朋友圈 2为同城 3为全部用户 4为某个用户 5为评论回复
		// initView must run before requestData: requestData uses the views it finds, and for type
		// 4 it needs the personId that initView reads.
		initView();
		initBroadCast();
		requestData(0);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		circleProgress = (ProgressBar) findViewById(R.id.circle_progressbar);
		topLinearlayout = (LinearLayout) findViewById(R.id.find_top_bar);
		pb_province = (PopupButton) findViewById(R.id.province);
		pb_city = (PopupButton) findViewById(R.id.city);
		pb_type = (PopupButton) findViewById(R.id.company);
		inflater = LayoutInflater.from(this);
		pro_view = inflater.inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		wangluoLayout = (LinearLayout) findViewById(R.id.wangluo_layout);

		tvAgainLoad = (TextView) findViewById(R.id.again_load);
		tvNoTieZi = (TextView) findViewById(R.id.no_tiezi);

		// Each type sets the title and the empty-list message. Only type 3 shows the filter bar
		// and opens the database that requestProList and requestCityList query, so db stays null
		// for every other type.
		switch (type) {
		case 0:
			title.setText(R.string.my_tiezi_list);
			toastStr = "你还没有发表动态！";
			break;
		case 1:
			title.setText(R.string.my_friends);
			toastStr = "你的朋友圈还空空如也呢！";
			break;
		case 2:
			toastStr = "暂无动态！";
			title.setText(R.string.samecity);
			break;
		case 3:
			toastStr = "暂无动态！";
			title.setText(R.string.all_user);
			topLinearlayout.setVisibility(View.VISIBLE);
			dbm = new DBManager(TieZiListActivity.this);
			dbm.openDatabase();
			db = dbm.getDatabase();
			// Provinces are read synchronously from the database, while the category popup is
			// filled later, when the network response arrives.
			requestProList();
			requestCompanyList();
			break;
		case 4:
			toastStr = "该用户还没有发表动态！";
			title.setText(getIntent().getStringExtra("name"));
			personId = getIntent().getIntExtra("personId", 0);
			break;
		case 5:
			toastStr = "暂无评论回复";
			title.setText("评论回复");
			break;
		}

		lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				pb_province.setText(list_province.get(position));
				pro_id = pro_list.get(position);
				isFind = true;
				// Picking a province resets the city filter to 0 and 不限 before loading that
				// province's cities, so the city of another province is not sent along with the
				// new province.
				city_id = 0;
				pb_city.setText(R.string.buxian);
				// requestCityList appends to city_list, so it is cleared first; this happens only
				// once a city adapter exists, that is, from the second province pick on.
				if (city_adapter != null) {
					city_adapter.clear();
					city_list.clear();
				}
				requestCityList(pro_id);
				// The filtered list restarts from its first page.
				page = 0;
				requestData(0);
				pb_province.hidePopup();
			}
		});
		city_view = inflater.inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				pb_city.setText(list_city.get(position));

				// With no province chosen, any city pick maps to 0. Otherwise the id is read from
				// the same position in city_list, so position 2 gives the _id of the second city
				// row.
				if (pro_id == 0) {
					city_id = 0;
				} else {
					city_id = city_list.get(position);
				}
				isFind = true;
				page = 0;
				requestData(0);
				pb_city.hidePopup();
			}
		});

		type_view = inflater.inflate(R.layout.popup_area, null);
		lv_type = (ListView) type_view.findViewById(R.id.lv_area);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				type_adapter.setPressPostion(position);
				type_adapter.notifyDataSetChanged();
				pb_type.setText(list_type.get(position));
				type_id = type_list.get(position);
				isFind = true;
				page = 0;
				requestData(0);
				pb_type.hidePopup();
			}
		});

		tiezi_list = (XListView) findViewById(R.id.tiezi_list_layout);// 加载ListView控件
		tiezi_list.setOnItemClickListener(this);
		tiezi_list.setPullRefreshEnable(true);
		// Load-more starts disabled; requestData turns it on only when a first page holds at least
		// 10 posts.
		tiezi_list.setPullLoadEnable(false);
		tiezi_list.setXListViewListener(this);
		tiezi_list.setHeaderDividersEnabled(false);
		tiezi_list.setFooterDividersEnabled(false);
		back.setOnClickListener(this);
		tvAgainLoad.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TieZiListAdapder.i = 1;
	}

	/**
	 * 注册广播接收对象
	 */
	private void initBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment");
		filter.addAction("like");
		filter.addAction("dontlike");
		filter.addAction("deletetiezi");
		myBroadCast = new MyBroadCast();
		// The receiver is registered on the application context and unregistered in onDestroy. It
		// only sets fields, and their effect shows when onActivityResult runs.
		getApplicationContext().registerReceiver(myBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws IllegalArgumentException. Only
		// the case whose message says "Receiver not registered" is swallowed, and any other is
		// rethrown.
		try {
			getApplicationContext().unregisterReceiver(myBroadCast);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		// The retry text in the network-error layout reloads the first page.
		case R.id.again_load:
			page = 0;
			requestData(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		/* 刷新操作 */
		page = 0;
		requestData(page);
	}

	@Override
	public void onLoadMore() {
		// isMore true means the last page brought fewer than 10 posts, so no request is sent and
		// the footer is simply stopped.
		if (isMore) {
			Toast.makeText(TieZiListActivity.this, "没有更多帖子了！",
					Toast.LENGTH_SHORT).show();
			tiezi_list.stopLoadMore();
		} else {
			// The page number advances before the request is sent.
			page++;
			requestMoreData(page, isFind);
		}
	}

	/**
	 * 请求帖子数据
	 */
	private void requestData(int pages) {
		// The URL is a Constant base plus the session from SPUtils plus query parameters. Type 5
		// sends no page, so it always gets a single list, and any type outside 0 to 5 leaves url
		// null.
		String url = null;
		if (type == 4) { // 别人的帖子
			// For example, personId 42 and pages 0 append "&mid=42&flag=1&page=0" after the
			// session.
			url = Constant.FINDTIEZI + new SPUtils(TieZiListActivity.this).takePlumSession()
					+ "&mid=" + personId + "&flag=1&" + "page=" + pages;
		} else if (type == 0 || type == 1 || type == 2) { // 我的帖子、朋友圈、同城
			url = Constant.TEIZILIST + new SPUtils(TieZiListActivity.this).takePlumSession()
					+ "&type=" + type + "&page=" + pages;
		} else if (type == 3) { // 全部用户的帖子
			// For example, category 0, province 5, city 0 and page 0 give
			// "&category=0&pro=5&city=0&flag=1&page=0", where each 0 means 不限.
			url = Constant.FINDTIEZI + new SPUtils(TieZiListActivity.this).takePlumSession()
					+ "&category=" + type_id + "&pro=" + pro_id + "&city="
					+ city_id + "&flag=1&page=" + pages;
		} else if (type == 5) { // 评论回复
			url = Constant.DONGTAI + new SPUtils(TieZiListActivity.this).takePlumSession();
		}
		// The progress bar is shown and the error layout hidden until a response or an error
		// arrives.
		circleProgress.setVisibility(View.VISIBLE);
		wangluoLayout.setVisibility(View.GONE);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							// Any ec other than 200 shows the type's empty message with a fresh,
							// empty adapter.
							if (jsonObject.getInt("ec") == 200) {
								tvNoTieZi.setVisibility(View.GONE);
								// A fresh list on every first page that comes back, so a refresh or a
								// filter change replaces the shown posts instead of appending to them;
								// until then, and after a failure, the shown list stays.
								tieziList = new ArrayList<TieZiBean>();
								JSONArray array = jsonObject.getJSONArray("data");
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject arrayBean = array.getJSONObject(i);
									tieZiBean = new TieZiBean();
									
									/* Gson方式获取json数据 */
									Gson gson = new Gson();
									// Each element is turned back into a string and mapped by Gson
									// onto TieZiBean, so the bean made with new on the line above
									// is replaced.
									tieZiBean = gson.fromJson(arrayBean.toString(), TieZiBean.class);
									
									tieziList.add(tieZiBean);
								}

								// Ten posts make a full page: 10 items keep load-more on, while 7
								// items mark the end. Type 5 never pages, so load-more stays as
								// initView left it.
								if (type == 5) {
									isMore = true;
								} else if (length >= 10) {
									isMore = false;
									tiezi_list.setPullLoadEnable(true);
								} else {
									isMore = true;
									tiezi_list.setPullLoadEnable(false);
								}

								// 添加到Adapter进行显示
								adapder = new TieZiListAdapder(
										TieZiListActivity.this, tieziList,
										new SPUtils(TieZiListActivity.this).takePlumSession(),
										type);
								// requestMoreData later appends to this same tieziList and
								// notifies this adapter, so the list and the adapter must stay
								// paired.
								tiezi_list.setAdapter(adapder);
								tiezi_list.mFooterView.setVisibility(View.VISIBLE);
							} else {
								tieziList = new ArrayList<TieZiBean>();
								adapder = new TieZiListAdapder(
										TieZiListActivity.this, tieziList,
										new SPUtils(TieZiListActivity.this).takePlumSession(),
										type);
								tiezi_list.setAdapter(adapder);
								tvNoTieZi.setText(toastStr);
								tvNoTieZi.setVisibility(View.VISIBLE);
								Toast.makeText(TieZiListActivity.this,
										toastStr, Toast.LENGTH_SHORT).show();
								tiezi_list.mFooterView
										.setVisibility(View.GONE);
							}
							// Runs in both status branches and stops the pull-to-refresh header.
							tiezi_list.setRefreshTime(Tools.getCurrentTime());
							tiezi_list.stopRefresh();
							circleProgress.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							circleProgress.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						circleProgress.setVisibility(View.GONE);
						// On a network failure the retry layout is shown, and the list and page
						// are left as they were.
						wangluoLayout.setVisibility(View.VISIBLE);
						Toast.makeText(TieZiListActivity.this,
								R.string.network_is_wrong, Toast.LENGTH_SHORT)
								.show();
					}
				});
		queue.add(request);
	}

	/**
	 * 请求更多帖子数据
	 */
	private void requestMoreData(int pages, boolean isFind) {
		// Same URL rules as requestData, without type 5. onLoadMore never calls this for type 5,
		// because isMore is always true there.
		String url = null;
		if (type == 4) { // 别人的帖子
			url = Constant.FINDTIEZI + new SPUtils(TieZiListActivity.this).takePlumSession()
					+ "&mid=" + personId + "&flag=1&" + "page=" + pages;
		} else if (type == 0 || type == 1 || type == 2) { // 我的帖子、朋友圈、同城
			url = Constant.TEIZILIST + new SPUtils(TieZiListActivity.this).takePlumSession()
					+ "&type=" + type + "&page=" + pages;
		} else if (type == 3) {
			url = Constant.FINDTIEZI + new SPUtils(TieZiListActivity.this).takePlumSession()
					+ "&category=" + type_id + "&pro=" + pro_id + "&city="
					+ city_id + "&flag=1&page=" + pages;
		}
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							// Appends to the tieziList created by requestData; load-more is only
							// enabled after a first page of 10 or more, so that list exists by
							// then.
							if (jsonObject.getInt("ec") == 200) {
								JSONArray array = jsonObject.getJSONArray("data");
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject arrayBean = array.getJSONObject(i);
									tieZiBean = new TieZiBean();
									
									/* Gson方式获取json数据 */
									Gson gson = new Gson();
									tieZiBean = gson.fromJson(arrayBean.toString(), TieZiBean.class);
									
									tieziList.add(tieZiBean);
								}

								// Same threshold as a first page: fewer than 10 new posts mark the
								// end for later onLoadMore calls.
								if (length >= 10) {
									isMore = false;
								} else {
									isMore = true;
								}
								adapder.notifyDataSetChanged();
							} else {
								tiezi_list.stopLoadMore();
								tiezi_list.mFooterView
										.setVisibility(View.GONE);
								Toast.makeText(TieZiListActivity.this,
										"没有更多帖子了！", Toast.LENGTH_SHORT)
										.show();
							}
							tiezi_list.stopLoadMore();
						} catch (JSONException e) {
							e.printStackTrace();
							circleProgress.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The retry layout shown here reloads from page 0, not from the page that
						// failed.
						circleProgress.setVisibility(View.GONE);
						wangluoLayout.setVisibility(View.VISIBLE);
						tiezi_list.stopLoadMore();
						Toast.makeText(TieZiListActivity.this,
								R.string.network_is_wrong, Toast.LENGTH_SHORT)
								.show();
					}
				});
		queue.add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's position counts one header row before the posts, so position 1 maps to
		// tieziList index 0.
		tieZiBean = tieziList.get(position - 1);
		// The comment count is copied out so that comment broadcasts arriving while the detail
		// screen is open can increment it.
		itemComment = Integer.valueOf(tieZiBean.getComment());
		item = position - 1;

		Intent intent = new Intent(TieZiListActivity.this,
				TieZiDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tizibean", tieZiBean);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		// Request code 1122. onActivityResult checks neither this code nor resultCode, and always
		// writes back to the index saved in item.
		startActivityForResult(intent, 1122);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("--------------------islike:" + isLike);
		// Applies the state gathered by MyBroadCast to the opened post: the comment count, the
		// unread marker set to 0, and any like change.
		TieZiBean bean = tieziList.get(item);
		bean.setComment(String.valueOf(itemComment));
		bean.setNo_read(0);
		// isLike 1 adds one to the like count and marks the post as liked, and 2 subtracts one and
		// unmarks it, so "5" becomes "6" or "4". A negative stored count returns early, which also
		// skips the delete step and the adapter refresh below.
		if (isLike == 1) {
			if (Integer.valueOf(bean.getLike()) < 0) {
				return;
			}
			int likeCount = Integer.valueOf(bean.getLike()) + 1;
			bean.setLike(likeCount + "");
			isLike = 0;
			bean.setMylike(1);
			tieziList.set(item, bean);
		} else if (isLike == 2) {
			if (Integer.valueOf(bean.getLike()) < 0) {
				return;
			}
			int likeCount = Integer.valueOf(bean.getLike()) - 1;
			bean.setLike(likeCount + "");
			bean.setMylike(0);
			isLike = 0;
			tieziList.set(item, bean);
		}
		// Deletion runs after the like update and removes the post at the saved index.
		if (isdelete) {
			tieziList.remove(item);
			isdelete = false;
		}
		adapder.notifyDataSetChanged();
	}

	/**
	 * 显示省份列表
	 */
	private void requestProList() {
		// Any exception is caught silently, so a failed query leaves the province popup without an
		// adapter or view.
		try {
			String sql = "select * from province";
			Cursor c = db.rawQuery(sql, null);
			int count = c.getCount();
			c.moveToFirst();
			// Position 0 is 不限 with id 0, and the database rows follow in cursor order, each _id
			// parsed from its string form.
			pro_list.add(0);
			list_province.add("不限");
			for (int i = 0; i < count; i++) {
				String pro_id = c.getString(c.getColumnIndex("_id"));
				pro_list.add(Integer.valueOf(pro_id));
				String pro_name = c.getString(c
						.getColumnIndex("name"));
				list_province.add(pro_name);
				c.moveToNext();
			}
			c.close();
			pro_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_province, R.drawable.normal, R.drawable.press);
			lv_pro.setAdapter(pro_adapter);
			pb_province.setPopupView(pro_view);
		} catch (Exception e) {
		}

	}

	/**
	 * 显示城市列表
	 */
	private void requestCityList(int pro_id) {
		try {
			// pro_id is an int, so only a number is joined into the SQL. The result has the same
			// layout as the province list: 不限 with id 0 first, then each city of that province.
			String sql = "select * from city where pro_id=" + pro_id;
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			int count = c.getCount();
			// Appends rather than replaces; the province click handler clears city_list before
			// calling this.
			city_list.add(0);
			list_city.add("不限");
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				String city_id = c
						.getString(c.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(city_id));
				String city_name = c.getString(c
						.getColumnIndex("name"));
				list_city.add(city_name);
				c.moveToNext();
			}
			c.close();
			city_adapter = new PopupAdapter(this, R.layout.popup_item, list_city,
					R.drawable.normal, R.drawable.press);
			lv_city.setAdapter(city_adapter);
			pb_city.setPopupView(city_view);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示类型列表
	 */
	public void requestCompanyList() {
		String url = Constant.COMPANYTYPE;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							if (jsonObject.getInt("ec") == 200) {
								JSONObject data = jsonObject.getJSONObject("data");
								// data maps each category id key to its name. Keys are parsed as
								// ints and follow the iterator's order after the 不限 entry at
								// position 0.
								Iterator<String> keys = data.keys();
								type_list.add(0);
								list_type.add("不限");
								while (keys.hasNext()) {
									String key = keys.next();
									list_type.add(data.getString(key));
									type_list.add(Integer.valueOf(key));
								}

								type_adapter = new PopupAdapter(TieZiListActivity.this, R.layout.popup_item,
												list_type, R.drawable.normal,
												R.drawable.press);
								lv_type.setAdapter(type_adapter);
								pb_type.setPopupView(type_view);
							} else {
								// em carries the server's message for a non-200 status.
								String em = jsonObject.getString("em");
								Toast.makeText(TieZiListActivity.this, em,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// A network failure is ignored, leaving the category popup without a view.
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
		queue.add(stringRequest);
	}

	/**
	 * 内部类，监听广播
	 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only records state for onActivityResult. Each comment broadcast adds one, so two
			// comments while the detail screen is open raise the saved count by 2.
			String action = intent.getAction();
			if (action.equals("comment")) {
				itemComment++;
			} else if (action.equals("like")) {
				isLike = 1;
				System.out.println("-----------islike=1");
			} else if (action.equals("dontlike")) {
				System.out
						.println("-----------islike=1");
				isLike = 2;
			} else if (action.equals("deletetiezi")) {
				isdelete = true;
			}
		}
	}

}
