/*
 * Feeds a list with ContactsBean rows. Each row shows a circular avatar loaded by Glide and the
 * name, plus a check icon when the bean allows checking. getView asks getSectionForPosition for
 * the row's letter and getPositionForSection for where that letter first appears. Only the row at
 * that first position shows the letter header, so each letter gets one header only when its beans
 * sit next to each other. Check state lives on the beans themselves, so the caller's list carries
 * the selection and every refresh redraws it.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.hyphenate.easeui.GlideCircleTransform;

import java.util.List;

/**
 * 通讯录列表，按 ContactsBean 的 sortLetters 分组（列表须已按字母排好序）。
 * 可多选时（bean.isCanCheck()）每行显示勾选框，点它切换 bean 的选中状态。
 */
public class ContactBookAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied: changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private List<ContactsBean> mlist;

    public ContactBookAdapter(Context context, List<ContactsBean> list) {
        this.mContext = context;
        this.mlist = list;
    }

    /**
     * 过滤后换成新的列表并刷新。
     */
    public void updateListView(List<ContactsBean> list) {
        // Keeps the passed list itself, and getCount and getView read from it on the next layout.
        this.mlist = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is filtered or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
        // once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_book, null);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.item_contact_book_tv_catalog);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.item_contact_book_img_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_contact_book_tv_name);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.item_contact_book_img_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactsBean bean = mlist.get(position);

        // 该字母的第一行显示分组字母
        int section = getSectionForPosition(position);
        // Example: for rows 0 and 1 with "A" and row 2 with "B", row 2's section is 66 and the
        // first row matching it is 2, so row 2 shows the header. Row 1's section first appears at
        // row 0, so row 1 hides it.
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(bean.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        Glide.with(mContext)
                .load(bean.getYGTX())
                .transform(new GlideCircleTransform(mContext, 0, mContext.getResources().getColor(R.color.transparent)))
                .into(holder.imgLogo);
        holder.tvName.setText(bean.getZYXM());

        if (bean.isCanCheck()) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            holder.imgCheck.setBackgroundResource(bean.isCheck() ? R.mipmap.check_on : R.mipmap.check_off);
            // A new listener is set on every bind so it captures this row's bean rather than the
            // bean the recycled view showed before; the refresh then redraws the icon from the
            // toggled flag.
            holder.imgCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setCheck(!bean.isCheck());
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.imgCheck.setVisibility(View.GONE);
            // Clearing the listener stops a recycled view from toggling a bean it no longer shows.
            holder.imgCheck.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 某行所属分组字母的 char 值。
     */
    public int getSectionForPosition(int position) {
        // The first char of sortLetters as an int, e.g. "B" gives 66; an empty sortLetters makes
        // charAt(0) throw.
        return mlist.get(position).getSortLetters().charAt(0);
    }

    /**
     * 分组字母第一次出现的行号，没有该字母时返回 -1。
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, repeated for every bound row; the first match wins, so a
        // letter's header sits on its earliest row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mlist.get(i).getSortLetters();
            // Upper-casing here means a row whose letters start with "b" matches section 66 just
            // as "B" does.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 equals no row index, so the header test in getView is false for it.
        return -1;
    }

    /**
     * Caches the four child views of one row and is stored in the row's tag.
     */
    public final class ViewHolder {
        public TextView tvLetter;
        public ImageView imgLogo;
        public TextView tvName;
        public ImageView imgCheck;
    }
}
