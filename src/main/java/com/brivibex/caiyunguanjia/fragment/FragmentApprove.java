/*
 * Shows the approval menu, whose six entries each open their own screen, and hides any entry the
 * server does not grant to the current user. When the activity is created, the fragment binds the
 * views, attaches the click listeners, and then posts a signed form request built from the global
 * session fields. The OkHttp callback parses the reply on a background thread and fills
 * mApproveBean, or records an error text. It then sends an outcome code to mApproveHandler, which
 * runs on the main thread, closes the progress dialog, and either sets visibilities or shows a
 * toast and possibly opens login.
 */
package com.brivibex.caiyunguanjia.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChargeAuditActivity;
import com.brivibex.caiyunguanjia.activity.ChargeStandingBookActivity;
import com.brivibex.caiyunguanjia.activity.ContractExtensionActivity;
import com.brivibex.caiyunguanjia.activity.HistoryContractActivity;
import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.activity.PayMentStandingBookActivity;
import com.brivibex.caiyunguanjia.bean.ApproveShowOrHideBean;
import com.brivibex.caiyunguanjia.dialog.ProgressBarDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

public class FragmentApprove extends Fragment {

    /**
     * Cached root view, inflated once and returned again on later onCreateView calls; initViews
     * looks up every child through it, so it must be set before onActivityCreated runs.
     */
    private View view;
    /**
     * Group containers for the contract entries and the charge entries; the handler hides a group
     * when none of its three entries is granted.
     */
    private LinearLayout mllHT;
    private LinearLayout mllSF;
    private RelativeLayout mrlHTSH;//合同审核
    private RelativeLayout mrlHTXY;//合同续约
    private RelativeLayout mrlHTLB;//合同列表
    private RelativeLayout mrlSFTZ;//收费台账
    private RelativeLayout mrlSFSH;//收费审核
    private RelativeLayout mrlDFTZ;//支出台账
    /**
     * Non-null while a dialog created by showPro is up; closePro dismisses it and resets it to
     * null.
     */
    private ProgressBarDialog mProgress;
    /**
     * Server message written on the callback thread just before a failure message with arg1 2333
     * is sent; the handler reads it to show that text.
     */
    private String mErrorMsg = "";
    /**
     * Stays null until a reply with code "1" arrives; each such reply replaces it, and this code
     * only ever sets flags to true, for names found in the reply.
     */
    private ApproveShowOrHideBean mApproveBean = null;
    /**
     * Outcome codes for mApproveHandler; the callback also sends the literal codes 88 and 99,
     * which the handler matches directly.
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when no view is cached lets the fragment reuse its view when it is
        // re-created; attachToRoot is false because the framework adds the returned view to the
        // container itself.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_approve, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: views must be found before listeners are attached, and before the
        // request's reply reaches the handler that sets their visibility.
        initViews();
        onClick();
        getApproveBtn();
    }

    private void initViews() {
        mllHT = (LinearLayout) view.findViewById(R.id.approve_ll_ht);
        mllSF = (LinearLayout) view.findViewById(R.id.approve_ll_sf);
        mrlHTSH = (RelativeLayout) view.findViewById(R.id.approve_rl_htsh);
        mrlHTXY = (RelativeLayout) view.findViewById(R.id.approve_rl_htxy);
        mrlHTLB = (RelativeLayout) view.findViewById(R.id.approve_rl_htlb);
        mrlSFTZ = (RelativeLayout) view.findViewById(R.id.approve_rl_sftz);
        mrlSFSH = (RelativeLayout) view.findViewById(R.id.approve_rl_sfsh);
        mrlDFTZ = (RelativeLayout) view.findViewById(R.id.approve_rl_dftz);
    }

    private void onClick() {
        //合同审核
        mrlHTSH.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), HistoryContractActivity.class);
                // The contract audit and contract list entries open the same activity; only the
                // is_history extra tells them apart, false here and true for the list.
                intent.putExtra("is_history", false);
                startActivity(intent);
            }
        });
        //合同续约
        mrlHTXY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ContractExtensionActivity.class);
                startActivity(intent);
            }
        });
        //合同列表
        mrlHTLB.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), HistoryContractActivity.class);
                intent.putExtra("is_history", true);
                startActivity(intent);
            }
        });
        //收费台账
        mrlSFTZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ChargeStandingBookActivity.class);
                startActivity(intent);
            }
        });
        //收费审核
        mrlSFSH.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ChargeAuditActivity.class);
                startActivity(intent);
            }
        });
        //支出台账
        mrlDFTZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), PayMentStandingBookActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the permission request. The signature covers the five session fields and the
     * timestamp, with the token prefix passed to SignToken; the body repeats those fields and adds
     * appkey and the resulting sign. The dialog shown here is closed by whichever outcome message
     * the handler receives.
     */
    private void getApproveBtn() {
        showPro();
        String md5Str = "";
        // The timestamp is computed once so the signed value and the posted value are identical.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dlzh", Global.global_user_account);
        map.put("timestamp", timeStr);
        try {
            // The token is used only as input to the signature and is not itself part of the
            // posted body.
            String tokenStr = "token=" + Global.global_token + "&";
            // 获取MD5签名
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new okhttp3.FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("dlzh", Global.global_user_account)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.isJurisdictionUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs both callbacks on an OkHttp thread, so every view change is routed through
        // mApproveHandler instead of being made here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mApproveHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LOSE;
                mApproveHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status closes the response unread and sends code 99, which shows
                    // the connection error string.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Code "1" means the permissions were returned, "2" sends 88 so the
                            // handler shows a timeout toast and opens login, and any other code
                            // shows the server's message field.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                mApproveBean = new ApproveShowOrHideBean();
                                JsonObject jsonDate = json.getAsJsonObject("data");
                                //合同审核
                                JsonArray htArray = jsonDate.getAsJsonArray("htsh");
                                //收费审核
                                JsonArray sfArray = jsonDate.getAsJsonArray("sfsh");
                                // Names that match no case are skipped. If "htsh" or "sfsh" is
                                // absent, Gson returns null, the loop throws, and the catch below
                                // reports a generic failure.
                                for (JsonElement element : htArray) {
                                    JsonObject object = element.getAsJsonObject();
                                    String name = Util.getNullKeyString(object, "name");
                                    switch (name) {
                                        case "合同列表":
                                            mApproveBean.setContractListShow(true);
                                            break;
                                        case "合同审核":
                                            mApproveBean.setContractAuditShow(true);
                                            break;
                                        case "合同续约":
                                            mApproveBean.setContractExtensionShow(true);
                                            break;
                                    }
                                }
                                for (JsonElement element : sfArray) {
                                    JsonObject object = element.getAsJsonObject();
                                    String name = Util.getNullKeyString(object, "name");
                                    switch (name) {
                                        case "收费台账":
                                            mApproveBean.setSFTZShow(true);
                                            break;
                                        case "收费审核":
                                            mApproveBean.setSFSHShow(true);
                                            break;
                                        case "支出台账":
                                            mApproveBean.setDFTZShow(true);
                                            break;
                                    }
                                }
                                Message msg = mApproveHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mApproveHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mApproveHandler.obtainMessage();
                                msg.what = 88;
                                mApproveHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mApproveHandler.obtainMessage();
                                // arg1 2333 tells the handler to show mErrorMsg rather than the
                                // generic no-permission text.
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mApproveHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mApproveHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mApproveHandler.sendMessage(msg);
                        }
                    } else {
                        response.close();
                        Message msg = mApproveHandler.obtainMessage();
                        msg.what = 99;
                        mApproveHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the body, such as a missing field or
                    // a wrong JSON type, ends in the generic failure toast.
                    Message msg = mApproveHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mApproveHandler.sendMessage(msg);
                }
            }
        });
    }

    private Handler mApproveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return;
            // Every outcome code closes the progress dialog first, so the dialog never outlives
            // the request.
            closePro();
            switch (msg.what) {
                // A failure without arg1 2333, whether from a network error, an unparsable body or
                // an exception, shows the fixed no-permission message.
                case HANDLER_MASSAGE_GET_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    } else {
                        MsgToast.toast(getActivity(), "暂无审批权限", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    // Each entry is set both visible and gone explicitly, so the reply overrides
                    // whatever visibility the layout starts with.
                    if (mApproveBean != null) {
                        if (mApproveBean.isContractListShow()) {
                            mrlHTLB.setVisibility(View.VISIBLE);
                        } else {
                            mrlHTLB.setVisibility(View.GONE);
                        }
                        if (mApproveBean.isContractAuditShow()) {
                            mrlHTSH.setVisibility(View.VISIBLE);
                        } else {
                            mrlHTSH.setVisibility(View.GONE);
                        }
                        if (mApproveBean.isContractExtensionShow()) {
                            mrlHTXY.setVisibility(View.VISIBLE);
                        } else {
                            mrlHTXY.setVisibility(View.GONE);
                        }
                        if (mApproveBean.isSFTZShow()) {
                            mrlSFTZ.setVisibility(View.VISIBLE);
                        } else {
                            mrlSFTZ.setVisibility(View.GONE);
                        }
                        if (mApproveBean.isSFSHShow()) {
                            mrlSFSH.setVisibility(View.VISIBLE);
                        } else {
                            mrlSFSH.setVisibility(View.GONE);
                        }
                        if (mApproveBean.isDFTZShow()) {
                            mrlDFTZ.setVisibility(View.VISIBLE);
                        } else {
                            mrlDFTZ.setVisibility(View.GONE);
                        }
                        // A group is shown when at least one of its three entries is granted and
                        // hidden only when all three are denied, so a heading never appears
                        // without entries under it.
                        if (mApproveBean.isContractExtensionShow() || mApproveBean.isContractListShow() || mApproveBean.isContractAuditShow()) {
                            mllHT.setVisibility(View.VISIBLE);
                        }
                        if (!mApproveBean.isContractExtensionShow() && !mApproveBean.isContractListShow() && !mApproveBean.isContractAuditShow()) {
                            mllHT.setVisibility(View.GONE);
                        }
                        if (mApproveBean.isSFSHShow() || mApproveBean.isSFTZShow() || mApproveBean.isDFTZShow()) {
                            mllSF.setVisibility(View.VISIBLE);
                        }
                        if (!mApproveBean.isSFSHShow() && !mApproveBean.isSFTZShow() && !mApproveBean.isDFTZShow()) {
                            mllSF.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 88:
                    MsgToast.toast(getActivity(), "登录超时，请重新登录", "s");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Login is opened with the extra mark set to 1; this fragment does not finish
                    // its own activity.
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(getActivity(), getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    /**
     * A dialog is created only when none is tracked, so repeated calls do not stack dialogs.
     */
    private void showPro() {
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    private void closePro() {
        if (mProgress != null) {
            // The reference is cleared only after dismissing a dialog that is showing; a tracked
            // dialog that is not showing stays referenced.
            if (mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
        }
    }

}
