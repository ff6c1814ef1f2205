/*
 * One client row as a Serializable bean, holding names, codes and a list-selection flag. All
 * fields are plain values copied in and out by accessors, with no checks.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * 客户列表的一行。Serializable，以 "client_ben"/"bean" 随 Intent 传递。
 */
public class ClientBean implements Serializable {

    private String id;
    // 公司名称
    private String gsmc;
    // 客户编码
    private String khbm;
    private String uuid;
    // 部门代码
    private String bmdm;
    // 列表中是否选中
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGsmc() {
        return gsmc;
    }

    public void setGsmc(String gsmc) {
        this.gsmc = gsmc;
    }

    public String getKhbm() {
        return khbm;
    }

    public void setKhbm(String khbm) {
        this.khbm = khbm;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setBmdm(String bmdm) {
        this.bmdm = bmdm;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
