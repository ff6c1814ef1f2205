/*
 * Shows one contract's details and the actions allowed on it. onCreate takes the contract code
 * from the passed ContractListItemBean and posts a signed form request through the shared OkHttp
 * client. The background callback parses the reply into contractDetails and posts a message to
 * mContractDetailsHandler. On the main thread, the handler closes the progress dialog and then
 * either fills the views through showUI or shows a toast or the login screen. The contract's
 * status codes decide which of the delete, edit and sign buttons showUI shows. Delete and sign
 * report back to the calling screen through setResult, and a saved edit triggers a fresh fetch.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.ContractDetails;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContractDetailsActivity extends BaseActivity {
    /**
     * Values of Message.what for the handler. The handler also receives 99 for connection, HTTP or
     * parsing failures and 88 when the server answers with code "2".
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0x00;// 返回失败
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 0x01;// 返回成功
    /**
     * Bound by ButterKnife.bind in onCreate, and shown or hidden by showUI according to the
     * contract status.
     */
    @BindView(R.id.contract_details_bianji_click)
    RelativeLayout contractDetailsBianjiClick;
    @BindView(R.id.contract_details_qianding_click)
    RelativeLayout contractDetailsQiandingClick;
    @BindView(R.id.contract_details_shanchu_click)
    RelativeLayout contractDetailsShanchuClick;
    private RelativeLayout mrlBack;
    private RelativeLayout mOpen;
    private LinearLayout mllBZXX, mllFJ, mShow;
    private TextView mtvBZXX, mtvHTQX, mtvQYRQ, mtvMoney, mtvZCYS, mtvAllMoney;
    private TextView mtvZSY;
    private TextView mtvSLY;
    private TextView mtvSJBH;
    private TextView mtvKHLXR,mtvXSJL,mtvQYR; //客户联系人 销售经理 签约人
    private TextView mtvHTBH; //合同编号
    private TextView mtvKHSJ; //客户手机
    private ImageView mImgHTZT; //合同状态
    private MarqueeTextView mtvHTBM, mtvCompanyName, mtvSFXM;
    private ImageView mImgShow;
    private TextView mtvTBSX;
    private ListView mlvFJListView;
    private TextView mtvFKFS;

    /**
     * Bean passed in by the launching screen under the "ContractBean" extra; it is also handed on
     * to the edit screen.
     */
    private ContractListItemBean contractBean;
    /**
     * Assigned on the OkHttp callback thread before the success message is sent, then read on the
     * main thread by showUI and by the delete and sign clicks.
     */
    private ContractDetails contractDetails;
    private TaskFollowItemFJAdapter mAdapter = null;
    private List<FJBean> mFJList = null;

    /**
     * Contract code taken from the passed bean; sent as htbm both in the request body and in the
     * signed map.
     */
    private String mHTBM = ""; //合同编码
    private String mTBSX = ""; //特别事项
    /**
     * Filled from the server's "message" field just before a failure message with arg1 2333 is
     * posted, so the handler can show the server's own text.
     */
    private String mErrorMsg = "";

    /**
     * Whether the expandable section is open; it starts false, so the toShow call in onCreate
     * starts the section hidden.
     */
    private Boolean isShow = false;

    /**
     * Runs on the thread that created the activity, so view updates requested from the network
     * callback happen here. Every message first closes the progress dialog that getContractDetails
     * opened.
     */
    private Handler mContractDetailsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_SUCCESS:
                    showUI();
                    break;
                case HANDLER_MASSAGE_GET_LOSE:
                    // 2333 means mErrorMsg holds a server message. A failure caused by an
                    // unparsable body leaves arg1 at 0 and shows the generic text instead.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ContractDetailsActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ContractDetailsActivity.this, "获取详情失败", "s");
                    }
                    break;
                case 99:
                    MsgToast.toast(ContractDetailsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case 88:
                    // Sent when the server result code is "2". The login screen opens with extra
                    // mark=1 while this activity stays on the back stack.
                    MsgToast.toast(ContractDetailsActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(ContractDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_details);
        // Binds the three @BindView buttons and the @OnClick handler; the other views are found
        // one by one in initView.
        ButterKnife.bind(this);
        // The "ContractBean" extra is required; without it contractBean is null and the next line
        // throws.
        contractBean = (ContractListItemBean) getIntent().getSerializableExtra("ContractBean");
        mHTBM = contractBean.getHTBM();
        // The views must be found before onClick attaches the listener and before toShow sets
        // visibility. The fetch is asynchronous, so showUI runs later from the handler.
        initView();
        onClick();
        getContractDetails();
        toShow();
    }

    /**
     * 切换展开区域的显示
     */
    private void toShow() {
        // When open, the section shows the "down" icon and is VISIBLE; when closed, it shows the
        // "next" icon and is GONE, so it takes no layout space.
        if (isShow) {
            mImgShow.setImageResource(R.mipmap.down);
            mShow.setVisibility(View.VISIBLE);
        } else {
            mImgShow.setImageResource(R.mipmap.next);
            mShow.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllBZXX = (LinearLayout) findViewById(R.id.contract_details_ll_bzxx);
        mllFJ = (LinearLayout) findViewById(R.id.contract_details_ll_fj);
        mlvFJListView = (ListView) findViewById(R.id.contract_details_listview);
        mtvBZXX = (TextView) findViewById(R.id.contract_details_tv_bzxx);
        mtvHTBM = (MarqueeTextView) findViewById(R.id.contract_details_tv_htbm); //合同编码
        mtvCompanyName = (MarqueeTextView) findViewById(R.id.contract_details_tv_company_name); //公司名称
        mtvSFXM = (MarqueeTextView) findViewById(R.id.contract_details_tv_sfxm); //收费项目
        mtvHTQX = (TextView) findViewById(R.id.contract_details_tv_htqx); //合同期限
        mtvQYRQ = (TextView) findViewById(R.id.contract_details_tv_qyrq); //签约日期
        mtvFKFS = (TextView) findViewById(R.id.contract_details_tv_fkfs); //付款方式
        mtvMoney = (TextView) findViewById(R.id.contract_details_tv_money);
        mtvZCYS = (TextView) findViewById(R.id.contract_details_tv_zcys);
        mtvAllMoney = (TextView) findViewById(R.id.contract_details_tv_all_money); //合计
        mOpen = (RelativeLayout) findViewById(R.id.contract_details_openclick);
        mImgShow = (ImageView) findViewById(R.id.contract_details_img_next);
        mShow = (LinearLayout) findViewById(R.id.contract_details_img_next_show);

        mtvTBSX = (TextView) findViewById(R.id.contract_details_tbsx);
        mtvZSY = (TextView) findViewById(R.id.contract_details_tv_zsyf);
        mtvSLY = (TextView) findViewById(R.id.contract_details_tv_slyf);

        mtvSJBH = (TextView) findViewById(R.id.contract_details_tv_sjbh);
        mtvKHLXR = (TextView) findViewById(R.id.contract_details_tv_khlxr);
        mtvXSJL = (TextView) findViewById(R.id.contract_details_tv_xsjl);
        mtvQYR = (TextView) findViewById(R.id.contract_details_tv_qyr);
        mtvHTBH = (TextView) findViewById(R.id.contract_details_tv_zzhtbh);
        mtvKHSJ = (TextView) findViewById(R.id.contract_details_tv_khsj);
        mImgHTZT = (ImageView) findViewById(R.id.contract_details_htzt_img);
    }

    private void onClick() {
        // Each click the listener passes on flips isShow and redraws the section.
        mOpen.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isShow = !isShow;
                toShow();
            }
        });
    }

    /**
     * 获取合同信息
     */
    private void getContractDetails2() {
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htbm", mHTBM);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("htbm", mHTBM);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.contractDetailsUrl, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String s = json.toString();
                    if ("1".equals(code)) {
                        contractDetails = GsonUtil.GsonToBean(s, ContractDetails.class);
                        showUI();
                    } else {
                        MsgToast.toast(ContractDetailsActivity.this, "获取详情失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ContractDetailsActivity.this, "获取详情失败", "s");
            }
        });

    }

    /**
     * Reads contractDetails.getData(), so it must only run after a successful parse. TBSX, SHZT_DM
     * and HTZT are dereferenced directly, so a null in any of them throws here.
     */
    private void showUI() {
        ContractDetails.DataBean mDetailsBean = contractDetails.getData();
        mtvHTBM.setText(mDetailsBean.getHTBM());
        mtvHTBH.setText(mDetailsBean.getHTBH());
        mtvCompanyName.setText(mDetailsBean.getYHMC());
        mtvSFXM.setText(mDetailsBean.getSFXM_MC());
        // The service period is shown as start + "至" + end; for example, start "A" and end "B"
        // display as "A至B".
        mtvHTQX.setText(mDetailsBean.getFWQXQ() + "至" + mDetailsBean.getFWQXZ());
        mtvQYRQ.setText(mDetailsBean.getQYRQ());

        // The payment text is built by Util from both the payment method code and the payment
        // sequence code.
        String payTypeBg = Util.getPayTypeBg(mDetailsBean.getFKFS_DM(), mDetailsBean.getFKXH_DM());
        mtvFKFS.setText(payTypeBg);

        mtvMoney.setText(Util.doubleToString(mDetailsBean.getZFY()));
        mtvZCYS.setText(Util.doubleToString(mDetailsBean.getZCYS()));
        mtvAllMoney.setText(Util.doubleToString(mDetailsBean.getHJJE()));

        // An empty special-note field is replaced by a placeholder drawn in a lighter gray.
        if (mDetailsBean.getTBSX().length() > 0) {
            mtvTBSX.setText(mDetailsBean.getTBSX());
            mtvTBSX.setTextColor(getResources().getColor(R.color.gray));
        } else {
            mtvTBSX.setText("暂无特别事项");
            mtvTBSX.setTextColor(getResources().getColor(R.color.text_gray_3));
        }

        // The "" + prefix turns the value into text; a null object would display as "null".
        mtvZSY.setText("" + mDetailsBean.getZSYF());
        mtvSLY.setText("" + mDetailsBean.getFWYF());

        mtvSJBH.setText(mDetailsBean.getSJUUID());
        mtvKHLXR.setText(mDetailsBean.getLXRMC());
        mtvQYR.setText(mDetailsBean.getQYRMC());
        mtvXSJL.setText(mDetailsBean.getKHJL_MC());
        mtvKHSJ.setText(mDetailsBean.getSJHM());

        // The branches are checked in order, so rejection wins. For example, shzt "002" with htzt
        // "001" shows as rejected, not pending. shzt "002" with htzt "003" falls through to the
        // final else and hides everything. htzt "002" with shzt other than "001" matches no inner
        // branch and leaves the previous visibility unchanged.
        String shzt = mDetailsBean.getSHZT_DM(); //审核状态
        String htzt = mDetailsBean.getHTZT(); //合同状态

        //审核状态002 合同状态非003: 驳回
        //合同状态001 审核状态000:待审核
        //合同状态001 审核状态001:待签订
        //合同状态002 审核状态001:已签订
        if (shzt.equals("002") && !htzt.equals("003")) {
            // Rejected: only delete is offered.
            mImgHTZT.setVisibility(View.VISIBLE);
            mImgHTZT.setImageResource(R.mipmap.item_contract_bh);
            contractDetailsShanchuClick.setVisibility(View.VISIBLE);
            contractDetailsBianjiClick.setVisibility(View.GONE);
            contractDetailsQiandingClick.setVisibility(View.GONE);
        } else if (htzt.equals("001")) {
            if (shzt.equals("000")) {
                // Pending review: edit and delete are offered.
                mImgHTZT.setVisibility(View.VISIBLE);
                mImgHTZT.setImageResource(R.mipmap.item_contract_dsh);
                contractDetailsBianjiClick.setVisibility(View.VISIBLE);
                contractDetailsShanchuClick.setVisibility(View.VISIBLE);
                contractDetailsQiandingClick.setVisibility(View.GONE);
            } else if (shzt.equals("001")) {
                // Pending signing: delete and sign are offered.
                mImgHTZT.setVisibility(View.VISIBLE);
                mImgHTZT.setImageResource(R.mipmap.item_contract_dqd);
                contractDetailsBianjiClick.setVisibility(View.GONE);
                contractDetailsShanchuClick.setVisibility(View.VISIBLE);
                contractDetailsQiandingClick.setVisibility(View.VISIBLE);
            }
        } else if (htzt.equals("002")){
            //has sign
            if(shzt.equals("001")){
                // Signed: only delete is offered.
                mImgHTZT.setVisibility(View.VISIBLE);
                mImgHTZT.setImageResource(R.mipmap.item_contract_qd);
                contractDetailsShanchuClick.setVisibility(View.VISIBLE);
                contractDetailsQiandingClick.setVisibility(View.GONE);
                contractDetailsBianjiClick.setVisibility(View.GONE);
            }
        } else {
            // Any other status hides the status image and all three actions.
            mImgHTZT.setVisibility(View.GONE);
            contractDetailsShanchuClick.setVisibility(View.GONE);
            contractDetailsQiandingClick.setVisibility(View.GONE);
            contractDetailsBianjiClick.setVisibility(View.GONE);
        }
    }


    /**
     * Signs the six fields in map, with the token string passed as a prefix, then posts the same
     * fields plus appkey and the sign. If createSign throws UnsupportedEncodingException, sign is
     * sent as an empty string.
     */
    private void getContractDetails() {
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        // The same timestamp string goes into the signed map and into the body, so both sides sign
        // the same value.
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htbm", mHTBM);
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
                .add("htbm", mHTBM)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.contractDetailsUrl)
                .post(body)
                .build();

        // Uses the shared client from Global. enqueue runs the callbacks on a background thread,
        // which is why every result is handed to the handler rather than written to the views
        // here.
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, such as no network or a timeout, is reported as code 99,
                // the connection error toast.
                Message msg = mContractDetailsHandler.obtainMessage();
                msg.what = 99;
                mContractDetailsHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // For a non-200 status, the body is closed to release the connection, and the
                    // result is reported as a connection error.
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mContractDetailsHandler.obtainMessage();
                        msg.what = 99;
                        mContractDetailsHandler.sendMessage(msg);
                    } else {
                        // string() reads the whole body and closes it.
                        String jsonResult = response.body().string();
                        JsonObject json = Util.getGsonObject(jsonResult);
                        if (json != null) {
                            // Code "1" means success, "2" means the session has expired, and
                            // anything else is a server-side failure with a message. A missing
                            // "code" field throws and lands in the catch below.
                            String result = json.get("code").getAsString();
                            String s = json.toString();
                            if ("1".equals(result)) {
                                // Parsing happens on the background thread, and the field is
                                // assigned before sendMessage so the handler sees the new data.
                                contractDetails = GsonUtil.GsonToBean(s, ContractDetails.class);
                                Message msg = mContractDetailsHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mContractDetailsHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mContractDetailsHandler.obtainMessage();
                                msg.what = 88;
                                mContractDetailsHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContractDetailsHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mContractDetailsHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mContractDetailsHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mContractDetailsHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, for example a missing field or
                    // malformed JSON, is reported as a connection error (99).
                    Message msg = mContractDetailsHandler.obtainMessage();
                    msg.what = 99;
                    mContractDetailsHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * ButterKnife routes clicks on these four views here.
     */
    @OnClick({R.id.back, R.id.contract_details_bianji_click, R.id.contract_details_shanchu_click,
            R.id.contract_details_qianding_click})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.contract_details_bianji_click:
                //编辑操作
                Intent intent = new Intent(this, AddContractNActivity.class);
                // xyzt is set to "0" on the passed bean before it goes to the edit screen; the
                // edit screen's result comes back under request code 1.
                contractBean.setXyzt("0");
                intent.putExtra("contract", contractBean);
                startActivityForResult(intent, 1);
                break;
            case R.id.contract_details_shanchu_click:
                //删除操作
                Intent intent1 = new Intent(this, SJSXActivity.class);
                // Delete is carried out by SJSXActivity under request code 0. It reads
                // contractDetails, so it relies on a completed fetch.
                intent1.putExtra("htbm", contractDetails.getData().getHTBM());
                startActivityForResult(intent1, 0);
                break;
            case R.id.contract_details_qianding_click:
                //签订操作
                Intent intent2 = new Intent();
                intent2.putExtra("htbm", contractDetails.getData().getHTBM());
                setResult(22, intent2);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 0 (delete), result 1 passes result 2 up to the caller and closes. For
        // request 1 (edit), result 3 reloads the details. Other codes are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    setResult(2);
                    finish();
                }
                break;
            case 1:
                if (resultCode == 3) {
                    getContractDetails();
                }
                break;
        }

    }
}
