/*
 * Holds one record as mutable fields with plain accessors and Java serialization support. Every
 * String here starts as null, CJSJ as 0L and both booleans as false, so callers should null-check
 * the string getters. Related values, such as a name and its UUID or a code and its display name,
 * are separate fields that nothing here keeps in step.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed identifier changes when fields are added or
 * removed, and older serialized instances then fail to deserialize.
 */
public class PotentialClientsN implements Serializable{
    private long CJSJ;//创建时间
    /**
     * isCheck is not transient, so it is written out with the data when an instance is serialized;
     * its setter is setCheck, which gives the bean property name check.
     */
    private boolean isCheck = false;//是否被选中，默认false
    private boolean SFSD;//是否锁定
    private String LXRCW;//联系人职务
    private String SJLX;
    private String WXH;//微信号
    private String LXFSMC;//联系方式名称
    private String LXR;//联系人
    private String DHHM;//  电话号码
    private String QQH;//  qq号
    private String CJR;//  创建人
    /**
     * LXFSDM, LXFSMC and LXFS are set independently, so changing the code does not update the name
     * or the value; a caller that changes one must set the others.
     */
    private String LXFSDM;     // 联系方式代码
    private String LY;//   来源
    private String YXJ;//     优先级
    private String SJUUID;
    private String DZYX ;//         邮箱
    private String SJZT;
    /**
     * SJFZRUUID and FZR, like CJRUUID and CJR, are separate strings with no link enforced between
     * them.
     */
    private String SJFZRUUID ;//     负责人UUID
    private String LXFS;//       联系方式
    /**
     * SJHM and DHHM are distinct fields; neither getter falls back to the other when its own value
     * is null.
     */
    private String SJHM ;//       手机号码
    private String CJRUUID ;//      创建人UUID
    private String ZT ;//          状态代码
    private String FZR ;//         负责人
    private String DLJGNAME;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public long getCJSJ() {
        return CJSJ;
    }

    public void setCJSJ(long CJSJ) {
        this.CJSJ = CJSJ;
    }

    public boolean isSFSD() {
        return SFSD;
    }

    /**
     * Stores the flag with no effect on other fields; no setter checks it, so a record marked true
     * can still be changed.
     */
    public void setSFSD(boolean SFSD) {
        this.SFSD = SFSD;
    }

    public String getLXRCW() {
        return LXRCW;
    }

    public void setLXRCW(String LXRCW) {
        this.LXRCW = LXRCW;
    }

    public String getSJLX() {
        return SJLX;
    }

    public void setSJLX(String SJLX) {
        this.SJLX = SJLX;
    }

    public String getWXH() {
        return WXH;
    }

    public void setWXH(String WXH) {
        this.WXH = WXH;
    }

    public String getLXFSMC() {
        return LXFSMC;
    }

    public void setLXFSMC(String LXFSMC) {
        this.LXFSMC = LXFSMC;
    }

    public String getLXR() {
        return LXR;
    }

    public void setLXR(String LXR) {
        this.LXR = LXR;
    }

    public String getDHHM() {
        return DHHM;
    }

    public void setDHHM(String DHHM) {
        this.DHHM = DHHM;
    }

    public String getQQH() {
        return QQH;
    }

    public void setQQH(String QQH) {
        this.QQH = QQH;
    }

    public String getYXJ() {
        return YXJ;
    }

    public void setYXJ(String YXJ) {
        this.YXJ = YXJ;
    }

    public String getCJR() {
        return CJR;
    }

    public void setCJR(String CJR) {
        this.CJR = CJR;
    }

    public String getLXFSDM() {
        return LXFSDM;
    }

    public void setLXFSDM(String LXFSDM) {
        this.LXFSDM = LXFSDM;
    }

    public String getLY() {
        return LY;
    }

    public void setLY(String LY) {
        this.LY = LY;
    }

    public String getDLJGNAME() {
        return DLJGNAME;
    }

    public void setDLJGNAME(String DLJGNAME) {
        this.DLJGNAME = DLJGNAME;
    }

    public String getSJUUID() {
        return SJUUID;
    }

    public void setSJUUID(String SJUUID) {
        this.SJUUID = SJUUID;
    }

    public String getDZYX() {
        return DZYX;
    }

    public void setDZYX(String DZYX) {
        this.DZYX = DZYX;
    }

    public String getCJRUUID() {
        return CJRUUID;
    }

    public void setCJRUUID(String CJRUUID) {
        this.CJRUUID = CJRUUID;
    }

    public String getSJZT() {
        return SJZT;
    }

    public void setSJZT(String SJZT) {
        this.SJZT = SJZT;
    }

    public String getSJFZRUUID() {
        return SJFZRUUID;
    }

    public void setSJFZRUUID(String SJFZRUUID) {
        this.SJFZRUUID = SJFZRUUID;
    }

    public String getLXFS() {
        return LXFS;
    }

    public void setLXFS(String LXFS) {
        this.LXFS = LXFS;
    }

    public String getSJHM() {
        return SJHM;
    }

    public void setSJHM(String SJHM) {
        this.SJHM = SJHM;
    }

    public String getZT() {
        return ZT;
    }

    public void setZT(String ZT) {
        this.ZT = ZT;
    }

    public String getFZR() {
        return FZR;
    }

    public void setFZR(String FZR) {
        this.FZR = FZR;
    }
}
