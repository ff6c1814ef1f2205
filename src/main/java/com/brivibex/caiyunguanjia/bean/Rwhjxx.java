/*
 * Groups three strings (code, message, dqhjxh), a list of HjListBean entries, a list of strings,
 * and sxList, a list whose elements are themselves lists of SxListBean. Both nested classes are
 * static get/set holders, so they can be created without an outer instance. The outer class and
 * both nested classes implement Serializable, so the whole object graph can go through Java
 * serialization together. No method links hjList, pdList and sxList to each other, so any relation
 * between their entries is kept by the code that fills them.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

public class Rwhjxx implements Serializable {
    private String code;
    private String message;
    private String dqhjxh;
    /**
     * The setters for all three lists store the reference they are given, not a copy. Later
     * changes to the caller's list show through the getter, and changes made through the getter
     * reach the caller's list.
     */
    private List<HjListBean> hjList;
    private List<String> pdList;
    /**
     * The list has two levels: sxList.get(i) is a List<SxListBean>, and sxList.get(i).get(j) is
     * one item. Either level can be null if never set, so check both before indexing.
     */
    private List<List<SxListBean>> sxList;

    /**
     * The constructor assigns nothing, so getHjList, getPdList and getSxList return null, not
     * empty lists, until their setters are called.
     */
    public Rwhjxx() {
    }


    public String getDqhjxh() {
        return dqhjxh;
    }

    public void setDqhjxh(String dqhjxh) {
        this.dqhjxh = dqhjxh;
    }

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

    public List<HjListBean> getHjList() {
        return hjList;
    }

    public void setHjList(List<HjListBean> hjList) {
        this.hjList = hjList;
    }

    public List<String> getPdList() {
        return pdList;
    }

    public void setPdList(List<String> pdList) {
        this.pdList = pdList;
    }

    public List<List<SxListBean>> getSxList() {
        return sxList;
    }

    public void setSxList(List<List<SxListBean>> sxList) {
        this.sxList = sxList;
    }

    /**
     * HjListBean must stay Serializable. Serializing an Rwhjxx whose hjList holds elements of a
     * non-serializable type throws NotSerializableException.
     */
    public static class HjListBean implements Serializable {
        private int id;
        private String rwuuid;
        private String hjuuid;
        private String hjmc;
        private String hjms;
        private int hjxh;
        private String zxruuid;
        private String zxrmc;
        /**
         * sxmc, sxz, gxrq, scrq and ifbr are typed Object and accept any value. A reader must
         * check the runtime type before casting, and a wrong cast fails with ClassCastException in
         * the reader's code, not here.
         */
        private Object sxmc;
        private Object sxz;
        /**
         * scbz and sfwc are booleans that start false, so an entry never set reads as false. Their
         * getters use the is prefix (isScbz, isSfwc), which JavaBeans introspection maps to the
         * properties scbz and sfwc. scbz is boolean here but int in ProductManagerBean, so copying
         * between them needs an explicit mapping.
         */
        private boolean scbz;
        private boolean sfwc;
        /**
         * blrq, ywcrq and lrrq are longs and read 0 when unset. gxrq and scrq are Object here and
         * read null when unset.
         */
        private long blrq;
        private long ywcrq;
        private String lrry;
        private String bmdm;
        private String gxry;
        private String scry;
        private long lrrq;
        private Object gxrq;
        private Object scrq;
        private Object ifbr;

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

        public String getHjmc() {
            return hjmc;
        }

        public void setHjmc(String hjmc) {
            this.hjmc = hjmc;
        }

        public String getHjms() {
            return hjms;
        }

        public void setHjms(String hjms) {
            this.hjms = hjms;
        }

        public int getHjxh() {
            return hjxh;
        }

        public void setHjxh(int hjxh) {
            this.hjxh = hjxh;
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

        public Object getSxmc() {
            return sxmc;
        }

        public void setSxmc(Object sxmc) {
            this.sxmc = sxmc;
        }

        public Object getSxz() {
            return sxz;
        }

        public void setSxz(Object sxz) {
            this.sxz = sxz;
        }

        public boolean isScbz() {
            return scbz;
        }

        public void setScbz(boolean scbz) {
            this.scbz = scbz;
        }

        public boolean isSfwc() {
            return sfwc;
        }

        public void setSfwc(boolean sfwc) {
            this.sfwc = sfwc;
        }

        public long getBlrq() {
            return blrq;
        }

        public void setBlrq(long blrq) {
            this.blrq = blrq;
        }

        public long getYwcrq() {
            return ywcrq;
        }

        public void setYwcrq(long ywcrq) {
            this.ywcrq = ywcrq;
        }

        public String getLrry() {
            return lrry;
        }

        public void setLrry(String lrry) {
            this.lrry = lrry;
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

        public Object getIfbr() {
            return ifbr;
        }

        public void setIfbr(Object ifbr) {
            this.ifbr = ifbr;
        }
    }

    /**
     * SxListBean has the same field names as HjListBean, but id, hjmc, zxruuid, zxrmc and every
     * date-like field are typed Object. Only rwuuid, hjuuid and hjms stay String, hjxh stays int,
     * and scbz and sfwc stay boolean. Copying an HjListBean into an SxListBean is a plain
     * assignment, but copying the other way needs casts or conversions for those Object fields. It
     * is Serializable for the same reason as HjListBean, because its instances sit inside the
     * nested sxList.
     */
    public static class SxListBean implements Serializable {
        /**
         * id is Object here but int in HjListBean, so an unset id reads as null in this class and
         * as 0 in HjListBean.
         */
        private Object id;
        private String rwuuid;
        private String hjuuid;
        private Object hjmc;
        private String hjms;
        /**
         * Apart from the two booleans, hjxh is the only primitive field in SxListBean. It reads 0
         * when unset and can never be null.
         */
        private int hjxh;
        private Object zxruuid;
        private Object zxrmc;
        private Object sxmc;
        private Object sxz;
        private boolean scbz;
        private boolean sfwc;
        /**
         * blrq, ywcrq and lrrq are Object here but long in HjListBean. A value read from here must
         * be checked and converted before it is passed to an HjListBean setter.
         */
        private Object blrq;
        private Object ywcrq;
        private Object lrry;
        private Object bmdm;
        private Object gxry;
        private Object scry;
        private Object lrrq;
        private Object gxrq;
        private Object scrq;
        private Object ifbr;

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

        public String getHjuuid() {
            return hjuuid;
        }

        public void setHjuuid(String hjuuid) {
            this.hjuuid = hjuuid;
        }

        public Object getHjmc() {
            return hjmc;
        }

        public void setHjmc(Object hjmc) {
            this.hjmc = hjmc;
        }

        public String getHjms() {
            return hjms;
        }

        public void setHjms(String hjms) {
            this.hjms = hjms;
        }

        public int getHjxh() {
            return hjxh;
        }

        public void setHjxh(int hjxh) {
            this.hjxh = hjxh;
        }

        public Object getZxruuid() {
            return zxruuid;
        }

        public void setZxruuid(Object zxruuid) {
            this.zxruuid = zxruuid;
        }

        public Object getZxrmc() {
            return zxrmc;
        }

        public void setZxrmc(Object zxrmc) {
            this.zxrmc = zxrmc;
        }

        public Object getSxmc() {
            return sxmc;
        }

        public void setSxmc(Object sxmc) {
            this.sxmc = sxmc;
        }

        public Object getSxz() {
            return sxz;
        }

        public void setSxz(Object sxz) {
            this.sxz = sxz;
        }

        public boolean isScbz() {
            return scbz;
        }

        public void setScbz(boolean scbz) {
            this.scbz = scbz;
        }

        public boolean isSfwc() {
            return sfwc;
        }

        public void setSfwc(boolean sfwc) {
            this.sfwc = sfwc;
        }

        public Object getBlrq() {
            return blrq;
        }

        public void setBlrq(Object blrq) {
            this.blrq = blrq;
        }

        public Object getYwcrq() {
            return ywcrq;
        }

        public void setYwcrq(Object ywcrq) {
            this.ywcrq = ywcrq;
        }

        public Object getLrry() {
            return lrry;
        }

        public void setLrry(Object lrry) {
            this.lrry = lrry;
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

        public Object getIfbr() {
            return ifbr;
        }

        public void setIfbr(Object ifbr) {
            // Like the other setters, setIfbr stores whatever reference it is given, and nothing
            // else in the item changes with it.
            this.ifbr = ifbr;
        }
    }

}
