/*
 * Holds one response as plain mutable fields: a single ProductInfoBean, a code and message string
 * pair, and three lists of nested bean types. Every class here, outer and nested, implements
 * Serializable and has only private fields with public getter and setter pairs. This lets an
 * instance be filled through its setters or by field binding, then passed whole through Java
 * serialization. No method checks, copies or derives anything: each getter returns exactly what
 * its setter last stored, and unset fields keep the Java defaults of null, 0, 0.0, 0L or false.
 * The nested classes are static, so each can be built without an outer instance.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, the serialization runtime computes one from the class shape,
 * so adding, removing or retyping a field makes instances serialized before the change fail to
 * deserialize; the same holds for each nested class.
 */
public class Viewinfomation implements Serializable {

    /**
     * The four object-valued fields here start with a capital letter while code and message do
     * not; any binding that matches keys to field names by exact spelling depends on these
     * spellings, so renaming a field changes what gets filled.
     */
    private ProductInfoBean ProductInfo;
    private String code;
    private String message;
    /**
     * These lists are held by reference and stay null when never set; serializing this object also
     * serializes them, which succeeds only if the runtime list class and every element are
     * serializable, which is why each element type below implements Serializable.
     */
    private List<ProductFileBean> ProductFile;
    private List<ProductLinkInfoBean> ProductLinkInfo;
    private List<ProductLinkFileBean> ProductLinkFile;

    /**
     * Returns null until setProductInfo has stored a value, so callers reading its fields must
     * check for null first.
     */
    public ProductInfoBean getProductInfo() {
        return ProductInfo;
    }

    public void setProductInfo(ProductInfoBean ProductInfo) {
        this.ProductInfo = ProductInfo;
    }

    /**
     * Nothing in this class reads or checks code or message; they are stored and returned
     * unchanged.
     */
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

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this object's state, and callers must check for null before iterating.
     */
    public List<ProductFileBean> getProductFile() {
        return ProductFile;
    }

    public void setProductFile(List<ProductFileBean> ProductFile) {
        this.ProductFile = ProductFile;
    }

    public List<ProductLinkInfoBean> getProductLinkInfo() {
        return ProductLinkInfo;
    }

    public void setProductLinkInfo(List<ProductLinkInfoBean> ProductLinkInfo) {
        this.ProductLinkInfo = ProductLinkInfo;
    }

    public List<ProductLinkFileBean> getProductLinkFile() {
        return ProductLinkFile;
    }

    public void setProductLinkFile(List<ProductLinkFileBean> ProductLinkFile) {
        this.ProductLinkFile = ProductLinkFile;
    }


    /**
     * Has the same six fields, with the same names and types, as ProductFileBean, but the two are
     * separate classes, so an instance of one cannot go into a list typed for the other without
     * copying each field across.
     */
    public static class ProductLinkFileBean implements Serializable {

        private String fjcclj;
        private String wjdx;
        private String fjmc;
        private String wjlx;
        /**
         * A primitive int, so an absent or never-set value reads as 0 rather than null, and cannot
         * be told apart from an explicit 0.
         */
        private int id;
        private String uuid;

        public String getFjcclj() {
            return fjcclj;
        }

        public void setFjcclj(String fjcclj) {
            this.fjcclj = fjcclj;
        }

        public String getWjdx() {
            return wjdx;
        }

        public void setWjdx(String wjdx) {
            this.wjdx = wjdx;
        }

        public String getFjmc() {
            return fjmc;
        }

        public void setFjmc(String fjmc) {
            this.fjmc = fjmc;
        }

        public String getWjlx() {
            return wjlx;
        }

