/*
 * Shows the user's friends from the local person database, each tagged with a pinyin initial and
 * sorted by it, in a SortAdapter created with true; both the back arrow and the top-right button
 * close with RESULT_OK.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.views.CharacterParser;
import com.dormeza.views.PinyinComparator;
import com.dormeza.views.SortAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 群发消息选择好友：勾选结果由 SortAdapter 写入 MyApplication.chooseFriends，MulSendMsg 在 onResume 中读取
 */
public class ChooseSendFriends extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_friends);
		((TextView) findViewById(R.id.top_title)).setText(R.string.add_send_friends);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		};
		findViewById(R.id.top_back).setOnClickListener(back);
		findViewById(R.id.img_right).setOnClickListener(back);

		// An empty list still gets an adapter; the toast is the only extra step.
		List<SortModel> models = new PersonDBManager(this).findFriends();
		if (models.size() == 0) {
			Toast.makeText(this, "还没有好友", Toast.LENGTH_SHORT).show();
		}
		// 按拼音首字母排序，同通讯录
		CharacterParser characterParser = CharacterParser.getInstance();
		for (SortModel model : models) {
			// The note name is used when it is non-null and non-empty, otherwise the nickname.
			String name = model.getNickname_note() != null && !model.getNickname_note().equals("")
					? model.getNickname_note() : model.getNickname();
			// Appending # keeps substring(0, 1) valid when getSelling returns an empty string; for
			// example a pinyin of zhang gives Z, while one starting with 3 gives 3, which fails
			// [A-Z] and becomes #.
			String sortString = (characterParser.getSelling(name) + "#").substring(0, 1).toUpperCase();
			model.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
		}
		// PinyinComparator orders by the sort letters just set, so the loop above must run first.
		Collections.sort(models, new PinyinComparator());
		((ListView) findViewById(R.id.choose_friends_list)).setAdapter(new SortAdapter(this, models, true));
	}
}
