/*
 * Shows one task's follow-up screen: its basic details, urgency and status badge, attachments, the
 * list of its steps, and an action menu whose entries depend on the task's state and on whether
 * the current user is its responsible person. onCreate takes the task number from the "bean" extra
 * and reads the user's department code from the local base_user table. It then posts signed form
 * requests for the basic info (getJbxx) and the step list (getRwhjxx). A successful getJbxx chains
 * getRwxx, which needs the cpuuid it just loaded. Menu actions either post confirmRw or updateRwZT
 * directly, or open another screen for result with request code 0, while step rows open the step
 * detail screen with request code 2. A result code of 1 from either kind reloads the data and sets
 * isRefrensh, and leaving by the header back area or the BACK key then returns result 1 to the
 * caller.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.brivibex.caiyunguanjia.adapter.TaskFollowGroupAdapter;
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.Rwhjxx;
import com.brivibex.caiyunguanjia.bean.TaskFollowInformationBean;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepBean;
import com.brivibex.caiyunguanjia.bean.TaskJbxx;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Task data lives in fields that the network callbacks fill in later, so code that reads taskJbxx
 * or rwhjxx relies on those responses having arrived; showPro and closePro come from BaseActivity.
 */
public class TaskFollowActivity extends BaseActivity {

    /**
     * Message codes for mTaskHandler: LOSE shows a failure toast and SUCCESS fills the views from
     * mInfoBean and mStepGroupList; handleMessage also reacts to the literal codes 88 and 99.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0x000;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 0x001;

    /**
     * Fields bound here and further down are injected by ButterKnife.bind in onCreate, so they are
     * null before that call; getJbxx toggles the menu icon and the two suspend entries according
     * to the task state.
     */
    @BindView(R.id.pc_img_menu)
    ImageView pcImgMenu;
    @BindView(R.id.pc_menu_tv_zangua_showclick)
    TextView pcMenuTvZanguaShowclick;
    @BindView(R.id.pc_menu_tv_quxiaozangua_showclick)
    TextView pcMenuTvQuxiaozanguaShowclick;
    /**
     * Urgency icon, status dot and status text of the header, set by getJbxx from jjcd and blzt.
     */
    @BindView(R.id.item_task_manager_stutas)
    ImageView itemTaskManagerStutas;
    @BindView(R.id.item_task_manager_tv_point)
    TextView itemTaskManagerTvPoint;
    @BindView(R.id.item_task_manager_tv_zt)
    TextView itemTaskManagerTvZt;
    private RelativeLayout mrlBack, mrlFJ, mrlInformation;
    private LinearLayout mllInformation, mllBZXX;
    private ListView mlvListView, mlvInfoFJ;
    private TextView mtvTaskName, mtvTaskStatus, mtvTaskStatusZT, mtvTime, mtvFZR, mtvFQR, mtvZXR, mtvBZXX;
    private ImageView mimgNext;
    /**
     * Whether the collapsible information block is expanded; each tap on mrlInformation flips it
     * and showOrHideInformation applies it.
     */
    private boolean isShow = false;
    /**
     * Set once any action or child screen reports a change; back navigation then passes result 1
     * to the caller so it knows to reload.
     */
    private boolean isRefrensh = false;//是否刷新
    private String mErrorMsg = "";//请求错误信息
    /**
     * Stays empty unless onCreate finds the bean extra; every request sends this value as rwuuid.
     */
    private String mRWId = "";//任务id
    private TaskManagerBean mCheckBean = null;
    private TaskFollowInformationBean mInfoBean = null;
    private List<TaskFollowStepBean> mStepGroupList = null;
    private TaskFollowGroupAdapter mTFAdapter = null;
    private TaskFollowItemFJAdapter mInfoFJAdapter = null;
    /**
     * Applies the outcome of a message to the views; the what code selects between filling the
     * views, a login redirect and error toasts.
     */
    private Handler mTaskHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Progress is dismissed first, whatever the message code.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    if (mInfoBean != null) {
                        mtvTaskStatus.setText(mInfoBean.getRwjd());
                        mtvTaskStatusZT.setText(mInfoBean.getBlzt());
                        mtvTaskName.setText(mInfoBean.getRwmc());
                        // Start and end are joined as raw strings with "~", unlike getJbxx, which
                        // formats them as dates.
                        String time = mInfoBean.getKssj() + "~" + mInfoBean.getJssj();
                        mtvTime.setText(time);
                        mtvFZR.setText(mInfoBean.getFzrmc());
                        mtvFQR.setText(mInfoBean.getFqrmc());
                        mtvZXR.setText(mInfoBean.getZxrymc());
                        String bzxx = mInfoBean.getBzxx();
                        // The remarks row is shown only for a non-empty string; both null and ""
                        // hide it.
                        if (bzxx != null && bzxx.length() > 0) {
                            mllBZXX.setVisibility(View.VISIBLE);
                            mtvBZXX.setText(bzxx);
                        } else {
                            mllBZXX.setVisibility(View.GONE);
                        }
                        // When there are attachments the section is shown with a fresh adapter;
                        // otherwise the attachment list itself is hidden.
                        if (mInfoBean.getFjList().size() > 0) {
                            mrlFJ.setVisibility(View.VISIBLE);
                            if (mInfoBean.getFjList() != null) {
                                mInfoFJAdapter = new TaskFollowItemFJAdapter(TaskFollowActivity.this, mInfoBean.getFjList());
                                mlvInfoFJ.setAdapter(mInfoFJAdapter);
                                ViewUtil.setListViewHeightBasedOnChildren(mlvInfoFJ);
                            }
                        } else {
                            mlvInfoFJ.setVisibility(View.GONE);
                        }
                    }
                    // The step list gets a new TaskFollowGroupAdapter only when mStepGroupList is
                    // set; otherwise the current adapter stays.
                    if (mStepGroupList != null) {
                        mTFAdapter = new TaskFollowGroupAdapter(TaskFollowActivity.this, mStepGroupList);
                        mlvListView.setAdapter(mTFAdapter);
                        ViewUtil.setListViewHeightBasedOnChildren(mlvListView);
                    }
                    break;
                // Code 88 shows a timeout toast and opens LoginActivity with mark 1; this screen
                // is not finished, so it stays on the back stack.
                case 88:
                    MsgToast.toast(TaskFollowActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(TaskFollowActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(TaskFollowActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // arg1 2333 marks a failure whose text is already in mErrorMsg; any other arg1
                    // shows the generic retry text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(TaskFollowActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(TaskFollowActivity.this, "获取任务列表失败，请重试", "s");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_follow);
        // Binding has to follow setContentView, because the injected views are looked up in the
        // layout that call just set.
        ButterKnife.bind(this);
        // Without the bean extra, mCheckBean stays null and mRWId stays empty, yet the requests
        // below still run with that empty id.
        mCheckBean = (TaskManagerBean) getIntent().getSerializableExtra("bean");
        if (mCheckBean != null) {
            mRWId = mCheckBean.getTaskNumber();
        }
        initView();
        onClick();
        // The department code is read first because confirmRw and updateRwZT send it as bmbm;
        // getJbxx and getRwhjxx are independent requests, and the step click handler needs both of
        // their results.
        getDBCompanyInformation();
        getJbxx();
        getRwhjxx();
    }

    /**
     * Plain findViewById lookups for views not bound by ButterKnife; this must run before onClick,
     * which attaches listeners to these fields.
     */
    private void initView() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTaskName = (TextView) findViewById(R.id.include_tf_tv_task_name);
        mrlFJ = (RelativeLayout) findViewById(R.id.task_follow_rl_fj);
        mrlInformation = (RelativeLayout) findViewById(R.id.tf_rl_information);
        mllInformation = (LinearLayout) findViewById(R.id.tf_ll_information);
        //信息
        mllBZXX = (LinearLayout) findViewById(R.id.include_tf_ll_bzxx);
        mtvTaskStatus = (TextView) findViewById(R.id.tf_tv_task_status);
        mtvTaskStatusZT = (TextView) findViewById(R.id.tf_tv_task_status_status);
        mtvTime = (TextView) findViewById(R.id.include_tf_tv_time);
        mtvFZR = (TextView) findViewById(R.id.include_tf_tv_fzr);
        mtvFQR = (TextView) findViewById(R.id.include_tf_tv_fqr);
        mtvZXR = (TextView) findViewById(R.id.include_tf_tv_zxr);
        mtvBZXX = (TextView) findViewById(R.id.include_tf_tv_bzxx);
        mimgNext = (ImageView) findViewById(R.id.tf_img_information_next);
        mlvListView = (ListView) findViewById(R.id.tf_lv_listview);
        mlvInfoFJ = (ListView) findViewById(R.id.include_listview_fj);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Result 1 is set only when something changed, so the caller can skip a reload
                // otherwise.
                if (isRefrensh) {
                    setResult(1);
                }
                finish();
            }
        });
        mrlInformation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Flip, then apply: the first tap expands the block, since isShow starts false.
                isShow = !isShow;
                showOrHideInformation();
            }
        });
        mlvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing until both the step list (rwhjxx with mHJAdapter) and the
                // basic info (taskJbxx) have loaded and the step list is non-empty.
                if (mHJAdapter != null && taskJbxx != null && rwhjxx.getHjList() != null && rwhjxx.getHjList().size() > 0) {
                    boolean canGenjin = false;
                    boolean canBaocun = false;
                    // dq is the 1-based number of the current step, compared with position + 1,
                    // the clicked row's step number. Example with dq = 3: row 1 (step 2) is past,
                    // so both flags stay false; row 2 (step 3) is current, so both flags are true
                    // if blzt is 006, 002 or 005; row 4 (step 5) is ahead, so only canGenjin is
                    // true under those same statuses.
                    int dq = Integer.parseInt(rwhjxx.getDqhjxh());
                    if (dq > position + 1) {
                        canGenjin = false;
                        canBaocun = false;
                    } else if (dq == position + 1) {
                        // Only blzt 006, 002 and 005 (not started, in progress and suspended, by
                        // getJbxx's labels) allow work on the current step; every other status
                        // allows nothing.
                        if (taskJbxx.getData().getBlzt().equals("006") || taskJbxx.getData().getBlzt().equals("002") || taskJbxx.getData().getBlzt().equals("005")) {
                            canGenjin = true;
                            canBaocun = true;
                        } else {
                            canGenjin = false;
                            canBaocun = false;
                        }
                    } else if (dq < position + 1) {
                        if (taskJbxx.getData().getBlzt().equals("006") || taskJbxx.getData().getBlzt().equals("002") || taskJbxx.getData().getBlzt().equals("005")) {
                            canGenjin = true;
                            canBaocun = false;
                        } else {
                            canGenjin = false;
                            canBaocun = false;
                        }
                    }
                    // This check runs last, so it overrides whatever the position rules above
                    // decided.
                    if (taskJbxx.getData().getJjzt().equals("2")) {//如果任务被拒绝，不允许跟进
                        canGenjin = false;
                        canBaocun = false;
                    }
                    Intent intent = new Intent(TaskFollowActivity.this, TaskFollowDetailNActivity.class);
                    // position indexes the same hjList that backs mHJAdapter, so the clicked row
                    // and these extras describe the same step; rwxxlx is whatever getRwxx last
                    // stored, or empty if it has not answered yet.
                    intent.putExtra("rwuuid", rwhjxx.getHjList().get(position).getRwuuid());
                    intent.putExtra("hjuuid", rwhjxx.getHjList().get(position).getHjuuid());
                    intent.putExtra("hjmc", rwhjxx.getHjList().get(position).getHjmc());
                    intent.putExtra("hjxh", rwhjxx.getHjList().get(position).getHjxh() + "");
                    intent.putExtra("rwxxlx", rwxxlx);
                    intent.putExtra("canGenjin", canGenjin);
                    intent.putExtra("canBaocun", canBaocun);
                    // Request code 2 makes onActivityResult reload both the basic info and the
                    // steps.
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from the FPJJTaskActivity and ZGZZActivity screens opened from the menu,
        // and only the basic info is reloaded; request 2 comes from the step detail screen, and
        // the steps are reloaded as well. Any result code other than 1 leaves the screen as it is.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    isRefrensh = true;
                    getJbxx();
                }
                break;
            case 2:
                if (resultCode == 1) {
                    isRefrensh = true;
                    getJbxx();
                    getRwhjxx();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            // Same result rule as the header back area.
            if (isRefrensh) {
                setResult(1);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The arrow image swaps between down and next to match the expanded state.
     */
    private void showOrHideInformation() {
        if (isShow) {
            mllInformation.setVisibility(View.VISIBLE);
            mimgNext.setBackgroundResource(R.mipmap.down);
        } else {
            mllInformation.setVisibility(View.GONE);
            mimgNext.setBackgroundResource(R.mipmap.next);
        }
    }

    /**
     * Filled by getRwhjxx (adapter and step data) and getJbxx (basic info); null until those
     * responses arrive.
     */
    private TaskHJAdapter mHJAdapter = null;
    private Rwhjxx rwhjxx;
    private TaskJbxx taskJbxx;

    /**
     * 请求任务基本信息
     */
    private void getJbxx() {
        // Shows progress; closePro runs at the end of both callbacks.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // map is what gets signed and params is what gets sent: params repeats every signed field
        // and adds appkey and sign, which are not part of the signature. The same timeStr goes
        // into both, so the timestamp that is sent matches the signed one.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", mRWId);
        map.put("timestamp", timeStr);
        // If signing throws, md5Str stays empty and the request is still sent with an empty sign.
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", mRWId);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        // Posts to Constant.getJbxx; on success the callback stores taskJbxx and fills the header,
        // the information block and the menu.
        NetRequest.postFormRequest(Constant.getJbxx, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                // A null parse shows the failure toast; a code other than "1" changes nothing
                // apart from dismissing progress.
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String jsonString = json.toString();
                    if ("1".equals(code)) {
                        // taskJbxx is replaced on every reload, so the step click handler always
                        // reads the latest blzt and jjzt.
                        taskJbxx = GsonUtil.GsonToBean(jsonString, TaskJbxx.class);
                        TaskJbxx.DataBean bean = taskJbxx.getData();
                        //加急程度：001:一般，002：加急，003：紧急
                        switch (bean.getJjcd()) {
                            case "001":
                                itemTaskManagerStutas.setImageResource(R.mipmap.item_task_manager_yb);
                                break;
                            case "002":
                                itemTaskManagerStutas.setImageResource(R.mipmap.item_task_manager_zy);
                                break;
                            case "003":
                                itemTaskManagerStutas.setImageResource(R.mipmap.item_task_manager_jj);
                                break;
                        }
                        //状态点
                        GradientDrawable pointDrawable = (GradientDrawable) itemTaskManagerTvPoint.getBackground().mutate();
                        //任务状态：001:已完成，002：处理中，003：已停止，006：未开始，005：暂挂中
                        switch (bean.getBlzt()) {
                            case "001":
                                pointDrawable.setColor(getResources().getColor(R.color.ywc));
                                itemTaskManagerTvZt.setText("已完成");
                                break;
                            case "002":
                                pointDrawable.setColor(getResources().getColor(R.color.zxz));
                                itemTaskManagerTvZt.setText("执行中");
                                break;
                            // Status 099 hides the dot and the text instead of coloring them.
                            case "099":
                                itemTaskManagerTvPoint.setVisibility(View.GONE);
                                itemTaskManagerTvZt.setVisibility(View.GONE);
                                break;
                            case "006":
                                pointDrawable.setColor(getResources().getColor(R.color.wks));
                                itemTaskManagerTvZt.setText("未开始");
                                break;
                            case "003":
                                pointDrawable.setColor(getResources().getColor(R.color.yzz));
                                itemTaskManagerTvZt.setText("已终止");
                                break;
                            case "005":
                                pointDrawable.setColor(getResources().getColor(R.color.zgz));
                                itemTaskManagerTvZt.setText("暂挂中");
                                break;
                        }
                        // The header and the information block are filled from the same bean; the
                        // contact row shows lrrmc.
                        includeTfTvKhmc.setText(bean.getKhmc());
                        includeTfTvLxr.setText(bean.getLrrmc());
                        includeTfTvLxfs.setText(bean.getSjhm());
                        includeTfTvCpmc.setText(bean.getCpmc());
                        mtvTaskName.setText(bean.getRwmc());
                        // kssj and jssj are converted with Long.valueOf, formatted as yyyy-MM-dd
                        // and joined by 至.
                        mtvTime.setText(Util.getDateTime(Long.valueOf(bean.getKssj()), "yyyy-MM-dd") + "至" + Util.getDateTime(Long.valueOf(bean.getJssj()), "yyyy-MM-dd"));
                        mtvFZR.setText(bean.getFzrmc());
                        mtvFQR.setText(bean.getFqrmc());
                        mtvZXR.setText(bean.getZxrmc());
                        mtvBZXX.setText(bean.getRwbzxx());
                        // 附件：有附件时显示列表
                        if (bean.getFjList() != null && bean.getFjList().size() > 0) {
                            mrlFJ.setVisibility(View.VISIBLE);
                            mInfoFJAdapter = new TaskFollowItemFJAdapter(TaskFollowActivity.this, bean.getFjList());
                            mlvInfoFJ.setAdapter(mInfoFJAdapter);
                            ViewUtil.setListViewHeightBasedOnChildren(mlvInfoFJ);
                        }
                        // getRwxx is started here because it sends taskJbxx's cpuuid, which exists
                        // only after this parse.
                        getRwxx();
                        //监督状态：0:跟踪中；1：机构退回 ；2：任务被拒
                        switch (bean.getJjzt()) {
                            case "0":
                                // Only the responsible person (fzruuid equal to the logged-in
                                // zyuuid) gets the status-dependent menu; anyone else has the menu
                                // icon and panel hidden.
                                if (Global.global_zyuuid.equals(bean.getFzruuid())) {
                                    //任务状态：001:已完成，002：处理中，003：已停止，006：未开始，005：暂挂中
                                    switch (bean.getBlzt()) {
                                        case "001":
                                            pcImgMenu.setVisibility(View.GONE);
                                            pcLlMenu.setVisibility(View.GONE);
                                            break;
                                        // In progress: the suspend entry is offered and
                                        // cancel-suspend is hidden.
                                        case "002":
                                            pcImgMenu.setVisibility(View.VISIBLE);
                                            pcMenuTvFzrShow.setVisibility(View.VISIBLE);
                                            pcMenuTvQuxiaozanguaShowclick.setVisibility(View.GONE);
                                            pcMenuTvZanguaShowclick.setVisibility(View.VISIBLE);
                                            break;
                                        case "003":
                                            pcImgMenu.setVisibility(View.GONE);
                                            pcLlMenu.setVisibility(View.GONE);
                                            break;
                                        // Suspended: the two entries swap, so cancel-suspend is
                                        // offered instead of suspend.
                                        case "005":
                                            pcImgMenu.setVisibility(View.VISIBLE);
                                            pcMenuTvFzrShow.setVisibility(View.VISIBLE);
                                            pcMenuTvZanguaShowclick.setVisibility(View.GONE);
                                            pcMenuTvQuxiaozanguaShowclick.setVisibility(View.VISIBLE);
                                            break;
                                        // Not started: the responsible-person entries are shown
                                        // and cancel-suspend is hidden, while the suspend entry
                                        // keeps its current visibility.
                                        case "006":
                                            pcImgMenu.setVisibility(View.VISIBLE);
                                            pcMenuTvFzrShow.setVisibility(View.VISIBLE);
                                            pcMenuTvQuxiaozanguaShowclick.setVisibility(View.GONE);
                                            break;

                                    }
                                } else {
                                    pcImgMenu.setVisibility(View.GONE);
                                    pcLlMenu.setVisibility(View.GONE);
                                }
                                break;
                            // jjzt 1 and 2 show the menu icon with the chehui or jjr entry group
                            // respectively, whoever the user is.
                            case "1":
                                pcImgMenu.setVisibility(View.VISIBLE);
                                pcMenuTvChehuiShow.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                pcImgMenu.setVisibility(View.VISIBLE);
                                pcMenuTvJjrShow.setVisibility(View.VISIBLE);
                                break;
                        }


                    }
                } else {
                    MsgToast.toast(TaskFollowActivity.this, "获取任务基本信息失败", "s");
                }
                // Dismisses progress on both the null-json path and the parsed path.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Failure hides progress and shows a connection toast; taskJbxx keeps its previous
                // value, if any.
                closePro();
                MsgToast.toast(TaskFollowActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * 请求任务环节信息
     */
    private void getRwhjxx() {
        // Same signing scheme as getJbxx, but without showing progress.
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", mRWId);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", mRWId);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.getRwhjxx, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String jsonString = json.toString();
                    if ("1".equals(code)) {
                        // Each successful response replaces the adapter, so a reload after the
                        // step detail screen returns rebuilds the list with the new current step
                        // number.
                        rwhjxx = GsonUtil.GsonToBean(jsonString, Rwhjxx.class);
                        if (rwhjxx.getHjList() != null && rwhjxx.getHjList().size() > 0) {
                            mHJAdapter = new TaskHJAdapter(TaskFollowActivity.this, rwhjxx.getHjList(), rwhjxx.getDqhjxh());
                            mlvListView.setAdapter(mHJAdapter);
                            ViewUtil.setListViewHeightBasedOnChildren(mlvListView);
                        }
                    }
                } else {
                    MsgToast.toast(TaskFollowActivity.this, "获取任务基本信息失败", "s");
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TaskFollowActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * Set by getRwxx and forwarded to the step detail screen; empty until that response arrives.
     */
    private String rwxxlx = "";//任务信息类型

    /**
     * Must run after taskJbxx is set, because both the signed map and params read its cpuuid;
     * getJbxx calls it from its success path.
     */
    private void getRwxx() {
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", mRWId);
        map.put("cpuuid", taskJbxx.getData().getCpuuid());
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", mRWId);
        params.put("cpuuid", taskJbxx.getData().getCpuuid());
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.getRwxx, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String jsonString = json.toString();
                    if ("1".equals(code)) {
                        // Only data.rwxxlx is taken from the response.
                        JsonObject jsonDate = json.getAsJsonObject("data");
                        rwxxlx = jsonDate.get("rwxxlx").getAsString();
                    } else {
                        MsgToast.toast(TaskFollowActivity.this, "获取任务信息失败", "s");
                    }
                } else {
                    MsgToast.toast(TaskFollowActivity.this, "获取任务信息失败", "s");
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TaskFollowActivity.this, "连接服务器失败", "s");
            }
        });
    }


    /**
     * 更新任务状态
     */
    private void updateRwZT(String type) {
        // Posts a status change of the given type; the menu's cancel-suspend entry passes "4".
        // zgyy and bzxx are signed and sent as empty strings, and bmbm comes from
        // getDBCompanyInformation.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", mRWId);
        map.put("zymc", Global.global_yhmc);
        map.put("bmbm", mBMDM);
        map.put("type", type);
        // dqhjmc is read from taskJbxx, so this request needs the basic info to be loaded.
        map.put("dqhjmc", taskJbxx.getData().getDqhjmc());
        map.put("zgyy", "");
        map.put("bzxx", "");
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", mRWId);
        params.put("zymc", Global.global_yhmc);
        params.put("bmbm", mBMDM);
        params.put("type", type);
        params.put("dqhjmc", taskJbxx.getData().getDqhjmc());
        params.put("zgyy", "");
        params.put("bzxx", "");
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.updateRwZT, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    // Success marks the screen as changed and reloads the basic info, which
                    // reapplies the menu visibility rules for the new state.
                    if ("1".equals(code)) {
                        isRefrensh = true;
                        getJbxx();
                    } else {
                        MsgToast.toast(TaskFollowActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TaskFollowActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * 确认任务
     */
    private void confirmRw(String type) {
        // Posts a task confirmation of the given type: the chehui entry passes "0" and the queren
        // entry passes "1". The fields match updateRwZT without zgyy and bzxx.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", mRWId);
        map.put("zymc", Global.global_yhmc);
        map.put("bmbm", mBMDM);
        map.put("type", type);
        map.put("dqhjmc", taskJbxx.getData().getDqhjmc());
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", mRWId);
        params.put("zymc", Global.global_yhmc);
        params.put("bmbm", mBMDM);
        params.put("type", type);
        params.put("dqhjmc", taskJbxx.getData().getDqhjmc());
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.confirmRw, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        isRefrensh = true;
                        getJbxx();
                    } else {
                        MsgToast.toast(TaskFollowActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TaskFollowActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * Entry groups shown by getJbxx: fzr for the responsible person when jjzt is 0, jjr when jjzt
     * is 2, chehui when jjzt is 1.
     */
    @BindView(R.id.pc_menu_tv_fzr_show)
    LinearLayout pcMenuTvFzrShow;
    @BindView(R.id.pc_menu_tv_jjr_show)
    LinearLayout pcMenuTvJjrShow;
    @BindView(R.id.pc_menu_tv_chehui_show)
    LinearLayout pcMenuTvChehuiShow;

    /**
     * One ButterKnife handler covers the menu icon and every menu entry; each entry first calls
     * closeMenu, so the panel toggles before the action runs.
     */
    @OnClick({R.id.pc_img_menu, R.id.pc_menu_tv_chehui_click, R.id.pc_menu_tv_jiaojie_click, R.id.pc_menu_tv_zangua_showclick, R.id.pc_menu_tv_quxiaozangua_showclick, R.id.pc_menu_tv_zhongzhi_click, R.id.pc_menu_tv_queren_click, R.id.pc_menu_tv_tuihui_click})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.pc_img_menu:
                closeMenu();
                break;
            case R.id.pc_menu_tv_chehui_click:
                closeMenu();
                confirmRw("0");
                break;
            case R.id.pc_menu_tv_jiaojie_click:
                closeMenu();
                // Screens opened from the menu use request code 0, so on result 1 only the basic
                // info is reloaded; mCheckBean must be non-null here.
                Intent intent = new Intent(TaskFollowActivity.this, FPJJTaskActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("rwuuid", mCheckBean.getTaskNumber());
                startActivityForResult(intent, 0);
                break;
            case R.id.pc_menu_tv_zangua_showclick:
                closeMenu();
                // ZGZZActivity is shared by three entries, told apart by type: 1 from zangua, 2
                // from zhongzhi, 3 from tuihui. Each also receives the current step name dqhjmc
                // from taskJbxx.
                Intent intent1 = new Intent(TaskFollowActivity.this, ZGZZActivity.class);
                intent1.putExtra("rwuuid", mCheckBean.getTaskNumber());
                intent1.putExtra("type", "1");
                intent1.putExtra("dqhjmc", taskJbxx.getData().getDqhjmc());
                startActivityForResult(intent1, 0);
                break;
            case R.id.pc_menu_tv_quxiaozangua_showclick:
                //取消暂挂
                closeMenu();
                updateRwZT("4");
                break;
            case R.id.pc_menu_tv_zhongzhi_click:
                closeMenu();
                Intent intent2 = new Intent(TaskFollowActivity.this, ZGZZActivity.class);
                intent2.putExtra("rwuuid", mCheckBean.getTaskNumber());
                intent2.putExtra("type", "2");
                intent2.putExtra("dqhjmc", taskJbxx.getData().getDqhjmc());
                startActivityForResult(intent2, 0);
                break;
            case R.id.pc_menu_tv_queren_click:
                closeMenu();
                confirmRw("1");
                break;
            case R.id.pc_menu_tv_tuihui_click:
                closeMenu();
                Intent intent3 = new Intent(TaskFollowActivity.this, ZGZZActivity.class);
                intent3.putExtra("rwuuid", mCheckBean.getTaskNumber());
                intent3.putExtra("type", "3");
                intent3.putExtra("dqhjmc", taskJbxx.getData().getDqhjmc());
                startActivityForResult(intent3, 0);
                break;
        }
    }

    /**
     * isMenuShow mirrors the panel's visibility and starts hidden; mBMDM is empty if the base_user
     * table or a matching row is missing.
     */
    @BindView(R.id.pc_ll_menu)
    LinearLayout pcLlMenu;
    private boolean isMenuShow = false;
    private String mBMDM = "";

    /**
     * Toggles rather than only closing: it flips isMenuShow, shows or hides the panel to match,
     * and rotates the menu icon by the same flag.
     */
    private void closeMenu() {
        isMenuShow = !isMenuShow;
        if (isMenuShow) {
            pcLlMenu.setVisibility(View.VISIBLE);
        } else {
            pcLlMenu.setVisibility(View.GONE);
        }
        ViewUtil.mRotate(pcImgMenu, isMenuShow);
    }

    /**
     * 从数据库 获取当前用户的所属单位代码
     */
    private void getDBCompanyInformation() {
        // Nothing is read if base_user does not exist; the helper is closed in either case.
        DBManager db = new DBManager(this);
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                // If several rows match the account, the last row's bmdm wins; with no rows, mBMDM
                // stays empty.
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }

    /**
     * Customer fields of the information block, filled by getJbxx from khmc, lrrmc, sjhm and cpmc.
     */
    @BindView(R.id.include_tf_tv_khmc)
    TextView includeTfTvKhmc;
    @BindView(R.id.include_tf_tv_lxr)
    TextView includeTfTvLxr;
    @BindView(R.id.include_tf_tv_lxfs)
    TextView includeTfTvLxfs;
    @BindView(R.id.include_tf_tv_cpmc)
    TextView includeTfTvCpmc;


}
