/*
 * Models a response envelope with a string code, a string message and one nested DataBean record,
 * along with the DataBean type that carries that record's fields. Both classes only store and
 * return values through getters and setters; nothing is validated or derived. No field has an
 * initializer, so any field that is never set reads as null for objects, 0 for int and long, and
 * false for boolean. getData() is null when no record was set, so it has to be checked before
 * nested fields are read.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the serialized form's identity is derived
 * from the class shape and changes whenever fields are added or removed; the nested DataBean
 * follows the same rule.
 */
public class TaskJbxx implements Serializable {

    /**
     * code and message are plain strings, and nothing in this class interprets code.
     */
    private String code;
    /**
     * Holds a single record, whereas Tjcp carries its data as a list of records.
     */
    private DataBean data;
    private String message;

    /**
     * Returns null when no code was set, because the field has no default.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored DataBean itself, so changes made through it alter this response.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static, so a DataBean is created without an enclosing TaskJbxx. Every field except fjList
     * has both a getter and a setter.
     */
    public static class DataBean implements Serializable {

        /**
         * Primitive int, so a record with no id reads 0 and cannot be told apart from one whose id
         * really is 0; the same holds for cqts.
         */
        private int id;
        private String rwuuid;
        private String rwmc;
        private String sjuuid;
        private String fzruuid;
        private String fzrtx;
        private String fzrmc;
        private String fzrbmdm;
        private int cqts;
        private String lrry;
        private String lrrmc;
        /**
         * lrrq is a long while gxrq and scrq are strings, so these three fields need different
         * handling when they are read or formatted.
         */
        private long lrrq;
        /**
         * scbz is boolean here but int in Tjcp.DataBean, so values cannot be copied between the
         * two without a conversion.
         */
        private boolean scbz;
        private String gxry;
        private String gxrymc;
        private String gxrq;
        private String scry;
        private String scrq;
        /**
         * blzt and jjcd are kept as raw strings with no allowed-value check, so any text the
         * sender supplies is stored as is.
         */
        private String blzt;
        private String dljgId;
        private String jjcd;
        /**
         * kssj and jssj are long, whereas TaskFollowInformationBean stores fields of the same
         * names as strings; when unset, both read 0.
         */
        private long kssj;
        private long jssj;
        private String rwbzxx;
        private String khuuid;
        private String khmc;
        private String khlxr;
        private String sjhm;
        private String khbqDm;
        private String khbqMc;
        private String htbh;
        private String cpuuid;
        private String cpmc;
        private String cplx;
        private String dqhjmc;
        private String dqhjuuid;
        private String zgyy;
        private String bzxx;
        private String bmdm;
        private String jjzt;
        private String dqjjr;
        /**
         * sfxt is a primitive boolean, so an absent value reads false, the same as an explicit
         * false.
         */
        private boolean sfxt;
        private String rwwcl;
        private String fqry;
        private String fqrmc;
        private String fqrtx;
        private String zxruuid;
        private String zxrmc;
        // 任务附件
        private List<FJBean> fjList;

