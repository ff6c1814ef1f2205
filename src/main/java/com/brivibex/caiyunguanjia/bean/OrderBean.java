/*
 * Holds four order values with plain accessors, defaulting to 0, 0.0 and empty strings. Nothing
 * here derives a total from fwns and fwnf; callers compute that themselves.
 */
package com.brivibex.caiyunguanjia.bean;

public class OrderBean {
    private int fwns = 0;//服务年数
    private double fwnf = 0;//服务年费
    private String FWXM = "";//服务项目
    private String SFLXDM = "";

    public int getFwns() {
        return fwns;
    }

    public void setFwns(int fwns) {
        this.fwns = fwns;
    }

    public double getFwnf() {
        return fwnf;
    }

    public void setFwnf(double fwnf) {
        this.fwnf = fwnf;
    }

    public String getFWXM() {
        return FWXM;
    }

    public void setFWXM(String FWXM) {
        this.FWXM = FWXM;
    }

    public String getSFLXDM() {
        return SFLXDM;
    }

    public void setSFLXDM(String SFLXDM) {
        this.SFLXDM = SFLXDM;
    }
}
