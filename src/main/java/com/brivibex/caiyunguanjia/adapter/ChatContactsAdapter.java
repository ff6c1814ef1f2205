/*
 * Backs a ListView of contacts where each row shows a circular avatar and a name from a
 * ContactsBean. Tapping a row refuses with a toast when the row is the current Hyphenate chat
 * user. Otherwise it stores the contact as an EaseUser and opens ChatActivity. The list passed in
 * is held by reference, so the caller's later changes show once the list view refreshes.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.MyApplication;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChatActivity;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.huanxin.db.UserDao;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.GlideCircleTransform;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

public class ChatContactsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null, because getCount and getItem use it with no check.
     */
    private List<ContactsBean> mlist = null;

    public ChatContactsAdapter(Context context, List<ContactsBean> list) {
        this.mlist = list;
        mContext = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // always inflates a fresh row instead of reusing convertView
        if (true) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_contacts, null);
            viewHolder.llAll = (LinearLayout) convertView.findViewById(R.id.item_contact_ll_all);
            viewHolder.imgLogo = (ImageView) convertView.findViewById(R.id.item_contact_img_logo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_contact_tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ContactsBean bean = mlist.get(position);

        // The avatar URL comes from YGTX and is drawn through GlideCircleTransform, given 0 and
        // the transparent colour resource.
        Glide.with(mContext)
                .load(bean.getYGTX())
                .transform(new GlideCircleTransform(mContext, 0, mContext.getResources().getColor(R.color.transparent)))
                .into(viewHolder.imgLogo);
        viewHolder.tvName.setText(bean.getZYXM());

        //点击进入聊天界面
        viewHolder.llAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The entry is read again at click time instead of using bean, so the click acts
                // on whatever sits at this position when tapped. ZYDM must be non-null or equals
                // throws.
                String username = mlist.get(position).getZYDM();
                // Comparing with the Hyphenate client's current user stops a chat with oneself; a
                // short toast is shown instead.
                if (username.equals(EMClient.getInstance().getCurrentUser())) {
                    Toast.makeText(mContext, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    Intent wlIntent = new Intent(mContext, ChatActivity.class);
                    // The chat screen receives the ZYDM value under userId and the ZYXM name under
                    // usermc.
                    wlIntent.putExtra("userId", username);
                    wlIntent.putExtra("usermc", mlist.get(position).getZYXM());

                    // Before the chat activity starts, the contact is written through a UserDao
                    // built on the application instance, carrying YGTX as avatar and ZYXM as nick.
                    EaseUser contactItem = new EaseUser(username);
                    contactItem.setAvatar(mlist.get(position).getYGTX());
                    contactItem.setNick(mlist.get(position).getZYXM());

                    UserDao mUserDao = new UserDao(MyApplication.getInstance());
                    List<EaseUser> users = new ArrayList<EaseUser>();
                    users.add(contactItem);
                    mUserDao.saveContactList(users);
                    mContext.startActivity(wlIntent);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public LinearLayout llAll;
        public ImageView imgLogo;
        public TextView tvName;

    }

}
