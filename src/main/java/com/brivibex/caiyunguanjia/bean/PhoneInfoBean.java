/*
 * Holds device and session details as strings, each one non-null at construction. Three fields,
 * qdcs, applx and sjlx, have getters but no setters, so through this class they keep their initial
 * values.
 */
package com.brivibex.caiyunguanjia.bean;

/*
* 手机信息JSON对象，属性分别是
* sjxlh = 手机设备序列号，
* qdcs = 默认为1
* qdkssj = 登录开始时间，
* qdjssj = 应用退出时间，
* sjpp = 手机制造商，
* sjjx = 手机制造商型号，
* sjxt = 手机Android系统版本，
* sjfbl = 手机分辨率，
* applx = 应用类型，定义为会计APP，
* sjlx = 手机类型，固定为ANDROID，
*/
public class PhoneInfoBean {
    private String sjxlh = "";
    private String qdcs = "1";//默认为1
    /**
     * The settable fields start as "", so a getter returns "" until its setter runs; a setter
     * given null stores null.
     */
    private String qdkssj = "";
    private String qdjssj = "";
    private String sjpp = "";
    private String sjjx = "";
    private String sjxt = "";
    private String sjfbl = "";
    private String applx = "会计APP";
    private String sjlx = "ANDROID";

    public String getSjxlh() {
        return sjxlh;
    }

    public void setSjxlh(String sjxlh) {
        this.sjxlh = sjxlh;
    }

    /**
     * No method here writes qdcs, so it returns "1" unless something outside the class changes it,
     * for example by reflection.
     */
    public String getQdcs() {
        return qdcs;
    }

    public String getQdkssj() {
        return qdkssj;
    }

    public void setQdkssj(String qdkssj) {
        this.qdkssj = qdkssj;
    }

    public String getQdjssj() {
        return qdjssj;
    }

    public void setQdjssj(String qdjssj) {
        this.qdjssj = qdjssj;
    }

    public String getSjpp() {
        return sjpp;
    }

    public void setSjpp(String sjpp) {
        this.sjpp = sjpp;
    }

    public String getSjjx() {
        return sjjx;
    }

    public void setSjjx(String sjjx) {
        this.sjjx = sjjx;
    }

    public String getSjxt() {
        return sjxt;
    }

    public void setSjxt(String sjxt) {
        this.sjxt = sjxt;
    }

    public String getSjfbl() {
        return sjfbl;
    }

    public void setSjfbl(String sjfbl) {
        this.sjfbl = sjfbl;
    }

    public String getApplx() {
        return applx;
    }

    public String getSjlx() {
        return sjlx;
    }
}
