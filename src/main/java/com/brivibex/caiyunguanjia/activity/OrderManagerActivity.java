/*
 * Lets the user pick a number of service years and go on to payment. On creation it reads the
 * stored service end date from the local company_information table, then posts a signed request
 * for the fee tiers. The OkHttp callback parses the tiers into mPayInfoList and posts a what code
 * to mOrderHandler. On success setDefaultShow picks the tier price, the total and the new service
 * range; the plus and minus buttons change mServeYear and call setDefaultShow again. The pay
 * button forwards the computed amount, the years and the start date to PayTypeActivity.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.OrderBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 订单管理
 *
 */

public class OrderManagerActivity extends BaseActivity {
    /**
     * The handler also takes literal 88 (login expired) and 99 (non-200 HTTP status).
     */
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    /**
     * Start of the new service period as yyyy-MM-dd: the stored end date, or today if that end has
     * already passed.
     */
    private String mFWRQStart = "";
    /**
     * Display text for the whole range, start + " 至 " + start plus mServeYear years.
     */
    private String mFWRQ = "";
    private String mErrorMsg = "";
    /**
     * Kept between 1 and 99 by the minus and plus handlers.
     */
    private int mServeYear = 1;
    /**
     * Per-year price of the tier chosen in setDefaultShow; it stays 0.0 until a tier matches.
     */
    private double mPrice = 0.0;

    private TextView mtvFWQX;

    private RelativeLayout mrlBack;
    private RelativeLayout mrlOrderList;
    private RelativeLayout mrlToPay;
    private RelativeLayout mrlSubtract;
    private RelativeLayout mrlPlus;

    private TextView mtvServeDate;
    private TextView mtvPrice;
    private TextView mtvTotal;
    private TextView mtvServeYear;

    /**
     * Stored service end in epoch milliseconds from column fwjsrq; it stays 0 when no row is
     * found, which makes it count as already expired.
     */
    private long mFWRQZ = 0;
    /**
     * Null until a reply with code "1"; the pay button and setDefaultShow do nothing useful while
     * it is null.
     */
    private List<OrderBean> mPayInfoList = null;
    private DBManager db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        db = new DBManager(this);
        initViews();
        onClick();
        // The end date is read from the database before the fee request starts, so it is already
        // set when the success message calls setDefaultShow.
        getDBCompanyInformation();
        getPayInfo();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlOrderList = (RelativeLayout) findViewById(R.id.order_rl_order_list);
        mrlToPay = (RelativeLayout) findViewById(R.id.order_rl_to_pay);
        mrlSubtract = (RelativeLayout) findViewById(R.id.order_rl_subtract);
        mrlPlus = (RelativeLayout) findViewById(R.id.order_rl_plus);

