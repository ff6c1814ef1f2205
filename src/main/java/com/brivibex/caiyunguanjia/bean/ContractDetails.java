/*
 * Holds one detail record as a plain serializable value: the outer object carries code and message
 * strings plus one nested DataBean, and DataBean carries the record's fields as Strings,
 * primitives and one list of unspecified type. No method computes anything. Each getter returns
 * its field and each setter overwrites it, so other code fills the objects, through the setters or
 * by writing fields directly, and reads them afterwards. No call order is required, and no state
 * is shared between instances.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-arg one and every reference field
 * starts as null. Serializable only works end to end because the nested DataBean is Serializable
 * too, and every element placed in its list must be as well, or ObjectOutputStream fails with
 * NotSerializableException. No serialVersionUID is declared, so the runtime derives one from the
 * class shape: adding, removing or retyping a field changes it, and copies written before the
 * change no longer read back.
 */
public class ContractDetails implements Serializable {

    /**
     * Held as text rather than an int, so checks against it must use String.equals. It stays null
     * until something assigns it, and getCode then returns null.
     */
    private String code;
    /**
     * A single nested object, unlike FindProduct, whose data field holds a list of its own
     * DataBean. getData returns null when nothing assigned it, so a chain such as
     * getData().getHTBH() throws NullPointerException in that case.
     */
    private DataBean data;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Stores the given reference rather than a copy, so later changes made to that DataBean
     * through another reference show up here too.
     */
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
     * Static, so it can be created without an enclosing ContractDetails instance, which
     * reflection-based instantiation needs. It shares its simple name with FindProduct.DataBean,
     * so code using both must qualify one of them as ContractDetails.DataBean, because importing
     * both nested types clashes.
     */
    public static class DataBean implements Serializable{

        /**
         * The booleans BGZ, SCBZ, SFJT and XQZT start as false, so an object never given one of
         * them cannot be told apart from one explicitly set to false.
         */
        private boolean BGZ;
        private String BMDM;
        private String CPBK_DM;
        private String CPBK_MC;
        private String CPDL_DM;
        private String CPDL_MC;
        private String DLJG_BM;
        private String DLJG_ID;
        private String FKFS_DM;
        private String FKFS_MC;
        private String FKXH_DM;
        private String FKXH_MC;
        private String FWGS_MC;
        private String FWQXQ;
        private String FWQXZ;
        /**
         * FWYF, ID and ZSYF are primitive ints that start at 0. As with the booleans, a 0 after
         * filling can mean either a real zero or no value supplied.
         */
        private int FWYF;
        private String GXRMC;
        private String GXRQ;
        /**
         * HJJE, ZCFY, ZCYS and ZFY are doubles that start at 0.0 and are stored exactly as set,
         * with no rounding or range check in this class.
         */
        private double HJJE;
        private String HTBH;
        private String HTBM;
        private String HTYF_MC;
        private String HTZT;
        private int ID;
        private String KHBM;
        private String KHJL_MC;
        private String KHUUID;
        private String LRRMC;
        private String LRRQ;
        private String LRRUUID;
        private String LXRMC;
        private String QYRMC;
        private String QYRQ;
        private String QYRUUID;
        private boolean SCBZ;
        private String SCRQ;
        private boolean SFJT;
        private String SFXM_DM;
        private String SFXM_MC;
        private String SHRMC;
        private String SHRQ;
        private String SHYJ;
        private String SHZT_DM;
        private String SJHM;
        private String SJUUID;
        private String SXSM;
        private String SXYY;
        private String TBSX;
        private boolean XQZT;
        private String YHMC;
        private String YWLX;
        private double ZCFY;
        private double ZCYS;
        private double ZFY;
        private int ZSYF;
        private String ZYDM;
        /**
         * Declared with a wildcard, so reading code sees elements only as Object and must cast,
         * and nothing but null can be added through this type. It stays null when never assigned.
         */
        private List<?> fjxx;

        /**
         * The accessors come in an order unrelated to the field list above. Each pair reads or
         * overwrites exactly its own field with no checks, so null and empty strings pass through
         * as given.
         */
        public String getSHYJ() {
            return SHYJ;
        }

        public void setSHYJ(String SHYJ) {
            this.SHYJ = SHYJ;
        }

        public String getKHUUID() {
            return KHUUID;
        }

        public String getSJHM() {
            return SJHM;
        }

        public void setSJHM(String SJHM) {
            this.SJHM = SJHM;
        }

        public void setKHUUID(String KHUUID) {
            this.KHUUID = KHUUID;
        }

        public String getYWLX() {
            return YWLX;
        }

