/*
 * Shows which payment methods the server allows for an order, lets the user pick WeChat or Alipay,
 * and starts that payment. On creation it takes the amount and order details from the Intent and
 * reads the department code and company name from the local database. It then posts a signed
 * request for the enabled methods. Network callbacks and payment threads report back only by
 * sending a message code to mPayHandler, which runs on the main thread, updates views and chains
 * to the next step. A tap on the pay button first asks the server to prepare an order for the
 * chosen method. The reply fills either mRequest (WeChat) or mZFBKey (Alipay), and the handler
 * then passes it to the matching SDK.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.CoreUtils;
import com.brivibex.caiyunguanjia.util.PayResult;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayTypeActivity extends BaseActivity {

    /**
     * Message codes that mPayHandler switches on. Each must differ from the others and from
     * SDK_PAY_FLAG (1), because the handler tells results apart only by what.
     */
    private static final int HANDLER_MASSAGE_INIT_WX_SUCCESS = 2;// 初始化支付消息成功
    private static final int HANDLER_MASSAGE_INIT_LOSE = 3;// 初始化支付消息失败
    private static final int HANDLER_MASSAGE_INIT_ZFB_SUCCESS = 4;// 支付宝支付消息
    private static final int HANDLER_MASSAGE_FINISH_ACTIVTTY = 5;// 关闭当前界面消息
    private static final int HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS = 6;// 初始化支付类型成功消息
    private static final int HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE = 7;// 初始化支付类型失败消息
    /**
     * Sent whenever the server answers any of the three requests with code "2".
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;// 登录超时消息
    /**
     * Sent by all three requests for any HTTP status other than 200. Connection failures go to the
     * matching _LOSE code instead.
     */
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;// 网络连接错误消息

    private RelativeLayout mrlBack, mrlWX, mrlZFB;
    private LinearLayout mllBank;
    private ImageView mimgWX, mimgZFB;
    private TextView mtvGoPay, mtvBankName, mtvBankUserName, mtvBankNumber;

    /**
     * Compared as a string in both switches. With the initial "0" neither checkbox is on, and the
     * pay button does nothing until a row is tapped.
     */
    private String mType = "0";// 表示没有选择哪种支付 1-微信，2-支付宝
    /**
     * Sent unchanged to the Alipay request and converted to whole fen for WeChat, so it must parse
     * as a double before WeChat is used.
     */
    private String mPayMoney = "0";// 待支付金额，单位元
    private String mOrderName = "";// 订单名称
    private String mBankName = "";// 开户行
    private String mBankUserName = "";// 银行户名
    private String mBankNumber = "";// 银行账号
    private String mCompanyName = "";// 公司名称
    private String mFWXMMC = "";// 服务项目名称（用于微信、支付宝）
    private String mServeYear = "";// 服务年限（用于微信、支付宝）
    private String mBMDM = "";// 部门代码（用于微信、支付宝）
    private String mFWStartTime = "";// 服务时间（用于微信、支付宝）

    // 这三个变量用于判断哪个支付方式允许使用
    private boolean isZFBShow = false;
    /**
     * These flags are written on the OkHttp thread by getPayType before it posts
     * HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS. They are read only in that handler case, and all stay
     * false if the request fails.
     */
    private boolean isWXShow = false;
    private boolean isBankShow = false;
    /**
     * Order string returned by the Alipay init request and passed unchanged to PayTask.payV2. It
     * is empty until that request succeeds.
     */
    private String mZFBKey = "";// 支付宝支付秘钥


    /**
     * Missing extras fall back to "0" or "", and serve_year defaults to 0, giving mServeYear "0".
     * initViews must run before onClick, which attaches listeners to the views it finds.
     * getPayType only starts an asynchronous request, while the two database reads finish here on
     * the main thread. So mBMDM and mCompanyName are set before any click can start an order
     * request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        db = new DBManager(this);

        mPayMoney = getIntent().getStringExtra("money") == null ? "0" : getIntent().getStringExtra("money");
        mOrderName = getIntent().getStringExtra("order_name") == null ? "" : getIntent().getStringExtra("order_name");
        mFWXMMC = getIntent().getStringExtra("fwxmmc") == null ? "" : getIntent().getStringExtra("fwxmmc");
        mServeYear = getIntent().getIntExtra("serve_year", 0) + "";
        mFWStartTime = getIntent().getStringExtra("start_time") == null ? "" : getIntent().getStringExtra("start_time");

        initViews();
        onClick();
        getPayType();
        getDBInformation();
        getDBCompanyInformation();
    }

    /**
     * 初始化XML中的控件组件
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlWX = (RelativeLayout) findViewById(R.id.pay_type_rl_wx);
        mrlZFB = (RelativeLayout) findViewById(R.id.pay_type_rl_zfb);
        mllBank = (LinearLayout) findViewById(R.id.pay_type_ll_bank);

        mimgWX = (ImageView) findViewById(R.id.pay_type_img_wx_ischose);
        mimgZFB = (ImageView) findViewById(R.id.pay_type_img_zfb_ischose);

        mtvGoPay = (TextView) findViewById(R.id.pay_type_tv_go_pay);
        mtvBankName = (TextView) findViewById(R.id.pay_type_tv_bank_name);
        mtvBankUserName = (TextView) findViewById(R.id.pay_type_tv_bank_user_name);
        mtvBankNumber = (TextView) findViewById(R.id.pay_type_tv_bank_number);

        // Draws both checkboxes as off, since mType is still "0" at this point.
        setBackgroundImg();
    }

    /**
     * 各种控件的点击事件
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Selecting a row only records the choice. No request starts until the pay button is
        // tapped.
        mrlWX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mType = "1";
                setBackgroundImg();
            }
        });

        mrlZFB.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mType = "2";
                setBackgroundImg();
            }
        });

        mtvGoPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Any other mType, including the initial "0", matches no case and nothing happens.
                switch (mType) {
                    case "1"://微信
                        initWXPayInformation();
                        break;
                    case "2"://支付宝
                        initZFBPayInformation();
                        break;
                }
            }
        });
    }

    /**
     * Distinct from the HANDLER_MASSAGE codes, so the Alipay result can share mPayHandler with the
     * network results.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 调用支付宝进行支付
     */
    private void payZFB() {

        // PayTask.payV2 blocks until the Alipay flow ends. It therefore runs on its own thread,
        // and only the result map is posted back to the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayTypeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(mZFBKey, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付及网络请求结果的处理
     */
    private Handler mPayHandler = new Handler() {
        // The handler is created during field initialisation, which happens on the main thread, so
        // handleMessage runs there. That is why it may touch views even though the messages come
        // from OkHttp and payment threads.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Closes the progress dialog first for every message. The two INIT_*_SUCCESS cases
            // open it again because they hand off to another slow step.
            closePro();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Bundle bundle = new Bundle();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayTypeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        bundle.putInt("pay_code", 0);
                    } else {// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(PayTypeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        bundle.putInt("pay_code", -1);
                    }
                    // The screen closes after either outcome, whatever the status was.
                    finish();
                }
                break;
                case HANDLER_MASSAGE_INIT_WX_SUCCESS://微信初始化成功
                    showPro(PayTypeActivity.this);
                    // toWXPay reads mRequest, which the WeChat init callback filled just before
                    // posting this code.
                    toWXPay();
                    break;
                case HANDLER_MASSAGE_INIT_ZFB_SUCCESS://支付宝初始化成功
                    showPro(PayTypeActivity.this);
                    // payZFB reads mZFBKey, which the Alipay init callback set in the same way
                    // before posting this code.
                    payZFB();
                    break;
                case HANDLER_MASSAGE_INIT_LOSE://初始化支付错误
                    // Clears any WeChat request left from a partly read or earlier reply, so none
                    // survives this failure.
                    mRequest = null;
                    MsgToast.toast(PayTypeActivity.this, "支付初始化失败，请重新支付", "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT://超时
                    MsgToast.toast(PayTypeActivity.this, "登录超时，请重新登录", "s");
                    // The login screen is opened on top with mark 1. This screen is not finished
                    // here.
                    Intent backLogin = new Intent(PayTypeActivity.this, LoginActivity.class);
                    backLogin.putExtra("mark", 1);
                    startActivity(backLogin);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(PayTypeActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_FINISH_ACTIVTTY:
                    // Reached right after the WeChat request goes out. The screen is closed by
                    // class 5000 ms later rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CoreUtils.finishSingleActivityByClass(PayTypeActivity.class);
                        }
                    }, 5000);

                    break;
                case HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS://初始化支付类型成功
                    // Rows are only ever made visible here, never hidden. A disabled method keeps
                    // whatever visibility the layout gives it.
                    if (isWXShow) mrlWX.setVisibility(View.VISIBLE);
                    if (isZFBShow) mrlZFB.setVisibility(View.VISIBLE);
                    if (isBankShow) {
                        mllBank.setVisibility(View.VISIBLE);
                        mtvBankName.setText(mBankName);
                        mtvBankUserName.setText(mBankUserName);
                        mtvBankNumber.setText(mBankNumber);
                    } else {
                        mllBank.setVisibility(View.GONE);
                    }

                    // Bank transfer appears only as account details, so the pay button is needed
                    // only when WeChat or Alipay is enabled. For example, bankpay alone leaves the
                    // button hidden.
                    if (isWXShow || isZFBShow) {//支持微信和支付宝支付
                        mtvGoPay.setVisibility(View.VISIBLE);
                    } else {
                        mtvGoPay.setVisibility(View.GONE);
                    }
                    break;
                case HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE:
                    // Nothing to do beyond the closePro above, so the views stay as laid out.
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private IWXAPI iwxapi;
    /**
     * Built on the OkHttp thread by the WeChat init callback and read by the thread started in
     * toWXPay. It is null before a successful init and after a failed one.
     */
    private PayReq mRequest;

    /**
     * 调用微信进行支付
     */
    private void toWXPay() {
        // The app is registered with the WeChat API before sendReq, using the same id string that
        // the init callback puts in mRequest.appId.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // With a request, it is sent to WeChat and the delayed close is scheduled. Without
                // one, the user is told the init failed.
                if (mRequest != null) {
                    iwxapi.sendReq(mRequest);
                    Message message = mPayHandler.obtainMessage();
                    message.what = HANDLER_MASSAGE_FINISH_ACTIVTTY;
                    mPayHandler.sendMessage(message);
                } else {
                    Message message = mPayHandler.obtainMessage();
                    message.what = HANDLER_MASSAGE_INIT_LOSE;
                    mPayHandler.sendMessage(message);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created in onCreate and used only by the two synchronous lookups below.
     */
    private DBManager db = null;

    /**
     * 获取数据库中的公司名称信息
     */
    private void getDBCompanyInformation() {
        // mCompanyName stays "" when the table or the user's row is missing. If several rows
        // match, the last one read wins. The query uses the logged-in account held in Global.
        if (db.tableIsExist("company_information")) {
            String findSql = "select * from company_information where user_account= ? ";

            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mCompanyName = cursor.getString(cursor.getColumnIndex("name"));
                }
            }
            cursor.close();
        }
    }

    /**
     * 获取数据库中的部门代码信息
     */
    private void getDBInformation() {
        // Same pattern as the company lookup. mBMDM stays "" when nothing matches, and takes the
        // last row's bmdm when several rows do.
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";

            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
    }

    /**
     * One client is shared by all three requests on this screen.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 获取服务器上支持的支付类型
     */
    private void getPayType() {
        // The dialog opened here is closed by mPayHandler on whichever message the callback sends.
        showPro(this);
        String sign = "";
        // The timestamp is computed once, so the value that is signed is the same value that is
        // sent.
        long now = System.currentTimeMillis();
        String timestamp = String.valueOf(now);// 获取当前毫秒值
        Map<String, String> map = new HashMap<String, String>();
        map.put("dljgbm", "DL0000000001");
        map.put("timestamp", timestamp);
        try {
            // The token is never sent as a field; it enters only through the prefix passed to
            // createSign. appkey is sent but is not in the signed map.
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        RequestBody formBody = new FormBody.Builder().add("dljgbm", "DL0000000001").add("appkey", Global.global_appkey)
                .add("timestamp", timestamp).add("sign", sign).build();

        Request request = new Request.Builder().url(Constant.payTypeUrl).post(formBody).build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread. That is why
        // every outcome is passed to mPayHandler instead of touching views here.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPayHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                mPayHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // 获取连接是否成功
                    int code = response.code();
                    // Any non-200 status is reported as a connection error without reading the
                    // body.
                    if (code != 200) {
                        Message msg = mPayHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPayHandler.sendMessage(msg);
                    } else {
                        // 获取返回的json字符串
                        String result = response.body().string();
                        // 将返回的json字符串转换成json对象
                        JsonObject json = Util.getGsonObject(result);
                        String ret;
                        if (json != null) {
                            // 获取返回码
                            ret = json.get("code").getAsString();
                            if ("1".equals(ret)) {
                                JsonObject jsonData = json.getAsJsonObject("data");

                                // A method is enabled only when its value is exactly "1". For
                                // example, alipay "1" with weipay "0" shows only the Alipay row.
                                isZFBShow = Util.getNullKeyString(jsonData, "alipay").equals("1");
                                isWXShow = Util.getNullKeyString(jsonData, "weipay").equals("1");
                                isBankShow = Util.getNullKeyString(jsonData, "bankpay").equals("1");

                                if (isBankShow) {
                                    // If any of the three account keys is missing or cannot be
                                    // read as a string, all three become the placeholder,
                                    // including any already read.
                                    try {
                                        mBankName = jsonData.get("YH_KHH").getAsString() == null ? "" : jsonData.get("YH_KHH").getAsString();
                                        mBankUserName = jsonData.get("YH_YHHM").getAsString() == null ? "" : jsonData.get("YH_YHHM").getAsString();
                                        mBankNumber = jsonData.get("YH_YHZH").getAsString() == null ? "" : jsonData.get("YH_YHZH").getAsString();
                                    } catch (Exception e) {
                                        mBankName = "暂无";
                                        mBankUserName = "暂无";
                                        mBankNumber = "暂无";
                                    }
                                }
                                // The flags and bank fields are all assigned before this message
                                // is sent, so the handler sees their final values.
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS;
                                mPayHandler.sendMessage(msg);

                            } else if ("2".equals(ret)) {
                                // 超时
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPayHandler.sendMessage(msg);
                            } else {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                                msg.arg1 = 2333;
                                mPayHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPayHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                            mPayHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the reply ends as a load failure
                    // rather than escaping the callback.
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                    mPayHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 发送微信支付初始化请求
     */
    private void initWXPayInformation() {
        // Converts yuan to whole fen for WeChat. Rounding instead of truncating matters because
        // doubles drift: "0.29" gives 28.999999999999996, which rounds to 29 where a cast would
        // give 28. A non-numeric amount throws NumberFormatException here, before the dialog
        // opens.
        int payMoney = (int) Math.round(Double.parseDouble(mPayMoney) * 100);
        showPro(this);
        String sign = "";
        // One order number serves as both out_trade_no and ddbh.
        String orderNumber = getOrderNumber();
        long now = System.currentTimeMillis();
        String timestamp = String.valueOf(now);// 获取当前毫秒值
        // The signature covers only this map plus the token prefix, so it must carry every form
        // field below.
        Map<String, String> map = new HashMap<String, String>();
        // Apart from jflx and the two amount fields, the values match the Alipay request.
        map.put("jflx", "002");// 交费方式  001-支付宝  002-微信
        map.put("subject", mOrderName);// 商品描述
        map.put("body", mOrderName);// 订单名称
        map.put("out_trade_no", orderNumber);// 生成订单编号
        map.put("total_amount", payMoney + "");// 订单总金额,以分为单位
        map.put("dljg_bm", Global.global_dljgbm);// 代理机构编码
        map.put("ddbh", orderNumber);//订单编号
        map.put("ddmc", mOrderName);// 订单名称
        map.put("gsmc", mCompanyName);// 公司名称
        map.put("tcjg", "0");// 存量数据 0->无
        map.put("jfje", payMoney + "");// 交费金额
        map.put("sfxm", mFWXMMC);// 服务项目
        map.put("tclx", "004");// 套餐类型（对应字典表）
        map.put("tcsj", mServeYear);// 套餐时间
        map.put("ddxq", "");// 订单详情
        map.put("kssj", mFWStartTime);// 服务开始时间
        map.put("fkry", Global.global_zydm);// 发卡人
        map.put("fkrdh", Util.aesEncrypt(Global.global_telephone));// 发卡人电话
        map.put("bmdm", mBMDM);// 部门代码
        map.put("skf", "cys");// 收款方
        map.put("timestamp", timestamp);
        try {
            // sign加密，令牌+其他参数
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Sends the signed map's fields with the same values, plus appkey and sign.
        RequestBody formBody = new FormBody.Builder().add("jflx", "002").add("subject", mOrderName)// 商品描述
                .add("body", mOrderName)// 商品描述
                .add("out_trade_no", orderNumber)// 生成订单编号
                .add("total_amount", payMoney + "")// 订单总金额,以分为单位
                .add("dljg_bm", Global.global_dljgbm)// 代理机构编码
                .add("ddbh", orderNumber)// 订单编号
                .add("ddmc", mOrderName)// 订单名称
                .add("gsmc", mCompanyName)// 公司名称
                .add("tcjg", "0")// 存量数据 0->无
                .add("jfje", payMoney + "")// 交费金额
                .add("sfxm", mFWXMMC)// 服务项目
                .add("tclx", "004")// 套餐类型（对应字典表）
                .add("tcsj", mServeYear)// 套餐时间
                .add("ddxq", "")// 订单详情
                .add("kssj", mFWStartTime)// 服务开始时间
                .add("fkry", Global.global_zydm)// 发卡人
                .add("fkrdh", Util.aesEncrypt(Global.global_telephone))// 发卡人电话
                .add("bmdm", mBMDM)// 部门代码
                .add("skf", "cys")// 收款方
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)// 时间戳
                .add("sign", sign)// 数字签名
                .build();

        Request request = new Request.Builder().url(Constant.initWXPayUrl).post(formBody).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPayHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                mPayHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // 获取连接是否成功
                    int code = response.code();
                    // Same reply handling as getPayType, except that failures become
                    // HANDLER_MASSAGE_INIT_LOSE, which asks the user to pay again.
                    if (code != 200) {
                        Message msg = mPayHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPayHandler.sendMessage(msg);
                    } else {
                        // 获取返回的json字符串
                        String result = response.body().string();
                        // 将返回的json字符串转换成json对象
                        JsonObject json = Util.getGsonObject(result);
                        String ret;
                        if (json != null) {
                            // 获取返回码
                            ret = json.get("code").getAsString();
                            if ("1".equals(ret)) {
                                // 初始化成功，组装微信支付请求
                                mRequest = new PayReq();
                                mRequest.appId = "YOUR_WECHAT_APP_ID";
                                mRequest.partnerId = json.get("mch_id").getAsString();
                                mRequest.prepayId = json.get("prepay_id").getAsString();
                                mRequest.packageValue = "Sign=WXPay";
                                mRequest.nonceStr = json.get("nonce_str").getAsString();
                                mRequest.timeStamp = json.get("timestamp").getAsString();
                                mRequest.sign = json.get("sign").getAsString();

                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_WX_SUCCESS;
                                mPayHandler.sendMessage(msg);

                            } else if ("2".equals(ret)) {
                                // 超时
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPayHandler.sendMessage(msg);
                            } else {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                                msg.arg1 = 2333;
                                mPayHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPayHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_INIT_LOSE;
                            mPayHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_LOSE;
                    mPayHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 发起支付宝支付初始化请求
     */
    private void initZFBPayInformation() {
        showPro(this);
        String sign = "";
        String orderNumber = getOrderNumber();
        long now = System.currentTimeMillis();
        String timestamp = String.valueOf(now);// 获取当前毫秒值
        Map<String, String> map = new HashMap<String, String>();
        map.put("jflx", "001");// 交费方式  001-支付宝  002-微信
        map.put("subject", mOrderName);// 商品描述
        map.put("body", mOrderName);// 商品描述
        map.put("out_trade_no", orderNumber);// 生成订单编号
        // Unlike the WeChat request, the amount is sent in yuan exactly as received, so "12.50"
        // stays "12.50".
        map.put("total_amount", mPayMoney);// 订单总金额
        map.put("dljg_bm", Global.global_dljgbm);// 代理机构编码
        map.put("ddbh", orderNumber);//订单编号
        map.put("ddmc", mOrderName);// 订单名称
        map.put("gsmc", mCompanyName);// 公司名称
        map.put("tcjg", "0");// 存量数据 0->无
        map.put("jfje", mPayMoney);// 交费金额
        map.put("sfxm", mFWXMMC);// 服务项目
        map.put("tclx", "004");// 套餐类型（对应字典表）
        map.put("tcsj", mServeYear);// 套餐时间
        map.put("ddxq", "");// 订单详情
        map.put("kssj", mFWStartTime);// 服务开始时间
        map.put("fkry", Global.global_zydm);// 发卡人
        map.put("fkrdh", Util.aesEncrypt(Global.global_telephone));// 发卡人电话
        map.put("bmdm", mBMDM);// 部门代码
        map.put("skf", "cys");// 收款方
        map.put("timestamp", timestamp);
        try {
            // sign加密，令牌+其他参数
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        RequestBody formBody = new FormBody.Builder().add("jflx", "001").add("subject", mOrderName)// 商品描述
                .add("body", mOrderName)// 商品描述
                .add("out_trade_no", orderNumber)// 生成订单编号
                .add("total_amount", mPayMoney)// 订单总金额
                .add("dljg_bm", Global.global_dljgbm)// 代理机构编码
                .add("ddbh", orderNumber)// 订单编号
                .add("ddmc", mOrderName)// 订单名称
                .add("gsmc", mCompanyName)// 公司名称
                .add("tcjg", "0")// 存量数据 0->无
                .add("jfje", mPayMoney)// 交费金额
                .add("sfxm", mFWXMMC)// 服务项目
                .add("tclx", "004")// 套餐类型（对应字典表）
                .add("tcsj", mServeYear)// 套餐时间
                .add("ddxq", "")// 订单详情
                .add("kssj", mFWStartTime)// 服务开始时间
                .add("fkry", Global.global_zydm)// 发卡人
                .add("fkrdh", Util.aesEncrypt(Global.global_telephone))// 发卡人电话
                .add("bmdm", mBMDM)// 部门代码
                .add("skf", "cys")// 收款方
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)// 时间戳
                .add("sign", sign)// 数字签名
                .build();

        Request request = new Request.Builder().url(Constant.initZFBPayUrl).post(formBody).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPayHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                mPayHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // 获取连接是否成功
                    int code = response.code();
                    if (code != 200) {
                        Message msg = mPayHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPayHandler.sendMessage(msg);
                    } else {
                        // 获取返回的json字符串
                        String result = response.body().string();
                        // 将返回的json字符串转换成json对象
                        JsonObject json = Util.getGsonObject(result);
                        String ret;
                        if (json != null) {
                            // 获取返回码
                            ret = json.get("code").getAsString();
                            if ("1".equals(ret)) {
                                // 获取支付宝支付key
                                mZFBKey = json.get("key").getAsString();

                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_ZFB_SUCCESS;
                                mPayHandler.sendMessage(msg);

                            } else if ("2".equals(ret)) {
                                // 超时
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPayHandler.sendMessage(msg);
                            } else {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                                msg.arg1 = 2333;
                                mPayHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPayHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_INIT_LOSE;
                            mPayHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_LOSE;
                    mPayHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 设置选择框的背景图片
     */
    private void setBackgroundImg() {
        // Both images are reset first, so switching from one row to the other leaves only the new
        // choice checked.
        mimgWX.setBackgroundResource(R.mipmap.check_off);
        mimgZFB.setBackgroundResource(R.mipmap.check_off);

        switch (mType) {
            case "1"://微信
                mimgWX.setBackgroundResource(R.mipmap.check_on);
                break;
            case "2"://支付宝
                mimgZFB.setBackgroundResource(R.mipmap.check_on);
                break;
        }
    }

    /**
     * 生成订单号
     *
     * @return 时间串加三位随机数
     */
    private String getOrderNumber() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The pattern gives 17 digits down to milliseconds.
        String sNow = sdf.format(new Date());

        // nextInt(999) gives 0–998; % 900 maps that to 0–899, and + 100 maps it to 100–999. The
        // suffix therefore always has three digits: for example 950 becomes 50, then 150. The full
        // number is 20 characters.
        int s = new Random().nextInt(999) % 900 + 100;
        return sNow + s;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog whenever this screen is paused, so it does not stay open
        // while another screen covers this one.
        closePro();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and is reported as handled. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
