/*
 * Mutable holder for one task row: twelve String fields set from outside, plus a boolean check
 * flag. Times, status and urgency are all plain text, so this class parses and validates nothing.
 * Because the class is Serializable, every field, the flag included, goes with the bean when it is
 * passed to another screen.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * 任务列表的一行。Serializable，随 Intent 传给 TaskFollowActivity。
 */
public class TaskManagerBean implements Serializable {

    private String blzt;
    private String fqry;
    private String fzruuid;
    private String lrry;
    private String taskCompanyName;
    /**
     * Times are Strings, so comparing taskStartTime and taskEndTime as text orders them correctly
     * only when both use the same fixed-width form; "9" sorts after "10".
     */
    private String taskEndTime;
    private String taskName;
    private String taskNumber;
    private String taskStartTime;
    private String taskTime;
    /**
     * Held as text; code that maps it to a display must also handle null or an unrecognised value.
     */
    private String taskUrgencyStatus;
    private String taskUserName;
    /**
     * Defaults to false and is not transient, so a row that is checked when passed on arrives
     * checked.
     */
    private boolean check;

    public String getBlzt() {
        return blzt;
    }

    public void setBlzt(String blzt) {
        this.blzt = blzt;
    }

    public String getFqry() {
        return fqry;
    }

    public void setFqry(String fqry) {
        this.fqry = fqry;
    }

    public String getFzruuid() {
        return fzruuid;
    }

    public void setFzruuid(String fzruuid) {
        this.fzruuid = fzruuid;
    }

    public String getLrry() {
        return lrry;
    }

    public void setLrry(String lrry) {
        this.lrry = lrry;
    }

    public String getTaskCompanyName() {
        return taskCompanyName;
    }

    public void setTaskCompanyName(String taskCompanyName) {
        this.taskCompanyName = taskCompanyName;
    }

    public String getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(String taskNumber) {
        this.taskNumber = taskNumber;
    }

    public String getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(String taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public String getTaskUrgencyStatus() {
        return taskUrgencyStatus;
    }

    public void setTaskUrgencyStatus(String taskUrgencyStatus) {
        this.taskUrgencyStatus = taskUrgencyStatus;
    }

    public String getTaskUserName() {
        return taskUserName;
    }

    public void setTaskUserName(String taskUserName) {
        this.taskUserName = taskUserName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
