/*
 * Carries one reception row between screens by writing its seven fields into a Parcel and
 * rebuilding the row through CREATOR. The protected constructor must read the fields in exactly
 * the order writeToParcel writes them, six strings and then one byte, or values land in the wrong
 * fields. A public no-argument constructor and setters serve code that builds rows by hand.
 */
package com.brivibex.caiyunguanjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 接待记录列表的一行。Parcelable，以 "RPbean" / "bean" 随 Intent 传递
 * （ReceptionActivity 以 (Parcelable) 传入）。只实现 Parcelable 一种，否则 putExtra 会有歧义。
 */
public class ReceptionInfoBean implements Parcelable {

    private String id;
    private String companyName;
    private String time;
    private String userName;
    private String receptionType;
    // 办理状态："001" / "002"
    private String blzt;
    // 列表中是否选中
    private boolean ischeck;

    public ReceptionInfoBean() {
    }

    protected ReceptionInfoBean(Parcel in) {
        id = in.readString();
        companyName = in.readString();
        time = in.readString();
        userName = in.readString();
        receptionType = in.readString();
        blzt = in.readString();
        // The flag travels as a byte: writeToParcel stores 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        ischeck = in.readByte() != 0;
    }

    /**
     * Android looks up a public static field with exactly this name when rebuilding the object, so
     * it must not be renamed.
     */
    public static final Creator<ReceptionInfoBean> CREATOR = new Creator<ReceptionInfoBean>() {
        @Override
        public ReceptionInfoBean createFromParcel(Parcel in) {
            return new ReceptionInfoBean(in);
        }

        @Override
        public ReceptionInfoBean[] newArray(int size) {
            return new ReceptionInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor.
        dest.writeString(id);
        dest.writeString(companyName);
        dest.writeString(time);
        dest.writeString(userName);
        dest.writeString(receptionType);
        dest.writeString(blzt);
        dest.writeByte((byte) (ischeck ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReceptionType() {
        return receptionType;
    }

    public void setReceptionType(String receptionType) {
        this.receptionType = receptionType;
    }

    public String getBlzt() {
        return blzt;
    }

    public void setBlzt(String blzt) {
        this.blzt = blzt;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
