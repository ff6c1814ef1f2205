/*
 * Shows the charge records of one contract, passed in as the intent extra "bean", and lets the
 * user select records, submit an audit with a remark, or revoke an audit. getChargeList, editAudit
 * and backOutAudit each build a signed form, send it with OkHttp's enqueue, and report back by
 * posting a message code to mChargeHandler. The handler runs on the main thread, closes the
 * progress view, shows a toast and, after an audit or a successful revoke, reloads the list. The
 * callbacks and the click listeners share mChargeList, mCommitId, mErrorMsg and the audit status
 * pair. onCreate must bind views and read the intent before the first load.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.AuditStandingBookAdapter;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * showPro and closePro are inherited, and each request opens the progress view that mChargeHandler
 * closes when the reply's message arrives.
 */
public class AuditStandingBookActivity extends BaseActivity {

    /**
     * These are the message.what codes each request posts to mChargeHandler; 88 (session expired)
     * and 99 (network or HTTP error) are used as bare literals alongside them.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0x00;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 0x01;
    private static final int HANDLER_MASSAGE_AUDIT_LOSE = 0x02;
    private static final int HANDLER_MASSAGE_AUDIT_SUCCESS = 0x03;
    private static final int HANDLER_MASSAGE_BACK_OUT_LOSE = 0x04;
    private static final int HANDLER_MASSAGE_BACK_OUT_SUCCESS = 0x05;

    private RelativeLayout mrlNotData;
    /**
     * Replaced by a new dialog on every feedDlg call; the save listener dismisses whichever
     * instance is current.
     */
    private CommonDialog mCommonDlg = null;
    private int mPageNumber = 0;
    /**
     * Written by a network callback just before it posts a LOSE message with arg1 2333, so the
     * handler can show the server's own text.
     */
    private String mErrorMsg = "";
    /**
     * Sent as shzt in the list request; it is filled only from the passed bean, so it stays ""
     * when no bean arrives.
     */
    private String mSHZT = "";            //文件审核状态
    private String mSFZT = "001";         //收费状态
    /**
     * Contract code sent as htbm in the list request; like mSHZT it comes only from the passed
     * bean.
     */
    private String mHTBM = "";
    /**
     * Holds either a single id or the checked ids joined by commas, for example "12,15"; editAudit
     * sends it as is.
     */
    private String mCommitId = "";        //收费项目的id

    private String mSHYJ = "";            //审核意见
    /**
     * mAuditSHZT and mAuditSFZT always change together in feedDlg: "002"/"001" for not approved
     * and unpaid, "001"/"004" for approved and paid.
     */
    private String mAuditSHZT = "002";    //文件审核状态
    private String mAuditSFZT = "001";    //收费状态

    private RelativeLayout mrlBack;        //返回
    private RelativeLayout mrlBottom;      //批量提交的父布局
    private RelativeLayout mrlAllCheck;    //全选
    private ImageView mimgAllCheck;        //全选按钮
    private TextView mtvCompanyName;       //公司名称
    private TextView mtvHTBM;              //合同编码
    private TextView mtvPLSH;              //批量提交
    private ListView mListview;            //listview

    /**
     * Mirrors the select-all icon; every path that reloads the list after an audit or revoke
     * resets it to false, because the new beans come back unchecked.
     */
    private boolean isAllCheck = false;       //全选标识
    private boolean isChange = false;         //判断是否实到账

    /**
     * Replaced with a new ArrayList on each successful load in a network callback, then handed to
     * a new adapter on the main thread.
     */
    private List<ChargeBean> mChargeList = null;
    private ChargeBean mChargeBean = null;    //从上一个页面传递过来的bean
    private AuditStandingBookAdapter mAdapter;

