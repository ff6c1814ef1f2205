/*
 * Holds one step of a task's follow-up as string fields, a list of TaskFollowStepItemBean entries
 * and one boolean flag, exposed only through plain getters and setters. It implements Serializable
 * without declaring a serialVersionUID, so the runtime derives one from the class shape, and
 * adding or removing fields changes it.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 任务跟进的步骤
 *
 */

public class TaskFollowStepBean implements Serializable {

    /**
     * All eight strings start as empty strings, not null; a setter given null replaces that
     * default, and the getter then returns null.
     */
    private String xh = "";//序号
    private String rwid = "";//任务id
    private String bzname = "";//步骤名称
    private String blzt = "";//办理状态
    private String blztdm = "";//办理状态代码
    private String bzcxbxmc = "";//步骤撤销/被退回说明
    private String bzid = "";//步骤id
    private String bzcxbxbz = "";//步骤撤销/被退回标志
    /**
     * Starts null rather than empty, and getItemList() returns the same list object that was set,
     * so edits made through it change this step.
     */
    private List<TaskFollowStepItemBean> itemList = null;

    /**
     * The field is named isDQBZ but its accessors are isDQBZ() and setDQBZ(), so accessor-based
     * bean tools see a property called DQBZ while field-based mappers see isDQBZ.
     */
    private boolean isDQBZ = false;


    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getRwid() {
        return rwid;
    }

    public void setRwid(String rwid) {
        this.rwid = rwid;
    }

    public String getBzname() {
        return bzname;
    }

    public void setBzname(String bzname) {
        this.bzname = bzname;
    }

    public String getBlzt() {
        return blzt;
    }

    public void setBlzt(String blzt) {
        this.blzt = blzt;
    }

    public String getBlztdm() {
        return blztdm;
    }

    public void setBlztdm(String blztdm) {
        this.blztdm = blztdm;
    }

    public String getBzcxbxmc() {
        return bzcxbxmc;
    }

    public void setBzcxbxmc(String bzcxbxmc) {
        this.bzcxbxmc = bzcxbxmc;
    }

    public String getBzid() {
        return bzid;
    }

    public void setBzid(String bzid) {
        this.bzid = bzid;
    }

    public String getBzcxbxbz() {
        return bzcxbxbz;
    }

    public void setBzcxbxbz(String bzcxbxbz) {
        this.bzcxbxbz = bzcxbxbz;
    }

    public List<TaskFollowStepItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<TaskFollowStepItemBean> itemList) {
        this.itemList = itemList;
    }

    public boolean isDQBZ() {
        return isDQBZ;
    }

    public void setDQBZ(boolean DQBZ) {
        isDQBZ = DQBZ;
    }
}
