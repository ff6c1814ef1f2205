package com.brivibex.caiyunguanjia.util;

import com.brivibex.caiyunguanjia.bean.ContactsBean;

import java.util.Comparator;

/**
 * 联系人按首字母排序，"#" 排在最后
 */
public class ContactsPinyinComparator implements Comparator<ContactsBean> {

    @Override
    public int compare(ContactsBean o1, ContactsBean o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else if (o2.getSortLetters().equals("#")) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