        public void setYWLX(String YWLX) {
            this.YWLX = YWLX;
        }

        public String getLXRMC() {
            return LXRMC;
        }

        public void setLXRMC(String LXRMC) {
            this.LXRMC = LXRMC;
        }

        public String getQYRUUID() {
            return QYRUUID;
        }

        public void setQYRUUID(String QYRUUID) {
            this.QYRUUID = QYRUUID;
        }

        public String getDLJG_BM() {
            return DLJG_BM;
        }

        public void setDLJG_BM(String DLJG_BM) {
            this.DLJG_BM = DLJG_BM;
        }

        public String getBMDM() {
            return BMDM;
        }

        public void setBMDM(String BMDM) {
            this.BMDM = BMDM;
        }

        /**
         * Boolean fields use is-prefixed getters, so JavaBeans introspection names the property
         * after the text that follows is. Here that is SCBZ, because a name whose first two
         * letters are capitals keeps its case.
         */
        public boolean isSCBZ() {
            return SCBZ;
        }

        public void setSCBZ(boolean SCBZ) {
            this.SCBZ = SCBZ;
        }

        public double getZCFY() {
            return ZCFY;
        }

        public void setZCFY(double ZCFY) {
            this.ZCFY = ZCFY;
        }

        public String getFWQXQ() {
            return FWQXQ;
        }

        public void setFWQXQ(String FWQXQ) {
            this.FWQXQ = FWQXQ;
        }

        /**
         * By the same rule the property is ID, not id. ContractListItemBean keeps its id as a
         * String, so copying this value there needs a conversion such as String.valueOf(getID()).
         */
        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public double getHJJE() {
            return HJJE;
        }

        public void setHJJE(double HJJE) {
            this.HJJE = HJJE;
        }

        public String getFWQXZ() {
            return FWQXZ;
        }

        public void setFWQXZ(String FWQXZ) {
            this.FWQXZ = FWQXZ;
        }

        public String getZYDM() {
            return ZYDM;
        }

        public void setZYDM(String ZYDM) {
            this.ZYDM = ZYDM;
        }

        public String getSCRQ() {
            return SCRQ;
        }

        public void setSCRQ(String SCRQ) {
            this.SCRQ = SCRQ;
        }

        public double getZCYS() {
            return ZCYS;
        }

        public void setZCYS(double ZCYS) {
            this.ZCYS = ZCYS;
        }

        public double getZFY() {
            return ZFY;
        }

        public void setZFY(double ZFY) {
            this.ZFY = ZFY;
        }

        public int getZSYF() {
            return ZSYF;
        }

        public void setZSYF(int ZSYF) {
            this.ZSYF = ZSYF;
        }

        public String getSFXM_DM() {
            return SFXM_DM;
        }

        public void setSFXM_DM(String SFXM_DM) {
            this.SFXM_DM = SFXM_DM;
        }

        public boolean isBGZ() {
            return BGZ;
        }

        public void setBGZ(boolean BGZ) {
            this.BGZ = BGZ;
        }

        public String getLRRUUID() {
            return LRRUUID;
        }

        public void setLRRUUID(String LRRUUID) {
            this.LRRUUID = LRRUUID;
        }

        public String getSFXM_MC() {
            return SFXM_MC;
        }

        public void setSFXM_MC(String SFXM_MC) {
            this.SFXM_MC = SFXM_MC;
        }

        public int getFWYF() {
            return FWYF;
        }

        public void setFWYF(int FWYF) {
            this.FWYF = FWYF;
        }

        public String getSHRMC() {
            return SHRMC;
        }

        public void setSHRMC(String SHRMC) {
            this.SHRMC = SHRMC;
        }

        public String getQYRQ() {
            return QYRQ;
        }

        public void setQYRQ(String QYRQ) {
            this.QYRQ = QYRQ;
        }

        public String getGXRMC() {
            return GXRMC;
        }

        public void setGXRMC(String GXRMC) {
            this.GXRMC = GXRMC;
        }

        public String getCPDL_MC() {
            return CPDL_MC;
        }

        public void setCPDL_MC(String CPDL_MC) {
            this.CPDL_MC = CPDL_MC;
        }

        public String getFKXH_MC() {
            return FKXH_MC;
        }

        public void setFKXH_MC(String FKXH_MC) {
            this.FKXH_MC = FKXH_MC;
        }

        public String getKHBM() {
            return KHBM;
        }

        public void setKHBM(String KHBM) {
            this.KHBM = KHBM;
        }

        public String getYHMC() {
            return YHMC;
        }

