/*
 * A mutable row model with twenty string fields that start as "", two ints that start at 0 and two
 * flags that start as false. A fresh instance therefore returns "" rather than null from every
 * string getter until something is set. Setters store their argument without checks, so passing
 * null replaces the empty default.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/***
 * 商机管理列表
 */
public class CommercialManagerBean implements Serializable {

    /**
     * The empty-string defaults stay in place when a JSON key is absent, because Gson creates the
     * object through the implicit no-arg constructor, which runs these initialisers.
     */
    private String khmc="";
    private String yxkhid="";
    private String cmTime="";
    private String cmAccount="";
    private String cmTel="";
    private String nsrsbh="";
    private String gsmc="";
    private String TJRMC="";
    private String TJRDM="";
    private String BZXX="";
    private String KHBM="";
    private String yxkhbm="";
    private String khjlmc="";
    private String khjldm="";
    private String wbtjrmc="";
    private String sjzt="";
    private String khqdlx="";//客户渠道类型
    private String qdlx="";//渠道类型
    private String cjfs="";
    private String share="";
    /**
     * A primitive int holds whole numbers only and is capped at 2,147,483,647.
     */
    private int bjje=0;
    private int id=0;
    /**
     * The accessors are named isCheck and setCheck, so the JavaBeans property is "check". Gson,
     * however, binds by field name, so the JSON key is "isCheck".
     */
    private boolean isCheck =false;
    /**
     * Same naming split as isCheck: the bean property is "update", while the field-based key is
     * "isUpdate".
     */
    private boolean isUpdate =false;

    public String getQdlx() {
        return qdlx;
    }

    public void setQdlx(String qdlx) {
        this.qdlx = qdlx;
    }

    public String getCjfs() {
        return cjfs;
    }

    public void setCjfs(String cjfs) {
        this.cjfs = cjfs;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public int getBjje() {
        return bjje;
    }

    public void setBjje(int bjje) {
        this.bjje = bjje;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKhmc() {
        return khmc;
    }

    public void setKhmc(String khmc) {
        this.khmc = khmc;
    }

    public String getYxkhid() {
        return yxkhid;
    }

    public void setYxkhid(String yxkhid) {
        this.yxkhid = yxkhid;
    }

    public String getKhqdlx() {
        return khqdlx;
    }

    public void setKhqdlx(String khqdlx) {
        this.khqdlx = khqdlx;
    }

    public String getCmTime() {
        return cmTime;
    }

    public void setCmTime(String cmTime) {
        this.cmTime = cmTime;
    }

    public String getCmAccount() {
        return cmAccount;
    }

    public void setCmAccount(String cmAccount) {
        this.cmAccount = cmAccount;
    }

    public String getCmTel() {
        return cmTel;
    }

    public void setCmTel(String cmTel) {
        this.cmTel = cmTel;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getGsmc() {
        return gsmc;
    }

    public void setGsmc(String gsmc) {
        this.gsmc = gsmc;
    }

    public String getTJRMC() {
        return TJRMC;
    }

    public void setTJRMC(String TJRMC) {
        this.TJRMC = TJRMC;
    }

    public String getTJRDM() {
        return TJRDM;
    }

    public void setTJRDM(String TJRDM) {
        this.TJRDM = TJRDM;
    }

    public String getBZXX() {
        return BZXX;
    }

    public void setBZXX(String BZXX) {
        this.BZXX = BZXX;
    }

    public String getKHBM() {
        return KHBM;
    }

    public void setKHBM(String KHBM) {
        this.KHBM = KHBM;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Sets only this flag. isCheck is left untouched, so the two flags vary independently.
     */
    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public String getYxkhbm() {
        return yxkhbm;
    }

    public void setYxkhbm(String yxkhbm) {
        this.yxkhbm = yxkhbm;
    }

    public String getKhjlmc() {
        return khjlmc;
    }

    public void setKhjlmc(String khjlmc) {
        this.khjlmc = khjlmc;
    }

    public String getKhjldm() {
        return khjldm;
    }

    public void setKhjldm(String khjldm) {
        this.khjldm = khjldm;
    }

    public String getWbtjrmc() {
        return wbtjrmc;
    }

    public void setWbtjrmc(String wbtjrmc) {
        this.wbtjrmc = wbtjrmc;
    }

    public String getSjzt() {
        return sjzt;
    }

    public void setSjzt(String sjzt) {
        this.sjzt = sjzt;
    }
}
