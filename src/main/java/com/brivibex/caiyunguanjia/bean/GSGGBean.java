/*
 * Holds one record as a flat mutable bean of Strings, ints, booleans and two longs, read and
 * written only through plain getters and setters with no logic between them.
 */
package com.brivibex.caiyunguanjia.bean;

/**
 * Unlike the other beans, it does not implement Serializable, so ObjectOutputStream.writeObject on
 * an instance throws NotSerializableException. A Serializable object holding one in a
 * non-transient field fails the same way.
 */
public class GSGGBean {

    private String TZTGID;
    /**
     * TZTGLX_DM and ID are ints and FBRQ and YDRQ are longs, all starting at 0. The longs keep the
     * full 64-bit range, so assigning them to an int variable needs a cast and can truncate.
     */
    private int TZTGLX_DM;
    private String DLJG_BM;
    private String KHFLMC;
    /**
     * SCBZ, ZDZT_DM, YDZT_DM and JSFFL are booleans read through isSCBZ() and similar getters, and
     * they start as false.
     */
    private boolean SCBZ;
    private String TZTGNR;
    private boolean ZDZT_DM;
    private boolean YDZT_DM;
    private String TZTGBT;
    private boolean JSFFL;
    private String TZTGLX_MC;
    private int ID;
    private long FBRQ;
    private String KHFLDM;
    private long YDRQ;
    private String ZYDM;
    /**
     * The accessors for nr and ZYDM sit at the top rather than in field order. Nothing in this
     * class ties nr to TZTGNR; each is set and read on its own.
     */
    private String nr;

    public String getZYDM() {
        return ZYDM;
    }

    public void setZYDM(String ZYDM) {
        this.ZYDM = ZYDM;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getTZTGID() {
        return TZTGID;
    }

    public void setTZTGID(String TZTGID) {
        this.TZTGID = TZTGID;
    }

    public int getTZTGLX_DM() {
        return TZTGLX_DM;
    }

    public void setTZTGLX_DM(int TZTGLX_DM) {
        this.TZTGLX_DM = TZTGLX_DM;
    }

    public String getDLJG_BM() {
        return DLJG_BM;
    }

    public void setDLJG_BM(String DLJG_BM) {
        this.DLJG_BM = DLJG_BM;
    }

    public String getKHFLMC() {
        return KHFLMC;
    }

    public void setKHFLMC(String KHFLMC) {
        this.KHFLMC = KHFLMC;
    }

    public boolean isSCBZ() {
        return SCBZ;
    }

    public void setSCBZ(boolean SCBZ) {
        this.SCBZ = SCBZ;
    }

    public String getTZTGNR() {
        return TZTGNR;
    }

    public void setTZTGNR(String TZTGNR) {
        this.TZTGNR = TZTGNR;
    }

    public boolean isZDZT_DM() {
        return ZDZT_DM;
    }

    public void setZDZT_DM(boolean ZDZT_DM) {
        this.ZDZT_DM = ZDZT_DM;
    }

    public boolean isYDZT_DM() {
        return YDZT_DM;
    }

    public void setYDZT_DM(boolean YDZT_DM) {
        this.YDZT_DM = YDZT_DM;
    }

    public String getTZTGBT() {
        return TZTGBT;
    }

    public void setTZTGBT(String TZTGBT) {
        this.TZTGBT = TZTGBT;
    }

    public boolean isJSFFL() {
        return JSFFL;
    }

    public void setJSFFL(boolean JSFFL) {
        this.JSFFL = JSFFL;
    }

    public String getTZTGLX_MC() {
        return TZTGLX_MC;
    }

    public void setTZTGLX_MC(String TZTGLX_MC) {
        this.TZTGLX_MC = TZTGLX_MC;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public long getFBRQ() {
        return FBRQ;
    }

    public void setFBRQ(long FBRQ) {
        this.FBRQ = FBRQ;
    }

    public String getKHFLDM() {
        return KHFLDM;
    }

    public void setKHFLDM(String KHFLDM) {
        this.KHFLDM = KHFLDM;
    }

    public long getYDRQ() {
        return YDRQ;
    }

    public void setYDRQ(long YDRQ) {
        this.YDRQ = YDRQ;
    }
}
