/*
 * Models a response envelope whose data is a list of DataBean records, each holding one entry's
 * fields together with two boolean flags, ischeck and isopen. Both classes only store and return
 * values; no method validates, sorts or derives anything. Fields without an initializer read as
 * null, 0 or false when unset, while isopen alone starts as true, so a new record reads as open
 * but not checked.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐产品列表的返回实体
 *
 */
public class Tjcp implements Serializable {

    /**
     * Neither code nor message has a default; both read null until set, and nothing in this class
     * interprets code.
     */
    private String code;
    private String message;
    /**
     * data is null rather than empty when unset, and getData() returns the stored list itself, so
     * callers that add or remove entries change this response.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so records are built without an enclosing Tjcp instance. The two flags are
     * independent of every other field: no method reads one field to set another.
     */
    public static class DataBean implements Serializable {
        /**
         * ischeck has no initializer and so starts false; the accessors isIscheck() and
         * setIscheck() make bean introspection call the property ischeck.
         */
        private boolean ischeck;


        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }

       /**
        * The initializer runs on each construction, so every new record starts with isopen set to
        * true; only setIsopen(false) turns it off.
        */
       private boolean isopen=true;


        public boolean isIsopen() {
            return isopen;
        }

        public void setIsopen(boolean isopen) {
            this.isopen=isopen;
        }

        private int id;
        private String cpbkDm;
        private String cpbkMc;
        private String cpdlDm;
        private String cpdlMc;
        private String cpuuid;
        private String cpmc;
        private String ywlx;
        private String dljgId;
        /**
         * zdj and zgj are doubles, so decimal values may not be held exactly; for example, 0.1 +
         * 0.2 evaluates to 0.30000000000000004.
         */
        private double zdj;
        private double zgj;
        /**
         * sjzt, scbz, xtmr and blcs are primitive ints, so an unset value reads 0, the same as an
         * explicit 0.
         */
        private int sjzt;
        private String sjsj;
        private String xjsj;
        private String cpdw;
        private String cpms;
        /**
         * scbz is an int here but a boolean in TaskJbxx.DataBean, so moving it between the two
         * needs a conversion.
         */
        private int scbz;
        private int xtmr;
        private String lrry;
        private String lrrmc;
        /**
         * lrrq is a string here, while TaskJbxx.DataBean stores lrrq as a long.
         */
        private String lrrq;
        private String gxry;
        private String gxrmc;
        private String gxrq;
        private String scry;
        private String scrq;
        private int blcs;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCpbkDm() {
            return cpbkDm;
        }

        public void setCpbkDm(String cpbkDm) {
            this.cpbkDm = cpbkDm;
        }

        public String getCpbkMc() {
            return cpbkMc;
        }

        public void setCpbkMc(String cpbkMc) {
            this.cpbkMc = cpbkMc;
        }

        public String getCpdlDm() {
            return cpdlDm;
        }

        public void setCpdlDm(String cpdlDm) {
            this.cpdlDm = cpdlDm;
        }

        public String getCpdlMc() {
            return cpdlMc;
        }

        public void setCpdlMc(String cpdlMc) {
            this.cpdlMc = cpdlMc;
        }

        public String getCpuuid() {
            return cpuuid;
        }

        public void setCpuuid(String cpuuid) {
            this.cpuuid = cpuuid;
        }

        public String getCpmc() {
            return cpmc;
        }

        public void setCpmc(String cpmc) {
            this.cpmc = cpmc;
        }

        public String getYwlx() {
            return ywlx;
        }

        public void setYwlx(String ywlx) {
            this.ywlx = ywlx;
        }

        public String getDljgId() {
            return dljgId;
        }

        public void setDljgId(String dljgId) {
            this.dljgId = dljgId;
        }

        public double getZdj() {
            return zdj;
        }

        public void setZdj(double zdj) {
            this.zdj = zdj;
        }

        public double getZgj() {
            return zgj;
        }

        public void setZgj(double zgj) {
            this.zgj = zgj;
        }

        public int getSjzt() {
            return sjzt;
        }

        public void setSjzt(int sjzt) {
            this.sjzt = sjzt;
        }

        public String getSjsj() {
            return sjsj;
        }

        public void setSjsj(String sjsj) {
            this.sjsj = sjsj;
        }

        public String getXjsj() {
            return xjsj;
        }

        public void setXjsj(String xjsj) {
            this.xjsj = xjsj;
        }

        public String getCpdw() {
            return cpdw;
        }

        public void setCpdw(String cpdw) {
            this.cpdw = cpdw;
        }

        public String getCpms() {
            return cpms;
        }

        public void setCpms(String cpms) {
            this.cpms = cpms;
        }

        public int getScbz() {
            return scbz;
        }

        public void setScbz(int scbz) {
            this.scbz = scbz;
        }

        public int getXtmr() {
            return xtmr;
        }

        public void setXtmr(int xtmr) {
            this.xtmr = xtmr;
        }

        public String getLrry() {
            return lrry;
        }

        public void setLrry(String lrry) {
            this.lrry = lrry;
        }

        public String getLrrmc() {
            return lrrmc;
        }

        public void setLrrmc(String lrrmc) {
            this.lrrmc = lrrmc;
        }

        public String getLrrq() {
            return lrrq;
        }

        public void setLrrq(String lrrq) {
            this.lrrq = lrrq;
        }

        public String getGxry() {
            return gxry;
        }

        public void setGxry(String gxry) {
            this.gxry = gxry;
        }

        public String getGxrmc() {
            return gxrmc;
        }

        public void setGxrmc(String gxrmc) {
            this.gxrmc = gxrmc;
        }

        public String getGxrq() {
            return gxrq;
        }

        public void setGxrq(String gxrq) {
            this.gxrq = gxrq;
        }

        public String getScry() {
            return scry;
        }

        public void setScry(String scry) {
            this.scry = scry;
        }

        /**
         * Returns blcs as stored; nothing in this class changes it except setBlcs.
         */
        public int getBlcs() {
            return blcs;
        }

        public void setBlcs(int blcs) {
            this.blcs = blcs;
        }

        public String getScrq() {
            return scrq;
        }

        /**
         * setScrq, like every setter here, stores its argument unchanged, null included.
         */
        public void setScrq(String scrq) {
            this.scrq = scrq;
        }
    }
}
