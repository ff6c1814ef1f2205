/*
 * Holds one task-follow record as plain string fields plus an attachment list, with one getter and
 * one setter per field and no other logic. Every string field starts as an empty string and the
 * list starts as null, so a new instance reads back "" for text and null for the list until a
 * setter runs. Setters store exactly what they are given, null included, and getters return the
 * stored references unchanged. Unlike the step beans, it does not implement Serializable.
 */
package com.brivibex.caiyunguanjia.bean;

import java.util.List;

/**
 * 任务跟进信息实体
 *
 */

public class TaskFollowInformationBean {

    /**
     * The empty-string defaults let callers read text without a null check only until a setter is
     * called; for example, setRwid(null) makes getRwid() return null.
     */
    private String rwid = "";
    private String lcid = "";
    private String lcmc = "";
    private String file = "";
    private String fzrmc = "";
    private String zxrymc = "";
    private String rwwcl = "";
    private String rwjd = "";
    private String blzt = "";
    /**
     * kssj and jssj are strings here, while TaskJbxx.DataBean keeps fields of the same names as
     * long, so copying between the two needs an explicit conversion.
     */
    private String kssj = "";
    private String jssj = "";
    private String rwmc = "";
    private String fqrmc = "";
    private String jjcd = "";
    private String jjcdmc = "";
    private String bzxx = "";
    /**
     * Unlike the strings, the list has no empty default: getFjList() returns null until setFjList
     * is called with a list.
     */
    private List<FJBean> fjList = null;

    public String getRwid() {
        return rwid;
    }

    public void setRwid(String rwid) {
        this.rwid = rwid;
    }

    public String getLcid() {
        return lcid;
    }

    public void setLcid(String lcid) {
        this.lcid = lcid;
    }

    public String getLcmc() {
        return lcmc;
    }

    public void setLcmc(String lcmc) {
        this.lcmc = lcmc;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFzrmc() {
        return fzrmc;
    }

    public void setFzrmc(String fzrmc) {
        this.fzrmc = fzrmc;
    }

    public String getZxrymc() {
        return zxrymc;
    }

    public void setZxrymc(String zxrymc) {
        this.zxrymc = zxrymc;
    }

    public String getRwwcl() {
        return rwwcl;
    }

    public void setRwwcl(String rwwcl) {
        this.rwwcl = rwwcl;
    }

    public String getRwjd() {
        return rwjd;
    }

    public void setRwjd(String rwjd) {
        this.rwjd = rwjd;
    }

    public String getBlzt() {
        return blzt;
    }

    public void setBlzt(String blzt) {
        this.blzt = blzt;
    }

    public String getKssj() {
        return kssj;
    }

    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public String getJssj() {
        return jssj;
    }

    public void setJssj(String jssj) {
        this.jssj = jssj;
    }

    public String getRwmc() {
        return rwmc;
    }

    public void setRwmc(String rwmc) {
        this.rwmc = rwmc;
    }

    public String getFqrmc() {
        return fqrmc;
    }

    public void setFqrmc(String fqrmc) {
        this.fqrmc = fqrmc;
    }

    public String getJjcd() {
        return jjcd;
    }

    public void setJjcd(String jjcd) {
        this.jjcd = jjcd;
    }

    public String getJjcdmc() {
        return jjcdmc;
    }

    public void setJjcdmc(String jjcdmc) {
        this.jjcdmc = jjcdmc;
    }

    public String getBzxx() {
        return bzxx;
    }

    public void setBzxx(String bzxx) {
        this.bzxx = bzxx;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this record.
     */
    public List<FJBean> getFjList() {
        return fjList;
    }

    public void setFjList(List<FJBean> fjList) {
        this.fjList = fjList;
    }

}