        mtvServeDate = (TextView) findViewById(R.id.order_tv_serve_date);
        mtvPrice = (TextView) findViewById(R.id.order_tv_price);
        mtvTotal = (TextView) findViewById(R.id.order_tv_total);
        mtvServeYear = (TextView) findViewById(R.id.order_tv_serve_year);
        mtvFWQX = (TextView) findViewById(R.id.order_tv_fwqx);
    }

    /**
     * 事件监听
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mrlOrderList.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(OrderManagerActivity.this, HistoryOrderActivity.class);

                startActivity(intent);
            }
        });
        mrlToPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Ignored until the fee tiers have loaded, and also when the server returned an
                // empty array.
                if (mPayInfoList != null && mPayInfoList.size() > 0) {
                    Intent intent = new Intent(OrderManagerActivity.this, PayTypeActivity.class);
                    // The amount is the shown total, per-year price × years, e.g. 80.0 × 3 =
                    // 240.0, formatted by Util.doubleToString.
                    intent.putExtra("money",Util.doubleToString(mPrice * mServeYear));
                    // Both order_name and fwxmmc carry the service item of the first tier only.
                    intent.putExtra("order_name", mPayInfoList.get(0).getFWXM());
                    intent.putExtra("fwxmmc", mPayInfoList.get(0).getFWXM());
                    intent.putExtra("serve_year", mServeYear);
                    intent.putExtra("start_time", mFWRQStart);

                    startActivity(intent);
                }
            }
        });
        mrlSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1, so the range never reaches zero years.
                if (mServeYear > 1) {
                    mServeYear--;
                }
                setDefaultShow();
            }
        });
        mrlPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus only runs while the value is at most 98, so the top is 99.
                if (mServeYear <= 98) {
                    mServeYear++;
                }
                setDefaultShow();
            }
        });
    }

    /**
     * 获取收费信息
     */
    private void getPayInfo() {
        showPro(OrderManagerActivity.this);
        String sign = "";
        //1.记录当前时间戳
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);

        //2.创建Map对象封装参数,必传参数timestamp,token，其他按需求
        Map<String, String> map = new HashMap<String, String>();
        // Only timestamp is signed; appkey is sent but not signed, and the token feeds the
        // signature without being sent.
        map.put("timestamp", timestamp);

        //3.使用MD5算法,指定字符串拼接方式
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //4.添加参数
        FormBody build = new FormBody.Builder()
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign).build();

        //5.创建Request对象

        Request request = new Request.Builder()
                .url(Constant.payInfoUrl)
                .post(build)
                .build();

        //6.创建Call对象
        Call call = Global.mOkHttpClient.newCall(request);

        //7. enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is posted as the generic failure, which also disables the
                // pay button, unlike a non-200 status, which posts 99.
                Message message = mOrderHandler.obtainMessage();
                message.what = HANDLER_MASSAGE_GET_LOSE;
                mOrderHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // The whole response is closed without reading the body before 99 is posted.
                    if(response.code()!=HttpURLConnection.HTTP_OK){
                        response.close();

                        Message message = mOrderHandler.obtainMessage();
                        message.what = 99;
                        mOrderHandler.sendMessage(message);
                    }else {

                        //这是子线程
                        String text2 = response.body().string();


                        JsonObject jsonObject = Util.getGsonObject(text2);

                        if (jsonObject != null) {

                            String code = jsonObject.get("code").getAsString();
                            //9   业务逻辑处理，data为jsonarray类型
                            if ("1".equals(code)) {
                                // Built in a local list and assigned to mPayInfoList only once
                                // complete, so the main thread never sees a half-filled list.
                                List<OrderBean> payInfoList = new ArrayList<OrderBean>();
                                JsonArray data = jsonObject.getAsJsonArray("data");
                                Iterator it = data.iterator();

                                while (it.hasNext()) {
                                    JsonElement je = (JsonElement) it.next();
                                    JsonObject jo = je.getAsJsonObject();
                                    OrderBean bean = new OrderBean();

                                    // fwns is the minimum year count for a tier and fwnf is its
                                    // per-year price, as used by setDefaultShow.
                                    bean.setFwns(Util.getNullKeyInt(jo, "fwns"));
                                    bean.setFwnf(Util.getNullKeyDouble(jo, "fwnf"));
                                    bean.setFWXM(Util.getNullKeyString(jo, "fwxm"));
                                    bean.setSFLXDM(Util.getNullKeyString(jo, "sflx_dm"));

                                    payInfoList.add(bean);
                                }
                                mPayInfoList = payInfoList;
                                //发送消息通知主线程更新UI
                                Message message = mOrderHandler.obtainMessage();
                                message.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mOrderHandler.sendMessage(message);
                            }else if ("2".equals(code)) {
                                Message message = mOrderHandler.obtainMessage();
                                message.what = 88;
                                mOrderHandler.sendMessage(message);
                            }else {
                                // arg1 2333 makes the handler show this server text instead of the
                                // generic text.
                                mErrorMsg = jsonObject.get("message").getAsString();
                                Message message = mOrderHandler.obtainMessage();
                                message.arg1 = 2333;
                                message.what = HANDLER_MASSAGE_GET_LOSE;
                                mOrderHandler.sendMessage(message);
                            }
                        } else {
                            Message message = mOrderHandler.obtainMessage();
                            message.what = HANDLER_MASSAGE_GET_LOSE;
                            mOrderHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // A parse error or missing key falls back to the generic failure and disables
                    // the pay button.
                    Message message = mOrderHandler.obtainMessage();
                    message.what = HANDLER_MASSAGE_GET_LOSE;
                    mOrderHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 设置界面显示
     */
    private void setDefaultShow() {
        // Safe to call before the tiers arrive: the plus and minus buttons do nothing visible
        // until then.
        if (mPayInfoList != null) {
            // Every tier whose fwns ≤ mServeYear overwrites mPrice, so the last matching entry in
            // list order wins. With tiers [fwns 1 → 100.0, fwns 3 → 80.0] and 3 years, both match
            // and the price is 80.0, making a total of 240.0. With 2 years only the first matches,
            // giving 100.0. If no tier matches, the previous mPrice is kept.
            for (OrderBean bean : mPayInfoList) {
                if (mServeYear >= bean.getFwns()) {
                    mPrice = bean.getFwnf();
                }
            }
            mtvServeYear.setText(mServeYear + "");
            mtvPrice.setText(Util.doubleToString(mPrice));
            double allMoney = mPrice * mServeYear;
            mtvTotal.setText(Util.doubleToString(allMoney));

            long current = System.currentTimeMillis();
            long startMillis = mFWRQZ;
            // oldEnd always keeps the stored end date for the serve-date label, even when the
            // start is moved to today below.
            mFWRQStart = Util.getDateTime(mFWRQZ, "yyyy-MM-dd");
            String oldEnd =Util.getDateTime(mFWRQZ, "yyyy-MM-dd");
            // mFWRQZ已过期时，按当前时间加年限计算
            if (mFWRQZ < current) {
                mFWRQStart = Util.getDateTime(current, "yyyy-MM-dd");
                // Only the local start moves here; the stored end in mFWRQZ stays as read.
                startMillis = current;
            }
            //在服务截止时间上加上服务年限
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(startMillis);
            calendar.setTime(date);
            // The range runs from the start to the same calendar day mServeYear years later; for
            // example 2 years from a still-valid end gives that end plus two years.
            calendar.add(Calendar.YEAR, mServeYear);
            date = calendar.getTime();
            // Only the day is shown.
            String afterDate = Util.getDateTime(date.getTime(), "yyyy-MM-dd");
            mFWRQ = mFWRQStart + " 至 " + afterDate;

            if (mFWRQ != null && mFWRQ.length() > 0) {
                mtvFWQX.setText(mFWRQ);
                mtvServeDate.setText(oldEnd);
            }
        }
    }
    /**
     * 服务日期
     */
    private void getDBCompanyInformation() {
        // If the table does not exist, mFWRQZ stays 0 and the period starts today.
        if (db.tableIsExist("company_information")) {
            String findSql = "select * from company_information where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                // Every matching row is read, so with several rows for the account the last one's
                // fwjsrq is used.
                while (cursor.moveToNext()) {
                    mFWRQZ = cursor.getLong(cursor.getColumnIndex("fwjsrq"));
                }
            }
            cursor.close();
        }
    }


    /**
     * handler
     */
    private Handler mOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            // Closes the progress indicator opened in getPayInfo for every message.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(OrderManagerActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(OrderManagerActivity.this, "获取服务费用失败,请重新请求", "s");
                    }
                    // After any failure the pay button stays disabled, because nothing on this
                    // screen enables it again.
                    mrlToPay.setEnabled(false);
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    // Fills the year, price, total and date labels from the tiers just loaded,
                    // using the starting count of 1 year.
                    setDefaultShow();
                    break;
                //token过期，重新进入应用登录
                case 88:
                    MsgToast.toast(OrderManagerActivity.this,"登录超时，请重新登录","s");
                    intent = new Intent(OrderManagerActivity.this, LoginActivity.class);
                    intent.putExtra("mark",1);//跳转标记
                    // Extra "mark" = 1 goes to LoginActivity; this activity is not finished here.
                    startActivity(intent);
                    break;
                // 网络连接错误
                case 99:
                    MsgToast.toast(OrderManagerActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
}
