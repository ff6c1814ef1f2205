package com.brivibex.caiyunguanjia.util;

import android.os.Handler;
import android.os.Looper;

import com.brivibex.caiyunguanjia.Global;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单 POST 请求（用 Global.mOkHttpClient），回调都在主线程执行
 */
public class NetRequest {

    public interface DataCallBack {
        void requestSuccess(String result) throws Exception;

        void requestFailure(Request request, IOException e);
    }

    /**
     * 以表单方式 POST params；HTTP 200 时回调 requestSuccess(响应体)，
     * 网络失败或其他状态码时回调 requestFailure
     */
    public static void postFormRequest(String url, Map<String, String> params, final DataCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        Global.mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(request, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String result = response.body().string();
                    deliverSuccess(result, callBack);
                } else {
                    response.close();
                    deliverFailure(request, new IOException("Unexpected code " + response.code()), callBack);
                }
            }
        });
    }

    private static void deliverSuccess(final String result, final DataCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    try {
                        callBack.requestSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void deliverFailure(final Request request, final IOException e, final DataCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.requestFailure(request, e);
                }
            }
        });
    }
}
