/*
 * Shows the company announcement list and reloads it from the server each time a filter changes:
 * the title text, the date range or the read state. getGSGGList builds a form POST from the
 * current filter fields and sends it through the shared OkHttp client. The async callback turns
 * the outcome into a Message code and posts it to mPMSBHandler. The handler closes the progress
 * indicator and then either installs the new list in a fresh adapter or shows a toast. Tapping a
 * row opens MessageItemActivity, and a result of 1 from it triggers another load.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.GSGGAdapter;
import com.brivibex.caiyunguanjia.bean.GSGGBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageGSGGActivity extends BaseActivity {

    /**
     * Handler codes for a failed load (0) and a successful load (1). The handler also uses the
     * literals 99 for a connection or HTTP error and 88 for an expired token.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;

    /**
     * Rebuilt on every changeSearchPop call. The mllChange click reads it to dismiss a popup that
     * is already showing instead of opening a second one.
     */
    private PopupWindow mPopupWindow = null;

    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private LinearLayout mllChange;
    private RelativeLayout mrlDate;
    private TextView mtvChange;
    private TextView mtvDate;
    private TextView mtvSearch;
    private EditText metSearch;

    private ListView mlvListView;

    /**
     * Sent as ksrq and jsrq. Empty strings mean no date range. The date dialog's OK button clears
     * both before it validates a new pick.
     */
    private String mTimeStart = "";
    private String mTimeEnd = "";

    /**
     * Read-state filter sent as ydzt: "" for all, "1" for read, "0" for unread, as set by the
     * popup entries. mBTMC is the title filter sent as tztgbt.
     */
    private String mSearchType = "";
    private String mBTMC = "";

    /**
     * Written on the OkHttp callback thread just before a Message with arg1 2333 is sent. The
     * handler then shows this text as the server's own error.
     */
    private String mErrorMsg = "";
    private NoChangeDateDialog mDateDlg;
    private GSGGAdapter mAdapter;
    /**
     * Set on the UI thread together with the new adapter when a successful load is handled. It is
     * read on the UI thread by the adapter and item clicks.
     */
    private List<GSGGBean> mGSGGList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before onClick because the listeners are attached to the views it
        // looks up. The first load then runs with every filter empty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_gsgg);
        initView();
        onClick();
        getGSGGList();
    }

    private void initView() {
        mrlBack = (RelativeLayout)findViewById(R.id.back);
        mllAll = (LinearLayout)findViewById(R.id.gsgg_ll_all);
        mllChange = (LinearLayout)findViewById(R.id.gsgg_ll_change);
        mrlDate = (RelativeLayout)findViewById(R.id.gsgg_rl_date);
        mtvChange = (TextView)findViewById(R.id.gsgg_tv_change);
        mtvDate = (TextView)findViewById(R.id.gsgg_tv_date);
        mtvSearch = (TextView)findViewById(R.id.gsgg_tv_search);
        metSearch = (EditText)findViewById(R.id.gsgg_et_search);
        mlvListView = (ListView)findViewById(R.id.gsgg_listview);
        mtvDate.setText("全部");
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mrlDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog(true);
            }
        });

        // Tapping the background only hides the soft keyboard and changes no filter.
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The title filter is captured only when search is pressed, so typing alone does
                // not change what the next reload sends.
                mBTMC = metSearch.getText().toString().trim();

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                metSearch.clearFocus();

                getGSGGList();
            }
        });

        mllChange.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    changeSearchPop();
                }
            }
        });

        mlvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageGSGGActivity.this, MessageItemActivity.class);
                Bundle bundle = new Bundle();
                // position indexes mGSGGList directly. This relies on the adapter having been
                // built from that same list in the success branch of the handler.
                bundle.putString("msg_content", mGSGGList.get(position).getTZTGNR());
                bundle.putString("id", mGSGGList.get(position).getTZTGID());
                intent.putExtras(bundle);
                // Request code 0 is the one onActivityResult checks. MessageItemActivity returns 1
                // from both its back control and the back key, so returning from a row reloads the
                // list.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    getGSGGList();
                }
                break;
            default:
                break;
        }
    }

    private void getGSGGList() {

        // Each message the handler receives closes this progress indicator, including failure
        // messages.
        showPro(this);

        /////////////////////// 签名 ////////////////////////
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The signed map holds the same values the form body sends, except appkey and sign. A
        // token prefix is passed to SignToken.createSign separately and is not itself a form
        // field. If createSign throws, md5Str stays empty and the request is still sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("jsflx", "0");
        map.put("tztgbt", mBTMC);   // 标题名称
        map.put("ksrq", mTimeStart);  // 开始日期
        map.put("jsrq", mTimeEnd);  // 结束日期
        map.put("ydzt", mSearchType); //0 未读 1 已读
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each signed value must appear here with the same key and value as in the map above. The
        // sign result goes out as the sign field.
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("jsflx", "0")
                .add("tztgbt", mBTMC)
                .add("ksrq", mTimeStart)
                .add("jsrq", mTimeEnd)
                .add("ydzt", mSearchType)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.companyMsgUrl)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue returns at once and runs the callbacks on an OkHttp background thread. For this
        // reason every outcome is posted to the handler rather than touching views here.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // Code 99 makes the handler show the generic connection-error string.
                Message msg = mPMSBHandler.obtainMessage();
                msg.what = 99;
                mPMSBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    int code = response.code();
                    if (code == 200) {
                        // A null result from Util.getGsonObject falls to the generic failure
                        // branch below.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // The server's code field chooses the branch: "1" is success, "2" is
                            // an expired token (handler code 88), and anything else shows the
                            // server's message. If code or message is missing, the exception is
                            // caught below and the generic failure toast is shown.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                List<GSGGBean> list = new ArrayList<GSGGBean>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                Type listType = new TypeToken<List<GSGGBean>>(){}.getType();
                                // Gson maps the data array onto GSGGBean objects. A missing data
                                // array throws here and ends in the catch block.
                                list =  new Gson().fromJson(jsonArray.toString(), listType);

                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                msg.obj = list;
                                mPMSBHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                // token失效
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = 88;
                                mPMSBHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mPMSBHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPMSBHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mPMSBHandler.sendMessage(msg);
                        }
                    } else {
                        // For a non-200 status the body is closed without being read, and the
                        // handler shows the connection error.
                        response.body().close();
                        Message msg = mPMSBHandler.obtainMessage();
                        msg.what = 99;
                        mPMSBHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mPMSBHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mPMSBHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * isClickType controls whether the dialog's title row is visible and whether the chosen range
     * is written into mtvDate. The only call shown here passes true.
     */
    private void showDateDialog(boolean isClickType) {

        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();

        // The dialog opens on today's date, taken from Util.
        mDateDlg = new NoChangeDateDialog(MessageGSGGActivity.this, R.style.CustomDialog, setYear, setMonth, setDay);
        mDateDlg.show();
        RelativeLayout rlTitle = (RelativeLayout)mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);

        if (!isClickType) {
            rlTitle.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
        }

        Button btnOk = (Button)mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button)mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both dates are cleared first. A pick that fails the order check below returns
                // without reloading and leaves no range set. A pick where bean.isChoseType() is
                // false reloads with no range and leaves the date label as it was.
                mTimeStart = "";
                mTimeEnd = "";
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();

                // Without an end date the dialog stays open and only a toast is shown.
                if (!bean.isEndChose()) {
                    MsgToast.toast(MessageGSGGActivity.this, "请选择结束时间", "s");
                } else {
                    if (bean != null) {
                        // 开始时间
                        int year = mDateDlg.getYear();
                        int month = mDateDlg.getMonth();
                        int day = mDateDlg.getDate();

                        // The day is clamped to the month's length. For example, April 31 becomes
                        // 30. February uses year % 4, so day 30 in 2024 becomes 29 and day 30 in
                        // 2023 becomes 28.
                        if (month == 4 || month == 6 || month == 9 || month == 11) {
                            if (day > 30) day = 30;
                        } else if (month == 2){
                            int ys = year % 4;
                            if (ys == 0) {
                                if (day > 29) day = 29;
                            } else {
                                if (day > 28) day = 28;
                            }
                        }

                        if (bean.isChoseType()) {
                            // 结束时间
                            int endYear = mDateDlg.getEndYear();
                            int endMonth = mDateDlg.getEndMonth();
                            int endDay = mDateDlg.getEndDate();

                            if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
                                if (endDay > 30) endDay = 30;
                            } else if (endMonth == 2){
                                int ys = endYear % 4;
                                if (ys == 0) {
                                    if (endDay > 29) endDay = 29;
                                } else {
                                    if (endDay > 28) endDay = 28;
                                }
                            }

                            // Dates are compared by year, then month, then day. For example, a
                            // start of 2024-05-10 against an end of 2024-05-09 is rejected, while
                            // equal dates pass.
                            if (year > endYear || (year == endYear && month > endMonth) || (year == endYear && month == endMonth && day > endDay)) {
                                MsgToast.toast(MessageGSGGActivity.this, "结束时间不能在开始时间之前！", "s");
                                return;
                            }

                            // The month and day are 1-based, so each is reduced by one to index
                            // the Constant lookup arrays.
                            mTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                            mTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];

                            if (isClickType) {
                                String showTime = mTimeStart + "~" + mTimeEnd;
                                mtvDate.setText(showTime);
                            }
                        }
                    }
                    // The reload starts before the dialog is dismissed. mDateDlg is then set to
                    // null so the next open builds a new dialog.
                    getGSGGList();
                    mDateDlg.dismiss();
                    mDateDlg = null;
                }
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so it handles messages on the UI
     * looper. That is why it can update views and start activities.
     */
    private Handler mPMSBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case 99:
                    MsgToast.toast(MessageGSGGActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case 88:
                    // On an expired token the login screen opens with mark 1 on top of this
                    // screen, which is not finished.
                    MsgToast.toast(MessageGSGGActivity.this, "登录超时，请重新登录", "s");

                    Intent intent = new Intent(MessageGSGGActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // Each successful load replaces both the list and the adapter, rather than
                    // updating the old adapter in place.
                    mGSGGList = (List<GSGGBean>) msg.obj;
                    mAdapter = new GSGGAdapter(MessageGSGGActivity.this, mGSGGList);
                    mlvListView.setAdapter(mAdapter);
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // arg1 2333 marks a failure that carries a server message in mErrorMsg. Other
                    // failures show a fixed text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageGSGGActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(MessageGSGGActivity.this, "获取公司公告失败", "s");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each selection updates the filter, sets the mtvChange label, dismisses the popup and
     * reloads.
     */
    private void changeSearchPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_change_msg_gsgg, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAsDropDown(mllChange);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // The popup gets a fully transparent background drawable.
        ColorDrawable dw = new ColorDrawable(0x00);
        mPopupWindow.setBackgroundDrawable(dw);

        TextView tvAll = (TextView)contentView.findViewById(R.id.pop_tv_all);
        TextView tvYD = (TextView)contentView.findViewById(R.id.pop_tv_yd);
        TextView tvWD = (TextView)contentView.findViewById(R.id.pop_tv_wd);

        tvAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSearchType = "";
                mtvChange.setText("全部");
                mPopupWindow.dismiss();
                getGSGGList();
            }
        });

        tvYD.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSearchType = "1";
                mtvChange.setText("已读");
                mPopupWindow.dismiss();
                getGSGGList();
            }
        });

        tvWD.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSearchType = "0";
                mtvChange.setText("未读");
                mPopupWindow.dismiss();
                getGSGGList();
            }
        });

        // A finger lifted above the top of pop_ll_all dismisses the popup. For example, with a top
        // of 120, lifting at y 50 dismisses it. Returning true consumes every touch that reaches
        // the content view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.pop_ll_all).getTop();
                int y = (int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y < height){
                        mPopupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }
}
