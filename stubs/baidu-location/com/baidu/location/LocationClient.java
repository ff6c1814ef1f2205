// Stand-in for the Baidu location SDK (com.baidu.location). Written for this project; not the maker's code.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。本地没有定位设备和定位服务，start() 会向每个监听回调一次失败结果（167）。
 */
public class LocationClient {

    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized LocationClientOption getLocOption() {
        return option;
    }

    /**
     * Unlike the Baidu SDK, start() finds no location: it calls each listener at once on the
     * caller's thread with a failed result. The SDK starts its location service and reports
     * results later.
     */
    public void start() {
        List<BDAbstractLocationListener> targets;
        synchronized (this) {
            started = true;
            targets = new ArrayList<BDAbstractLocationListener>(listeners);
        }
        for (BDAbstractLocationListener listener : targets) {
            BDLocation location = new BDLocation();
            location.setLocType(BDLocation.TypeServerError);
            listener.onReceiveLocation(location);
        }
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
