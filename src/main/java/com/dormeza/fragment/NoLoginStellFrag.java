/*
 * Lists posts page by page in a pull-to-refresh XListView. Volley fetches Constant.ALLTIEZI with a
 * page parameter, and the response's data array is parsed with Gson into tieZiBeans, which the
 * adapter shows. Page 0, on first load or pull-down, clears the list and builds a new adapter,
 * while onLoadMore advances page and appends when more exist. stopLoad ends the list's indicators
 * after each answer, success or failure.
 */
package com.dormeza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.activitys.TieZiDetailActivity;
import com.dormeza.adapter.TieZiListAdapder;
import com.dormeza.beans.Constant;
import com.dormeza.beans.TieZiBean;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;
import com.dormeza.views.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：未登录时的钢圈，所有用户的帖子
 */
public class NoLoginStellFrag extends Fragment implements XListView.IXListViewListener {

	private XListView tieziList;
	private ArrayList<TieZiBean> tieZiBeans = new ArrayList<TieZiBean>();
	private TieZiListAdapder adapder;
	private ProgressBar waitPregress;
	private RequestQueue queue;
	/**
	 * Last page requested; reset to 0 by onRefresh and raised only by onLoadMore.
	 */
	private int page;
	/**
	 * False until a full page has arrived, so load-more does nothing before the first success.
	 */
	private boolean isMore;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.frag_nologin_stell, container, false);
		queue = Volley.newRequestQueue(getActivity());
		tieziList = (XListView) views.findViewById(R.id.tiezi_no_login_list);
		tieziList.setPullRefreshEnable(true);
		tieziList.setPullLoadEnable(true);
		tieziList.setXListViewListener(this);
		waitPregress = (ProgressBar) views.findViewById(R.id.wait);
		tieziList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row is position 0, so post n sits at position n + 1.
				Intent intent = new Intent(getActivity(), TieZiDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tizibean", tieZiBeans.get(position - 1));
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		loadData(0);
		return views;
	}

	/**
	 * page 0 replaces the list, later pages are appended.
	 */
	private void loadData(final int pages) {
		String url = Constant.ALLTIEZI + "&page=" + pages;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("ec") == 200) {
						if (pages == 0) {
							// Cleared only after a successful page-0 answer, so a failed refresh
							// keeps the old posts on screen.
							tieZiBeans.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						int length = jsonArray.length();
						Gson gson = new Gson();
						for (int i = 0; i < length; i++) {
							// Each element goes through toString and back through Gson; fields
							// missing from the JSON stay at Java defaults.
							tieZiBeans.add(gson.fromJson(jsonArray.get(i).toString(), TieZiBean.class));
						}
						// 一页10条，不足10条表示没有更多
						isMore = length == 10;
						if (pages == 0) {
							// A new adapter on each refresh, and the footer shown again in case
							// onLoadMore had hidden it.
							adapder = new TieZiListAdapder(getActivity(), tieZiBeans, true);
							tieziList.setAdapter(adapder);
							tieziList.mFooterView.setVisibility(View.VISIBLE);
						} else {
							adapder.notifyDataSetChanged();
						}
					} else {
						// Any server code other than 200 stops paging and shows the server's em
						// text.
						isMore = false;
						Toast.makeText(getActivity(), jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, so the indicators never stay on.
				stopLoad();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				stopLoad();
				Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}

	private void stopLoad() {
		tieziList.stopRefresh();
		tieziList.stopLoadMore();
		tieziList.setRefreshTime(Tools.getCurrentTime());
		waitPregress.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		page = 0;
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		if (isMore) {
			page++;
			loadData(page);
		} else {
			// With no more pages it stops the indicator at once, hides the footer until the next
			// page-0 load shows it, and tells the user.
			tieziList.stopLoadMore();
			tieziList.mFooterView.setVisibility(View.GONE);
			Toast.makeText(getActivity(), R.string.no_tiezi, Toast.LENGTH_SHORT).show();
		}
	}
}
