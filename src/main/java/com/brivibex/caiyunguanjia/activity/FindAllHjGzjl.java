/*
 * Data holder with a code, a message and a list of DataBean records. It has only getters and
 * setters, no logic, and is visible only within this package.
 */
package com.brivibex.caiyunguanjia.activity;

import java.util.List;

class FindAllHjGzjl {

    private String code;
    private String message;
    /**
     * Null until setData is called; getData returns the same list object it was given.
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
     * One record of the data list. It is static nested, so it can be created without an enclosing
     * FindAllHjGzjl. Its fields are plain values with matching accessors; id is an int, lrrq is a
     * long and the rest are strings.
     */
    public static class DataBean {

        private int id;
        private String rwuuid;
        private String hjuuid;
        private String bzid;
        private String gznr;
        private String lrry;
        private String lrrmc;
        private String lrrtx;
        private long lrrq;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRwuuid() {
            return rwuuid;
        }

        public void setRwuuid(String rwuuid) {
            this.rwuuid = rwuuid;
        }

        public String getHjuuid() {
            return hjuuid;
        }

        public void setHjuuid(String hjuuid) {
            this.hjuuid = hjuuid;
        }

        public String getBzid() {
            return bzid;
        }

        public void setBzid(String bzid) {
            this.bzid = bzid;
        }

        public String getGznr() {
            return gznr;
        }

        public void setGznr(String gznr) {
            this.gznr = gznr;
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

        public String getLrrtx() {
            return lrrtx;
        }

        public void setLrrtx(String lrrtx) {
            this.lrrtx = lrrtx;
        }

        public long getLrrq() {
            return lrrq;
        }

        public void setLrrq(long lrrq) {
            this.lrrq = lrrq;
        }
    }
}
