package com.dormeza.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.activitys.MyApplication;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationActivity;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.views.CharacterParser;
import com.dormeza.views.CircleImageView;
import com.dormeza.views.ClearEditText;
import com.dormeza.views.PinyinComparator;
import com.dormeza.views.SideBar;
import com.dormeza.views.SideBar.OnTouchingLetterChangedListener;
import com.dormeza.views.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：通讯录的Fragment
 */
public class AddressFrag extends Fragment implements AbOnListViewListener {
	private TextView dialog;
	private SideBar sideBar;
	public static String ADDFRIENDS = "com.dormeza.add";
	public static String CANCLEFRIENDS = "com.dormeza,cancle";
	public static String LAHEI = "com.dormeza.lahei";
	public static String CANCLELAHEI = "com.dormeza.canlelahei";
	public static String REVISEBEIZHU = "com.dormeza.revisebeizhu";
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	/**
	 * Registered once in onCreateView and unregistered in onDestroy, so broadcasts sent while
	 * another screen is on top are still heard.
	 */
	private AddressBroadCast myBroadCast;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full friend list in sort order. filterData reads from it and the adapter may show a subset.
	 * Empty until the first load; replaced by filledData, at the start of every server reply and
	 * when a reload finds no friends.
	 */
	private ArrayList<SortModel> sortModels = new ArrayList<SortModel>();

	/**
	 * Set by the broadcast receiver and consumed, then cleared, in onResume.
	 */
	private boolean isAddNewPeople;

