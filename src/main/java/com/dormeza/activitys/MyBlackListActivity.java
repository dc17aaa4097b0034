/*
 * Shows the user's blacklist as a paged, pull-to-refresh list fetched from the server with Volley
 * and parsed into SortModel rows with Gson. loadBlackList requests the page held in page and
 * replaces both the list and the adapter. loadMoreBlackList appends the next page to that same
 * list and notifies the adapter. page and isMore are shared by both loaders: refresh and a return
 * from the detail screen reset page to 0, and load-more advances it only when isMore is set.
 * Tapping a row opens the person's detail screen, and coming back reloads from the first page.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.dormeza.adapter.PeopleBeanAdapter;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBlackListActivity extends Activity implements XListView.IXListViewListener {
    private TextView title;
    private ImageView back;
    private XListView blackListview;
    private List<SortModel> peopleBeanList;
    public PeopleBeanAdapter peopleBeanAdapter;
    private ProgressBar waitPregress;
    /**
     * The page index sent in the query; it starts at 0 by default.
     */
    private int page;
    /**
     * Set by each successful response from the row count; it starts false, so load-more does
     * nothing before the first full page.
     */
    private boolean isMore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_blacklist);

        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.my_black_name_list);
        back = (ImageView) findViewById(R.id.top_back);

        waitPregress = (ProgressBar) findViewById(R.id.wait);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyBlackListActivity.this.finish();
            }
        });
        blackListview = (XListView) findViewById(R.id.blackListview);
        blackListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MyBlackListActivity.this,PeopleDetailActivity.class);
                // Positions are shifted by one here: the first element of peopleBeanList is
                // reported at position 1.
                intent.putExtra("mid", peopleBeanList.get(position-1).getMid());
                intent.putExtra("type",2);
                startActivityForResult(intent,1111);
            }
        });
        blackListview.setPullRefreshEnable(true);
        blackListview.setXListViewListener(this);
        loadBlackList();
    }

    private void loadBlackList() {
        String sessionid = new SPUtils(MyBlackListActivity.this).takePlumSession();
        // The session id and page are appended to the base URL, so a refresh asks for page=0.
        String url = Constant.MYBLACKNAMELIST +sessionid+"&page="+page;
        // A new request queue is created on every call.
        RequestQueue mRequestQueue = Volley.newRequestQueue(MyBlackListActivity.this);

        StringRequest contactRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject topJsonObject = new JSONObject(s);
                            // A reply carries an ec code, an em message and a data array. A
                            // missing key throws JSONException, which is caught below, and the
                            // list is left as it was.
                            int ec = topJsonObject.getInt("ec");
                            String em = topJsonObject.getString("em");
                            if(ec==200){
                                // A fresh list, so a refresh replaces earlier rows instead of
                                // adding to them.
                                peopleBeanList = new ArrayList<SortModel>();
                                JSONArray jsonArray = topJsonObject.getJSONArray("data");
                                final int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    Gson gson = new Gson();
                                    SortModel bean = gson.fromJson(jsonArray.get(i).toString(), SortModel.class);
                                    peopleBeanList.add(bean);
                                    System.out.println("------------------------bean:" + bean.toString());
                                }
                                // A further page is expected only when this page came back full
                                // (10 rows, the server's page size), which enables load-more;
                                // fewer turns off pull-to-load and hides the footer.
                                if(length>=10){
                                    isMore=true;
                                    blackListview.setPullLoadEnable(true);
                                    blackListview.mFooterView.setVisibility(View.VISIBLE);
                                }else{
                                    isMore=false;
                                    blackListview.setPullLoadEnable(false);
                                    blackListview.mFooterView.setVisibility(View.GONE);
                                }
                                blackListview.setRefreshTime(Tools.getCurrentTime());
                                blackListview.stopRefresh();
                                // The adapter is rebuilt around the new list; later load-more
                                // calls append to this list and notify this adapter.
                                peopleBeanAdapter = new PeopleBeanAdapter(MyBlackListActivity.this, peopleBeanList);
                                blackListview.setAdapter(peopleBeanAdapter);
                            }else {
                                // 408: session expired
                                if(ec==408){
                                    Toast.makeText(MyBlackListActivity.this,em,Toast.LENGTH_SHORT).show();
                                    Tools.exitApp(MyBlackListActivity.this);

                                }else {
                                    Toast.makeText(MyBlackListActivity.this,em,Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after any server reply, parsed or not; a network error ends
                        // the same way in the error listener.
                        waitPregress.setVisibility(View.GONE);
                        blackListview.stopRefresh();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyBlackListActivity.this,R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                waitPregress.setVisibility(View.GONE);
                blackListview.stopRefresh();
            }
        });
        mRequestQueue.add(contactRequest);
    }
    /**
     * Requires peopleBeanList and peopleBeanAdapter from an earlier successful loadBlackList. It
     * is only reached through onLoadMore when isMore is true, and only a full first page sets
     * that.
     */
    private void loadMoreBlackList() {
        String sessionid = new SPUtils(MyBlackListActivity.this).takePlumSession();
        String url = Constant.MYBLACKNAMELIST +sessionid+"&page="+page;
        RequestQueue mRequestQueue = Volley.newRequestQueue(MyBlackListActivity.this);
        StringRequest contactRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject topJsonObject = new JSONObject(s);
                            String em = topJsonObject.getString("em");
                            int ec = topJsonObject.getInt("ec");
                            if(ec==200){
                                JSONArray jsonArray = topJsonObject.getJSONArray("data");
                                final int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    Gson gson = new Gson();
                                    SortModel bean = gson.fromJson(jsonArray.get(i).toString(), SortModel.class);
                                    peopleBeanList.add(bean);

                                }
                                // A full page leaves load-more on. A short page turns it off and
                                // hides the footer, since no further page is expected.
                                if(length>=10){
                                    isMore=true;
                                }else{
                                    isMore=false;
                                    blackListview.setPullLoadEnable(false);
                                    blackListview.mFooterView.setVisibility(View.GONE);
                                }
                                // The new rows go into the list the adapter already holds, so
                                // notifying it is enough to show them.
                                peopleBeanAdapter.notifyDataSetChanged();
                                blackListview.stopLoadMore();
                            }else {
                                if(ec==408){
                                    Toast.makeText(MyBlackListActivity.this,em,Toast.LENGTH_SHORT).show();
                                    Tools.exitApp(MyBlackListActivity.this);

                                }else {
                                    Toast.makeText(MyBlackListActivity.this,em,Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyBlackListActivity.this,R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(contactRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is reached only after a row tap, so peopleBeanList and the adapter already exist
        // here. The reload starts again from the first page.
        peopleBeanList.clear();
        peopleBeanAdapter.notifyDataSetChanged();
        // The list is emptied and drawn empty before the request, so old rows are not shown while
        // page 0 reloads.
        page=0;
        loadBlackList();
    }
    @Override
    public void onRefresh() {
        // A pull-to-refresh restarts from page 0, and its response replaces the whole list.
        page=0;
        loadBlackList();
    }

    @Override
    public void onLoadMore() {
        // page advances only after a full page of 10 rows. Otherwise only a toast is shown and no
        // request is made.
        if(isMore){
            page++;
            loadMoreBlackList();
        }else{
            Toast.makeText(MyBlackListActivity.this,R.string.not_data,Toast.LENGTH_SHORT).show();
        }
    }
}
