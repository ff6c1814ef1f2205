/*
 * Read-only form of one ledger row. Its fields are filled by reflection and exposed only through
 * getters, with no setters, so code that reads a parsed row cannot change it through this class.
 */
package com.brivibex.caiyunguanjia.bean;

/**
 * 收费台账的一行，由 Gson 按 JSON 键填充（字段名即键名）。
 * ysk/sjsk 为金额，ht_fwq/ht_fwz 为毫秒时间戳，服务端不得返回 null。
 */
public class ChargeTZBean {

    private String htbm;      // 合同编码
    private String khmc;      // 客户名称
    private String sfxm_mc;   // 收费项目
    private String sffs_mc;   // 收费方式
    private String zydm;      // 录入职员
    private String khjl;      // 客户经理
    /**
     * An int that stays 0 when the JSON has no fsbz key.
     */
    private int fsbz;
    /**
     * Amounts are doubles, so sums of them carry binary floating-point rounding.
     */
    private double ysk;       // 应收款
    private double sjsk;      // 实际收款
    /**
     * A long, so the millisecond values fit without overflow.
     */
    private long ht_fwq;      // 合同服务期起
    private long ht_fwz;      // 合同服务期止

    public String getHtbm() {
        return htbm;
    }

    public String getKhmc() {
        return khmc;
    }

    public String getSfxm_mc() {
        return sfxm_mc;
    }

    public String getSffs_mc() {
        return sffs_mc;
    }

    public String getZydm() {
        return zydm;
    }

    public String getKhjl() {
        return khjl;
    }

    public int getFsbz() {
        return fsbz;
    }

    public double getYsk() {
        return ysk;
    }

    public double getSjsk() {
        return sjsk;
    }

    public long getHt_fwq() {
        return ht_fwq;
    }

    public long getHt_fwz() {
        return ht_fwz;
    }
}
