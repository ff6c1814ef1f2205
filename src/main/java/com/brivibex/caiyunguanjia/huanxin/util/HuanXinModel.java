package com.brivibex.caiyunguanjia.huanxin.util;

import android.content.Context;

import com.brivibex.caiyunguanjia.huanxin.db.UserDao;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

/**
 * 环信数据模型：联系人从 UserDao 读取
 */
public class HuanXinModel {

    protected Context context = null;

    public HuanXinModel(Context ctx) {
        context = ctx;
    }

    /**
     * 本地保存的联系人，以用户名为 key
     */
    public Map<String, EaseUser> getContactList() {
        UserDao dao = new UserDao(context);
        return dao.getContactList();
    }
}