	private PersonDBManager manager;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private AbPullListView sortListView;
	private RequestQueue queue;
	private int page;
	private TextView tipText;
	private RelativeLayout gangLayout;
	private CircleImageView civGangImg;
	private TextView tvGangMao;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_address, container, false);

		queue = Volley.newRequestQueue(this.getActivity());
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		sideBar.setTextView(dialog);

		sortListView = (AbPullListView) view
				.findViewById(R.id.country_lvcountry);
		sortListView.setPullLoadEnable(false);

		sortListView.setAbOnListViewListener(this);
		tipText = (TextView) view.findViewById(R.id.tip);
		tvGangMao = (TextView) view.findViewById(R.id.gang_name);
		civGangImg = (CircleImageView) view.findViewById(R.id.gangmao_header);
		gangLayout = (RelativeLayout) view.findViewById(R.id.gang_layout);

		myBroadCast = new AddressBroadCast();
		initBroadCast();
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (sortModels.size() > 0) {
					int position = adapter.getPositionForSection(s.charAt(0));
					// getPositionForSection returns -1 when no friend has that letter, and the
					// list is then left where it is. The header row comes first, so one is added.
					if (position != -1) {
						sortListView.setSelection(position + 1);
					}
				}
			}
		});

		// 设置item点击事件跳转到个人详情
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's positions include one row ahead of the adapter's items, so one is
				// subtracted to index the adapter.
				SortModel model = (SortModel) adapter.getItem(position - 1);
				Intent intentToDetale = new Intent(AddressFrag.this
						.getActivity(), PeopleDetailActivity.class);
				intentToDetale.putExtra("mid", model.getMid());
				startActivity(intentToDetale);
			}
		});

		// Friends already in the local table are shown without any request. Only an empty table
		// triggers a server load, with isRefresh false so the table is not cleared first.
		manager = new PersonDBManager(this.getActivity());
		// 获取所有好友
		if (manager.queryFriends() > 0) {
			List<SortModel> models = manager.findFriends();
			if (models.size() > 0) {
				// 根据a-z进行排序源数据
				filledData(models);
			} else {
				tipText.setVisibility(View.VISIBLE);
				Toast.makeText(this.getActivity(), "还没有好友", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			getDataFromService(false);
		}

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		// Every text change refilters, and clearing the box restores the full list.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/**
		 * 点击列表收起软键盘
		 */
		sortListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				// Returning false lets the list still scroll and handle item clicks after the
				// keyboard is hidden.
				return false;
			}
		});

		gangLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chat opens only when the network status is non-zero. It uses the contact id
				// and name that requestKeFuMessage stored.
				if (Tools.getMobilNetStatus(getActivity()) != 0) {
					Intent intent = new Intent(getActivity(),
							ConversationActivity.class);
					intent.putExtra("title", MyApplication.getInstance()
							.getKefuName());
					intent.putExtra("id", MyApplication.getInstance()
							.getKefuMid());
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), R.string.network_is_wrong,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		requestKeFuMessage();
		return view;
	}

	/**
	 * 为好友设置首字母并排序后填充到ListView
	 * 
	 * @param date
	 */
	private void filledData(List<SortModel> date) {
		// Sets the sort letter on each given model in place, then replaces sortModels and builds a
		// new adapter.
		sortModels = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = date.get(i);
			// 汉字转换成拼音
			String pinyin;
			// A non-empty note takes precedence over the nickname, so the letter and the order
			// follow the note.
			if (date.get(i).getNickname_note() != null
					&& !date.get(i).getNickname_note().equals("")) {
				pinyin = characterParser.getSelling(date.get(i)
						.getNickname_note());
			} else {
				pinyin = characterParser.getSelling(date.get(i).getNickname());
			}
			// For example "zhang" gives "Z", while "123" fails the A-Z test and is grouped under "#",
			// as is a name with no pinyin at all.
			String sortString = (pinyin + "#").substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortModels.add(sortModel);
		}

		// 根据a-z进行排序
		Collections.sort(sortModels, pinyinComparator);
		adapter = new SortAdapter(this.getActivity(), sortModels, false);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 获取联网的请求
	 */
	private void getDataFromService(final boolean isRefresh) {
		// Always the first page, since loading more is disabled.
		page = 0;
		String url = Constant.FRIENDSLIST
				+ new SPUtils(this.getActivity()).takePlumSession() + "&page="
				+ page;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {

						try {
							// Reset before parsing, so a non-success reply leaves an empty list
							// behind.
							sortModels = new ArrayList<SortModel>();
							sortListView.setPullRefreshEnable(true);
							List<SortModel> models = new ArrayList<SortModel>();
							JSONObject obj = new JSONObject(s);
							int ec = obj.getInt("ec");
							String em = obj.getString("em");

							if (ec == 200) {
								JSONArray array = obj.getJSONArray("data");
								int length = array.length();
								// 刷新添加数据，首先删除数据库
								if (isRefresh) {
									// On refresh the table is dropped and recreated before
									// inserting, so the reply replaces the local rows. On the
									// first load the rows go into a table that held no friends.
									manager.deleteFriends();
									manager.createFriTable();
								}
								for (int i = 0; i < length; i++) {
									Gson gson = new Gson();
									SortModel mode = gson.fromJson(array.get(i)
											.toString(), SortModel.class);
									models.add(mode);
									manager.addFriend(mode);
								}
								if (models.size() > 0) {
									// 根据a-z进行排序源数据
									filledData(models);
									tipText.setVisibility(View.GONE);
								} else {
									// No friends left: the old rows go too.
									tipText.setVisibility(View.VISIBLE);
									adapter = new SortAdapter(AddressFrag.this
											.getActivity(), sortModels, false);
									sortListView.setAdapter(adapter);
									Toast.makeText(AddressFrag.this
											.getActivity(), "还没有好友",
											Toast.LENGTH_SHORT).show();
								}

							} else if (ec == 408) {
								// Code 408 leaves through Tools.exitApp without updating this
								// screen.
								Tools.exitApp(AddressFrag.this.getActivity());
							} else {
								// Any other code shows an empty list and the server's message.
								tipText.setVisibility(View.VISIBLE);

								adapter = new SortAdapter(AddressFrag.this
										.getActivity(), sortModels, false);
								sortListView.setAdapter(adapter);
								Toast.makeText(AddressFrag.this.getActivity(),
										em, Toast.LENGTH_SHORT).show();
							}
							// Only a pull-down started the refresh header, so only then is it
							// stopped.
							if (isRefresh)
								sortListView.stopRefresh();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Failures on the first load are silent, and only a pull-down shows a
						// toast.
						if (isRefresh) {
							sortListView.stopRefresh();
							Toast
									.makeText(AddressFrag.this.getActivity(),
											R.string.network_is_wrong,
											Toast.LENGTH_SHORT).show();
						}
					}
				});
		queue.add(request);
	}

	/**
	 * 根据输入的内容过滤好友列表（匹配备注、昵称或其拼音）
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// With no friends loaded, the adapter is left untouched.
		if (sortModels.size() > 0) {
			if (TextUtils.isEmpty(filterStr)) {
				// An empty query reuses the full list itself, so the sort below reorders
				// sortModels in place.
				filterDateList = sortModels;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : sortModels) {
					String name;
					if (sortModel.getNickname_note() != null
							&& sortModel.getNickname_note().length() > 0) {
						name = sortModel.getNickname_note();
					} else {
						name = sortModel.getNickname();
					}
					// A friend matches when the note or nickname contains the query anywhere, or
					// when its pinyin starts with it. For example "zh" matches a name whose pinyin
					// is "zhangsan".
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 如果是true就从数据库中增加好友
		if (isAddNewPeople) {
			// The friend list changed while the fragment was away, so it is rebuilt from the local
			// table.
			PersonDBManager manager = new PersonDBManager(this.getActivity());
			List<SortModel> models = manager.findFriends();
			if (models.size() > 0) {
				tipText.setVisibility(View.GONE);
				filledData(models);
			} else {
				// An empty result still gets a new adapter so that old rows disappear, and the
				// filter no longer finds them.
				sortModels = new ArrayList<SortModel>();
				adapter = new SortAdapter(this.getActivity(), models, false);
				sortListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				tipText.setVisibility(View.VISIBLE);
				Toast.makeText(AddressFrag.this.getActivity(), "还没有好友",
						Toast.LENGTH_SHORT).show();
			}
			// Cleared so the next resume does not reload again.
			isAddNewPeople = false;
		}
	}

	private void initBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ADDFRIENDS);
		filter.addAction(LAHEI);
		filter.addAction(CANCLELAHEI);
		filter.addAction(CANCLEFRIENDS);
		filter.addAction(REVISEBEIZHU);
		getActivity().registerReceiver(myBroadCast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("-----------------addressFragment----destroy");
		// Pairs with registerReceiver in initBroadCast.
		getActivity().unregisterReceiver(myBroadCast);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 接收好友变化的广播
	 */
	private class AddressBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These four actions only set the flag, and the reload waits until the fragment
			// resumes.
			if (action.equals(ADDFRIENDS)) {
				isAddNewPeople = true;
			} else if (action.equals(LAHEI)) {
				isAddNewPeople = true;
			} else if (action.equals(CANCLELAHEI)) {
				isAddNewPeople = true;
			} else if (action.equals(CANCLEFRIENDS)) {
				isAddNewPeople = true;
			} else if (action.equals(REVISEBEIZHU)) {
				// A note change is rebuilt at once because the sort letter is derived from the
				// note.
				List<SortModel> models = manager.findFriends();
				filledData(models);
			}

		}
	}

	/**
	 * 下拉刷新的监听器
	 */
	@Override
	public void onRefresh() {
		// Pull-down reloads the first page and replaces the local table.
		getDataFromService(true);
	}

	/**
	 * Empty because pull-load is disabled in onCreateView.
	 */
	@Override
	public void onLoadMore() {

	}

	public void requestKeFuMessage() {
		String url = Constant.KEFU + new SPUtils(getActivity()).takePlumSession();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							int ec = obj.getInt("ec");
							// The service contact's id, name and avatar are kept in MyApplication
							// for the chat screen opened from gangLayout.
							if (ec == 200) {
								JSONObject data = obj.getJSONObject("data");
								String mid = data.getString("id");
								String name = data.getString("name");
								String avatar = data.getString("avatar");
								MyApplication.getInstance().setKefuMid(mid);
								MyApplication.getInstance().setKefuAvatar(avatar);
								MyApplication.getInstance().setKefuName(name);
								gangLayout.setClickable(true);
								manager.findPerson();
								tvGangMao.setText(name);
								ImageLoader.getInstance().displayImage(avatar, civGangImg);
							} else {
								String em = obj.getString("em");
								Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		});
		this.queue.add(request);
	}
}
