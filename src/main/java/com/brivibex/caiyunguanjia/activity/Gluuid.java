/*
 * Plain data holders with no logic: Gluuid carries a code, a message and a list of DataBean
 * entries, and each DataBean carries scalar fields plus a list of ListPtDtjlJbxxFjBean entries of
 * two strings each. Every field is reached only through its getter and setter, and nothing here
 * validates or copies values, so a caller that mutates a returned list changes the stored one. No
 * constructors are declared, so each class has the implicit no-argument one and every field holds
 * its Java default until set.
 */
package com.brivibex.caiyunguanjia.activity;

import java.util.List;

/**
 * Package-private, so only code in this package can name the type.
 */
class Gluuid {

    private String code;
    private String message;
    /**
     * Null until setData is called; getData returns this same list reference, not a copy.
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
     * Static nested, so it can be created without an enclosing Gluuid instance.
     */
    public static class DataBean {

        /**
         * Primitive int, so an id that was never set reads as 0 rather than null.
         */
        private int id;
        private String dtjluuid;
        private String dljgId;
        private String xxnr;
        private String dtjllx;
        private String dtjllxmc;
        private String dtjlly;
        /**
         * Primitive boolean exposed through isSfxtjl; it reads false when never set.
         */
        private boolean sfxtjl;
        private String gjsj;
        private String lrry;
        private String lrrq;

        /**
         * Like the string fields above, these stay null until their setters are called.
         */
        private String khuuid;
        private String fsrmc;
        private String grtx;
        private String gluuid;
        private String dtjllyxx;

        public boolean isSfxtjl() {
            return sfxtjl;
        }

        public void setSfxtjl(boolean sfxtjl) {
            this.sfxtjl = sfxtjl;
        }

        public String getDtjlly() {
            return dtjlly;
        }

        public void setDtjlly(String dtjlly) {
            this.dtjlly = dtjlly;
        }

        public String getDtjllx() {
            return dtjllx;
        }

        public void setDtjllx(String dtjllx) {
            this.dtjllx = dtjllx;
        }

        public String getDljgId() {
            return dljgId;
        }

        public void setDljgId(String dljgId) {
            this.dljgId = dljgId;
        }

        public String getFsrmc() {
            return fsrmc;
        }

        public void setFsrmc(String fsrmc) {
            this.fsrmc = fsrmc;
        }

        public String getGjsj() {
            return gjsj;
        }

        public void setGjsj(String gjsj) {
            this.gjsj = gjsj;
        }

        public String getGluuid() {
            return gluuid;
        }

        public void setGluuid(String gluuid) {
            this.gluuid = gluuid;
        }

        public String getDtjllyxx() {
            return dtjllyxx;
        }

        public void setDtjllyxx(String dtjllyxx) {
            this.dtjllyxx = dtjllyxx;
        }

        public String getLrrq() {
            return lrrq;
        }

        public void setLrrq(String lrrq) {
            this.lrrq = lrrq;
        }

        public String getDtjllxmc() {
            return dtjllxmc;
        }

        public void setDtjllxmc(String dtjllxmc) {
            this.dtjllxmc = dtjllxmc;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getXxnr() {
            return xxnr;
        }

        public void setXxnr(String xxnr) {
            this.xxnr = xxnr;
        }

        public String getDtjluuid() {
            return dtjluuid;
        }

        public void setDtjluuid(String dtjluuid) {
            this.dtjluuid = dtjluuid;
        }

        public String getKhuuid() {
            return khuuid;
        }

        public void setKhuuid(String khuuid) {
            this.khuuid = khuuid;
        }

        public String getLrry() {
            return lrry;
        }

        public void setLrry(String lrry) {
            this.lrry = lrry;
        }

        public String getGrtx() {
            return grtx;
        }

        public void setGrtx(String grtx) {
            this.grtx = grtx;
        }

        /**
         * Declared after the accessors but still an ordinary field of DataBean; it stays null
         * until setListPtDtjlJbxxFj is called.
         */
        private List<ListPtDtjlJbxxFjBean> listPtDtjlJbxxFj;

        public List<ListPtDtjlJbxxFjBean> getListPtDtjlJbxxFj() {
            return listPtDtjlJbxxFj;
        }

        public void setListPtDtjlJbxxFj(List<ListPtDtjlJbxxFjBean> listPtDtjlJbxxFj) {
            this.listPtDtjlJbxxFj = listPtDtjlJbxxFj;
        }

        /**
         * Static nested holder of two string fields, each null until set.
         */
        public static class ListPtDtjlJbxxFjBean {
            private String fjcclj;
            private String fjmc;

            public String getFjcclj() {
                return fjcclj;
            }

            public void setFjcclj(String fjcclj) {
                this.fjcclj = fjcclj;
            }

            public String getFjmc() {
                return fjmc;
            }

            public void setFjmc(String fjmc) {
                this.fjmc = fjmc;
            }
        }
    }
}
