/*
 * Holds the header fields of one flow, the same names as FlowDetailsBean minus its attachment and
 * step lists. It has no setters, so it is filled only by parsing.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * 流程列表的一行，由 Gson 按 JSON 键填充（字段名即键名）。
 * Serializable，以 "bean" 随 Intent 传给流程详情和编辑页。
 */
public class FlowManagerBean implements Serializable {

    private int id;
    private String lcid;      // 流程id
    /**
     * Step count as text, as in the details bean; parse it before any numeric use.
     */
    private String lcbz;      // 步骤数
    private String lcmc;      // 流程名称
    private String lcms;      // 流程描述
    private String lrryMc;    // 录入人
    private long lrrq;        // 录入日期（毫秒）
    private String sfxmDm;    // 收费项目代码
    private String sfxmMc;    // 收费项目名称

    public int getId() {
        return id;
    }

    public String getLcid() {
        return lcid;
    }

    public String getLcbz() {
        return lcbz;
    }

    public String getLcmc() {
        return lcmc;
    }

    public String getLcms() {
        return lcms;
    }

    public String getLrryMc() {
        return lrryMc;
    }

    public long getLrrq() {
        return lrrq;
    }

    public String getSfxmDm() {
        return sfxmDm;
    }

    public String getSfxmMc() {
        return sfxmMc;
    }
}
