/*
 * Hosts three bottom tabs for a user who is not logged in, each backed by one fragment in the
 * id_content container. Tab clicks go through onClick to selectNavItem, which grays every tab,
 * hides the other fragments, then adds the chosen fragment on first use or shows it again,
 * highlights its tab and commits, all in one transaction. Fragments carry tags so that, after
 * recreation, onCreate picks up the restored instances instead of adding copies. The second tab is
 * selected on entry.
 */
package com.dormeza.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeza.fragment.NoLoginMeFrag;
import com.dormeza.fragment.NoLoginStellFrag;
import com.dormeza.fragment.UserListFrag;
import com.dormeza.gangxinapp.R;

/**
 * Title: NoLoginActivity.java
 * Description: 未登陆页面
 */
public class NoLoginActivity extends FragmentActivity implements
		View.OnClickListener {
	//底部三个按钮
	private LinearLayout ll_userlist, ll_no_gangxin, ll_no_me;
	//底部三个按钮图标
	private ImageView img_no_userlist, img_no_stellcircle, img_no_me;
	//底部三个按钮文字
	private TextView tv_no_userlist, tv_no_stellcircle, tv_no_me;
	private TextView tv_title;
	/**
	 * Each of these stays null until its tab is first chosen or a tagged instance is restored;
	 * selectNavItem uses null to decide between adding and showing.
	 */
	private UserListFrag frag_userlist;
	private NoLoginStellFrag frag_stell;
	private NoLoginMeFrag frag_me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//填充布局
		setContentView(R.layout.activity_nologin);
		// Views must be bound before selectNavItem runs, since it sets their icons, colors and
		// title.
		initView();
		// 界面重建时取回系统已恢复的 Fragment，避免重复添加
		frag_userlist = (UserListFrag) getSupportFragmentManager().findFragmentByTag("userlist");
		frag_stell = (NoLoginStellFrag) getSupportFragmentManager().findFragmentByTag("stell");
		frag_me = (NoLoginMeFrag) getSupportFragmentManager().findFragmentByTag("me");
		//进入界面首先加载
		selectNavItem(1);
	}

	/**
	 *初始化布局按钮
	 */
	private void initView() {
		ll_no_gangxin = (LinearLayout) findViewById(R.id.tab_no_stellcircle);
		ll_no_me = (LinearLayout) findViewById(R.id.tab_no_me);

		tv_no_stellcircle = (TextView) findViewById(R.id.tab_text_stell);
		tv_no_me = (TextView) findViewById(R.id.tab_text_me);

		tv_no_userlist = (TextView) findViewById(R.id.tab_text_userlist);
		img_no_userlist = (ImageView) findViewById(R.id.tab_img_userlist);

		tv_title = (TextView) findViewById(R.id.top_title);

		img_no_stellcircle = (ImageView) findViewById(R.id.tab_img_stell);
		img_no_me = (ImageView) findViewById(R.id.tab_img_me);

		ll_userlist = (LinearLayout) findViewById(R.id.tab_no_userlist);

		// The activity listens to all three tab bars; onClick tells them apart by view id.
		ll_no_gangxin.setOnClickListener(this);
		ll_no_me.setOnClickListener(this);
		ll_userlist.setOnClickListener(this);

	}

	/**
	 *重置图片和文字颜色
	 */
	public void resetImg() {
		// Every tab goes back to its gray icon and text, so only the tab selectNavItem marks
		// afterwards looks pressed.
		img_no_stellcircle.setImageResource(R.drawable.tab_icon_pengyouquan2x);
		img_no_me.setImageResource(R.drawable.tab_icon_wo2x);
		img_no_userlist.setImageResource(R.drawable.tab_icon_yonghu2x);

		tv_no_stellcircle.setTextColor(getResources().getColor(
				R.color.nav_text_gray));
		tv_no_me.setTextColor(getResources().getColor(R.color.nav_text_gray));
		tv_no_userlist.setTextColor(getResources().getColor(
				R.color.nav_text_gray));
	}
	
	/**
	 *做一个选择
	 */
	public void selectNavItem(int index) {
		// Resetting first keeps the previously pressed tab from staying highlighted.
		resetImg();
		FragmentManager fm = getSupportFragmentManager();
		// 开启Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();

		// hideFragment hides only the circle and me fragments; the user list fragment is hidden
		// inside cases 1 and 2, while case 0 shows it.
		hideFragment(transaction);

		// An index outside 0 to 2 matches no case: the commit carries only the hides and all tabs
		// stay gray.
		switch (index) {
		case 0:
			tv_title.setText(R.string.userlist);
			// A null field means no instance exists yet, so the fragment is added with its tag;
			// otherwise the hidden instance is shown again rather than added twice.
			if (frag_userlist == null) {
				frag_userlist = new UserListFrag();
				transaction.add(R.id.id_content, frag_userlist, "userlist");
			} else {
				transaction.show(frag_userlist);
			}
			img_no_userlist
					.setImageResource(R.drawable.tab_icon_yonghu_preseed2x);
			tv_no_userlist.setTextColor(getResources().getColor(
					R.color.nav_text_press));
			break;
		case 1:
			tv_title.setText(R.string.index_steelcricle);
			// Going from tab 0 to tab 1, for example, hides the user list here and then adds or
			// shows the circle fragment.
			if(frag_userlist != null){
				transaction.hide(frag_userlist);
			}
			if (frag_stell == null) {
				frag_stell = new NoLoginStellFrag();
				transaction.add(R.id.id_content, frag_stell, "stell");
			} else {
				transaction.show(frag_stell);
			}
			img_no_stellcircle
					.setImageResource(R.drawable.tab_icon_pengyouquan_pressed2x);
			tv_no_stellcircle.setTextColor(getResources().getColor(
					R.color.nav_text_press));
			break;
		case 2:
			tv_title.setText(R.string.index_me);
			if(frag_userlist != null){
				transaction.hide(frag_userlist);
			}
			if (frag_me == null) {
				frag_me = new NoLoginMeFrag();
				transaction.add(R.id.id_content, frag_me, "me");
			} else {
				transaction.show(frag_me);
			}
			img_no_me.setImageResource(R.drawable.tab_icon_wo_pressed2x);
			tv_no_me.setTextColor(getResources()
					.getColor(R.color.nav_text_press));
			break;

		}
		// 事务提交
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction) {
		
		if (frag_stell != null) {
			transaction.hide(frag_stell);
		}

		if (frag_me != null) {
			transaction.hide(frag_me);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_no_userlist:
			selectNavItem(0);
			break;

		case R.id.tab_no_stellcircle:
			selectNavItem(1);
			break;

		case R.id.tab_no_me:
			selectNavItem(2);
			break;

		default:
			// Clicks from any other view are ignored.
			break;
		}

	}
}