        /**
         * fjList has this getter but no setter, so plain Java code cannot fill it, and it stays
         * null unless something writes the field directly, such as a reflection-based
         * deserializer.
         */
        public List<FJBean> getFjList() {
            return fjList;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRwuuid() {
            return rwuuid;
        }

        /**
         * Setters store what they are given, null included; none of them trims or checks its
         * argument.
         */
        public void setRwuuid(String rwuuid) {
            this.rwuuid = rwuuid;
        }

        public String getRwmc() {
            return rwmc;
        }

        public void setRwmc(String rwmc) {
            this.rwmc = rwmc;
        }

        public String getSjuuid() {
            return sjuuid;
        }

        public void setSjuuid(String sjuuid) {
            this.sjuuid = sjuuid;
        }

        public String getFzruuid() {
            return fzruuid;
        }

        public void setFzruuid(String fzruuid) {
            this.fzruuid = fzruuid;
        }

        public String getFzrtx() {
            return fzrtx;
        }

        public void setFzrtx(String fzrtx) {
            this.fzrtx = fzrtx;
        }

        public String getFzrmc() {
            return fzrmc;
        }

        public void setFzrmc(String fzrmc) {
            this.fzrmc = fzrmc;
        }

        public String getFzrbmdm() {
            return fzrbmdm;
        }

        public void setFzrbmdm(String fzrbmdm) {
            this.fzrbmdm = fzrbmdm;
        }

        public int getCqts() {
            return cqts;
        }

        public void setCqts(int cqts) {
            this.cqts = cqts;
        }

        /**
         * The accessor for the boolean scbz uses the is prefix, so bean introspection names the
         * property scbz.
         */
        public boolean isScbz() {
            return scbz;
        }

        public void setScbz(boolean scbz) {
            this.scbz = scbz;
        }

        public String getBlzt() {
            return blzt;
        }

        public void setBlzt(String blzt) {
            this.blzt = blzt;
        }

        public String getJjcd() {
            return jjcd;
        }

        public void setJjcd(String jjcd) {
            this.jjcd = jjcd;
        }

        /**
         * Returns the raw long as stored; no unit or formatting is applied here, and an unset
         * value gives 0.
         */
        public long getKssj() {
            return kssj;
        }

        public void setKssj(long kssj) {
            this.kssj = kssj;
        }

        public long getJssj() {
            return jssj;
        }

        public void setJssj(long jssj) {
            this.jssj = jssj;
        }

        public String getRwbzxx() {
            return rwbzxx;
        }

        public void setRwbzxx(String rwbzxx) {
            this.rwbzxx = rwbzxx;
        }

        public String getKhuuid() {
            return khuuid;
        }

        public void setKhuuid(String khuuid) {
            this.khuuid = khuuid;
        }

        public String getKhmc() {
            return khmc;
        }

        public void setKhmc(String khmc) {
            this.khmc = khmc;
        }

        public String getKhlxr() {
            return khlxr;
        }

        public void setKhlxr(String khlxr) {
            this.khlxr = khlxr;
        }

        public String getSjhm() {
            return sjhm;
        }

        public void setSjhm(String sjhm) {
            this.sjhm = sjhm;
        }

        public String getKhbqDm() {
            return khbqDm;
        }

        public void setKhbqDm(String khbqDm) {
            this.khbqDm = khbqDm;
        }

        public String getKhbqMc() {
            return khbqMc;
        }

        public void setKhbqMc(String khbqMc) {
            this.khbqMc = khbqMc;
        }

        public String getHtbh() {
            return htbh;
        }

        public void setHtbh(String htbh) {
            this.htbh = htbh;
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

        public String getCplx() {
            return cplx;
        }

        public void setCplx(String cplx) {
            this.cplx = cplx;
        }

        public String getDqhjmc() {
            return dqhjmc;
        }

        public void setDqhjmc(String dqhjmc) {
            this.dqhjmc = dqhjmc;
        }

        public String getDqhjuuid() {
            return dqhjuuid;
        }

        public void setDqhjuuid(String dqhjuuid) {
            this.dqhjuuid = dqhjuuid;
        }

        public String getDljgId() {
            return dljgId;
        }

        public void setDljgId(String dljgId) {
            this.dljgId = dljgId;
        }

        public String getZgyy() {
            return zgyy;
        }

        public void setZgyy(String zgyy) {
            this.zgyy = zgyy;
        }

        public String getBzxx() {
            return bzxx;
        }

        public void setBzxx(String bzxx) {
            this.bzxx = bzxx;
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

        public String getBmdm() {
            return bmdm;
        }

        public void setBmdm(String bmdm) {
            this.bmdm = bmdm;
        }

        public String getGxry() {
            return gxry;
        }

        public void setGxry(String gxry) {
            this.gxry = gxry;
        }

        public String getGxrymc() {
            return gxrymc;
        }

        public void setGxrymc(String gxrymc) {
            this.gxrymc = gxrymc;
        }

        public String getScry() {
            return scry;
        }

        public void setScry(String scry) {
            this.scry = scry;
        }

        public long getLrrq() {
            return lrrq;
        }

        public void setLrrq(long lrrq) {
            this.lrrq = lrrq;
        }

        public String getGxrq() {
            return gxrq;
        }

        public void setGxrq(String gxrq) {
            this.gxrq = gxrq;
        }

        public String getScrq() {
            return scrq;
        }

        public void setScrq(String scrq) {
            this.scrq = scrq;
        }

        public String getJjzt() {
            return jjzt;
        }

        public void setJjzt(String jjzt) {
            this.jjzt = jjzt;
        }

        public String getDqjjr() {
            return dqjjr;
        }

        public void setDqjjr(String dqjjr) {
            this.dqjjr = dqjjr;
        }


        /**
         * Follows the same is-prefix accessor pattern as isScbz; an unset flag returns false.
         */
        public boolean isSfxt() {
            return sfxt;
        }

        public void setSfxt(boolean sfxt) {
            this.sfxt = sfxt;
        }

        public String getRwwcl() {
            return rwwcl;
        }

        public void setRwwcl(String rwwcl) {
            this.rwwcl = rwwcl;
        }

        public String getFqry() {
            return fqry;
        }

        public void setFqry(String fqry) {
            this.fqry = fqry;
        }

        public String getFqrmc() {
            return fqrmc;
        }

        public void setFqrmc(String fqrmc) {
            this.fqrmc = fqrmc;
        }

        public String getFqrtx() {
            return fqrtx;
        }

        public void setFqrtx(String fqrtx) {
            this.fqrtx = fqrtx;
        }

        public String getZxruuid() {
            return zxruuid;
        }

        public void setZxruuid(String zxruuid) {
            this.zxruuid = zxruuid;
        }

        public String getZxrmc() {
            return zxrmc;
        }

        public void setZxrmc(String zxrmc) {
            this.zxrmc = zxrmc;
        }
    }
}