        public void setYHMC(String YHMC) {
            this.YHMC = YHMC;
        }

        public String getSJUUID() {
            return SJUUID;
        }

        public void setSJUUID(String SJUUID) {
            this.SJUUID = SJUUID;
        }

        public String getGXRQ() {
            return GXRQ;
        }

        public void setGXRQ(String GXRQ) {
            this.GXRQ = GXRQ;
        }

        public String getFKFS_MC() {
            return FKFS_MC;
        }

        public void setFKFS_MC(String FKFS_MC) {
            this.FKFS_MC = FKFS_MC;
        }

        public String getSXSM() {
            return SXSM;
        }

        public void setSXSM(String SXSM) {
            this.SXSM = SXSM;
        }

        public String getDLJG_ID() {
            return DLJG_ID;
        }

        public void setDLJG_ID(String DLJG_ID) {
            this.DLJG_ID = DLJG_ID;
        }

        public boolean isXQZT() {
            return XQZT;
        }

        public void setXQZT(boolean XQZT) {
            this.XQZT = XQZT;
        }

        public String getQYRMC() {
            return QYRMC;
        }

        public void setQYRMC(String QYRMC) {
            this.QYRMC = QYRMC;
        }

        public String getFWGS_MC() {
            return FWGS_MC;
        }

        public void setFWGS_MC(String FWGS_MC) {
            this.FWGS_MC = FWGS_MC;
        }

        public String getSXYY() {
            return SXYY;
        }

        public void setSXYY(String SXYY) {
            this.SXYY = SXYY;
        }

        public String getHTYF_MC() {
            return HTYF_MC;
        }

        public void setHTYF_MC(String HTYF_MC) {
            this.HTYF_MC = HTYF_MC;
        }

        public String getHTZT() {
            return HTZT;
        }

        public void setHTZT(String HTZT) {
            this.HTZT = HTZT;
        }

        public String getLRRQ() {
            return LRRQ;
        }

        public void setLRRQ(String LRRQ) {
            this.LRRQ = LRRQ;
        }

        public String getSHZT_DM() {
            return SHZT_DM;
        }

        public void setSHZT_DM(String SHZT_DM) {
            this.SHZT_DM = SHZT_DM;
        }

        public String getFKFS_DM() {
            return FKFS_DM;
        }

        public void setFKFS_DM(String FKFS_DM) {
            this.FKFS_DM = FKFS_DM;
        }

        public String getKHJL_MC() {
            return KHJL_MC;
        }

        public void setKHJL_MC(String KHJL_MC) {
            this.KHJL_MC = KHJL_MC;
        }

        public String getSHRQ() {
            return SHRQ;
        }

        public void setSHRQ(String SHRQ) {
            this.SHRQ = SHRQ;
        }

        public String getHTBH() {
            return HTBH;
        }

        public void setHTBH(String HTBH) {
            this.HTBH = HTBH;
        }

        public String getTBSX() {
            return TBSX;
        }

        public void setTBSX(String TBSX) {
            this.TBSX = TBSX;
        }

        public String getCPDL_DM() {
            return CPDL_DM;
        }

        public void setCPDL_DM(String CPDL_DM) {
            this.CPDL_DM = CPDL_DM;
        }

        public String getCPBK_MC() {
            return CPBK_MC;
        }

        public void setCPBK_MC(String CPBK_MC) {
            this.CPBK_MC = CPBK_MC;
        }

        public String getHTBM() {
            return HTBM;
        }

        public void setHTBM(String HTBM) {
            this.HTBM = HTBM;
        }

        public String getLRRMC() {
            return LRRMC;
        }

        public void setLRRMC(String LRRMC) {
            this.LRRMC = LRRMC;
        }

        public String getCPBK_DM() {
            return CPBK_DM;
        }

        public void setCPBK_DM(String CPBK_DM) {
            this.CPBK_DM = CPBK_DM;
        }

        public String getFKXH_DM() {
            return FKXH_DM;
        }

        public void setFKXH_DM(String FKXH_DM) {
            this.FKXH_DM = FKXH_DM;
        }

        public boolean isSFJT() {
            return SFJT;
        }

        public void setSFJT(boolean SFJT) {
            this.SFJT = SFJT;
        }

        /**
         * Returns the stored list itself, so a caller that changes it changes this object's data.
         */
        public List<?> getFjxx() {
            return fjxx;
        }

        /**
         * Accepts a list of any element type and stores the reference as is, so the caller and
         * this object share one list afterwards.
         */
        public void setFjxx(List<?> fjxx) {
            this.fjxx = fjxx;
        }
    }
}
