/*
 * Shows a paged list of contracts, either as a read-only history (intent extra is_history true) or
 * as a review screen with a status filter, select-all and batch revoke, reject and pass actions.
 * Except for electronic signing, which goes through NetRequest and handles its own result, each
 * server call builds a signed form POST from the Global session fields, runs it through OkHttp and
 * reports back only by posting messages to mContractHandler. The handler runs on the main thread,
 * closes the progress dialog and updates the views. Rows pile up in mContractList one page at a
 * time, while a filter change, a search, a pull-down or a successful write clears the list, resets
 * mPageNumber to zero and fetches again. Batch actions gather the checked rows into mAllHTBM and
 * confirm through a feedback dialog, and mType, set before the dialog opens, decides which request
 * its save button sends.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ContractAuditAdapter;
import com.brivibex.caiyunguanjia.adapter.ContractListAdapter;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.ChangeSearchPopWindow;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The screen's mode is fixed at creation by isHistory. Many fields below are written by OkHttp
 * callbacks before they post a message and are then read by mContractHandler, so the value must be
 * stored before sendMessage is called.
 */
public class HistoryContractActivity extends BaseActivity {
    private LinearLayout mllAll, mrlShenheShow;
    private PullToRefreshListView mPullRefreshListView;

    private RelativeLayout mrlBack, mrlBottom, mrlAllCheck, mrlNotData;
    private LinearLayout mllChange;
    private TextView mtvTitle;
    /**
     * mtvTYNumbersh shows mTYContractNumber plus mBTYContractNumber, and mtvTYNumberds repeats
     * mWSContractNumber; both are set in the list success case of the handler.
     */
    private TextView mtvTYNumber, mtvTYNumbersh;
    private TextView mtvBTYNumber;
    private TextView mtvWSNumber, mtvTYNumberds;
    private TextView mtvCX, mtvBH, mtvPass, mtvSearch, mtvAdd;
    private TextView mtvChange;
    private ImageView mimgAllCheck;
    private EditText metSearch;

    /**
     * These counters are overwritten by each list response from its "hthz" object, not added up
     * across pages, so they always reflect the latest reply.
     */
    private int mAllContractNumber = 0;
    private int mWSContractNumber = 0;
    private int mTYContractNumber = 0;
    private int mBTYContractNumber = 0;
    /**
     * Zero-based page index sent as "page". Load-more raises it before the request, and a failed
     * list fetch lowers it again so the same page is asked for next time.
     */
    private int mPageNumber = 0;
    /**
     * Pending batch action set in initCommitHTBM just before the dialog opens: 1 revoke, 2 reject,
     * 3 pass. The dialog's save button reads it and then sets it back to 0.
     */
    private int mType = 0;

    /**
     * State of the select-all toggle. It is cleared together with every row's check flag on
     * load-more and in refrenshList, so the toggle image and the rows stay in step.
     */
    private boolean isAllCheck = false;
    private boolean isHistory = false;

    private CommonDialog mCommonDlg = null;
    /**
     * Server "message" text, written on the network thread before a message with arg1 2333 is
     * posted; the handler shows it instead of its fixed wording.
     */
    private String mErrorMsg = "";
    /**
     * Text typed in the feedback dialog, sent as "shyj" by approveContract; revocation does not
     * send it.
     */
    private String mSHYJ = "";
    /**
     * Status filter sent as "htzt". An empty string means every status, which also disables batch
     * actions. Review mode starts at "000" and history mode at "".
     */
    private String mHTZT = "000";
    /**
     * Customer name search text sent as "khmc". The text watcher refreshes it on every keystroke,
     * so any fetch uses what is typed even if search was not pressed.
     */
    private String mKHMC = "";
    /**
     * Comma-joined HTBM codes of the selected rows, built by initCommitHTBM and sent as "htbm" by
     * revocationContract and approveContract.
     */
    private String mAllHTBM = "";
    /**
     * Set only around the approveContract call in the dialog: "002" for reject and "001" for pass,
     * then reset to empty.
     */
    private String mApproveStatus = "";

