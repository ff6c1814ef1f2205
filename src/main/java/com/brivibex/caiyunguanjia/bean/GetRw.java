/*
 * Holds one record as plain mutable state: an outer object with a code string, a message, an int
 * count, three strings and one nested JbxxBean that carries most of the fields. Each getter
 * returns its field as stored, and each setter overwrites it with no check, conversion or copy.
 * The outer zxruuid and zxrmc are separate from the nested fields of the same names, so setting
 * one never updates the other. Callers must set jbxx before reading through it.
 */
package com.brivibex.caiyunguanjia.bean;

public class GetRw {
    /**
     * Both code and message have no initializer, so they read as null until set, and nothing here
     * requires either to be set before its getter is called.
     */
    private String code;
    private String zxruuid;
    private String zxrmc;
    private String zxrtx;
    /**
     * Stays null until setJbxx is called, so getJbxx().getRwmc() on a fresh instance throws
     * NullPointerException; check the returned value first.
     */
    private JbxxBean jbxx;
    /**
     * A primitive int, so an unset count reads as 0 and cannot be told apart from an explicit 0;
     * no range check keeps it non-negative.
     */
    private int fjNum;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getZxrtx() {
        return zxrtx;
    }

    public void setZxrtx(String zxrtx) {
        this.zxrtx = zxrtx;
    }

    public JbxxBean getJbxx() {
        return jbxx;
    }

    /**
     * Stores the given reference itself, so later changes made through that JbxxBean show through
     * getJbxx; passing null clears it.
     */
    public void setJbxx(JbxxBean jbxx) {
        this.jbxx = jbxx;
    }

    public int getFjNum() {
        return fjNum;
    }

