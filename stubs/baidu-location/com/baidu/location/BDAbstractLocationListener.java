// Stand-in for the Baidu location SDK (com.baidu.location). Written for this project; not the maker's code.
package com.baidu.location;

/**
 * 定位结果监听
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
