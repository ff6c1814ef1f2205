/*
 * Groups a code, a money amount, a paytype value, an onlinePay flag, an order number and an ispay
 * flag with a list of MessageBean records, all reached only through getters and setters. Unlike
 * ProductManagerBean and Rwhjxx, neither Sendtoaudit nor its nested MessageBean implements
 * Serializable, so neither can be written by Java serialization as declared. orderNumber starts as
 * an empty string and ispay as false; the other object fields start null and the numbers start at
 * zero. No field is computed from another, so money is not derived from the amounts in the message
 * entries.
 */
package com.brivibex.caiyunguanjia.bean;

import java.util.List;

public class Sendtoaudit {

    private String code;
    /**
     * money is a double, and binary floating point does not hold every decimal exactly: 0.1 + 0.2
     * evaluates to 0.30000000000000004. Exact comparison or rounding of amounts must be done by
     * the caller.
     */
    private double money;
    /**
     * paytype is typed Object, so any value can be stored. Readers must test its runtime type
     * before casting.
     */
    private Object paytype;
    /**
     * onlinePay here is a boolean, while MessageBean has an int field onlinepay, differing only in
     * letter case. Setting either one never changes the other, and relating them needs a mapping
     * chosen by the caller.
     */
    private boolean onlinePay;
    /**
     * Because of this initializer, a fresh instance returns an empty string, not null, from
     * getOrderNumber. setOrderNumber(null) still stores null, so the non-null starting value does
     * not hold after any setter call.
     */
    private String orderNumber = "";
    /**
     * The explicit false matches the boolean default. The getter is named isIspay, so JavaBeans
     * introspection exposes the property as ispay.
     */
    private boolean ispay = false;

    /**
     * Despite its name, message holds a list of records, not text, and it is null until set. The
     * setter keeps the caller's list reference, so later edits to that list show through
     * getMessage.
     */
    private List<MessageBean> message;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isIspay() {
        return ispay;
    }

