/*
 * Mutable holder for one payment record: twelve String fields, each with a getter and a setter, so
 * whatever a screen stores is kept as given, with no parsing or checks.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * 付款记录。Serializable，以 "bean" 随 Intent 传递。
 */
public class PayMentBean implements Serializable {

    private String bzxx;
    private String dfje;
    /**
     * A String id here, unlike the int ids of the flow beans, so compare it with equals.
     */
    private String id;
    private String lxrdh;
    private String lxrxm;
    private String qymc;
    private String qysh;
    private String rwid;
    private String rwmc;
    private String sfsj;
    /**
     * Spelled in lower case, unlike sfxmDm and sfxmMc in FlowManagerBean, so code copying values
     * between the two must map the names by hand.
     */
    private String sfxmdm;
    private String sfxmmc;

    public String getBzxx() {
        return bzxx;
    }

    public void setBzxx(String bzxx) {
        this.bzxx = bzxx;
    }

    /**
     * Returns the stored text as is, possibly null or empty; parse it before any arithmetic.
     */
    public String getDfje() {
        return dfje;
    }

    public void setDfje(String dfje) {
        this.dfje = dfje;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLxrdh() {
        return lxrdh;
    }

    public void setLxrdh(String lxrdh) {
        this.lxrdh = lxrdh;
    }

    public String getLxrxm() {
        return lxrxm;
    }

    public void setLxrxm(String lxrxm) {
        this.lxrxm = lxrxm;
    }

    public String getQymc() {
        return qymc;
    }

    public void setQymc(String qymc) {
        this.qymc = qymc;
    }

    public String getQysh() {
        return qysh;
    }

    public void setQysh(String qysh) {
        this.qysh = qysh;
    }

    public String getRwid() {
        return rwid;
    }

    public void setRwid(String rwid) {
        this.rwid = rwid;
    }

    public String getRwmc() {
        return rwmc;
    }

    public void setRwmc(String rwmc) {
        this.rwmc = rwmc;
    }

    public String getSfsj() {
        return sfsj;
    }

    public void setSfsj(String sfsj) {
        this.sfsj = sfsj;
    }

    public String getSfxmdm() {
        return sfxmdm;
    }

    public void setSfxmdm(String sfxmdm) {
        this.sfxmdm = sfxmdm;
    }

    public String getSfxmmc() {
        return sfxmmc;
    }

    public void setSfxmmc(String sfxmmc) {
        this.sfxmmc = sfxmmc;
    }
}
