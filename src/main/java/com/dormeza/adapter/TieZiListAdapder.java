/*
 * Shows a list of posts with author details, a preview of the text, an image grid, an unread badge
 * and a like count, and handles two taps per row. Tapping the like area toggles the current user's
 * like through a GET request on a Volley queue shared by all instances, then updates the row and
 * the TieZiBean from the count in the reply. Tapping the avatar opens the current user's own page
 * or another person's detail page, chosen by comparing the post's mid with the id of the
 * PersonBean read from PersonDBManager when the adapter is made. Which constructor is used
 * decides, through session and isLogin, whether likes and avatar taps act at all.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.activitys.PersonCenterActivity;
import com.dormeza.beans.Constant;
import com.dormeza.beans.PersonBean;
import com.dormeza.beans.TieZiBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;
import com.dormeza.views.CustomGridView;
import com.dormeza.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TieZiListAdapder extends BaseAdapter {
    public  static int i = 1;
    private Context context;
    private List<TieZiBean> list;
    private AbImageDownloader imageDownloader;
    private String session;
    private int type;
    private boolean isLogin;
    // One queue for every adapter, started by the first one.
    private static RequestQueue queue;
    PersonBean personBean;
    PersonDBManager manager;
    private HashMap<Integer,View> lmap = new HashMap<Integer, View>();

    /**
     * Sets session, so like taps can send requests; isLogin keeps its default false, so avatar
     * taps open profile pages. type is stored as given.
     */
    public TieZiListAdapder(Context context, List<TieZiBean> list,String session,int type){
        this.context = context;
        this.list = list;
        this.session = session;
        imageDownloader = new AbImageDownloader(context);
        if (queue == null) {
            // The application context is used because the static queue outlives this adapter and
            // whichever Activity created it.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        this.type = type;
        manager = new PersonDBManager(context);
        // The current user is read once; later like toggles and avatar taps use this snapshot.
        personBean = manager.findPerson();
    }

    /**
     * Leaves session null, so every like tap only shows the login toast; with isLogin true, avatar
     * taps do nothing.
     */
    public TieZiListAdapder(Context context, List<TieZiBean> list,boolean isLogin){
        this.context = context;
        this.list = list;
        imageDownloader = new AbImageDownloader(context);
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        manager = new PersonDBManager(context);
        personBean = manager.findPerson();
        this.isLogin = isLogin;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int i) {
        return i;
    }
    @Override
    public long getItemId(int i) {
        // Unlike getItem's boxed position, the id is the raw position, so a row's id changes when
        // the list shifts.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The bean is final so the click listeners below act on this row's post.
        final TieZiBean bean = list.get(position);

        final ViewHolder viewHolder;
        // Rows are looked up in lmap by position and the view passed in is not used; a missing
        // entry inflates a new row whose ViewHolder finds its views once.
        if (lmap.get(position)==null){
            view = LayoutInflater.from(context).inflate(R.layout.tiezi_list_item,null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            view = lmap.get(position);
            viewHolder = (ViewHolder) view.getTag();
        }

        // Example: a no_read of 3 shows the badge with "3"; 0 or less hides it with GONE so it
        // takes no space.
        if(bean.getNo_read()>0){
            viewHolder.rlNoReadMsg.setVisibility(View.VISIBLE);
            viewHolder.tvNoReadMsg.setText(""+bean.getNo_read());
        }else{
            viewHolder.rlNoReadMsg.setVisibility(View.GONE);
        }
        // A non-empty nickname note takes precedence over the nickname.
        if(bean.getNickname_note()!=null&&!bean.getNickname_note().equals("")){
            viewHolder.nickname.setText(bean.getNickname_note());
        }else{
            viewHolder.nickname.setText(bean.getNickname());
        }
        if(bean.getMylike()==0){
            viewHolder.likeImg.setImageResource(R.drawable.tab_icon_xihuan);
        }else{
            viewHolder.likeImg.setImageResource(R.drawable.tab_icon_xihuan_preseed);
        }
        // getContent must not be null; empty content hides the text view, and the else sets
        // VISIBLE again because a reused view may have been hidden.
        if(bean.getContent().length()<=0){
            viewHolder.content.setVisibility(View.GONE);
        }else{
            viewHolder.content.setVisibility(View.VISIBLE);
            // getShow is the preview: when it is shorter than the full content, a red "更多" is
            // appended and the string is parsed as HTML so the font tag takes effect. Example: 200
            // characters of content with a 120-character preview gets the suffix; an equal-length
            // preview is set as plain text.
            if(bean.getShow().length()<bean.getContent().length()){
                String content = bean.getShow()+"<font color='red' size='5'>"+"更多"+"</font>";
                viewHolder.content.setText(Html.fromHtml(content));
            }else{
                viewHolder.content.setText(bean.getShow());
            }
        }

        viewHolder.time.setText(bean.getTime());
        viewHolder.comment.setText(bean.getComment());
        viewHolder.like.setText(bean.getLike());


        viewHolder.categoty.setText(bean.getCategory());
        viewHolder.company.setText(bean.getCompany());
        viewHolder.area.setText(bean.getAddress());
        imageDownloader.display(viewHolder.headerImg, bean.getAvatar());
        // imgList is the adapter-wide field, overwritten on each bind. A post with no images
        // leaves the grid's adapter as it was, and getPimg must not return null.
        imgList = bean.getPimg();
            if (imgList.size() > 0) {
                CustomGridViewAdapter adapter = new CustomGridViewAdapter(context,imgList,1);
                viewHolder.gridView.setAdapter(adapter);
            }

        SelectableRoundedImageView sriv = new SelectableRoundedImageView(context);
        sriv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sriv.setCornerRadiiDP(5,5,5,5);

        // Listeners are set on every bind, each capturing this row's bean, position and holder.
        viewHolder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //点赞
                if(session==null){
                    // Without a session no request is sent; this always happens for adapters made
                    // with the isLogin constructor.
                    Toast.makeText(context, R.string.please_login,Toast.LENGTH_SHORT).show();
                    return;
                }

                if(Tools.getMobilNetStatus(context)==0){
                    Toast.makeText(context, R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request asks for the opposite of the current state: mylike 0 sends like=1,
                // anything else sends like=0. finalLike keeps that choice for the reply, since
                // like is reassigned and so cannot be captured.
                int like = bean.getMylike();
                if(like==0){
                    like = 1;
                }else{like = 0; }
                final  int finalLike = like;
                // Example: pid 15 with mylike 0 gives TIEZILIKE + session + "&pid=15&like=1".
                String likeUrl = Constant.TIEZILIKE+session+"&pid="+bean.getPid()+"&like="+like;
                StringRequest request = new StringRequest(Request.Method.GET,likeUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject jsonObject= null;
                        try {
                            jsonObject = new JSONObject(s);
                            int ec = jsonObject.getInt("ec");
                            // "data" is read before ec is checked; an error reply may have none,
                            // so it is read optionally and the "em" toast still shows.
                            JSONObject data = jsonObject.optJSONObject("data");
                            if(ec==200){
                                // The count comes from the server rather than from a local add or
                                // subtract, and it is written to both the view and the bean so a
                                // later bind shows the same number.
                                int likes = data.getInt("count");
                                if(finalLike==1){
                                    viewHolder.likeImg.setImageResource(R.drawable.tab_icon_xihuan_preseed);
                                    viewHolder.like.setText(""+likes);
                                    bean.setLike(""+likes);
                                    // The current user's nickname is added to or removed from the
                                    // bean's like names together with the mylike change.
                                    bean.addLike_name(personBean.getNickname());
                                    bean.setMylike(1);
                                    Toast.makeText(context, R.string.tiezi_detail_like, Toast.LENGTH_SHORT).show();
                                }else{
                                    viewHolder.likeImg.setImageResource(R.drawable.tab_icon_xihuan);
                                    viewHolder.like.setText(""+likes);
                                    bean.setLike(""+likes);
                                    bean.setMylike(0);
                                    bean.removeLike_name(personBean.getNickname());
                                    Toast.makeText(context, R.string.dont_like, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                String em = jsonObject.getString("em");
                                Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and no toast is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley reports transport failures and non-2xx replies here, and both
                        // show the network toast.
                        Toast.makeText(context, R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                    }
                });
                queue.add(request);
            }
        });

        viewHolder.headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Avatar taps act only when isLogin is false, which is the default left by the
                // session constructor.
                if(!isLogin){
                    int mid = personBean.getId();
                    // The post's mid is a String, so the user's int id is converted before
                    // comparing; equal ids open the user's own page.
                    if(list.get(position).getMid().equals(String.valueOf(mid))){
                        Intent intent = new Intent(context,PersonCenterActivity.class);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context,PeopleDetailActivity.class);
                        // mid must parse as an integer, since Integer.valueOf throws
                        // NumberFormatException otherwise.
                        intent.putExtra("mid",Integer.valueOf(list.get(position).getMid()));
                        context.startActivity(intent);
                    }

                }
            }
        });

        return view;
    }

    /**
     * View references found once per inflated row and kept on it as its tag.
     */
    class ViewHolder{
        SelectableRoundedImageView headerImg;
        TextView nickname;
        TextView time;
        TextView comment;
        TextView like;
        TextView content;
        CustomGridView gridView;
        ImageView likeImg;
        TextView categoty;
        TextView company ;
        TextView area;
        RelativeLayout rlNoReadMsg;
        TextView tvNoReadMsg;
        LinearLayout ll_like;



        ViewHolder(View convertView){
            headerImg = (SelectableRoundedImageView) convertView.findViewById(R.id.tiezi_list_header);
            nickname = (TextView) convertView.findViewById(R.id.tiezi_list_name);
            time = (TextView) convertView.findViewById(R.id.teizi_list_time);
            comment = (TextView) convertView.findViewById(R.id.iv_more_count);
            like = (TextView) convertView.findViewById(R.id.teizi_like_count);
            content = (TextView) convertView.findViewById(R.id.tiezi_list_content);
            gridView = (CustomGridView) convertView.findViewById(R.id.tiezi_list_grid);
            likeImg = (ImageView) convertView.findViewById(R.id.tiezi_list_like);
            categoty = (TextView) convertView.findViewById(R.id.teizi_list_category);
            company = (TextView) convertView.findViewById(R.id.teizi_list_company);
            area = (TextView) convertView.findViewById(R.id.teizi_list_area);
            rlNoReadMsg = (RelativeLayout) convertView.findViewById(R.id.rl_information_nums);
            tvNoReadMsg = (TextView) convertView.findViewById(R.id.tv_infor_nums);
            ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
        }
    }
    /**
     * Shared by every row and replaced on each bind with that row's image list.
     */
    private List<String> imgList = new ArrayList<String>();



}
