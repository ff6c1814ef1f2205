/*
 * Holds one charge record as plain String fields with accessors, plus an int and two UI flags,
 * check and open. Being Serializable, the whole object moves between screens intact, including the
 * fields that have setters only.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * 收费 / 台账记录。Serializable，以 "bean" 随 Intent 传递。金额为已格式化的字符串。
 */
public class ChargeBean implements Serializable {

    /**
     * Every field starts as null (or 0/false) until a setter or deserialization fills it.
     */
    private String id;
    private String bzxx;
    private String companyName;
    private String ddbh;
    private String ht_fwq;
    private String ht_fwz;
    private String htbm;
    private String khjl;
    private String lrrmc;
    private String qtsf;
    /**
     * qtsf, sjsk and ysk are Strings, and their accessors are named getQTSF, getSJSK and getYSK.
     * Code that maps by field name must use the lower-case names.
     */
    private String sjsk;
    private String ysk;
    private String sffs_mc;
    private String sfms_mc;
    /**
     * Year and month are kept as two separate Strings rather than one date value.
     */
    private String sfnf;
    private String sfyf;
    private String sfsj;
    private String sfxm_mc;
    private String sfzt;
    private String shrmc;
    private String shrq;
    private String shyj;
    private String shzt;
    private String time;
    private String yssj;
    private String zffs_mc;
    private String zydm;
    /**
     * From here to zgkj_mc, the fields have setters but no getters in this class. Their values are
     * stored and serialized but cannot be read back through its methods.
     */
    private String dljg_bm;
    private String khbm;
    private String lrry;
    private String sffs_dm;
    private String sfms_dm;
    private String sfxm_dm;
    private String sjbm;
    private String khjl_mc;
    private String zgkj_mc;
    /**
     * The only int field, which reads 0 when never set.
     */
    private int fsbz;
    /**
     * Defaults to false; because it is serialized with the record, a bean passed in an Intent
     * keeps its checked state.
     */
    private boolean check;
    /**
     * Defaults to false and travels with the bean like check does.
     */
    private boolean open;

    /**
     * Accessors only store and return, without trimming, checks or null handling, so a null from
     * the source stays null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBzxx() {
        return bzxx;
    }

    public void setBzxx(String bzxx) {
        this.bzxx = bzxx;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDdbh() {
        return ddbh;
    }

    public void setDdbh(String ddbh) {
        this.ddbh = ddbh;
    }

    public String getHt_fwq() {
        return ht_fwq;
    }

    public void setHt_fwq(String ht_fwq) {
        this.ht_fwq = ht_fwq;
    }

    public String getHt_fwz() {
        return ht_fwz;
    }

    public void setHt_fwz(String ht_fwz) {
        this.ht_fwz = ht_fwz;
    }

    public String getHtbm() {
        return htbm;
    }

    public void setHtbm(String htbm) {
        this.htbm = htbm;
    }

    public String getKhjl() {
        return khjl;
    }

    public void setKhjl(String khjl) {
        this.khjl = khjl;
    }

    public String getLrrmc() {
        return lrrmc;
    }

    public void setLrrmc(String lrrmc) {
        this.lrrmc = lrrmc;
    }

    /**
     * The upper-case accessor name does not match the lower-case field qtsf; the same holds for
     * SJSK and YSK.
     */
    public String getQTSF() {
        return qtsf;
    }

    public void setQTSF(String qtsf) {
        this.qtsf = qtsf;
    }

    public String getSJSK() {
        return sjsk;
    }

    public void setSJSK(String sjsk) {
        this.sjsk = sjsk;
    }

    public String getYSK() {
        return ysk;
    }

    public void setYSK(String ysk) {
        this.ysk = ysk;
    }

    public String getSffs_mc() {
        return sffs_mc;
    }

    public void setSffs_mc(String sffs_mc) {
        this.sffs_mc = sffs_mc;
    }

    public String getSfms_mc() {
        return sfms_mc;
    }

    public void setSfms_mc(String sfms_mc) {
        this.sfms_mc = sfms_mc;
    }

    public String getSfnf() {
        return sfnf;
    }

    public void setSfnf(String sfnf) {
        this.sfnf = sfnf;
    }

    public String getSfyf() {
        return sfyf;
    }

    public void setSfyf(String sfyf) {
        this.sfyf = sfyf;
    }

    public String getSfsj() {
        return sfsj;
    }

    public void setSfsj(String sfsj) {
        this.sfsj = sfsj;
    }

    public String getSfxm_mc() {
        return sfxm_mc;
    }

    public void setSfxm_mc(String sfxm_mc) {
        this.sfxm_mc = sfxm_mc;
    }

    public String getSfzt() {
        return sfzt;
    }

    public void setSfzt(String sfzt) {
        this.sfzt = sfzt;
    }

    public String getShrmc() {
        return shrmc;
    }

    public void setShrmc(String shrmc) {
        this.shrmc = shrmc;
    }

    public String getShrq() {
        return shrq;
    }

    public void setShrq(String shrq) {
        this.shrq = shrq;
    }

    public String getShyj() {
        return shyj;
    }

    public void setShyj(String shyj) {
        this.shyj = shyj;
    }

    public String getShzt() {
        return shzt;
    }

    public void setShzt(String shzt) {
        this.shzt = shzt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getYssj() {
        return yssj;
    }

    public void setYssj(String yssj) {
        this.yssj = yssj;
    }

    public String getZffs_mc() {
        return zffs_mc;
    }

    public void setZffs_mc(String zffs_mc) {
        this.zffs_mc = zffs_mc;
    }

    public String getZydm() {
        return zydm;
    }

    public void setZydm(String zydm) {
        this.zydm = zydm;
    }

    /**
     * Set-only accessors start here and run through setZgkj_mc.
     */
    public void setDljg_bm(String dljg_bm) {
        this.dljg_bm = dljg_bm;
    }

    public void setKhbm(String khbm) {
        this.khbm = khbm;
    }

    public void setLrry(String lrry) {
        this.lrry = lrry;
    }

    public void setSffs_dm(String sffs_dm) {
        this.sffs_dm = sffs_dm;
    }

    public void setSfms_dm(String sfms_dm) {
        this.sfms_dm = sfms_dm;
    }

    public void setSfxm_dm(String sfxm_dm) {
        this.sfxm_dm = sfxm_dm;
    }

    public void setSjbm(String sjbm) {
        this.sjbm = sjbm;
    }

    public void setKhjl_mc(String khjl_mc) {
        this.khjl_mc = khjl_mc;
    }

    public void setZgkj_mc(String zgkj_mc) {
        this.zgkj_mc = zgkj_mc;
    }

    /**
     * Returned unchanged; no values are defined or checked here.
     */
    public int getFsbz() {
        return fsbz;
    }

    public void setFsbz(int fsbz) {
        this.fsbz = fsbz;
    }

    /**
     * The list screen's selection flag; setCheck is the only way to change it.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * The expand flag, changed only through setOpen.
     */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
