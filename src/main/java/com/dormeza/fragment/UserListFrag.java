/*
 * Shows a paged list of people fetched over HTTP with Volley, with pull-to-refresh and
 * pull-to-load-more on an XListView. loadData resets the page counter, fetches page 0, and builds
 * a new list and a new adapter from it. loadMoreData appends a later page to that same list and
 * only tells the existing adapter to redraw, so it depends on loadData having run first. Both
 * loaders set isMore from the page size, and onLoadMore only asks for the next page while isMore
 * is true. Tapping a row opens PeopleDetailActivity for that person's mid.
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
import com.google.gson.Gson;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.adapter.PeopleBeanAdapter;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;
import com.dormeza.views.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFrag extends Fragment implements XListView.IXListViewListener{

	private XListView peopleList;
	private ArrayList<SortModel> peopleBeanList;
	private PeopleBeanAdapter peopleBeanAdapter;
	private ProgressBar waitPregress;
	/**
	 * Index of the last page requested; loadData sets it to 0 and onLoadMore increments it before
	 * each further request.
	 */
	private int page;
	/**
	 * True when the last page came back full (10 entries), meaning another page may exist.
	 */
	private boolean isMore;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loading starts here, so the first page is requested as soon as the view is created.
		View views = inflater.inflate(R.layout.userlist_frag,null);
		peopleList = (XListView) views.findViewById(R.id.people_no_login_list);
		peopleList.setPullLoadEnable(true);
		peopleList.setPullRefreshEnable(true);
		peopleList.setXListViewListener(this);
		peopleList.setHeaderDividersEnabled(false);
		peopleList.setFooterDividersEnabled(false);
		waitPregress = (ProgressBar) views.findViewById(R.id.wait);
		peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserListFrag.this.getActivity(), PeopleDetailActivity.class);
				// Positions are shifted by one against peopleBeanList, so position 1 reads index
				// 0.
				intent.putExtra("mid", peopleBeanList.get(position - 1).getMid());
				startActivity(intent);
			}
		});
		loadData();
		return views;
	}

	private void loadData() {
		page = 0;
		String url = Constant.NOLOGINCHECK + "&page=0";
		// Each call builds its own request queue rather than sharing one.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int ec = jsonObject.getInt("ec");
					// A fresh list replaces the previous one on every reload, so a refresh drops
					// all appended pages.
					peopleBeanList = new ArrayList<SortModel>();
					peopleBeanList.clear();

					if(ec == 200){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						int length = jsonArray.length();
						for (int i = 0;i < length;i ++) {
							Gson gson = new Gson();
							SortModel bean = gson.fromJson(jsonArray.get(i).toString(),SortModel.class);
							peopleBeanList.add(bean);
						}
						// The adapter is rebuilt around the new list, because the old adapter was
						// built with the old one.
						peopleBeanAdapter = new PeopleBeanAdapter(getActivity(), peopleBeanList);
						peopleList.setAdapter(peopleBeanAdapter);
						peopleList.stopRefresh();
						peopleList.setRefreshTime(Tools.getCurrentTime());

						// A full page of 10 means there may be more; 7 entries sets isMore false.
						// When the total is an exact multiple of 10, one extra request is made
						// that returns fewer entries.
						if(length == 10){
							isMore = true;
						}else{
							isMore = false;
						}
					}else{
						// On a non-200 code the server's em text is shown as the message.
						String em = jsonObject.getString("em");
						Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both success and a JSON parse failure.
				waitPregress.setVisibility(View.GONE);
				Tools.DissmisProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Tools.DissmisProgressDialog();
				Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}

	/**
	 * Fetches the given page number and appends its entries to the list built by loadData.
	 */
	private void loadMoreData(int page) {
		String url = Constant.NOLOGINCHECK + "&page=" + page;
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int ec = jsonObject.getInt("ec");
					if(ec == 200){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						int length = jsonArray.length();
						for (int i = 0;i < length;i ++) {
							Gson gson = new Gson();
							SortModel bean = gson.fromJson(jsonArray.get(i).toString(),SortModel.class);
							peopleBeanList.add(bean);
						}
						// The appended entries show up without building a new adapter.
						peopleBeanAdapter.notifyDataSetChanged();
						peopleList.stopLoadMore();

						if(length == 10){// 表示下一页还有数据
							isMore = true;
						}else{
							isMore = false;
						}
					}else{
						peopleList.stopLoadMore();
						jsonObject.getString("em");
						// On a non-200 code a fixed string resource is shown instead of the server
						// text.
						Toast.makeText(getActivity(), R.string.not_user, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				waitPregress.setVisibility(View.GONE);
				Tools.DissmisProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Tools.DissmisProgressDialog();
				Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh starts over from page 0.
		loadData();
	}

	@Override
	public void onLoadMore() {
		if(isMore){
			// Incremented before the request, so after loadData (page 0) the first load-more asks
			// for page 1.
			page++;
			loadMoreData(page);
		}else{
			// With no further pages the footer is hidden and no request is made.
			peopleList.mFooterView.setVisibility(View.GONE);
			Toast.makeText(getActivity(), R.string.not_user, Toast.LENGTH_SHORT).show();
		}
	}
}
