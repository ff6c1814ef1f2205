/*
 * Holds a list response: code and message strings plus a List of nested DataBean entries, each a
 * flat set of Strings, ints and doubles with getters and setters. Nothing is computed. Outside
 * code fills the objects, then callers read getData() and walk the entries. The outer class and
 * each entry are Serializable, so the whole structure can be written with Java serialization as
 * long as the list implementation assigned to data is Serializable too.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

public class FindProduct implements Serializable {

    private String code;
    private String message;
    /**
     * Stays null until assigned, so a caller iterating getData() must handle null. The getter
     * returns the stored list itself, so changes made to the returned list change this object's
     * data.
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
     * Static and Serializable like ContractDetails.DataBean, but a separate class; the two share
     * only the simple name. Their parallel fields are spelled differently, for example cpbkDm here
     * against CPBK_DM there, so anything mapping by name must use each class's own spelling.
     */
    public static class DataBean implements Serializable {

        /**
         * The ints blcs, id, scbz, sjzt and xtmr start at 0 when never assigned, so a 0 cannot be
         * told apart from a missing value.
         */
        private int blcs;
        private String cpbkDm;
        private String cpbkMc;
        private String cpdlDm;
        private String cpdlMc;
        private String cpmc;
        private String cpuuid;
        private String dljgId;
        private String gxrmc;
        private String gxrq;
        private String gxry;
        private int id;
        private String lrrmc;
        private String lrrq;
        private String lrry;
        /**
         * scbz is an int here, while ContractDetails.DataBean and GSGGBean both hold SCBZ as a
         * boolean, so copying between them needs an explicit conversion rather than a plain
         * assignment.
         */
        private int scbz;
        private String scrq;
        private String scry;
        private String sjsj;
        private int sjzt;
        private String xjsj;
        private int xtmr;
        private String ywlx;
        /**
         * zdj and zgj are doubles that start at 0.0 and are stored unchanged, with no range check.
         */
        private double zdj;
        private double zgj;
        private String cpdw;
        private String cpms;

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

        /**
         * Returns the raw int. No boolean view is offered, so a caller treating it as a flag must
         * choose its own test, such as != 0.
         */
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

        public int getBlcs() {
            return blcs;
        }

        public void setBlcs(int blcs) {
            this.blcs = blcs;
        }

        public String getScrq() {
            return scrq;
        }

        public void setScrq(String scrq) {
            this.scrq = scrq;
        }
    }
}
