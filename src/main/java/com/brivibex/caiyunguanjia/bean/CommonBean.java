/*
 * Plain option holder whose accessors store and return strings without checks. The getBM/setBM
 * pair reads and writes the lower-case field bm.
 */
package com.brivibex.caiyunguanjia.bean;

/**
 * 下拉选项：name 为显示文字，BM 为代码；其余字段由个别页面附带。
 */
public class CommonBean {

    private String name;
    /**
     * Mapping by field name sees bm, not the accessor name BM.
     */
    private String bm;
    private String businessType;
    private String dm;
    private String mc;
    private String id;
    private String sjdm;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBM() {
        return bm;
    }

    public void setBM(String bm) {
        this.bm = bm;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    /**
     * id, sjdm and type can be set but never read back through this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setSjdm(String sjdm) {
        this.sjdm = sjdm;
    }

    public void setType(String type) {
        this.type = type;
    }
}
