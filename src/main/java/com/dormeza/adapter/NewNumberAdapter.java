/*
 * Shows a list of people as rows with avatar, name, company, category and address, plus a button
 * whose look follows each person's status, and sends a friend request over HTTP when that button
 * is tapped. getView binds a row from the SortModel list and attaches a click handler that passes
 * the row's model and holder to addFriend. addFriend builds a GET URL from the stored session, the
 * person's mid and a sta flag, and queues it on the adapter's Volley queue. On a 200 reply it
 * changes the model's status, so the next redraw shows the new state.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.views.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻找新朋友的适配器
 */
public class NewNumberAdapter extends BaseAdapter{

    private List<SortModel> beans;
    private Context context;
    private AbImageDownloader imageDownloader;
    private String session;
    private RequestQueue queue;
    private HashMap<Integer ,View> lmap = new HashMap<Integer, View>();

    /**
     * 构造方法
     * @param context
     * @param beans
     */
    public NewNumberAdapter(Context context,List<SortModel> beans){
        this.context = context;
        this.beans = beans;
        imageDownloader = new AbImageDownloader(context);
        // The session is read once here and appended to every request URL this adapter builds;
        // later changes to the stored value are not seen by this instance.
        session = new SPUtils(context).takePlumSession();
        // Each adapter instance starts its own Volley queue on this context.
        queue = Volley.newRequestQueue(context);
    }

    @Override
    public int getCount() {
        return beans.size();
    }
    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the SortModel at that position.
        return i;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;
        // A row is inflated only when the list has no view to recycle; a recycled view brings its
        // ViewHolder through the tag, so findViewById runs once per inflated row.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.newfirends_list_item,null);
            holder.peopleHeaderImg = (CircleImageView) convertView.findViewById(R.id.people_header);
            holder.tv_name = (TextView) convertView.findViewById(R.id.people_name);
            holder.tv_company = (TextView) convertView.findViewById(R.id.people_company);
            holder.tv_type = (TextView) convertView.findViewById(R.id.people_stell_type);
            holder.tv_home = (TextView) convertView.findViewById(R.id.people_home);
            holder.add = (Button) convertView.findViewById(R.id.btn_add);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because a recycled row still shows the previous
        // person's data.
        imageDownloader.display(holder.peopleHeaderImg,beans.get(position).getAvatar());
        holder.tv_home.setText(beans.get(position).getAddress());
        holder.tv_type.setText(beans.get(position).getCategory());
        holder.tv_company.setText(beans.get(position).getCompany());
        holder.tv_name.setText(beans.get(position).getNickname());

        // Status 0 shows "already added"; every other status shows the add button, so statuses
        // 1 and 2 can still be tapped for their toast.
        int status = beans.get(position).getStatus();
        // Both branches set background, text, text color, focus and enabled state, so a recycled
        // button never keeps the other state's look.
        if(status != 0){

            holder.add.setBackgroundResource(R.drawable.btn_press_selector);
            holder.add.setText(R.string.add);
            holder.add.setTextColor(Color.WHITE);
            holder.add.setFocusable(true);
            holder.add.setEnabled(true);
        }else if(status == 0){
            holder.add.setBackgroundColor(Color.WHITE);
            holder.add.setText(R.string.already_add);
            holder.add.setTextColor(Color.BLACK);
            holder.add.setFocusable(false);
            holder.add.setEnabled(false);
        }

        // The listener is replaced on every bind so a recycled button acts on the current
        // position, and the final holder lets the reply update this row's button.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFriend(beans.get(position),holder);
            }
        });


        return convertView;
    }

    /**
     * Statuses 1 and 2 only show a toast and send no request; status 0 requests with sta=1 and
     * status 3 with sta=0. Example: a person with status 3 and mid 42 gives ADDFRIENDS + session +
     * "&fid=42&sta=0", and a 200 reply turns the status into 0.
     */
    private void addFriend(final SortModel bean, final ViewHolder holder) {
        String url = null;
        if(bean.getStatus()==0){
            url = Constant.ADDFRIENDS+session+"&fid="+bean.getMid()+"&sta="+1;
        }else if(bean.getStatus()==1){
            Toast.makeText(context, R.string.man_already_black,Toast.LENGTH_SHORT).show();
            return;
        }else if(bean.getStatus()==2){
            Toast.makeText(context,R.string.you_already_black_name,Toast.LENGTH_SHORT).show();
            return;
        }else if(bean.getStatus()==3){
            url = Constant.ADDFRIENDS+session+"&fid="+bean.getMid()+"&sta="+0;
        }

        StringRequest req = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // A reply without an integer "ec" throws JSONException, which lands in the
                    // catch and shows the exception text as a toast.
                    int ec = object.getInt("ec");

                    if(ec==200){
                        //关注成功
                        if(bean.getStatus()==0){
                            // Going from 0 only updates the model to 3; the button changes when
                            // the row is next bound.
                            bean.setStatus(3);
                        }else{
                            bean.setStatus(0);
                            // This is the holder captured at click time. If its view has since
                            // been recycled to another row, the redraw below gives that row its
                            // own look back.
                            holder.add.setBackgroundColor(Color.WHITE);
                            holder.add.setText(R.string.already_add);
                            holder.add.setTextColor(Color.BLACK);
                            holder.add.setFocusable(false);
                            holder.add.setEnabled(false);
                            // The list calls getView again for its visible rows, which rebinds
                            // each of them from its own status now that this bean is 0.
                            notifyDataSetChanged();
                            Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        // The server's "em" message is shown as is; a reply without "em" also ends
                        // in the catch below.
                        String em = object.getString("em");
                        Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch the views directly.
        queue.add(req);
    }

    /**
     * Holds the row's views, found once at inflation and kept on the row as its tag.
     */
    class ViewHolder{
        public CircleImageView peopleHeaderImg;
        public TextView tv_name,tv_company,tv_type,tv_home;
        public Button add;
    }
}
