/*
 * Holds one entry under a task-follow step: nine string fields and an attachment list, each with a
 * plain getter and setter. It is Serializable like TaskFollowStepBean, which holds these entries
 * in its item list.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 任务跟进的步骤列表的条目
 *
 */

public class TaskFollowStepItemBean implements Serializable {

	/**
	 * Every string defaults to an empty string; only an explicit setter call with null makes the
	 * matching getter return null.
	 */
	private String nr = "";//内容
	private String rwid = "";//任务id
	private String sj = "";//时间
	private String rymc = "";//人员名称
	private String blzt = "";//办理状态
	private String blztmc = "";//办理状态名称
	private String jlid = "";//记录id
	private String bzid = "";//步骤id
	private String rq = "";//日期
	/**
	 * The default is null, not an empty list, so code iterating getFjList() has to handle null.
	 */
	private List<FJBean> fjList = null;//文件列表

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getRwid() {
		return rwid;
	}

	public void setRwid(String rwid) {
		this.rwid = rwid;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}

	public String getRymc() {
		return rymc;
	}

	public void setRymc(String rymc) {
		this.rymc = rymc;
	}

	public String getBlzt() {
		return blzt;
	}

	public void setBlzt(String blzt) {
		this.blzt = blzt;
	}

	public String getBlztmc() {
		return blztmc;
	}

	public void setBlztmc(String blztmc) {
		this.blztmc = blztmc;
	}

	public String getJlid() {
		return jlid;
	}

	public void setJlid(String jlid) {
		this.jlid = jlid;
	}

	public String getBzid() {
		return bzid;
	}

	public void setBzid(String bzid) {
		this.bzid = bzid;
	}

	public String getRq() {
		return rq;
	}

	public void setRq(String rq) {
		this.rq = rq;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<FJBean> getFjList() {
		return fjList;
	}

	public void setFjList(List<FJBean> fjList) {
		this.fjList = fjList;
	}
}