    public void setFjNum(int fjNum) {
        this.fjNum = fjNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Declared static, so it can be built and filled on its own without a GetRw instance and holds
     * no reference back to one.
     */
    public static class JbxxBean {
        /**
         * Fields typed Object accept any value, and the getter hands back exactly what was stored,
         * so a caller must test the runtime type before casting; for example, a stored Integer
         * cast to String throws ClassCastException.
         */
        private Object id;
        private String rwuuid;
        private String rwmc;
        private Object sjuuid;
        private String fzruuid;
        private String fzrtx;
        private String fzrmc;
        private String fzrbmdm;
        private Object blzt;
        private String jjcd;
        /**
         * kssj and jssj are primitive longs that default to 0L, and nothing here checks that jssj
         * is not smaller than kssj.
         */
        private long kssj;
        private long jssj;
        /**
         * Defaults to false when never set; its getter uses the is-prefix boolean convention, so
         * bean tools see the property as scbz.
         */
        private boolean scbz;
        private Object scjjrq;
        private String khuuid;
        private String khmc;
        private Object khlxr;
        private Object sjhm;
        private Object khbqDm;
        private Object khbqMc;
        private String htbh;
        private String cpuuid;
        private String cpmc;
        private Object cplx;
        private Object dqhjmc;
        private Object dqhjuuid;
        private Object dljgId;
        private Object zgyy;
        /**
         * bzxx and rwbzxx are two independent strings; the rwbzxx accessors sit at the end of the
         * class, which has no effect on behaviour.
         */
        private String bzxx;
        private String rwbzxx;
        private Object lrry;
        private Object lrrmc;
        private Object bmdm;
        private Object gxry;
        private Object gxrymc;
        private Object scry;
        private Object lrrq;
        private Object gxrq;
        private Object scrq;
        private Object jjzt;
        private Object dqjjr;
        /**
         * A primitive int that defaults to 0 with no bounds check, so a negative value is stored
         * as given.
         */
        private int cqts;
        /**
         * Like scbz, a primitive boolean that is read through isSfxt and stays false until set.
         */
        private boolean sfxt;
        private Object rwwcl;
        private String fqry;
        private String fqrmc;
        private String fqrtx;
        /**
         * These repeat the names of the outer GetRw fields but are stored separately, so any
         * copying between the two levels has to be done by the caller.
         */
        private String zxruuid;
        private String zxrmc;

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public String getRwuuid() {
            return rwuuid;
        }

        public void setRwuuid(String rwuuid) {
            this.rwuuid = rwuuid;
        }

        public String getRwmc() {
            return rwmc;
        }

        public void setRwmc(String rwmc) {
            this.rwmc = rwmc;
        }

        /**
         * Takes any Object, including null, with no type check; every Object-typed setter in this
         * class behaves the same way.
         */
        public Object getSjuuid() {
            return sjuuid;
        }

        public void setSjuuid(Object sjuuid) {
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

        public Object getBlzt() {
            return blzt;
        }

        public void setBlzt(Object blzt) {
            this.blzt = blzt;
        }

        public String getJjcd() {
            return jjcd;
        }

        public void setJjcd(String jjcd) {
            this.jjcd = jjcd;
        }

        /**
         * Returns the raw long with no unit conversion; 0 means either unset or explicitly zero.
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

        public boolean isScbz() {
            return scbz;
        }

        public void setScbz(boolean scbz) {
            this.scbz = scbz;
        }

        public Object getScjjrq() {
            return scjjrq;
        }

        public void setScjjrq(Object scjjrq) {
            this.scjjrq = scjjrq;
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

        public Object getKhlxr() {
            return khlxr;
        }

        public void setKhlxr(Object khlxr) {
            this.khlxr = khlxr;
        }

        public Object getSjhm() {
            return sjhm;
        }

        public void setSjhm(Object sjhm) {
            this.sjhm = sjhm;
        }

        public Object getKhbqDm() {
            return khbqDm;
        }

        public void setKhbqDm(Object khbqDm) {
            this.khbqDm = khbqDm;
        }

        public Object getKhbqMc() {
            return khbqMc;
        }

        public void setKhbqMc(Object khbqMc) {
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

        public Object getCplx() {
            return cplx;
        }

        public void setCplx(Object cplx) {
            this.cplx = cplx;
        }

        public Object getDqhjmc() {
            return dqhjmc;
        }

        public void setDqhjmc(Object dqhjmc) {
            this.dqhjmc = dqhjmc;
        }

        public Object getDqhjuuid() {
            return dqhjuuid;
        }

        public void setDqhjuuid(Object dqhjuuid) {
            this.dqhjuuid = dqhjuuid;
        }

        public Object getDljgId() {
            return dljgId;
        }

        public void setDljgId(Object dljgId) {
            this.dljgId = dljgId;
        }

        public Object getZgyy() {
            return zgyy;
        }

        public void setZgyy(Object zgyy) {
            this.zgyy = zgyy;
        }

        public String getBzxx() {
            return bzxx;
        }

        public void setBzxx(String bzxx) {
            this.bzxx = bzxx;
        }

        public Object getLrry() {
            return lrry;
        }

        public void setLrry(Object lrry) {
            this.lrry = lrry;
        }

        public Object getLrrmc() {
            return lrrmc;
        }

        public void setLrrmc(Object lrrmc) {
            this.lrrmc = lrrmc;
        }

        public Object getBmdm() {
            return bmdm;
        }

        public void setBmdm(Object bmdm) {
            this.bmdm = bmdm;
        }

        public Object getGxry() {
            return gxry;
        }

        public void setGxry(Object gxry) {
            this.gxry = gxry;
        }

        public Object getGxrymc() {
            return gxrymc;
        }

        public void setGxrymc(Object gxrymc) {
            this.gxrymc = gxrymc;
        }

        public Object getScry() {
            return scry;
        }

        public void setScry(Object scry) {
            this.scry = scry;
        }

        public Object getLrrq() {
            return lrrq;
        }

        public void setLrrq(Object lrrq) {
            this.lrrq = lrrq;
        }

        public Object getGxrq() {
            return gxrq;
        }

        public void setGxrq(Object gxrq) {
            this.gxrq = gxrq;
        }

        public Object getScrq() {
            return scrq;
        }

        public void setScrq(Object scrq) {
            this.scrq = scrq;
        }

        public Object getJjzt() {
            return jjzt;
        }

        public void setJjzt(Object jjzt) {
            this.jjzt = jjzt;
        }

        public Object getDqjjr() {
            return dqjjr;
        }

        public void setDqjjr(Object dqjjr) {
            this.dqjjr = dqjjr;
        }

        public int getCqts() {
            return cqts;
        }

        public void setCqts(int cqts) {
            this.cqts = cqts;
        }

        public boolean isSfxt() {
            return sfxt;
        }

        public void setSfxt(boolean sfxt) {
            this.sfxt = sfxt;
        }

        public Object getRwwcl() {
            return rwwcl;
        }

        public void setRwwcl(Object rwwcl) {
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

        /**
         * Reads only the nested value; GetRw.getZxruuid reads the outer one, and the two may
         * differ.
         */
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

        /**
         * Returns only rwbzxx and never falls back to bzxx when it is null.
         */
        public String getRwbzxx() {
            return rwbzxx;
        }

        public void setRwbzxx(String rwbzxx) {
            this.rwbzxx = rwbzxx;
        }
    }
}
