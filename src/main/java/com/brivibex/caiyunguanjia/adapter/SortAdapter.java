/*
 * Binds SortModel rows to a list in which each row shows a name, and the first row of each letter
 * group also shows the group letter. getView relies on getSectionForPosition and
 * getPositionForSection: a row shows the letter only when it is the earliest row with that letter.
 * Rows must therefore be grouped by sortLetters for each header to appear once. updateListView
 * swaps in a new list, and all later reads use it.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.SortModel;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表（列表须已按 sortLetters 排好序）。行点击由 ChangeAddressActivity 处理。
 */
public class SortAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; updateListView replaces it without copying.
     */
    private List<SortModel> mlist;

    public SortAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        this.mlist = list;
    }

    /**
     * 过滤后换成新的列表并刷新。
     */
    public void updateListView(List<SortModel> list) {
        // Keeps the passed list itself, and the refresh rebinds every visible row from it.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.item_sort_tv_catalog);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_sort_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel bean = mlist.get(position);

        // 该字母的第一行显示分组字母
        int section = getSectionForPosition(position);
        // Example: for rows 0 and 1 with "C" and row 2 with "D", row 1's section 67 first appears
        // at row 0, so row 1 hides the header and row 0 shows it.
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(bean.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(bean.getName());
        return convertView;
    }

    /**
     * 某行所属分组字母的 char 值。
     */
    public int getSectionForPosition(int position) {
        // The first char of sortLetters as an int, e.g. "C" gives 67; an empty sortLetters makes
        // charAt(0) throw.
        return mlist.get(position).getSortLetters().charAt(0);
    }

    /**
     * 分组字母第一次出现的行号，没有该字母时返回 -1。
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, run once for every bound row; the earliest match wins.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mlist.get(i).getSortLetters();
            // Upper-casing here makes "c" and "C" both match section 67.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public final class ViewHolder {
        public TextView tvLetter;
        public TextView tvName;
    }
}
