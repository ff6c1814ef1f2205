/*
 * Holds a code string and a list of DataBean entries, each entry a set of string fields with plain
 * accessors. Both classes implement Serializable, so an instance can be written with Java
 * serialization as long as the List stored in data is itself serializable. Neither declares a
 * serialVersionUID, so the JVM computes one from the class shape, and adding or removing a field
 * makes earlier serialized forms fail to load.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

public class Khxx implements Serializable {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference without copying, so later edits to that list show through
     * getData; null is stored as given.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{
        /**
         * The field names are all upper case; bean introspection keeps such names unchanged, so
         * getGSMC maps to the property GSMC rather than gSMC.
         */
        private String GSMC;
        private String LXRMC;
        private String BGDH;
        private String SJHM;
        private String LXFS;
        private String LXFSLXMC;
        private String UUID;
        private String EMAIL;
        private String QQ;

        public String getQQ() {
            return QQ;
        }

        public void setQQ(String QQ) {
            this.QQ = QQ;
        }

        public String getGSMC() {
            return GSMC;
        }

        public void setGSMC(String GSMC) {
            this.GSMC = GSMC;
        }

        public String getLXRMC() {
            return LXRMC;
        }

        public void setLXRMC(String LXRMC) {
            this.LXRMC = LXRMC;
        }

        public String getBGDH() {
            return BGDH;
        }

        public void setBGDH(String BGDH) {
            this.BGDH = BGDH;
        }

        public String getSJHM() {
            return SJHM;
        }

        public void setSJHM(String SJHM) {
            this.SJHM = SJHM;
        }

        public String getLXFS() {
            return LXFS;
        }

        public void setLXFS(String LXFS) {
            this.LXFS = LXFS;
        }



        public String getUUID() {
            return UUID;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public String getEMAIL() {
            return EMAIL;
        }

        public void setEMAIL(String EMAIL) {
            this.EMAIL = EMAIL;
        }

        public String getLXFSLXMC() {
            return LXFSLXMC;
        }

        public void setLXFSLXMC(String LXFSLXMC) {
            this.LXFSLXMC = LXFSLXMC;
        }
    }
}
