// Stand-in for the Baidu location SDK (com.baidu.location). Written for this project; not the maker's code.
package com.baidu.location;

/**
 * 定位结果：结果类型、地址和城市
 */
public class BDLocation {

    /** 服务端定位失败 */
    public static final int TypeServerError = 167;

    private int locType;
    private String addrStr;
    private String city;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