    public void setIspay(boolean ispay) {
        this.ispay = ispay;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public Object getPaytype() {
        return paytype;
    }

    public void setPaytype(Object paytype) {
        this.paytype = paytype;
    }

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public void setOnlinePay(boolean onlinePay) {
        this.onlinePay = onlinePay;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    /**
     * MessageBean is a flat holder with String, int, long and double fields plus many Object
     * fields. Being a static nested class, it can be created without a Sendtoaudit instance, and
     * nothing links an entry back to the object whose list holds it.
     */
    public static class MessageBean {
        private Object fymxbm;
        private Object ywlx;
        private Object lrrmc;
        /**
         * txcs, onlinepay, fsbz, scbz and ifauto are ints that read 0 when unset, so a stored 0
         * looks the same as an unset field. The setters accept any int.
         */
        private int txcs;
        private Object bmdm;
        private Object yskByTime;
        private Object khjl_mc;
        private String lrruuid;
        private Object nsrsbh;
        private Object zgkj_mc;
        private Object khjl;
        private int onlinepay;
        private String khbm;
        private Object sjbm;
        private Object shry;
        private Object scrq;
        private Object scry;
        /**
         * lrrq, ht_fwz, ht_fwq and yssj are longs that read 0 when unset. scrq, shrq and sfsj are
         * Object and read null when unset, so code reading both kinds must handle the two cases
         * differently.
         */
        private long lrrq;
        private String sfnf;
        private Object shrq;
        private long ht_fwz;
        private long ht_fwq;
        private String htbm;
        private String zydm;
        private String shzt_dm;
        private int fsbz;
        private String dljg_bm;
        private String id;
        private Object zffs_mc;
        /**
         * ysk, sjsk and qtsf are separate doubles. No sum, difference or consistency between them
         * is computed or enforced here.
         */
        private double ysk;
        private String sfxm_mc;
        private String sffs_mc;
        private String sfyf;
        private Object shyj;
        private Object zffs_dm;
        private int scbz;
        private String sfms_dm;
        private String sfms_mc;
        private Object sfsj;
        private int ifauto;
        private Object shrmc;
        private String sfzt;
        private Object xxbm;
        private String khmc;
        private Object sfny;
        private double sjsk;
        private Object bzxx;
        private long yssj;
        private double qtsf;
        private Object lrry;
        private String ddbh;
        private String sffs_dm;
        private String sfxm_dm;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getSjbm() {
            return sjbm;
        }

        public void setSjbm(Object sjbm) {
            this.sjbm = sjbm;
        }

        public String getHtbm() {
            return htbm;
        }

        public void setHtbm(String htbm) {
            this.htbm = htbm;
        }

        public String getKhbm() {
            return khbm;
        }

        public void setKhbm(String khbm) {
            this.khbm = khbm;
        }

        public String getKhmc() {
            return khmc;
        }

        public void setKhmc(String khmc) {
            this.khmc = khmc;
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

        public Object getSfsj() {
            return sfsj;
        }

        public void setSfsj(Object sfsj) {
            this.sfsj = sfsj;
        }

        public double getYsk() {
            return ysk;
        }

        public void setYsk(double ysk) {
            this.ysk = ysk;
        }

        public double getQtsf() {
            return qtsf;
        }

        public void setQtsf(double qtsf) {
            this.qtsf = qtsf;
        }

        public double getSjsk() {
            return sjsk;
        }

        public void setSjsk(double sjsk) {
            this.sjsk = sjsk;
        }

        public Object getBzxx() {
            return bzxx;
        }

        public void setBzxx(Object bzxx) {
            this.bzxx = bzxx;
        }

        public Object getLrrmc() {
            return lrrmc;
        }

        public void setLrrmc(Object lrrmc) {
            this.lrrmc = lrrmc;
        }

        public Object getShrmc() {
            return shrmc;
        }

        public void setShrmc(Object shrmc) {
            this.shrmc = shrmc;
        }

        /**
         * Accessors for fields with underscores keep the underscore, as in getShzt_dm and
         * getDljg_bm. Property names derived from them by introspection, such as shzt_dm, include
         * the underscore too, so renaming a field without its accessors breaks that match.
         */
        public String getShzt_dm() {
            return shzt_dm;
        }

        public void setShzt_dm(String shzt_dm) {
            this.shzt_dm = shzt_dm;
        }

        public Object getShyj() {
            return shyj;
        }

        public void setShyj(Object shyj) {
            this.shyj = shyj;
        }

        public String getZydm() {
            return zydm;
        }

        public void setZydm(String zydm) {
            this.zydm = zydm;
        }

        public String getDljg_bm() {
            return dljg_bm;
        }

        public void setDljg_bm(String dljg_bm) {
            this.dljg_bm = dljg_bm;
        }

        public int getScbz() {
            return scbz;
        }

        public void setScbz(int scbz) {
            this.scbz = scbz;
        }

        public Object getLrry() {
            return lrry;
        }

        public void setLrry(Object lrry) {
            this.lrry = lrry;
        }

        public Object getScry() {
            return scry;
        }

        public void setScry(Object scry) {
            this.scry = scry;
        }

        public Object getShry() {
            return shry;
        }

        public void setShry(Object shry) {
            this.shry = shry;
        }

        public long getLrrq() {
            return lrrq;
        }

        public void setLrrq(long lrrq) {
            this.lrrq = lrrq;
        }

        public Object getShrq() {
            return shrq;
        }

        public void setShrq(Object shrq) {
            this.shrq = shrq;
        }

        public Object getScrq() {
            return scrq;
        }

        public void setScrq(Object scrq) {
            this.scrq = scrq;
        }

        public int getFsbz() {
            return fsbz;
        }

        public void setFsbz(int fsbz) {
            this.fsbz = fsbz;
        }

        public Object getXxbm() {
            return xxbm;
        }

        public void setXxbm(Object xxbm) {
            this.xxbm = xxbm;
        }

        public String getDdbh() {
            return ddbh;
        }

        public void setDdbh(String ddbh) {
            this.ddbh = ddbh;
        }

        public String getSfxm_dm() {
            return sfxm_dm;
        }

        public void setSfxm_dm(String sfxm_dm) {
            this.sfxm_dm = sfxm_dm;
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

        public long getYssj() {
            return yssj;
        }

        public void setYssj(long yssj) {
            this.yssj = yssj;
        }

        public String getSffs_dm() {
            return sffs_dm;
        }

        public void setSffs_dm(String sffs_dm) {
            this.sffs_dm = sffs_dm;
        }

        public String getSffs_mc() {
            return sffs_mc;
        }

        public void setSffs_mc(String sffs_mc) {
            this.sffs_mc = sffs_mc;
        }

        public String getSfms_dm() {
            return sfms_dm;
        }

        public void setSfms_dm(String sfms_dm) {
            this.sfms_dm = sfms_dm;
        }

        public String getSfms_mc() {
            return sfms_mc;
        }

        public void setSfms_mc(String sfms_mc) {
            this.sfms_mc = sfms_mc;
        }

        public Object getZffs_dm() {
            return zffs_dm;
        }

        public void setZffs_dm(Object zffs_dm) {
            this.zffs_dm = zffs_dm;
        }

        public Object getZffs_mc() {
            return zffs_mc;
        }

        public void setZffs_mc(Object zffs_mc) {
            this.zffs_mc = zffs_mc;
        }

        /**
         * ht_fwq and ht_fwz are independent longs with separate setters. Nothing checks how the
         * two values relate, for example which is larger.
         */
        public long getHt_fwq() {
            return ht_fwq;
        }

        public void setHt_fwq(long ht_fwq) {
            this.ht_fwq = ht_fwq;
        }

        public long getHt_fwz() {
            return ht_fwz;
        }

        public void setHt_fwz(long ht_fwz) {
            this.ht_fwz = ht_fwz;
        }

        public int getIfauto() {
            return ifauto;
        }

        public void setIfauto(int ifauto) {
            this.ifauto = ifauto;
        }

        public int getTxcs() {
            return txcs;
        }

        public void setTxcs(int txcs) {
            this.txcs = txcs;
        }

        /**
         * getOnlinepay returns the int field. Code that compares it with the outer class's
         * isOnlinePay must choose its own conversion between int and boolean.
         */
        public int getOnlinepay() {
            return onlinepay;
        }

        public void setOnlinepay(int onlinepay) {
            this.onlinepay = onlinepay;
        }

        public Object getKhjl() {
            return khjl;
        }

        public void setKhjl(Object khjl) {
            this.khjl = khjl;
        }

        public Object getBmdm() {
            return bmdm;
        }

        public void setBmdm(Object bmdm) {
            this.bmdm = bmdm;
        }

        public Object getYskByTime() {
            return yskByTime;
        }

        public void setYskByTime(Object yskByTime) {
            this.yskByTime = yskByTime;
        }

        public Object getZgkj_mc() {
            return zgkj_mc;
        }

        public void setZgkj_mc(Object zgkj_mc) {
            this.zgkj_mc = zgkj_mc;
        }

        public Object getKhjl_mc() {
            return khjl_mc;
        }

        public void setKhjl_mc(Object khjl_mc) {
            this.khjl_mc = khjl_mc;
        }

        public String getLrruuid() {
            return lrruuid;
        }

        public void setLrruuid(String lrruuid) {
            this.lrruuid = lrruuid;
        }

        public Object getSfny() {
            return sfny;
        }

        public void setSfny(Object sfny) {
            this.sfny = sfny;
        }

        public Object getNsrsbh() {
            return nsrsbh;
        }

        public void setNsrsbh(Object nsrsbh) {
            this.nsrsbh = nsrsbh;
        }

        public Object getFymxbm() {
            return fymxbm;
        }

        public void setFymxbm(Object fymxbm) {
            this.fymxbm = fymxbm;
        }

        public Object getYwlx() {
            return ywlx;
        }

        /**
         * ywlx is typed Object here but String in ProductManagerBean. Copying it across needs a
         * type check or conversion by the caller, and this setter stores whatever reference it
         * receives.
         */
        public void setYwlx(Object ywlx) {
            this.ywlx = ywlx;
        }
    }
}
