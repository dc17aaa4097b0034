/*
 * Shows a menu of eight rows and turns each click into an activity launch. onCreateView inflates
 * frag_stell and makes the fragment the click listener for every id in ROWS. onClick maps the
 * clicked id to a target: four rows open TieZiListActivity and three open ZhaoPinActivity, each
 * with an int "type" extra, and rl_fatie opens FaTieActivity with no extra.
 */
package com.dormeza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dormeza.activitys.FaTieActivity;
import com.dormeza.activitys.TieZiListActivity;
import com.dormeza.activitys.ZhaoPinActivity;
import com.dormeza.gangxinapp.R;

/**
 * 描述：钢圈的Fragment，各行进入帖子列表、发帖和招聘/供求/活动页面
 */
public class StellFrag extends Fragment implements OnClickListener {

	/**
	 * Every id here must exist in frag_stell, because onCreateView calls setOnClickListener on the
	 * findViewById result without a null check. A row left out of this array never gets a
	 * listener.
	 */
	private static final int[] ROWS = { R.id.rl_friends, R.id.rl_samecity, R.id.rl_all,
			R.id.rl_huifu, R.id.rl_fatie, R.id.rl_zhaopin, R.id.rl_needs, R.id.rl_activity };

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_stell, container, false);
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The type values are not shared between targets: both helpers receive 1 to 3 from
		// different rows, and rl_huifu sends 5 to the post list, skipping 4.
		switch (v.getId()) {
		case R.id.rl_friends:
			openTieZiList(1);
			break;
		case R.id.rl_samecity:
			openTieZiList(2);
			break;
		case R.id.rl_all:
			openTieZiList(3);
			break;
		case R.id.rl_huifu:
			openTieZiList(5);
			break;
		case R.id.rl_fatie:
			startActivity(new Intent(getActivity(), FaTieActivity.class));
			break;
		case R.id.rl_zhaopin:
			openZhaoPin(1);
			break;
		case R.id.rl_needs:
			openZhaoPin(2);
			break;
		case R.id.rl_activity:
			openZhaoPin(3);
			break;
		default:
			break;
		}
	}

	private void openTieZiList(int type) {
		Intent intent = new Intent(getActivity(), TieZiListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private void openZhaoPin(int type) {
		Intent intent = new Intent(getActivity(), ZhaoPinActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
