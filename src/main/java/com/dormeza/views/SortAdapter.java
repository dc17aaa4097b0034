/*
 * Binds a list of SortModel contacts to rows that show the name, address, company, category and
 * avatar. A letter header appears at the first row of each sort-letter group, and getView uses the
 * section methods to decide which rows show it. When isChoose is set, each row also shows a check
 * box tied to the shared chosen-friends list held by MyApplication. Checks therefore survive
 * rebinding and are visible to any code reading that list. updateListView swaps in a new list and
 * asks the list to redraw.
 */
package com.dormeza.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.activitys.MyApplication;
import com.dormeza.beans.SortModel;
import com.dormeza.gangxinapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    private Context mContext;
    /**
     * Set once in the constructor. When true, rows also look up and show the choose layout and
     * check box.
     */
    private boolean isChoose;
    /**
     * Holds one inflated row per position and ignores the convertView the list offers, so a
     * position always gets back its own row. Entries are only ever added, even when updateListView
     * changes the data.
     */
    private HashMap<Integer, View> lmap = new HashMap<>();

    public SortAdapter(Context mContext, List<SortModel> list, boolean isChoose) {
        this.mContext = mContext;
        this.list = list;
        this.isChoose = isChoose;
        System.out.println("-------------------sortmodel");
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<SortModel> list) {
        // The row cache is kept, so after this call each position reuses the row inflated for it
        // earlier and rebinds it with the new contact.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up or inflates the row for this position, then rebinds every field from the contact
     * now at that position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SortModel mContent = list.get(position);
        final ViewHolder viewHolder;
        if (null == lmap.get(position)) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.people_name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.people_home);
            viewHolder.tvCompany = (TextView) convertView.findViewById(R.id.people_company);
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.people_stell_type);
            viewHolder.headerImg = (CircleImageView) convertView.findViewById(R.id.people_header);

            // The choose views are looked up only in choose mode. Otherwise they stay null, and
            // the code below touches them only when isChoose is true.
            if(isChoose) {
                viewHolder.linearLayout= (LinearLayout) convertView.findViewById(R.id.choose_layout);
                viewHolder.box= (CheckBox) convertView.findViewById(R.id.choose_box);
            }
            lmap.put(position, convertView);
            convertView.setTag(viewHolder);
        } else {
            convertView = lmap.get(position);
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The header shows only at a group's first row. With sort letters A, B, B, rows 1 and 2
        // both give section 66 ('B'). getPositionForSection(66) returns 1, so row 1 shows "B" and
        // row 2 hides the header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        if(isChoose) {
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
        }



        viewHolder.tvCategory.setText(mContent.getCategory());
        viewHolder.tvCompany.setText(mContent.getCompany());
        viewHolder.tvAddress.setText(mContent.getAddress());

        // A non-empty note name takes the place of the nickname.
        String temp=mContent.getNickname_note();
        if(temp!=null&&!temp.equals("")){
            viewHolder.tvName.setText(temp);
        }else {
            viewHolder.tvName.setText(this.list.get(position).getNickname());
        }

        if (isChoose) {
            // The row may have shown another contact: its old listener is dropped and its box
            // cleared before the box is set for this contact.
            viewHolder.box.setOnCheckedChangeListener(null);
            viewHolder.box.setChecked(false);
            // The size is read once before the loop. The box is checked if any stored map has this
            // contact's mid as a key.
            int length = MyApplication.getChooseFriends().size();
            for (int i = 0; i < length; i++) {
                // Matches on mid alone, and the stored nickname is not compared.
                if (MyApplication.getChooseFriends().get(i).containsKey(this.list.get(position).getMid())) {
                    viewHolder.box.setChecked(true);
                }
            }

            // Each check adds a one-entry map of mid to nickname. An uncheck builds an equal map
            // and removes it, and since HashMap equality compares entries, only a stored map with
            // the same mid and nickname is removed.
            viewHolder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Map<Integer, String> map = new HashMap<Integer, String>();
                    map.put(mContent.getMid(), mContent.getNickname());
                    if (isChecked) {
                        MyApplication.addChooseFriends(map);
                    } else {
                        MyApplication.getChooseFriends().remove(map);
                    }

                }
            });
        }

        // Avatars load only for a non-empty URL, with a placeholder shown while loading or on
        // failure, cached on disc but not in memory. An empty URL leaves the image view as it is.
        if(!mContent.getAvatar().equals("")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                            //设置图片在下载期间显示的图片
                    .showImageOnLoading(R.drawable.img_zhan_touxiang2x)
                            //设置图片加载失败时显示的图片
                    .showImageOnFail(R.drawable.img_zhan_touxiang2x)
                            //设置下载的图片是否缓存在内存中
                    .cacheInMemory(false)
                            //设置下载的图片是否缓存在SD卡中
                    .cacheOnDisc(true)
                            //保存的时候转为RGB_565格式
                    .bitmapConfig(Bitmap.Config.RGB_565)
                            //设置是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .considerExifParams(true)
                            //设置加载前是否重置视图
                    .resetViewBeforeLoading(true)
                    .build();
            ImageLoader.getInstance().displayImage(mContent.getAvatar(), viewHolder.headerImg, options);
        }else {
            System.out.println("---------------------头像为空");
        }
        return convertView;
    }

    public int getSectionForPosition(int position) {
        // Returns the first sort letter's char code as stored, without changing case. An empty
        // sort string makes charAt throw.
        return list.get(position).getSortLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        // Scans linearly for the first contact whose uppercased first sort letter equals the
        // section code, and returns -1 when none match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reduces a string to its first character, uppercased, or "#" when that character is not A to
     * Z. For example, "  zhang" gives "Z" and "9x" gives "#". substring(0, 1) throws on an empty
     * or all-blank string.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Stored as the row's tag so that rebinding skips findViewById. linearLayout and box are
     * filled only in choose mode.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvAddress;
        TextView tvCompany;
        TextView tvCategory;
        CircleImageView headerImg;
        LinearLayout linearLayout;
        CheckBox box;
    }


}
