/*
 * Holds one notice as plain fields with getters and setters. Every String starts as the empty
 * string and both ints start at 0, so a fresh instance returns no nulls; a setter given null
 * stores null, and the getter then returns it.
 */
package com.brivibex.caiyunguanjia.bean;

public class MsgNoticeBean {
    private String xxlxMc = "";
    private String xxtxJj = "";
    private String LRRQ = "";
    private String xxtxNr = "";
    /**
     * ID and sum are independent ints; nothing ties sum to a count of other instances, and no
     * check keeps either non-negative.
     */
    private int ID = 0;
    private String TXBT = "";//标题
    private String FSSJ = "";//发送时间
    private String TXLX_DM = "";//通知消息类型代码
    private int sum = 0;
    private String FSRY_MC ="" ;

    public String getXxlxMc() {
        return xxlxMc;
    }

    public void setXxlxMc(String xxlxMc) {
        this.xxlxMc = xxlxMc;
    }

    public String getXxtxJj() {
        return xxtxJj;
    }

    public void setXxtxJj(String xxtxJj) {
        this.xxtxJj = xxtxJj;
    }

    public String getLRRQ() {
        return LRRQ;
    }

    public void setLRRQ(String LRRQ) {
        this.LRRQ = LRRQ;
    }

    public String getXxtxNr() {
        return xxtxNr;
    }

    public void setXxtxNr(String xxtxNr) {
        this.xxtxNr = xxtxNr;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTXBT() {
        return TXBT;
    }

    public void setTXBT(String TXBT) {
        this.TXBT = TXBT;
    }

    public String getFSSJ() {
        return FSSJ;
    }

    public void setFSSJ(String FSSJ) {
        this.FSSJ = FSSJ;
    }

    public String getTXLX_DM() {
        return TXLX_DM;
    }

    public void setTXLX_DM(String TXLX_DM) {
        this.TXLX_DM = TXLX_DM;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public String getFSRY_MC() {
        return FSRY_MC;
    }

    /**
     * Stores the value unchanged, with no trimming or empty check.
     */
    public void setFSRY_MC(String FSRY_MC) {
        this.FSRY_MC = FSRY_MC;
    }


}
