/*
 * Holds the state of a start and end selection as five start indexes, five end indexes and three
 * flags, all zero or false on construction. Start and end fields are stored separately and no
 * method compares or validates them, so an end index below the start index is kept as given.
 * Callers read and write each field through its own accessor, and any ordering between those calls
 * is up to them.
 */
package com.brivibex.caiyunguanjia.bean;

public class NumberPickerBean {
    /**
     * Each index is a raw int with no range check, so negative or out-of-range values are stored
     * unchanged; the default 0 cannot be told apart from an explicit choice of index 0.
     */
    private int yearIndex = 0;
    private int monthIndex = 0;
    private int dayIndex = 0;
    private int hourIndex = 0;
    private int minIndex = 0;
    private int endYearIndex = 0;
    private int endMonthIndex = 0;
    private int endDayIndex = 0;
    private int endHourIndex = 0;
    private int endMinIndex = 0;
    private boolean isChoseType = false;//是否进行过时间控件操作，默认false
    private boolean isStartOrEnd = false;//是否为开始/结束时间日期选择，默认false
    private boolean isEndChose= false;//结束时间日期是否选择过，默认false
    public int getYearIndex() {
        return yearIndex;
    }

    public void setYearIndex(int yearIndex) {
        this.yearIndex = yearIndex;
    }

    public int getMonthIndex() {
        return monthIndex;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getHourIndex() {
        return hourIndex;
    }

    public void setHourIndex(int hourIndex) {
        this.hourIndex = hourIndex;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getEndHourIndex() {
        return endHourIndex;
    }

    public void setEndHourIndex(int endHourIndex) {
        this.endHourIndex = endHourIndex;
    }

    public int getEndMinIndex() {
        return endMinIndex;
    }

    public void setEndMinIndex(int endMinIndex) {
        this.endMinIndex = endMinIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getEndYearIndex() {
        return endYearIndex;
    }

    public void setEndYearIndex(int endYearIndex) {
        this.endYearIndex = endYearIndex;
    }

    public int getEndMonthIndex() {
        return endMonthIndex;
    }

    public void setEndMonthIndex(int endMonthIndex) {
        this.endMonthIndex = endMonthIndex;
    }

    public int getEndDayIndex() {
        return endDayIndex;
    }

    public void setEndDayIndex(int endDayIndex) {
        this.endDayIndex = endDayIndex;
    }

    public boolean isChoseType() {
        return isChoseType;
    }

    /**
     * The three boolean setters drop the is prefix, so bean tools see the properties choseType,
     * startOrEnd and endChose while the fields keep their is names.
     */
    public void setChoseType(boolean choseType) {
        isChoseType = choseType;
    }

    public boolean isStartOrEnd() {
        return isStartOrEnd;
    }

    public void setStartOrEnd(boolean startOrEnd) {
        isStartOrEnd = startOrEnd;
    }

    public boolean isEndChose() {
        return isEndChose;
    }

    public void setEndChose(boolean endChose) {
        isEndChose = endChose;
    }
}