        public void setWjlx(String wjlx) {
            this.wjlx = wjlx;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * Here lrrq, gxrq and scrq are all String, whereas ProductInfoBean declares lrrq and gxrq as
     * long; code moving values between the two types must convert them.
     */
    public static class ProductLinkInfoBean implements Serializable {

        private int id;
        private String cpuuid;
        private String hjuuid;
        private String hjmc;
        private String pcdm;
        private String pcmc;
        /**
         * hjxh, clsx, scbz and xtmr are primitive ints, so when unset they read as 0 and can never
         * be null.
         */
        private int hjxh;
        private String gxry;
        private String scry;
        private String scrq;
        private String hjms;
        private String dljgId;
        private String clrlxdm;
        private String clruuid;
        private String clrmc;
        private int clsx;
        private int scbz;
        private int xtmr;
        private String lrry;
        private String lrrq;
        private String gxrq;
        /**
         * The only boolean field in these classes; it starts as false and stays so until setIsopen
         * is called.
         */
        private boolean isopen;

        /**
         * Named isIsopen rather than getIsopen because the field is a primitive boolean; bean
         * introspection derives the property name isopen from this is prefix and from setIsopen,
         * so renaming either method breaks that pairing.
         */
        public boolean isIsopen() {
            return isopen;
        }

        public void setIsopen(boolean isopen) {
            this.isopen = isopen;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCpuuid() {
            return cpuuid;
        }

        public void setCpuuid(String cpuuid) {
            this.cpuuid = cpuuid;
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

        public String getDljgId() {
            return dljgId;
        }

        public void setDljgId(String dljgId) {
            this.dljgId = dljgId;
        }

        public String getClrlxdm() {
            return clrlxdm;
        }

        public void setClrlxdm(String clrlxdm) {
            this.clrlxdm = clrlxdm;
        }

        public String getClruuid() {
            return clruuid;
        }

        public void setClruuid(String clruuid) {
            this.clruuid = clruuid;
        }

        public String getClrmc() {
            return clrmc;
        }

        public void setClrmc(String clrmc) {
            this.clrmc = clrmc;
        }

        public int getClsx() {
            return clsx;
        }

        public void setClsx(int clsx) {
            this.clsx = clsx;
        }

        public String getPcdm() {
            return pcdm;
        }

        public void setPcdm(String pcdm) {
            this.pcdm = pcdm;
        }

        public String getPcmc() {
            return pcmc;
        }

        public void setPcmc(String pcmc) {
            this.pcmc = pcmc;
        }

        public int getHjxh() {
            return hjxh;
        }

        public void setHjxh(int hjxh) {
            this.hjxh = hjxh;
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

        public String getScrq() {
            return scrq;
        }

        public void setScrq(String scrq) {
            this.scrq = scrq;
        }
    }

    /**
     * Holds the same six fields as ProductLinkFileBean; instances of this class sit in the outer
     * ProductFile list, while ProductLinkFileBean instances sit in ProductLinkFile.
     */
    public static class ProductFileBean implements Serializable {

        private int id;
        private String uuid;
        private String fjcclj;
        private String wjdx;
        private String fjmc;
        private String wjlx;

        public String getFjcclj() {
            return fjcclj;
        }

        public void setFjcclj(String fjcclj) {
            this.fjcclj = fjcclj;
        }

        public String getWjdx() {
            return wjdx;
        }

        public void setWjdx(String wjdx) {
            this.wjdx = wjdx;
        }

        public String getFjmc() {
            return fjmc;
        }

        public void setFjmc(String fjmc) {
            this.fjmc = fjmc;
        }

        public String getWjlx() {
            return wjlx;
        }

        public void setWjlx(String wjlx) {
            this.wjlx = wjlx;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * The only nested bean held singly rather than in a list; it mixes numeric types, with zdj and
     * zgj as double, sjsj, xjsj, lrrq and gxrq as long, and scrq as String.
     */
    public static class ProductInfoBean implements Serializable {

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
         * A double holds binary floating-point values, so sums can carry rounding error, for
         * example 0.1 + 0.2 gives 0.30000000000000004; exact comparison of these values needs
         * care.
         */
        private double zdj;
        private double zgj;
        private int sjzt;
        /**
         * The long fields sjsj, xjsj, lrrq and gxrq read as 0L when never set.
         */
        private long sjsj;
        private long xjsj;
        private String cpdw;
        private String cpms;
        private int scbz;
        private int xtmr;
        private String lrry;
        private String lrrmc;
        private long lrrq;
        private String gxry;
        private String gxrmc;
        private long gxrq;
        private String scry;
        /**
         * A String even though the neighbouring lrrq and gxrq are long, so the three cannot be
         * compared or sorted together without converting scrq first.
         */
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

        public long getSjsj() {
            return sjsj;
        }

        public void setSjsj(long sjsj) {
            this.sjsj = sjsj;
        }

        public long getXjsj() {
            return xjsj;
        }

        public void setXjsj(long xjsj) {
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

        public long getLrrq() {
            return lrrq;
        }

        public void setLrrq(long lrrq) {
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

        public long getGxrq() {
            return gxrq;
        }

        public void setGxrq(long gxrq) {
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
