/*
 * Plain mutable item with three String fields; dzdm is read and written through getDZDM and
 * setDZDM, whose case differs from the field name.
 */
package com.brivibex.caiyunguanjia.bean;

/**
 * 城市列表的一项：名称、地区代码和拼音首字母。
 */
public class SortModel {

    private String name;
    // 地址代码
    private String dzdm;
    // 拼音首字母（大写），或 "#"
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDZDM() {
        return dzdm;
    }

    public void setDZDM(String dzdm) {
        this.dzdm = dzdm;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
