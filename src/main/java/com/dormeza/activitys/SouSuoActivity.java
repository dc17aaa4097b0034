/*
 * Searches the friends stored in the local person database and opens a chat with the chosen one.
 * onCreate loads the friends once, and filledData gives each one a group letter and sorts them
 * into sortModels. Every change in the filter box calls filterData, which shows a prompt while the
 * box is empty. Otherwise filterData rebuilds filterDateList from sortModels and binds a new
 * adapter. Tapping a row looks up filterDateList and starts ConversationActivity with the friend's
 * shown name and id. For grouping, matching and the chat title, the note name is used in place of
 * the nickname when it is set.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullListView;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationActivity;
import com.dormeza.views.CharacterParser;
import com.dormeza.views.ClearEditText;
import com.dormeza.views.PinyinComparator;
import com.dormeza.views.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SouSuoActivity extends Activity {
	private ImageView back;
	private ClearEditText mClearEditText;
	private List<SortModel> sortModels;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	private AbPullListView sortListView;
	private TextView tvTipText;
	private List<SortModel> filterDateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sousuo);

		back = (ImageView) findViewById(R.id.img_back);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		sortListView = (AbPullListView) findViewById(R.id.sousuo_list);
		sortListView.setPullLoadEnable(false);
		sortListView.setPullRefreshEnable(false);
		tvTipText = (TextView) findViewById(R.id.tipText);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		PersonDBManager manager = new PersonDBManager(this);
		// The count is checked before loading. When there are no friends, sortModels stays null,
		// so every later non-empty search skips the matching loop and shows the no-friends tip.
		if(manager.queryFriends() > 0){
			List<SortModel> friends = manager.findFriends();
			if(friends.size() > 0){
				filledData(friends);
			}
		}else{
			Toast.makeText(this, R.string.no_sousuo, Toast.LENGTH_SHORT).show();
		}
		
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Filtering runs on every change, including when the box is cleared, which hides the list
		// and brings back the prompt.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("------------ontextChanged");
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

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String mNickName;
				// The click position is reduced by one before it indexes filterDateList, so the
				// row at position 1 opens the first filtered friend.
				SortModel sortModel = filterDateList.get(position -1);
				// The note name wins over the nickname as the chat title, the same choice used for
				// grouping and matching.
				if (sortModel.getNickname_note() == null
						|| sortModel.getNickname_note().equals("")) {
					mNickName = sortModel.getNickname();
				} else {
					mNickName = sortModel.getNickname_note();
				}
				Intent intents = new Intent(SouSuoActivity.this,ConversationActivity.class);
				intents.putExtra("title", mNickName);
				// mid is passed as a String under the "id" key.
				intents.putExtra("id", String.valueOf(sortModel.getMid()));
				startActivity(intents);
			}
		});
	}

	/**
	 * 为好友数据设置首字母并按拼音排序
	 * 
	 * @param date
	 */
	private void filledData(List<SortModel> date) {
		// sortModels is rebuilt from scratch. The SortModel objects from the database get their
		// sort letters set in place and are reused, not copied.
		sortModels = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = date.get(i);
			String pinyin;
			if(date.get(i).getNickname_note() != null && date.get(i).getNickname_note().length() > 0){
				pinyin = characterParser.getSelling(date.get(i).getNickname_note());
			}else{
				pinyin = characterParser.getSelling(date.get(i).getNickname());
			}
			// The group letter is the first pinyin letter of the note name if set, else of the
			// nickname. Anything outside A-Z, such as a digit, or a name with no pinyin at all is
			// grouped under "#".
			String sortString = (pinyin + "#").substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortModels.add(sortModel);
		}
		// This puts sortModels in PinyinComparator order once. filterData sorts each filtered
		// subset again with the same comparator.
		Collections.sort(sortModels, pinyinComparator);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		System.out.println("------------------filterData");
		
		// Empty input hides the list and shows the search prompt instead of listing all friends.
		if(filterStr == null || filterStr.length() <= 0){
			sortListView.setVisibility(View.GONE);
			tvTipText.setVisibility(View.VISIBLE);
			tvTipText.setText(R.string.sousou);
		}else{
			sortListView.setVisibility(View.VISIBLE);
			tvTipText.setVisibility(View.GONE);
			// A new list is made on each call, so the adapter built below never shares its data
			// with an earlier one.
			filterDateList = new ArrayList<SortModel>();

			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = sortModels;
			} else if (sortModels != null) {
				filterDateList.clear();
				for (SortModel sortModel : sortModels) {
					String name;
					if(sortModel.getNickname_note() != null && sortModel.getNickname_note().length() > 0){
						name = sortModel.getNickname_note();
					}else{
						name = sortModel.getNickname();
					}
					// A friend matches when the filter text appears anywhere in the shown name, or
					// when the name's pinyin from CharacterParser starts with it. Both are
					// case-sensitive String checks.
					if (name.indexOf(filterStr
							.toString()) != -1
							|| characterParser.getSelling(name)
									.startsWith(filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
			// With no match, the tip shows the no-friends text. The list stays visible and still
			// receives the empty adapter below.
			if(filterDateList.size() <= 0){
				tvTipText.setVisibility(View.VISIBLE);
				tvTipText.setText(R.string.sousou_no_friends);
			}
			Collections.sort(filterDateList, pinyinComparator);
			// A fresh SortAdapter replaces the previous one on every text change instead of
			// updating it.
			adapter = new SortAdapter(this, filterDateList,false);
			sortListView.setAdapter(adapter);
		}
	}
}
