/*
 * Shows a two-level product-category picker. onCreate posts a signed form request for the category
 * tree, and the OkHttp callback parses the reply on a background thread and passes the outcome as
 * a Message to mAddCDHandler. On the main thread, that handler fills the expandable list or shows
 * a toast. getDM records a chosen subcategory, marks it in the data, and opens
 * AddCommercialNew2Activity for a result; the confirm button opens the same screen with the last
 * recorded values. A global layout listener, added in onCreate and removed in onDestroy, sets the
 * content root's bottom margin to the screen height the window no longer shows.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.AddCommercialNew1ExpandableAdapter;
import com.brivibex.caiyunguanjia.bean.Cpbkxx;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.brivibex.caiyunguanjia.view.SuperExpandableListView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//选择产品类别 一级页
public class AddCommercialNew1Activity extends BaseActivity {

    /**
     * Created only when a load succeeds; getDM calls notifyDataSetChanged on it, so getDM works
     * only after the list has loaded.
     */
    private AddCommercialNew1ExpandableAdapter mAdapter;

    /**
     * Values for msg.what, alongside the literals 88 (session timed out, go to login) and 99
     * (non-200 HTTP status) used in the callback and handler.
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;//请求失败
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;//请求成功
    /**
     * Written on the network thread just before the failure message is sent, and shown by the
     * handler only when arg1 is 2333.
     */
    private String mErrorMsg;
    private TextView confirmButton;
    private SuperExpandableListView listView;
    /**
     * Set on the network thread before the success message is sent; the handler and getDM read it
     * on the main thread after that.
     */
    private Cpbkxx cpbkxx;
    /**
     * Selection state filled by getDM; until then CPDM is empty and the other three are null, and
     * the confirm button forwards whatever they hold.
     */
    private String CPFLBKDM;
    private String CPDM = "";
    private String CPFLBKMC;
    private String CPMC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_commercial_new_1);
        ButterKnife.bind(this);
        // Registered before the views exist; the listener looks up the content view itself on its
        // first call.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        initViews();
        onClick();
        getcpbkxx();
    }

    /**
     * Signs the four ids and the timestamp with the token prefix, then posts them together with
     * appkey and the sign; appkey is sent but is not part of the signed map.
     */
    private void getcpbkxx() {
        showPro(this);
        // If createSign throws, md5Str stays empty and the request is still sent with an empty
        // sign.
        String md5Str = "";
        long time = System.currentTimeMillis();
        // The same timestamp string goes into both the signed map and the form body, so the two
        // agree.
        final String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.getcpbkxx)
                .post(body)
                .build();
        // enqueue delivers both callbacks on an OkHttp worker thread, so every outcome reaches the
        // UI only through mAddCDHandler messages.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络请求失败
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LOSE;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status closes the unread response and maps to what 99, the
                    // connection-error toast.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        String str = response.body().string();
                        JsonObject json = Util.getGsonObject(str);
                        // A null parse result is reported as the generic failure that shows no
                        // server message.
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            String s = json.toString();
                            // The code field selects the branch: "1" maps the whole JSON into
                            // Cpbkxx, "2" means the session timed out, and any other value carries
                            // the server's message text.
                            if ("1".equals(result)) {
                                cpbkxx = GsonUtil.GsonToBean(s, Cpbkxx.class);
                                //请求成功
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                //登录超时，退出登录，重新登录
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                //请求失败
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                // 2333 is the flag the handler checks to show mErrorMsg rather
                                // than the generic text.
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception is reported as the generic failure, for example a missing code
                    // or message field (Gson returns null there, so getAsString throws) or a bean
                    // mapping error.
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Built during field initialisation, so it is tied to the Looper of the thread that creates
     * the activity; each message first closes the progress dialog opened by showPro in getcpbkxx.
     */
    private Handler mAddCDHandler = new Handler() {
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case 88:
                    MsgToast.toast(AddCommercialNew1Activity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddCommercialNew1Activity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(AddCommercialNew1Activity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_GET_LOSE://失败
                    // Only a server-side rejection sets arg1 to 2333; a failed network call, an
                    // unparsable body or an exception shows the generic no-data text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddCommercialNew1Activity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddCommercialNew1Activity.this, "暂无数据", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS://成功
                    // A new adapter is built from the parsed list on each success, and it replaces
                    // any earlier adapter.
                    mAdapter = new AddCommercialNew1ExpandableAdapter(AddCommercialNew1Activity.this,cpbkxx.getData());
                    listView.setAdapter(mAdapter);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean go = true;
    //软键盘弹起时按被遮挡的高度调整根视图的底部边距
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // Cached content view; the first layout pass only stores it, and margin changes
                // begin from the next pass.
                private View rootView = null;
                @Override
                public void onGlobalLayout() {
                    if (rootView == null)
                        rootView = findViewById(android.R.id.content);//获得根视图
                    else {
                        Rect rect = new Rect();
                        AddCommercialNew1Activity.this.getWindow().
                                getDecorView().
                                getWindowVisibleDisplayFrame(rect);//获取到根视图在屏幕内的显示区域
                        // Example: with a screen height of 1920 and a visible-frame bottom of
                        // 1200, 720 pixels are hidden and become the bottom margin; when the
                        // keyboard closes, the bottom returns to 1920 and the margin goes back to
                        // 0.
                        int mainInvisibleHeight =
                                getScreenHeight() - rect.bottom;//计算根视图被遮挡的高度
                        // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                        if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == mainInvisibleHeight) {
                            return;
                        }
                        // Both branches set the bottom margin to the same value, and only
                        // RelativeLayout or LinearLayout params are changed.
                        if (mainInvisibleHeight > 0) {//大于0说明软键盘弹起
                            if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                                params.setMargins(0, 0, 0, mainInvisibleHeight);
                            } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                LinearLayout.LayoutParams params =
                                        (LinearLayout.LayoutParams) rootView.getLayoutParams();
                                params.setMargins(0, 0, 0, mainInvisibleHeight);
                            }
                        } else {
                            if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                                params.setMargins(0, 0, 0, mainInvisibleHeight);

                            } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                LinearLayout.LayoutParams params =
                                        (LinearLayout.LayoutParams) rootView.getLayoutParams();
                                params.setMargins(0, 0, 0, mainInvisibleHeight);
                            }
                        }
                        // This request triggers another layout pass, which returns early at the
                        // equality check above once the margin matches.
                        rootView.requestLayout();//刷新布局
                    }
                }
                //获取屏幕的高度
                private int getScreenHeight() {
                    WindowManager wm = AddCommercialNew1Activity.this.getWindowManager();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    Display display = wm.getDefaultDisplay();
                    display.getMetrics(outMetrics);
                    return outMetrics.heightPixels;
                }
            };
    private String ss = "{\"code\":\"1\",\"data\":[{\"tpys\":\"235,0,205\",\"bigclass\":[{\"MC\":\"注册\",\"DM\":\"001001\"},{\"MC\":\"变更\",\"DM\":\"001002\"},{\"MC\":\"注销\",\"DM\":\"001003\"},{\"MC\":\"其他\",\"DM\":\"001004\"}],\"MC\":\"工商服务\",\"DM\":\"001\",\"tplj\":\"https://assets.example/appimg/business/001.png\"},{\"tpys\":\"199,0,235\",\"bigclass\":[{\"MC\":\"代理记账\",\"DM\":\"002001\"},{\"MC\":\"财务服务\",\"DM\":\"002002\"},{\"MC\":\"税务服务\",\"DM\":\"002003\"},{\"MC\":\"发票相关服务\",\"DM\":\"002004\"},{\"MC\":\"其他\",\"DM\":\"002005\"}],\"MC\":\"财税服务\",\"DM\":\"002\",\"tplj\":\"https://assets.example/appimg/business/002.png\"},{\"tpys\":\"0,162,235\",\"bigclass\":[{\"MC\":\"银行服务\",\"DM\":\"003001\"}],\"MC\":\"银行服务\",\"DM\":\"003\",\"tplj\":\"https://assets.example/appimg/business/003.png\"},{\"tpys\":\"0,162,235\",\"bigclass\":[{\"MC\":\"社保公积金\",\"DM\":\"004001\"},{\"MC\":\"居住证户口\",\"DM\":\"004002\"},{\"MC\":\"劳务招聘\",\"DM\":\"004003\"}],\"MC\":\"人事服务\",\"DM\":\"004\",\"tplj\":\"https://assets.example/appimg/business/004.png\"},{\"tpys\":\"0,162,235\",\"bigclass\":[{\"MC\":\"商标\",\"DM\":\"005001\"},{\"MC\":\"著作权\",\"DM\":\"005002\"},{\"MC\":\"专利\",\"DM\":\"005003\"}],\"MC\":\"知识产权\",\"DM\":\"005\",\"tplj\":\"https://assets.example/appimg/business/005.png\"},{\"tpys\":\"0,162,235\",\"bigclass\":[{\"MC\":\"法律服务\",\"DM\":\"006001\"}],\"MC\":\"法律服务\",\"DM\":\"006\",\"tplj\":\"https://assets.example/appimg/business/006.png\"},{\"tpys\":\"160,0,235\",\"bigclass\":[{\"MC\":\"电商类资质\",\"DM\":\"007001\"},{\"MC\":\"建筑类资质\",\"DM\":\"007002\"},{\"MC\":\"人力资源类资质\",\"DM\":\"007003\"},{\"MC\":\"食品餐饮类资质\",\"DM\":\"007004\"},{\"MC\":\"网络游戏类资质\",\"DM\":\"007005\"},{\"MC\":\"文化出版类资质\",\"DM\":\"007006\"},{\"MC\":\"医疗类资质\",\"DM\":\"007007\"},{\"MC\":\"其他\",\"DM\":\"007008\"}],\"MC\":\"行业资质许可证\",\"DM\":\"007\",\"tplj\":\"https://assets.example/appimg/business/007.png\"},{\"tpys\":\"0,162,235\",\"bigclass\":[{\"MC\":\"加急\",\"DM\":\"008001\"},{\"MC\":\"刻章\",\"DM\":\"008002\"},{\"MC\":\"遗失补办\",\"DM\":\"008003\"},{\"MC\":\"异常处理\",\"DM\":\"008004\"},{\"MC\":\"其他\",\"DM\":\"008005\"}],\"MC\":\"其他服务\",\"DM\":\"008\",\"tplj\":\"https://assets.example/appimg/business/008.png\"},{\"tpys\":\"0,162,235\",\"bigclass\":[{\"MC\":\"职业技能培训\",\"DM\":\"009001\"},{\"MC\":\"业务培训\",\"DM\":\"009002\"}],\"MC\":\"培训\",\"DM\":\"009\",\"tplj\":\"https://assets.example/appimg/business/009.png\"},{\"bigclass\":[],\"MC\":\"惠税服务\",\"DM\":\"010\"}]}";

    private void initViews() {
        listView = (SuperExpandableListView) findViewById(R.id.activity_add_commercial_new_1_lv);
        confirmButton = (TextView) findViewById(R.id.tv_qd);
        // Passing null removes the built-in group arrow, so only the adapter's own views show.
        listView.setGroupIndicator(null);
    }

    private void onClick() {
        // Keeps at most one group open: expanding group 3 of 10 collapses groups 0–2 and 4–9.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //只保留当前展开的分组
                int groupCount = listView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
        //确定
        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Log.e("getBKDM: ", CPFLBKDM + "----" + CPFLBKMC);
                Log.e("getDM: ", CPDM + "----" + CPMC);
                Intent intent = new Intent(AddCommercialNew1Activity.this, AddCommercialNew2Activity.class);
                intent.putExtra("CPFLBKDM", CPFLBKDM);
                intent.putExtra("CPFLBKMC", CPFLBKMC);
                intent.putExtra("CPDM", CPDM);
                intent.putExtra("CPMC", CPMC);
                startActivityForResult(intent, 0);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the decor view's observer stops calling into this activity after it is
        // destroyed.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().
                    getViewTreeObserver().
                    removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    //记录选中的产品代码及名称，标记选中项后进入二级页
    public void getDM(String bkdm, String bkmc, String dm, String mc) {
        // Stores the chosen codes and names, which the confirm button also forwards later.
        CPDM = dm;
        CPMC = mc;
        CPFLBKDM = bkdm;
        CPFLBKMC = bkmc;
        Log.e("getBKDM: ", bkdm + "----" + bkmc);
        Log.e("getDM: ", dm + "----" + mc);

        // Matches by product code alone across all groups: each bigclass entry whose DM equals dm
        // is marked chosen and every other one is cleared, so an earlier choice is dropped. Needs
        // cpbkxx from a successful load.
        for (int i = 0; i < cpbkxx.getData().size(); i++) {
            for (int j = 0; j < cpbkxx.getData().get(i).getBigclass().size(); j++) {
                if (cpbkxx.getData().get(i).getBigclass().get(j).getDM().equals(CPDM)) {
                    cpbkxx.getData().get(i).getBigclass().get(j).setChoose(true);
                } else {
                    cpbkxx.getData().get(i).getBigclass().get(j).setChoose(false);
                }
            }
        }
        // Redraws the list so the new mark shows before the next screen opens.
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, AddCommercialNew2Activity.class);
        intent.putExtra("CPFLBKDM", CPFLBKDM);
        intent.putExtra("CPFLBKMC", CPFLBKMC);
        intent.putExtra("CPDM", CPDM);
        intent.putExtra("CPMC", CPMC);
        // Request code 0 is the only case onActivityResult handles.
        startActivityForResult(intent, 0);
    }

    @OnClick({R.id.back, R.id.tv_sub})
    public void onViewClicked(View view) {
        // Back closes the screen without setting a result.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Result code 1 from the second-level screen is passed upward as result 2 and this
                // screen finishes; other codes leave it open.
                if (resultCode == 1) {
                    setResult(2);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