    @BindView(R.id.show_iv)
    ImageView showIv;
    @BindView(R.id.item_charge_tv_ysk)
    TextView itemChargeTvYsk;
    @BindView(R.id.item_charge_tv_sjsk)
    TextView itemChargeTvSjsk;
    @BindView(R.id.item_charge_tv_serve_time)
    TextView itemChargeTvServeTime;
    @BindView(R.id.item_charge_tv_subject)
    TextView itemChargeTvSubject;
    @BindView(R.id.item_charge_zhuguankuaiji)
    TextView itemChargeZhuguankuaiji;
    @BindView(R.id.item_charge_kehujingli)
    TextView itemChargeKehujingli;
    @BindView(R.id.item_show)
    LinearLayout itemShow;
    @BindView(R.id.pc_img_menu)
    ImageView pcImgMenu;
    @BindView(R.id.pc_ll_menu)
    LinearLayout pcLlMenu;



    /**
     * Created with the no-argument constructor on the thread running the activity's field
     * initialisers, so handleMessage runs on that thread's looper and can touch views the OkHttp
     * callbacks must not.
     */
    private Handler mChargeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every code reaches closePro first, so the progress view opened by showPro is closed
            // whether the call succeeded or failed.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // arg1 2333 marks a failure the server explained; mErrorMsg then holds its
                    // message, otherwise a fixed text is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AuditStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "获取收费列表失败，请重新获取", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // An empty or missing list shows the no-data layout in place of the rows.
                    if (mChargeList != null && mChargeList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is built because the callback assigns a new list object; an
                    // old adapter would still point at the previous list.
                    mAdapter = new AuditStandingBookAdapter(AuditStandingBookActivity.this, mChargeList);
                    mListview.setAdapter(mAdapter);
                    break;
                case HANDLER_MASSAGE_AUDIT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AuditStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "审核失败，请重试", "s");
                    }

                    //刷新列表
                    isAllCheck = false;
                    // An audit failure still clears the selection and reloads, so the rows show
                    // the server's current state.
                    mimgAllCheck.setBackgroundResource(R.mipmap.check_off);

                    // Re-reads the contract code and status filter from the passed bean so the
                    // reload asks for the same contract as the first load.
                    if (mChargeBean != null) {
                        mSHZT = mChargeBean.getShzt();
                        mHTBM = mChargeBean.getHtbm();
                    }
                    // getChargeList calls showPro again, so the progress view reappears right
                    // after closePro above.
                    getChargeList();
                    break;
                case HANDLER_MASSAGE_AUDIT_SUCCESS:
                    MsgToast.toast(AuditStandingBookActivity.this, "审核成功", "s");

                    //刷新列表
                    isAllCheck = false;
                    mimgAllCheck.setBackgroundResource(R.mipmap.check_off);

                    if (mChargeBean != null) {
                        mSHZT = mChargeBean.getShzt();
                        mHTBM = mChargeBean.getHtbm();
                    }
                    getChargeList();
                    break;
                // A failed revoke only shows a toast; the list and selection are left unchanged.
                case HANDLER_MASSAGE_BACK_OUT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AuditStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "撤销失败，请重试", "s");
                    }
                    break;

                case HANDLER_MASSAGE_BACK_OUT_SUCCESS:
                    MsgToast.toast(AuditStandingBookActivity.this, "撤销成功", "s");
                    // After a revoke the reload uses the current mSHZT and mHTBM, without
                    // re-reading them from the bean.
                    isAllCheck = false;
                    mimgAllCheck.setBackgroundResource(R.mipmap.check_off);
                    getChargeList();
                    break;

                // Posted when the server answers with code "2"; opens the login screen with extra
                // mark set to 1, and this activity stays open.
                case 88:    //登录超时
                    MsgToast.toast(AuditStandingBookActivity.this, "登录超时，请重新登录", "s");
                    Intent mIntent = new Intent(AuditStandingBookActivity.this, LoginActivity.class);
                    mIntent.putExtra("mark", 1);
                    startActivity(mIntent);
                    break;

                // Posted by onFailure and for any HTTP status other than 200.
                case 99:    //网络连接错误
                    MsgToast.toast(AuditStandingBookActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
    /**
     * Sent as paytype in the list request; onCreate replaces a missing extra with "9".
     */
    private String paytype = "";
    /**
     * Toggled by the show_click view; showOrHideInformation reads it to show or hide the detail
     * panel.
     */
    private boolean isShow = false;
    private boolean isMenuShow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_standing_book);
        // Binding must come before initView, which writes contract details into the
        // ButterKnife-bound text views.
        ButterKnife.bind(this);
        // May be null; initView and the list parser both check for that before reading it.
        mChargeBean = (ChargeBean) getIntent().getSerializableExtra("bean");
        paytype = getIntent().getStringExtra("paytype");
        if (paytype == null) {
            // 台账按钮和历史收费详情不传 paytype：按全部 ("9") 查询
            paytype = "9";
        }

        // initView fills mHTBM and mSHZT and looks up mListview, so it must run before
        // getChargeList uses them and before the handler sets the adapter.
        initView();
        onClick();
        getChargeList();
    }

    private void initView() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlBottom = (RelativeLayout) findViewById(R.id.charge_rl_bottom);
        mrlAllCheck = (RelativeLayout) findViewById(R.id.charge_rl_all_check);
        mimgAllCheck = (ImageView) findViewById(R.id.charge_img_all_check);
        mtvCompanyName = (TextView) findViewById(R.id.asb_tv_company_name);
        mtvHTBM = (TextView) findViewById(R.id.asb_tv_htbm);
        mtvPLSH = (TextView) findViewById(R.id.charge_tv_plsh);
        mListview = (ListView) findViewById(R.id.charge_listview);

        // Without a bean the header stays blank and the list request sends empty htbm and shzt
        // values.
        if (mChargeBean != null) {
            mSHZT = mChargeBean.getShzt();
            mHTBM = mChargeBean.getHtbm();
            mtvCompanyName.setText(mChargeBean.getCompanyName());
            mtvHTBM.setText(mChargeBean.getHtbm());
            // Amounts get the yuan suffix, and the service period is shown as start " 至 " end.
            itemChargeTvYsk.setText(mChargeBean.getYSK() + "元");
            itemChargeTvSjsk.setText(mChargeBean.getSJSK() + "元");
            itemChargeTvServeTime.setText(mChargeBean.getHt_fwq() + " 至 " + mChargeBean.getHt_fwz());
            itemChargeTvSubject.setText( mChargeBean.getSfxm_mc());
            itemChargeZhuguankuaiji.setText(mChargeBean.getZydm());
            itemChargeKehujingli.setText(mChargeBean.getKhjl());
        }
    }

    private void onClick() {

        mrlBack.setOnClickListener(new NoDoubleClickListener() {  //返回
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //listview点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                }
            }
        });

        // Select-all toggles only when every loaded record can be audited together; otherwise it
        // leaves the checks as they are and shows a toast.
        mrlAllCheck.setOnClickListener(new NoDoubleClickListener() {   //全选
            @Override
            protected void onNoDoubleClick(View v) {
                if (mAdapter != null && mChargeList != null && mChargeList.size() > 0) {

                    boolean isEquals = true;
                    String tempSFZT = "";
                    String tempSHZT = "";
                    String tempDDBH = "";

                    // Compares each record with the first one. Records match when both sfzt values
                    // are "001" or both are not "001", and shzt and ddbh are equal. The first
                    // mismatch stops the loop. A one-record list always passes.
                    for (int i = 0; i < mChargeList.size(); i++) {
                        if (isEquals) {
                            if (i == 0) {
                                tempSFZT = mChargeList.get(i).getSfzt();
                                tempSHZT = mChargeList.get(i).getShzt();
                                tempDDBH = mChargeList.get(i).getDdbh();
                            } else {
                                String str1 = mChargeList.get(i).getSfzt();
                                String str2 = mChargeList.get(i).getShzt();
                                String str3 = mChargeList.get(i).getDdbh();
                                // Any non-"001" payment states count as the same group. For
                                // example, first "004" and next "002" still match, but first "001"
                                // and next "004" do not.
                                if ((str1.equals("001") && tempSFZT.equals("001")) || (!str1.equals("001") && !tempSFZT.equals("001"))) {
                                    if (str2.equals(tempSHZT)) {
                                        if (tempDDBH.equals(str3)) {
                                            isEquals = true;
                                        } else {
                                            isEquals = false;
                                            break;
                                        }
                                    } else {
                                        isEquals = false;
                                        break;
                                    }
                                } else {
                                    isEquals = false;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }

                    if (isEquals) {//判断所有数据的sfzt,shzt，ddbh是否相同
                        // The same tap that turns the icon on also checks every bean, and a second
                        // tap unchecks them all.
                        isAllCheck = !isAllCheck;
                        if (isAllCheck) {
                            mimgAllCheck.setBackgroundResource(R.mipmap.check_on);
                        } else {
                            mimgAllCheck.setBackgroundResource(R.mipmap.check_off);
                        }

                        for (ChargeBean bean : mChargeList) {
                            bean.setCheck(isAllCheck);
                        }

                        mAdapter.notifyDataSetChanged();
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "请选择同一个合同下，相同状态、相同单号的收费订单！", "s");
                    }
                }
            }
        });

        mtvPLSH.setOnClickListener(new NoDoubleClickListener() {   //批量提交
            @Override
            protected void onNoDoubleClick(View v) {
                // Builds the id list once here only to refuse an empty selection; feedDlg's save
                // button rebuilds it from the checks when the user saves.
                if (mChargeList != null && mChargeList.size() > 0) {
                    mCommitId = "";
                    for (ChargeBean bean : mChargeList) {
                        if (bean.isCheck()) {
                            // The first checked id starts the string and later ones are appended
                            // after a comma, so ids 12 and 15 become "12,15".
                            if (mCommitId.length() <= 0) {
                                mCommitId = bean.getId();
                            } else {
                                mCommitId += "," + bean.getId();
                            }
                        }
                    }

                    // feedDlg(-1) means batch mode: the save button audits the checked records
                    // rather than one row.
                    if (mCommitId != null && mCommitId.length() > 0) {
                        feedDlg(-1);
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "请至少一条收费项目", "s");
                    }
                }
            }
        });
    }

    /**
     * 获取收费列表
     */
    private void getChargeList() {
        // Fetches the records for mHTBM and mSHZT, parses each row into a ChargeBean and posts
        // GET_LIST_SUCCESS, LOSE, 88 or 99.
        showPro(AuditStandingBookActivity.this);
        String md5Str = "";

        // One timestamp string is put into both the signed map and the form body, so the signature
        // covers the value that is sent.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The map holds every form field except appkey and sign; appkey is added only to the body.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htbm", mHTBM);
        map.put("shzt", mSHZT);
        map.put("paytype", paytype);
        map.put("from", "1");
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If signing throws, md5Str stays "" and the request is still sent with an empty sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("htbm", mHTBM)
                .add("shzt", mSHZT)
                .add("paytype", paytype)
                .add("from", "1")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.getChargeDetail).post(body).build();
        final Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs the callbacks off the main thread, so results are passed to mChargeHandler
        // instead of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status is reported as a network error (99), not as a list failure.
                    if (response.code() != 200) {
                        //请求响应码错误
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                    } else {
                        // A null parse result is treated as a list failure without a server
                        // message.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A missing "code" key makes get return null, and the resulting
                            // exception is caught below as a list failure.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // The list is replaced only when the server reports code "1"; on
                                // any failure the previous list stays in place.
                                mChargeList = new ArrayList<ChargeBean>();
                                JsonArray jsonArray = json.getAsJsonArray("data");

                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    ChargeBean bean = new ChargeBean();

                                    bean.setId(Util.getNullKeyString(jsonData, "id"));
                                    bean.setSjbm(Util.getNullKeyString(jsonData, "sjbm"));
                                    bean.setHtbm(Util.getNullKeyString(jsonData, "htbm"));
                                    bean.setKhbm(Util.getNullKeyString(jsonData, "khbm"));
                                    // The company name is taken from the passed bean, because the
                                    // code reads no company field from the response rows.
                                    bean.setCompanyName(mChargeBean != null ? mChargeBean.getCompanyName() : null);
                                    bean.setYSK(Util.doubleToString(Util.getNullKeyDouble(jsonData, "ysk")));
                                    bean.setQTSF(Util.doubleToString(Util.getNullKeyDouble(jsonData, "qtsf")));
                                    bean.setSJSK(Util.doubleToString(Util.getNullKeyDouble(jsonData, "sjsk")));
                                    bean.setLrrmc(Util.getNullKeyString(jsonData, "lrrmc"));
                                    bean.setZydm(Util.getNullKeyString(jsonData, "zydm"));
                                    bean.setDljg_bm(Util.getNullKeyString(jsonData, "dljg_bm"));
                                    bean.setLrry(Util.getNullKeyString(jsonData, "lrry"));
                                    // Epoch values from lrrq, shrq, ht_fwq, ht_fwz, yssj and sfsj
                                    // are formatted as yyyy-MM-dd strings before being stored.
                                    bean.setTime(Util.getDateTime(Util.getNullKeyLong(jsonData, "lrrq"), "yyyy-MM-dd"));
                                    bean.setShrq(Util.getDateTime(Util.getNullKeyLong(jsonData, "shrq"), "yyyy-MM-dd"));
                                    bean.setSfxm_dm(Util.getNullKeyString(jsonData, "sfxm_dm"));
                                    bean.setSfxm_mc(Util.getNullKeyString(jsonData, "sfxm_mc"));
                                    bean.setSffs_dm(Util.getNullKeyString(jsonData, "sffs_dm"));
                                    bean.setSffs_mc(Util.getNullKeyString(jsonData, "sffs_mc"));
                                    bean.setSfms_dm(Util.getNullKeyString(jsonData, "sfms_dm"));
                                    bean.setSfms_mc(Util.getNullKeyString(jsonData, "sfms_mc"));
                                    bean.setHt_fwq(Util.getDateTime(Util.getNullKeyLong(jsonData, "ht_fwq"), "yyyy-MM-dd"));
                                    bean.setHt_fwz(Util.getDateTime(Util.getNullKeyLong(jsonData, "ht_fwz"), "yyyy-MM-dd"));
                                    bean.setBzxx(Util.getNullKeyString(jsonData, "bzxx"));
                                    bean.setDdbh(Util.getNullKeyString(jsonData, "ddbh"));
                                    bean.setYssj(Util.getDateTime(Util.getNullKeyLong(jsonData, "yssj"), "yyyy-MM-dd"));
                                    bean.setSfsj(Util.getDateTime(Util.getNullKeyLong(jsonData, "sfsj"), "yyyy-MM-dd"));
                                    bean.setSfnf(Util.getNullKeyString(jsonData, "sfnf"));
                                    bean.setSfyf(Util.getNullKeyString(jsonData, "sfyf"));
                                    bean.setSfzt(Util.getNullKeyString(jsonData, "sfzt"));
                                    // Audit status is read from the shzt_dm key into the bean's
                                    // shzt, which select-all and the audit menu compare.
                                    bean.setShzt(Util.getNullKeyString(jsonData, "shzt_dm"));
                                    bean.setShrmc(Util.getNullKeyString(jsonData, "shrmc"));
                                    bean.setShyj(Util.getNullKeyString(jsonData, "shyj"));
                                    bean.setZffs_mc(Util.getNullKeyString(jsonData, "zffs_mc"));
                                    bean.setKhjl(Util.getNullKeyString(jsonData, "khjl"));
                                    bean.setFsbz(Util.getNullKeyInt(jsonData, "fsbz"));

                                    mChargeList.add(bean);
                                }

                                Message msg = mChargeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mChargeHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChargeHandler.obtainMessage();
                                msg.what = 88;
                                mChargeHandler.sendMessage(msg);
                            } else {
                                // Stored before sending so the handler's arg1 2333 branch can show
                                // this text.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mChargeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mChargeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the reply, including a missing key,
                    // ends as a list failure without arg1.
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mChargeHandler.sendMessage(msg);

                }
            }
        });
    }

    /**
     * 审核
     */
    private void editAudit() {
        // Submits the audit for mCommitId with the status pair and remark chosen in feedDlg;
        // success and failure both lead the handler to reload the list.
        showPro(AuditStandingBookActivity.this);
        String md5Str = "";

        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // May be one id or a comma-joined list; it is passed through unchanged for the server to
        // split.
        map.put("id", mCommitId);
        map.put("shzt", mAuditSHZT);
        map.put("sfzt", mAuditSFZT);
        map.put("shyj", mSHYJ);
        // zymc is taken from global_yhmc, while dljgid and zyid repeat the dljguuid and zyuuid
        // values sent above.
        map.put("zymc", Global.global_yhmc);
        map.put("dljgid", Global.global_dljguuid);
        map.put("zyid", Global.global_zyuuid);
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
                .add("id", mCommitId)
                .add("shzt", mAuditSHZT)
                .add("sfzt", mAuditSFZT)
                .add("shyj", mSHYJ)
                .add("zymc", Global.global_yhmc)
                .add("dljgid", Global.global_dljguuid)
                .add("zyid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        // The callbacks below follow the same pattern as the list request, mapping code "1" to
        // AUDIT_SUCCESS, "2" to 88 and anything else to AUDIT_LOSE.
        Request request = new Request.Builder().url(Constant.editAuditfee).post(body).build();
        final Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        //请求响应码错误
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChargeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_AUDIT_SUCCESS;
                                mChargeHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChargeHandler.obtainMessage();
                                msg.what = 88;
                                mChargeHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mChargeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_AUDIT_LOSE;
                                mChargeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_AUDIT_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_AUDIT_LOSE;
                    mChargeHandler.sendMessage(msg);

                }
            }
        });
    }

    /**
     * 撤销审核
     */
    public void backOutAudit(final String id) {
        // Revokes the audit of the single record whose id is passed; the signed map holds only the
        // identity fields, id and timestamp.
        showPro(AuditStandingBookActivity.this);
        String md5Str = "";

        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", id);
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
                .add("id", id)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        // The reply is handled like the other requests, with code "1" becoming BACK_OUT_SUCCESS
        // and other codes becoming 88 or BACK_OUT_LOSE.
        Request request = new Request.Builder().url(Constant.revoke).post(body).build();
        final Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        //请求响应码错误
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChargeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_BACK_OUT_SUCCESS;
                                mChargeHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChargeHandler.obtainMessage();
                                msg.what = 88;
                                mChargeHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mChargeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_BACK_OUT_LOSE;
                                mChargeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_BACK_OUT_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_BACK_OUT_LOSE;
                    mChargeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 备注对话框
     */
    public void feedDlg(final int position) {
        // Resets the status pair and isChange on every call, so each new dialog starts at not
        // approved and unpaid whatever the last one chose.
        mAuditSHZT = "002";    //文件审核状态
        mAuditSFZT = "001";    //收费状态
        isChange = false;
        // The dialog is pinned to the bottom at full width with wrap-content height, and a tap
        // outside closes it without saving.
        mCommonDlg = new CommonDialog(AuditStandingBookActivity.this, R.style.CustomDialog, R.layout.dialog_charge_feed);
        mCommonDlg.setCanceledOnTouchOutside(true);  //设置点击外部是否消失
        Window win = mCommonDlg.getWindow();
        win.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度
        win.setAttributes(lp);
        mCommonDlg.show();

        final TextView tvStatus = (TextView) mCommonDlg.findViewById(R.id.feed_tv_status);
        TextView tvSave = (TextView) mCommonDlg.findViewById(R.id.feed_tv_save);
        final EditText etFeed = (EditText) mCommonDlg.findViewById(R.id.feed_et_feed);
        final ImageView imgChange = (ImageView) mCommonDlg.findViewById(R.id.feed_img_change);


        imgChange.setOnClickListener(new View.OnClickListener() { //是否到账
            @Override
            public void onClick(View v) {
                // Each tap flips between the two fixed status pairs and updates the switch image
                // and status text to match.
                isChange = !isChange;
                if (isChange) {
                    mAuditSHZT = "001";
                    mAuditSFZT = "004";
                    imgChange.setBackgroundResource(R.mipmap.charge_btn_on);
                    tvStatus.setText("审核同意且已到账");
                } else {
                    mAuditSHZT = "002";
                    mAuditSFZT = "001";
                    imgChange.setBackgroundResource(R.mipmap.charge_btn_off);
                    tvStatus.setText("审核不同意且未到账");
                }
            }
        });


        tvSave.setOnClickListener(new NoDoubleClickListener() {  //保存
            @Override
            protected void onNoDoubleClick(View v) {
                // The remark is trimmed and stored before the ids are gathered, and editAudit
                // sends it as shyj.
                mSHYJ = etFeed.getText().toString().trim();
                if (mChargeList != null && mChargeList.size() > 0) {
                    // A real position audits just that row's id. -1 rebuilds the comma list from
                    // the checked beans at save time, so checks changed while the dialog was open
                    // are picked up.
                    if (position != -1) {
                        mCommitId = mChargeList.get(position).getId();
                    } else {
                        mCommitId = "";
                        for (ChargeBean bean : mChargeList) {
                            if (bean.isCheck()) {
                                if (mCommitId.length() <= 0) {
                                    mCommitId = bean.getId();
                                } else {
                                    mCommitId += "," + bean.getId();
                                }
                            }
                        }
                    }

                    // An empty id list shows a toast instead of calling editAudit.
                    if (mCommitId != null && mCommitId.length() > 0) {
                        editAudit();
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "请至少一条收费项目", "s");
                    }
                }
                // The dialog closes after every save tap, whether or not a request was sent.
                mCommonDlg.dismiss();
            }
        });


    }



    @OnClick({R.id.pc_img_menu, R.id.show_click, R.id.pc_menu_tv_shenhe_click})
    public void onViewClicked(View view) {
        // Handles the menu icon, the detail toggle and the audit entry of the dropdown menu bound
        // by @OnClick.
        switch (view.getId()) {
            case R.id.pc_img_menu:
                closeMenu();
                break;
            case R.id.show_click:
                isShow = !isShow;
                showOrHideInformation();
                break;
            case R.id.pc_menu_tv_shenhe_click:
                // The menu is toggled before the checks run, so it changes state even when the
                // audit is then refused.
                closeMenu();
                if (mChargeList != null && mChargeList.size() > 0) {
                    mCommitId = "";
                    for (ChargeBean bean : mChargeList) {
                        if (bean.isCheck()) {
                            if (mCommitId.length() <= 0) {
                                mCommitId = bean.getId();
                            } else {
                                mCommitId += "," + bean.getId();
                            }
                        }
                    }

                    if (mCommitId != null && mCommitId.length() > 0) {
                        //选中的项目状态都须为"003"
                        for (ChargeBean bean : mChargeList) {
                            if (bean.isCheck()) {
                                if (!bean.getShzt().equals("003")) {
                                    mCommitId = "";
                                    MsgToast.toast(AuditStandingBookActivity.this, "只有待审核状态才能审核", "s");
                                    return;
                                }
                            }
                        }
                        feedDlg(-1);
                    } else {
                        MsgToast.toast(AuditStandingBookActivity.this, "请至少一条收费项目", "s");
                    }
                }
                break;

        }
    }


    /**
     * Despite its name it toggles the menu, showing or hiding the menu layout and rotating the
     * icon to match the new state.
     */
    private void closeMenu() {
        isMenuShow = !isMenuShow;
        if (isMenuShow) {
            pcLlMenu.setVisibility(View.VISIBLE);
        } else {
            pcLlMenu.setVisibility(View.GONE);
        }
        // ViewUtil.mRotate receives the new visibility flag so the icon's rotation follows the
        // menu state.
        ViewUtil.mRotate(pcImgMenu, isMenuShow);
    }

    /**
     * Applies the current isShow value; the show_click handler flips the flag before calling this.
     */
    private void showOrHideInformation() {
        if (isShow) {
            itemShow.setVisibility(View.VISIBLE);
            showIv.setBackgroundResource(R.mipmap.down);

        } else {
            itemShow.setVisibility(View.GONE);
            showIv.setBackgroundResource(R.mipmap.next);

        }
    }
}
