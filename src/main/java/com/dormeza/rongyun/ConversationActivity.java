package com.dormeza.rongyun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeza.activitys.ExitApplication;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends FragmentActivity{

	private ImageView back;
	private TextView topTitle;
	private PersonDBManager manager;
	private ImageView righty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.conversation);
		// The id must be a numeric string, since it is parsed with Integer.valueOf in several
		// places; anything else throws NumberFormatException.
		final String targetId = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");
		back = (ImageView) findViewById(R.id.top_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		righty = (ImageView) findViewById(R.id.img_right);
		righty.setBackgroundResource(R.drawable.tab_icon_wo2x);

		manager = new PersonDBManager(ConversationActivity.this);
		righty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup happens at click time, so it reflects the database as it is then.
				SortModel model = manager.findFriemdsAllInforById(targetId);
				Intent intent = new Intent(ConversationActivity.this, PeopleDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("people", model);
				intent.putExtras(bundle);
				intent.putExtra("mid", Integer.valueOf(targetId));
				startActivity(intent);
			}
		});

		PersonDBManager dbManager = new PersonDBManager(this);
		if (dbManager.findPeopleById(Integer.valueOf(targetId))) {
			SortModel mSortModel = dbManager.findFriendById(Integer.valueOf(targetId));
			// A non-empty note name wins; for note "Li" and company "X" the title becomes "Li |
			// X". The nickname branch needs both nickname and avatar to be non-null; otherwise the
			// title from the extra is kept.
			if(mSortModel.getNickname_note() != null && !mSortModel.getNickname_note().equals("")){
				title = mSortModel.getNickname_note() + " | "
						+ mSortModel.getCompany();
			}else if (mSortModel.getNickname() != null && mSortModel.getAvatar() != null) {
				title = mSortModel.getNickname() + " | "
						+ mSortModel.getCompany();
			}

			// The cached name is whichever title was chosen above, and the avatar Uri is null when
			// no avatar is stored.
			UserInfo userInfo =new UserInfo(targetId, title,mSortModel.getAvatar() == null ? null : Uri.parse(mSortModel.getAvatar()));
			RongIM.getInstance().refreshUserInfoCache(userInfo);
		}

		topTitle.setText(title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ConversationFragment fragment = (ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.chat_frag);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();

		if (fragment == null || uri == null) {
			fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.chat_frag);
		}
		fragment.setUri(uri);
	}
}