    /**
     * mContractList holds every row shown and grows page by page. mContractTempList holds one page
     * parsed on the network thread; the handler appends it after the success message arrives.
     */
    private List<ContractListItemBean> mContractList = null;
    private List<ContractListItemBean> mContractTempList = null;
    private ContractListAdapter mAdapter = null;
    private ContractAuditAdapter mAuditAdapter = null;
    private ChangeSearchPopWindow mPopupWindow;

    /**
     * Besides these codes the handler also takes 99 (HTTP or connection error) and 88 (server code
     * "2", handled as a login timeout). arg1 2333 means mErrorMsg holds the server's text, and
     * arg2 1 marks a failed list fetch whose page index must roll back.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 2;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 3;
    private static final int HANDLER_MASSAGE_CX_CONTRACT_SUCCESS = 4;
    private static final int HANDLER_MASSAGE_CX_CONTRACT_LOSE = 5;
    private static final int HANDLER_MASSAGE_APPROVE_CONTRACT_SUCCESS = 6;
    private static final int HANDLER_MASSAGE_APPROVE_CONTRACT_LOSE = 7;
    private static final int HANDLER_MASSAGE_DELETE_CONTRACT_SUCCESS = 8;
    private static final int HANDLER_MASSAGE_DELETE_CONTRACT_LOSE = 9;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it is bound to the main looper and handleMessage may touch views. Each message first calls
     * closePro, which closes the progress dialog that every request opens with showPro.
     */
    private Handler mContractHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // Example: a pull-up moves the page from 1 to 2, the fetch fails, and the page
                    // goes back to 1, so the next pull-up asks for page 2 again.
                    if (mPageNumber > 0) {
                        mPageNumber--;
                    }
                    // 2333 shows the server's own reason from mErrorMsg; every other failure gets
                    // the fixed retry text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(HistoryContractActivity.this,
                                mErrorMsg, "s");
                    } else {
                        MsgToast.toast(HistoryContractActivity.this,
                                "获取合同列表失败，请重新获取", "s");
                    }

                    break;

                case HANDLER_MASSAGE_GET_LIST_SUCCESS:

                    // Ends the pull indicator as soon as data arrives; GetDataTask also ends it
                    // after its two-second wait.
                    mPullRefreshListView.onRefreshComplete();
                    // Row count before appending. The selection below uses it to scroll to the
                    // first new row.
                    int position = mContractList.size(); //防止数据多条不动
                    if (mContractTempList != null && mContractTempList.size() > 0) {
                        mContractList.addAll(mContractTempList);
                    }
                    if (mContractList != null && mContractList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set on every success, which returns the ListView to its
                    // top, so the setSelection below restores the reading place. Both adapters get
                    // the same mContractList reference, so they show all pages loaded so far.
                    if (isHistory) {
                        mAdapter = new ContractListAdapter(HistoryContractActivity.this, mContractList);
                        mPullRefreshListView.setAdapter(mAdapter);
                    } else {
                        mAuditAdapter = new ContractAuditAdapter(HistoryContractActivity.this, mContractList,mHTZT);
                        mPullRefreshListView.setAdapter(mAuditAdapter);
                    }
                    // Example: 20 rows are shown and a page of 10 arrives; the size becomes 30,
                    // which is more than 20, so row 20, the first new one, is selected. On page
                    // zero position is 0, so the list opens at the top.
                    if (mContractList.size() > position) {
                        if (mContractTempList.size() > 0) {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        } else {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mContractList.size() - 1);
                        }
                    }

                    // Totals come from the response's "hthz" object, not from counting rows.
                    // mtvTYNumbersh shows the sum of two counts; for example 5 and 3 show 8.
                    mtvWSNumber.setText(mWSContractNumber + "");
                    mtvTYNumber.setText(mTYContractNumber + "");
                    mtvBTYNumber.setText(mBTYContractNumber + "");
                    mtvTYNumberds.setText(mWSContractNumber + "");
                    mtvTYNumbersh.setText((mTYContractNumber + mBTYContractNumber) + "");

                    break;

                case HANDLER_MASSAGE_CX_CONTRACT_SUCCESS:

                    // Revocation success shows the server's message for a longer time ("l") and
                    // reloads from page zero, because rows change status after the action.
                    MsgToast.toast(HistoryContractActivity.this, mErrorMsg, "l");
                    refrenshList();

                    break;

                case HANDLER_MASSAGE_CX_CONTRACT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(HistoryContractActivity.this,
                                mErrorMsg, "s");
                    } else {
                        MsgToast.toast(HistoryContractActivity.this,
                                "合同撤销失败，请重新操作", "s");
                    }
                    break;

                case HANDLER_MASSAGE_APPROVE_CONTRACT_SUCCESS:

                    // A successful reject or pass both arrive here; the list reloads from page
                    // zero so rows show their new status.
                    MsgToast.toast(HistoryContractActivity.this, "合同审核成功", "s");
                    refrenshList();

                    break;

                case HANDLER_MASSAGE_APPROVE_CONTRACT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(HistoryContractActivity.this,
                                mErrorMsg, "s");
                    } else {
                        MsgToast.toast(HistoryContractActivity.this,
                                "合同审核失败，请重新操作", "s");
                    }
                    break;

                case HANDLER_MASSAGE_DELETE_CONTRACT_SUCCESS:

                    // Deletion success reloads from page zero, so the deleted row disappears from
                    // the list.
                    MsgToast.toast(HistoryContractActivity.this, "删除成功", "s");
                    refrenshList();

                    break;

                case HANDLER_MASSAGE_DELETE_CONTRACT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(HistoryContractActivity.this,
                                mErrorMsg, "s");
                    } else {
                        MsgToast.toast(HistoryContractActivity.this,
                                "合同删除失败，请重新操作", "s");
                    }
                    break;

                // Only getContractList sets arg2 to 1 on a non-200 reply, so only a failed list
                // fetch rolls the page back here; write requests leave it alone.
                case 99:

                    if (msg.arg2 == 1 && mPageNumber > 0) {
                        mPageNumber--;
                    }
                    MsgToast.toast(HistoryContractActivity.this, getString(R.string.http_connection_error), "s");

                    break;

                // Posted when a reply has code "2". LoginActivity is started with mark 1, and this
                // activity is not finished, so it stays on the back stack.
                case 88:

                    if (msg.arg2 == 1 && mPageNumber > 0) {
                        mPageNumber--;
                    }
                    MsgToast.toast(HistoryContractActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(HistoryContractActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Order matters here: the list must exist before listeners and the handler use it, isHistory
     * must be read before initViews chooses the title, filter and bottom bar, and the first fetch
     * uses the mHTZT that initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_contract);
        mContractList = new ArrayList<ContractListItemBean>();
        isHistory = getIntent().getBooleanExtra("is_history", false);
        initViews();
        onClick();
        getContractList();
    }

    /**
     * Binds the views, applies the mode chosen by isHistory and sets the wording of the pull-down
     * and pull-up indicators.
     */
    private void initViews() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlShenheShow = (LinearLayout) findViewById(R.id.shenhe_show);
        mllChange = (LinearLayout) findViewById(R.id.contract_ll_change);
        mllAll = (LinearLayout) findViewById(R.id.contract_ll_all);
        mrlAllCheck = (RelativeLayout) findViewById(R.id.history_rl_all_check);
        mrlBottom = (RelativeLayout) findViewById(R.id.history_rl_bottom);
        mtvTitle = (TextView) findViewById(R.id.contract_tv_title);
        mtvTYNumber = (TextView) findViewById(R.id.history_tv_ys_number);
        mtvTYNumbersh = (TextView) findViewById(R.id.history_tv_ys_number2);
        mtvBTYNumber = (TextView) findViewById(R.id.history_tv_bty_number);
        mtvWSNumber = (TextView) findViewById(R.id.history_tv_ws_number);
        mtvTYNumberds = (TextView) findViewById(R.id.history_tv_ws_number2);
        mtvCX = (TextView) findViewById(R.id.history_tv_cx);
        mtvBH = (TextView) findViewById(R.id.history_tv_bh);
        mtvPass = (TextView) findViewById(R.id.history_tv_pass);
        mtvSearch = (TextView) findViewById(R.id.history_tv_search);
        mtvAdd = (TextView) findViewById(R.id.contract_tv_add);
        mtvChange = (TextView) findViewById(R.id.contract_tv_change);
        mimgAllCheck = (ImageView) findViewById(R.id.history_img_all_check);
        metSearch = (EditText) findViewById(R.id.contract_et_search);

        // History mode starts with no filter and no batch bar. Review mode starts on "000"; its
        // filter switch picks the state the batch actions work on (revoking needs "001" or "002").
        if (isHistory) {
            mrlBottom.setVisibility(View.GONE);
            mtvTitle.setText("合同列表");
            mHTZT = "";
            mrlShenheShow.setVisibility(View.GONE);
        } else {
            mrlBottom.setVisibility(View.VISIBLE);
            mtvTitle.setText("合同审核");
            mHTZT = "000";
            mtvChange.setText("待审核");
        }

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.history_lv_contract);
        // The last-updated label is stamped once, when the views are built; nothing in this class
        // updates it later.
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // The no-argument proxy covers both ends of the list; these calls then give only the
        // bottom end load-more wording.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Tapping the screen's root container hides the keyboard and takes focus away from the
        // search box.
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();
            }
        });
        mtvAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(HistoryContractActivity.this, AddContractActivity.class);
                startActivity(intent);
            }
        });
        // Search restarts from page zero with an empty list, using the trimmed text.
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mPageNumber = 0;
                mKHMC = metSearch.getText().toString().trim();
                mContractList.clear();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                getContractList();
            }
        });
        // Only onTextChanged does work; the other two callbacks are required by TextWatcher.
        metSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mKHMC = metSearch.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Select-all needs a concrete status filter, because batch actions only take one status.
        // It also needs the review adapter to exist with rows, which only happens in review mode
        // after a successful load. The toggle then sets every row's flag and redraws.
        mrlAllCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mHTZT.length() == 0) {
                    MsgToast.toast(HistoryContractActivity.this, "只可批量处理同一状态合同", "s");
                } else if (mAuditAdapter != null && mContractList.size() > 0) {
                    isAllCheck = !isAllCheck;
                    if (isAllCheck) {
                        mimgAllCheck.setBackgroundResource(R.mipmap.check_on);
                    } else {
                        mimgAllCheck.setBackgroundResource(R.mipmap.check_off);
                    }

                    for (ContractListItemBean item : mContractList) {
                        item.setCheck(isAllCheck);
                    }
                    mAuditAdapter.notifyDataSetChanged();

                } else {
                    MsgToast.toast(HistoryContractActivity.this, "未找到符合条件的合同!", "s");
                }
            }
        });
        // Both pull directions start a GetDataTask, which closes the indicator after about two
        // seconds even if the request is still running or has failed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
                // Pull-down discards the loaded pages and reloads from page zero.
                refrenshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
                // Pull-up asks for the next page. Before loading, it clears the toggle and every
                // loaded row's check flag.
                mPageNumber++;
                isAllCheck = false;
                mimgAllCheck.setBackgroundResource(R.mipmap.check_off);
                if (mContractList != null) {
                    for (ContractListItemBean item : mContractList) {
                        item.setCheck(isAllCheck);
                    }
                }
                getContractList();
            }
        });
        mllChange.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new popup is made when none exists or the last one is closed, so repeated taps
                // do not stack popups; its options are handled by popItemsOnClick.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    mPopupWindow = new ChangeSearchPopWindow(HistoryContractActivity.this,
                            mllChange, popItemsOnClick);
                }

            }
        });
        mtvCX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The three batch buttons differ only in the action code passed: 1 revoke here, 2
                // reject, 3 pass.
                initCommitHTBM(1);
            }
        });
        mtvBH.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                initCommitHTBM(2);
            }
        });
        mtvPass.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                initCommitHTBM(3);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mContractList != null && mContractList.size() > 0) {
                    // Positions reported by this list are one higher than indexes in
                    // mContractList, so position 1 maps to index 0. Details open with request code
                    // 0, and their result comes back to onActivityResult.
                    ContractListItemBean item = mContractList.get(position - 1);
                    Intent intent = new Intent(HistoryContractActivity.this, ContractDetailsActivity.class);
                    intent.putExtra("ContractBean", item);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Fetches the page mPageNumber for the current filter and search text. It reads those fields
     * when called, and its result reaches the UI only through mContractHandler.
     */
    private void getContractList() {
        showPro(HistoryContractActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // This map only feeds the signature. The form body below repeats the same fields and
        // timestamp, and adds appkey and sign; khbm and days are sent empty.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htzt", mHTZT);
        map.put("khbm", "");
        map.put("khmc", mKHMC);
        map.put("page", mPageNumber + "");
        map.put("days", "");
        map.put("timestamp", timeStr);
        try {
            // The token goes into the signature as a "token=...&" prefix but is not sent in the
            // body.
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
                .add("htzt", mHTZT)
                .add("khbm", "")
                .add("khmc", mKHMC)
                .add("page", mPageNumber + "")
                .add("days", "")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.contractListUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        // OkHttp runs these callbacks off the main thread, so they only set fields and post
        // messages; views are never touched here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mContractHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                mContractHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 reply is closed without being read and reported as 99 with arg2 1,
                    // so the handler rolls back the page index.
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mContractHandler.obtainMessage();
                        msg.what = 99;
                        msg.arg2 = 1;
                        mContractHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // Code "1" means success, "2" leads to the login-timeout path (88),
                            // and any other code carries a server "message".
                            if ("1".equals(result)) {
                                // A fresh list is built on every success. The handler appends it
                                // only after the success message, when it is complete.
                                mContractTempList = new ArrayList<ContractListItemBean>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // If "hthz" or "data" is missing, get or iteration throws, and the
                                // catch below reports a failed fetch.
                                JsonObject jsonHTZS = json.get("hthz").getAsJsonObject();
                                mAllContractNumber = Util.getNullKeyInt(jsonHTZS, "htzsl");
                                mTYContractNumber = Util.getNullKeyInt(jsonHTZS, "tyhtsl");
                                mWSContractNumber = Util.getNullKeyInt(jsonHTZS, "wshtsl");
                                mBTYContractNumber = Util.getNullKeyInt(jsonHTZS, "btyhtsl");

                                for (JsonElement je : jsonArray) {
                                    JsonObject jsonData = je.getAsJsonObject();
                                    ContractListItemBean bean = new ContractListItemBean();
                                    bean.setCompanyName(Util.getNullKeyString(jsonData, "YHMC"));
                                    bean.setServeTimeQ(Util.getNullKeyString(jsonData, "FWQXQ"));
                                    bean.setServeTimeZ(Util.getNullKeyString(jsonData, "FWQXZ"));
                                    bean.setContractSubject(Util.getNullKeyString(jsonData, "SFXM_MC"));
                                    bean.setMoney(Util.doubleToString(Util.getNullKeyDouble(jsonData, "ZFY")));
                                    bean.setAllMoney(Util.doubleToString(Util.getNullKeyDouble(jsonData, "HJJE")));
                                    bean.setSignTime(Util.getNullKeyString(jsonData, "QYRQ"));
                                    bean.setFKFS_DM(Util.getNullKeyString(jsonData, "FKFS_DM"));
                                    bean.setSFXM_DM(Util.getNullKeyString(jsonData, "SFXM_DM"));
                                    bean.setSHZT_DM(Util.getNullKeyString(jsonData, "SHZT_DM"));
                                    bean.setHTZT(Util.getNullKeyString(jsonData, "HTZT"));
                                    bean.setHTBM(Util.getNullKeyString(jsonData, "HTBM"));
                                    // ID is read as a number and stored as text.
                                    bean.setId(Util.getNullKeyInt(jsonData, "ID") + "");
                                    bean.setFKXH_DM(Util.getNullKeyString(jsonData, "FKXH_DM"));
                                    bean.setKHBM(Util.getNullKeyString(jsonData, "KHBM"));
                                    // Must follow the FKFS_DM and FKXH_DM setters, because the pay
                                    // type is derived from those two values on the bean.
                                    bean.setPayType(Util.getPayTypeBg(bean.getFKFS_DM(), bean.getFKXH_DM()));
                                    // Each row records the screen mode so the adapters can tell
                                    // the two modes apart.
                                    bean.setHistory(isHistory);
                                    bean.setBusinessType(Util.getNullKeyString(jsonData, "YWLX"));
                                    mContractTempList.add(bean);
                                }
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mContractHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = 88;
                                msg.arg2 = 1;
                                mContractHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContractHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mContractHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mContractHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mContractHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mContractHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mContractHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Revokes every contract in mAllHTBM with one request; no agency fields and no dialog text are
     * sent.
     */
    private void revocationContract() {
        showPro(HistoryContractActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("htbm", mAllHTBM);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("htbm", mAllHTBM)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.revocationContractUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failure here posts 99 without arg2, so the page index is left alone.
                Message msg = mContractHandler.obtainMessage();
                msg.what = 99;
                mContractHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mContractHandler.obtainMessage();
                        msg.what = 99;
                        mContractHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();

                            if ("1".equals(result)) {
                                // Success also requires a "message", which becomes the success
                                // toast; if it is missing, the catch below reports 99.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContractHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_CX_CONTRACT_SUCCESS;
                                mContractHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = 88;
                                mContractHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContractHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_CX_CONTRACT_LOSE;
                                mContractHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mContractHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CX_CONTRACT_LOSE;
                            mContractHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Unlike the other write requests, an exception here shows the connection
                    // error toast (99) rather than the revoke failure text.
                    Message msg = mContractHandler.obtainMessage();
                    msg.what = 99;
                    mContractHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends both reject and pass; they differ only in "shzt", taken from mApproveStatus. The
     * request body is built before this method returns, so feedDlg can clear mApproveStatus right
     * after the call.
     */
    private void approveContract() {
        showPro(HistoryContractActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htbm", mAllHTBM);
        map.put("htbm", mAllHTBM);
        map.put("shzt", mApproveStatus);
        map.put("shyj", mSHYJ);
        // Operator name comes from Global.global_yhmc; dljgid and zyid repeat the agency and user
        // uuid values.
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
                .add("htbm", mAllHTBM)
                .add("shzt", mApproveStatus)
                .add("shyj", mSHYJ)
                .add("zymc", Global.global_yhmc)
                .add("dljgid", Global.global_dljguuid)
                .add("zyid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.approveContractUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mContractHandler.obtainMessage();
                msg.what = 99;
                mContractHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mContractHandler.obtainMessage();
                        msg.what = 99;
                        mContractHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();

                            if ("1".equals(result)) {
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_APPROVE_CONTRACT_SUCCESS;
                                mContractHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = 88;
                                mContractHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContractHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_APPROVE_CONTRACT_LOSE;
                                mContractHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mContractHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_APPROVE_CONTRACT_LOSE;
                            mContractHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mContractHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_APPROVE_CONTRACT_LOSE;
                    mContractHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Deletes one contract by its id; on success the handler reloads the list from page zero.
     */
    public void deleteContract(String id) {
        showPro(HistoryContractActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", id);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("id", id)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.delContractUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mContractHandler.obtainMessage();
                msg.what = 99;
                mContractHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mContractHandler.obtainMessage();
                        msg.what = 99;
                        mContractHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();

                            if ("1".equals(result)) {
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_DELETE_CONTRACT_SUCCESS;
                                mContractHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mContractHandler.obtainMessage();
                                msg.what = 88;
                                mContractHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContractHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_DELETE_CONTRACT_LOSE;
                                mContractHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mContractHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_DELETE_CONTRACT_LOSE;
                            mContractHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mContractHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_DELETE_CONTRACT_LOSE;
                    mContractHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Each option sets its status code and label, resets the page to zero, clears the rows and
     * fetches again. The empty code means every status.
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_tv_all:

                    mHTZT = "";
                    mPageNumber = 0;
                    mtvChange.setText("全部");
                    mPopupWindow.dismiss();
                    mContractList.clear();
                    getContractList();

                    break;

                case R.id.pop_tv_dsh:

                    mHTZT = "000";
                    mPageNumber = 0;
                    mtvChange.setText("待审核");
                    mPopupWindow.dismiss();
                    mContractList.clear();
                    getContractList();

                    break;

                case R.id.pop_tv_dqd:

                    mHTZT = "001";
                    mPageNumber = 0;
                    mtvChange.setText("待签订");
                    mPopupWindow.dismiss();
                    mContractList.clear();
                    getContractList();

                    break;

                case R.id.pop_tv_accept:

                    mHTZT = "002";
                    mPageNumber = 0;
                    mtvChange.setText("已签订");
                    mPopupWindow.dismiss();
                    mContractList.clear();
                    getContractList();

                    break;

                case R.id.pop_tv_dis_bh:

                    mHTZT = "003";
                    mPageNumber = 0;
                    mtvChange.setText("驳回");
                    mPopupWindow.dismiss();
                    mContractList.clear();
                    getContractList();

                    break;

                case R.id.pop_tv_dis_accept:

                    mHTZT = "004";
                    mPageNumber = 0;
                    mtvChange.setText("失效");
                    mPopupWindow.dismiss();
                    mContractList.clear();
                    getContractList();

                    break;
            }

            // In review mode the batch bar is hidden while every status is shown, because batch
            // actions need one status filter.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (!isHistory) {
                if (mHTZT.length() == 0) {
                    mrlBottom.setVisibility(View.GONE);
                } else {
                    mrlBottom.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Collects the HTBM codes of checked rows whose SHZT_DM equals the current filter. Example:
     * with filter "000", rows A (checked), B (unchecked) and C (checked) all in "000" give "A,C".
     * Then, if the action fits the filter, it opens the feedback dialog unless one is already
     * showing.
     */
    private void initCommitHTBM(int type) {
        mAllHTBM = "";
        for (int i = 0; i < mContractList.size(); i++) {
            if (mContractList.get(i).getSHZT_DM().equals(mHTZT)) {
                if (mContractList.get(i).isCheck()) {
                    if (mAllHTBM.length() == 0) {
                        mAllHTBM = mContractList.get(i).getHTBM();
                    } else {
                        mAllHTBM = mAllHTBM + "," + mContractList.get(i).getHTBM();
                    }
                }
            }
        }
        // Nothing selected, or no checked row matching the filter, leaves the string empty and
        // only shows a toast.
        if (mAllHTBM.length() > 0) {
            switch (type) {
                case 1:
                    //撤销
                    if (mHTZT.equals("001") || mHTZT.equals("002")) {
                        if (mCommonDlg == null || !mCommonDlg.isShowing()) {
                            mType = type;
                            feedDlg();
                        }
                    } else {
                        MsgToast.toast(HistoryContractActivity.this, "当前合同状态不允许此操作", "s");
                    }

                    break;

                case 2:
                    //驳回
                    if (mHTZT.equals("000")) {
                        if (mCommonDlg == null || !mCommonDlg.isShowing()) {
                            mType = type;
                            feedDlg();
                        }
                    } else {
                        MsgToast.toast(HistoryContractActivity.this, "当前合同状态不允许此操作", "s");
                    }

                    break;

                case 3:
                    //通过
                    if (mHTZT.equals("000")) {
                        if (mCommonDlg == null || !mCommonDlg.isShowing()) {
                            mType = type;
                            feedDlg();
                        }
                    } else {
                        MsgToast.toast(HistoryContractActivity.this, "当前合同状态不允许此操作", "s");
                    }

                    break;
            }
        } else {
            MsgToast.toast(HistoryContractActivity.this, "请至少选择一条合同", "s");
        }
    }

    /**
     * Builds the feedback dialog. Save stores the typed text in mSHYJ, sends the request chosen by
     * mType, resets mType and closes; close clears the text and sends nothing.
     */
    private void feedDlg() {
        mCommonDlg = new CommonDialog(HistoryContractActivity.this, R.style.CustomDialog, R.layout.dialog_contract_feed);
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        RelativeLayout rlClose = (RelativeLayout) mCommonDlg.findViewById(R.id.feed_rl_close);
        final EditText etFeed = (EditText) mCommonDlg.findViewById(R.id.feed_et_feed);
        TextView tvSave = (TextView) mCommonDlg.findViewById(R.id.feed_tv_save);
        tvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSHYJ = etFeed.getText().toString().trim();
                switch (mType) {
                    case 1:
                        revocationContract();
                        break;
                    case 2:
                        // Reject sends "002" and pass sends "001". Clearing the status right after
                        // the call is possible because approveContract has already put it into the
                        // request.
                        mApproveStatus = "002";
                        approveContract();
                        mApproveStatus = "";
                        break;
                    case 3:
                        mApproveStatus = "001";
                        approveContract();
                        mApproveStatus = "";
                        break;
                }
                mType = 0;
                mCommonDlg.dismiss();
            }
        });
        rlClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Closing discards the typed text. mType keeps its value until the next
                // initCommitHTBM sets it again.
                mSHYJ = "";
                mCommonDlg.dismiss();
            }
        });
    }

    /**
     * 刷新请求接口，重走一遍列表初始化
     */
    private void refrenshList() {
        mPageNumber = 0;
        // The rows are rebuilt from page zero, so the toggle and its image return to unchecked as
        // well.
        isAllCheck = false;
        mimgAllCheck.setBackgroundResource(R.mipmap.check_off);
        mContractList.clear();
        getContractList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                //回调2、普通删除刷新；22、电子签订
                if (resultCode == 2) {
                    refrenshList();
                } else if (resultCode == 22 && data != null) {
                    String htbm = data.getStringExtra("htbm");
                    contractSign(htbm);
                }
                break;
        }
    }

    /**
     * Waits about two seconds on a background thread, then ends the pull indicator on the main
     * thread. The result is always null, and an interruption just ends the wait early.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {

            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    //电子签订
    public void contractSign(String id) {
        // Signs one contract by HTBM through NetRequest instead of mContractHandler. The callback
        // shows its own toast, refreshes from page zero on code "1" and closes the progress
        // dialog.
        showPro(HistoryContractActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htbm", id);
        map.put("zyid", Global.global_zyuuid);
        map.put("dljgid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same fields and timestamp as the signed map, plus appkey and sign.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("htbm", id);
        params.put("zyid", Global.global_zyuuid);
        params.put("dljgid", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.contractSign, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                // If the reply is not JSON, no toast is shown; only the progress dialog is closed.
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if("1".equals(code)){
                        MsgToast.toast(HistoryContractActivity.this, "签订成功", "s");
                        refrenshList();
                    }else{
                        MsgToast.toast(HistoryContractActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(HistoryContractActivity.this, "操作失败,请稍后重试", "s");
            }
        });
    }
}
