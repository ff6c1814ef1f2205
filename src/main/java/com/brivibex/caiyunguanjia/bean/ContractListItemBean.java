/*
 * Carries one item's values as a mutable serializable bean whose fields start from fixed defaults
 * instead of null. Every String begins as the empty string, except xyzt, which begins as "2", and
 * the three flags begin false. A freshly constructed item can therefore be read without null
 * checks until a setter is handed null.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

public class ContractListItemBean implements Serializable {
    /**
     * These defaults apply only to objects built by the implicit no-arg constructor. A setter
     * called with null replaces a default, after which the getter returns null.
     */
    private String companyName = "";
    private String contractStatus = "";
    private String serveTimeQ = "";
    private String serveTimeZ = "";
    private String contractSubject = "";
    /**
     * Money and time values are Strings here, so the bean keeps whatever text it is given and
     * never parses or formats it.
     */
    private String money = "";
    private String payType = "";
    private String allMoney = "";
    private String signTime = "";
    private String SFXM_DM = "";
    private String SHZT_DM = "";
    private String HTZT = "";
    private String FKFS_DM = "";
    private String FKXH_DM = "";
    private String HTBM = "";
    /**
     * The id is text here, while ContractDetails.DataBean and FindProduct.DataBean both hold their
     * ID as an int.
     */
    private String id = "";
    private String KHBM = "";
    private String businessType = "";
    /**
     * The field is named isCheck, but its accessors are isCheck() and setCheck(), so JavaBeans
     * introspection calls the property check. The same holds for isHistory (history) and isOpen
     * (open). A tool that maps by field name sees isCheck instead, so the two kinds of mapping
     * disagree on the name.
     */
    private boolean isCheck = false;
    private boolean isHistory = false;
    private boolean isOpen = false;
    /**
     * Starts as "2" rather than empty, so a caller that never sets it reads "2".
     */
    private String xyzt = "2";

    public String getHTZT() {
        return HTZT;
    }

    public void setHTZT(String HTZT) {
        this.HTZT = HTZT;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContractStatus() {
        return contractStatus;
    }

    public void setContractStatus(String contractStatus) {
        this.contractStatus = contractStatus;
    }

    public String getServeTimeQ() {
        return serveTimeQ;
    }

    public void setServeTimeQ(String serveTimeQ) {
        this.serveTimeQ = serveTimeQ;
    }

    public String getServeTimeZ() {
        return serveTimeZ;
    }

    public void setServeTimeZ(String serveTimeZ) {
        this.serveTimeZ = serveTimeZ;
    }

    public String getContractSubject() {
        return contractSubject;
    }

    public void setContractSubject(String contractSubject) {
        this.contractSubject = contractSubject;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getSFXM_DM() {
        return SFXM_DM;
    }

    public void setSFXM_DM(String SFXM_DM) {
        this.SFXM_DM = SFXM_DM;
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

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public String getHTBM() {
        return HTBM;
    }

    public void setHTBM(String HTBM) {
        this.HTBM = HTBM;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFKXH_DM() {
        return FKXH_DM;
    }

    public void setFKXH_DM(String FKXH_DM) {
        this.FKXH_DM = FKXH_DM;
    }

    public String getKHBM() {
        return KHBM;
    }

    public void setKHBM(String KHBM) {
        this.KHBM = KHBM;
    }

    public String getXyzt() {
        return xyzt;
    }

    public void setXyzt(String xyzt) {
        this.xyzt = xyzt;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
