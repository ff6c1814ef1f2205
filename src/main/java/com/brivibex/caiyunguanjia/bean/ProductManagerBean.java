/*
 * Holds one record's values as private fields, each read and written only through its own getter
 * and setter, with no checks, conversions or derived values. Implementing Serializable lets Java
 * serialization write a whole instance. No constructor sets anything, so String fields start null
 * and numeric fields start at zero until a setter runs. A caller therefore can't tell an unset
 * number from a stored zero.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure. Adding,
 * removing or retyping a field changes that value, and bytes written with the old shape then fail
 * to deserialize.
 */
public class ProductManagerBean implements Serializable {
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
     * zdj and zgj are doubles in binary floating point, so a decimal value such as 0.1 is not held
     * exactly. Comparisons or sums of these fields need a tolerance or rounding.
     */
    private double zdj;
    private double zgj;
    /**
     * sjzt, scbz, xtmr and blcs are plain ints, and their setters accept any int, negatives
     * included. The class gives no particular number a meaning.
     */
    private int sjzt;
    private String sjsj;
    private String xjsj;
    private String cpdw;
    private String cpms;
    private int scbz;
    private int xtmr;
    private String lrry;
    private String lrrmc;
    /**
     * lrrq is a long, while gxrq and scrq are Strings. Moving a value between these fields needs a
     * conversion done by the caller.
     */
    private long lrrq;
    private String gxry;
    private String gxrmc;
    private String gxrq;
    private String scry;
    private int blcs;
    private String scrq;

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

    public String getSjsj() {
        return sjsj;
    }

    public void setSjsj(String sjsj) {
        this.sjsj = sjsj;
    }

    public String getXjsj() {
        return xjsj;
    }

    public void setXjsj(String xjsj) {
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

    public int getBlcs() {
        return blcs;
    }

    public void setBlcs(int blcs) {
        this.blcs = blcs;
    }

    public String getScrq() {
        return scrq;
    }

    /**
     * Like the other setters, this stores the argument as given: null stays null, and no other
     * field is updated with it.
     */
    public void setScrq(String scrq) {
        this.scrq = scrq;
    }
}
