/*
 * A mutable contact model with eleven string fields and two boolean flags. BMDM, BMUUID and
 * sortLetters start as null, while the other eight strings start as "". Code reading the first
 * three must handle null; the rest return "" until set.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

public class ContactsBean  implements Serializable{

    private String BMDM;
    private String BMUUID;

    private String ZYDM="";
    private String YDDH="";
    private String YGTX ="";// 图片名
    private String ZYXM="";
    private String QQ="";// QQ号
    private String BGDH="";// 办公电话
    private String id="";
    private String email ="";// 邮箱

    /**
     * Starts as null, so calling compareTo or equals on it throws NullPointerException until a
     * value is set.
     */
    private String sortLetters;

    public String getBMDM() {
        return BMDM;
    }

    public void setBMDM(String BMDM) {
        this.BMDM = BMDM;
    }

    public String getBMUUID() {
        return BMUUID;
    }

    public void setBMUUID(String BMUUID) {
        this.BMUUID = BMUUID;
    }

    public String getZYDM() {
        return ZYDM;
    }

    public void setZYDM(String ZYDM) {
        this.ZYDM = ZYDM;
    }

    public String getYDDH() {
        return YDDH;
    }

    public void setYDDH(String YDDH) {
        this.YDDH = YDDH;
    }

    public String getYGTX() {
        return YGTX;
    }

    public void setYGTX(String YGTX) {
        this.YGTX = YGTX;
    }

    public String getZYXM() {
        return ZYXM;
    }

    public void setZYXM(String ZYXM) {
        this.ZYXM = ZYXM;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getBGDH() {
        return BGDH;
    }

    public void setBGDH(String BGDH) {
        this.BGDH = BGDH;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Declaring fields below the methods does not change initialisation; both flags are false on
     * every new instance.
     */
    private boolean isCanCheck=false;

    public boolean isCanCheck() {
        return isCanCheck;
    }

    public void setCanCheck(boolean canCheck) {
        isCanCheck = canCheck;
    }

    private boolean isCheck=false;

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Does not consult isCanCheck, so a contact can be marked checked even while its isCanCheck
     * flag is false.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

}
