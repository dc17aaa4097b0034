/*
 * Binds a list of SortModel people to friends_item rows showing avatar, nickname, company,
 * category and address, with no buttons or click handling. getView looks for a stored row in lmap
 * before inflating a new one, then loads the avatar through Universal Image Loader and sets the
 * four text fields.
 */
package com.dormeza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;
import com.dormeza.views.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class PeopleBeanAdapter extends BaseAdapter{

    private List<SortModel> beans;
    private Context context;
    private HashMap<Integer ,View> lmap = new HashMap<Integer, View>();

    public PeopleBeanAdapter(Context context,List<SortModel> beans){
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }
    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the SortModel at that position.
        return i;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // The row is looked up in lmap by position and the convertView passed in is not used; when
        // lmap holds nothing for the position a new row is inflated and its holder stored as the
        // tag.
        if (lmap.get(i)==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.friends_item,null);
            holder = new ViewHolder();
            holder.peopleHeaderImg = (CircleImageView) convertView.findViewById(R.id.people_header);
            holder.tv_name = (TextView) convertView.findViewById(R.id.people_name);
            holder.tv_company = (TextView) convertView.findViewById(R.id.people_company);
            holder.tv_type = (TextView) convertView.findViewById(R.id.people_stell_type);
            holder.tv_home = (TextView) convertView.findViewById(R.id.people_home);

            convertView.setTag(holder);
        }else{
            convertView = lmap.get(i);
            holder = (ViewHolder) convertView.getTag();
        }

        // Options are rebuilt on each bind: a placeholder shows while loading and on failure,
        // images are cached on disk only, decoded as RGB_565 at 2 bytes per pixel instead of 4,
        // rotated by their EXIF data, and the view is cleared before each load so it never shows
        // the previous image while waiting.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_zhan_touxiang2x)
                .showImageOnFail(R.drawable.img_zhan_touxiang2x)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();//构建完成
        // An empty avatar skips loading and leaves the view as it is; a null avatar would throw
        // here, so the model must give a non-null string. ImageLoader must already be initialized
        // with a configuration before displayImage runs.
        if(!beans.get(i).getAvatar().equals("")){
            ImageLoader.getInstance().displayImage(beans.get(i).getAvatar(),holder.peopleHeaderImg,options);
        }

        holder.tv_home.setText(beans.get(i).getAddress());
        holder.tv_type.setText(beans.get(i).getCategory());
        holder.tv_company.setText(beans.get(i).getCompany());
        holder.tv_name.setText(beans.get(i).getNickname());
        return convertView;
    }

    class ViewHolder{
        public CircleImageView peopleHeaderImg;
        public TextView tv_name,tv_company,tv_type,tv_home;
    }
}
