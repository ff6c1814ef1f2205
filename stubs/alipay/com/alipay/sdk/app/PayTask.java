// Stand-in for the Alipay Android SDK (com.alipay.sdk.app). Written for this project; not the maker's code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地没有支付宝客户端，也不能联网支付：每次支付都以“用户中途取消”（6001）结束。
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * 返回 resultStatus / result / memo 三项
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
