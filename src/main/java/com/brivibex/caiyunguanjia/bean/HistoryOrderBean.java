/*
 * Plain mutable holder for one past order whose every field, amount and time included, is a
 * String, so this class does no parsing or validation.
 */
package com.brivibex.caiyunguanjia.bean;

/**
 * 历史订单的一行。
 */
public class HistoryOrderBean {

    private String orderNumber;
    private String orderTime;
    /**
     * Text, not a number: convert it before summing or comparing, because as strings "10" sorts
     * before "9".
     */
    private String payMoney;
    private String payStatus;
    private String serveDeadline;
    private String subject;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getServeDeadline() {
        return serveDeadline;
    }

    public void setServeDeadline(String serveDeadline) {
        this.serveDeadline = serveDeadline;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
