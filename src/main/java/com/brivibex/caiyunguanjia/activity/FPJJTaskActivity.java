/*
 * Hands a task over (type "1") or assigns it (any other type) to a recipient picked from the
 * contacts book, then posts a signed form request to the server. onCreate reads the task and
 * current owner from the launching intent, loads the user's department code from the local
 * base_user table, and switches title, hint and visible section by type. The picked recipient
 * returns through onActivityResult into jsrmc/jsruuid. The confirm button checks that a name was
 * picked, stores the trimmed note, then calls saveJJXX or rwfp, which set result 1 and finish when
 * the server answers code "1". A layout listener pads the content view's bottom margin by the
 * height the soft keyboard covers.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 分配交接任务页面
 */
public class FPJJTaskActivity extends BaseActivity {
    /**
     * Views injected by the generated FPJJTaskActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate; they are null before that call.
     */
    @BindView(R.id.fpjj_tv_title)
    TextView fpjjTvTitle;
    @BindView(R.id.fpjj_fzr_gridview)
    GridView mgvGXR;
    @BindView(R.id.fpjj_fzrs)
    RelativeLayout mrlGXR;
    @BindView(R.id.fenpei_show)
    LinearLayout fenpeiShow;
    @BindView(R.id.jjr_choose)
    TextView jjrChoose;
    @BindView(R.id.jiaojie_show)
    LinearLayout jiaojieShow;
    @BindView(R.id.jjfp_tv)
    TextView jjfpTv;
    @BindView(R.id.fpjj_sm)
    EditText fpjjSm;
    @BindView(R.id.fp_choose_click)
    TextView fpChooseClick;
    //分配或交接说明
    private String SM = "";
    //接收人名称,接收人UUID
    private String jsrmc = "", jsruuid = "";
    /**
     * Filled from intent extras in onCreate; fzruuid and fzrmc are the current owner and are sent
     * only by rwfp.
     */
    private String type, rwuuid, fzruuid, fzrmc;
    /**
     * Department code of the logged-in user; stays empty when the table or a matching row is
     * missing, and is sent as "bmbm" on handover and "bmdm" on assignment.
     */
    private String mBMDM = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpjj_task);
        ButterKnife.bind(this);
        // Runs before any request can be sent, so both request methods see the loaded department
        // code.
        getDBCompanyInformation();
        // Registered on the decor view here and removed in onDestroy, so it does not outlive the
        // activity.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        type = getIntent().getStringExtra("type");
        rwuuid = getIntent().getStringExtra("rwuuid");
        fzruuid = getIntent().getStringExtra("fzruuid");
        fzrmc = getIntent().getStringExtra("fzrmc");
        // The launching intent must carry a "type" extra, since a missing one throws
        // NullPointerException here; only "1" selects handover, every other value selects
        // assignment.
        if (type.equals("1")) {
            fpjjTvTitle.setText("交接任务");
            jiaojieShow.setVisibility(View.VISIBLE);
            fenpeiShow.setVisibility(View.GONE);
            jjfpTv.setText("交接说明");
            fpjjSm.setHint("请输入交接留言");
        } else {
            fpjjTvTitle.setText("分配任务");
            fenpeiShow.setVisibility(View.VISIBLE);
            jiaojieShow.setVisibility(View.GONE);
            jjfpTv.setText("分配说明");
            fpjjSm.setHint("请输入分配留言");
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed here; other keys go to the default handling. Back finishes the
        // activity without setting a result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected boolean enableSliding() {
        return true;
    }

    /*
   软键盘弹起和隐藏的监听
    */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Cached lazily on the first callback, because the content view is only looked up once
        // layout has started.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {

            // The first callback only captures the root view, so margins are adjusted from the
            // second layout pass on.
            if (rootView == null) {

                rootView = findViewById(android.R.id.content);

            } else {

                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                // The visible frame's bottom moves up while the soft keyboard covers part of the
                // window.
                FPJJTaskActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getScreenHeight();

                // Example: screen height 1920 and visible bottom 1200 with the keyboard up give a
                // 720 bottom margin; with the keyboard hidden and the bottom back at 1920 it gives
                // 0.
                int heightDifference = screenHeight - r.bottom;
                // 边距没变就不再重新布局，否则每次布局都引起下一次布局，主线程永不空闲
                if (rootView.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                        && ((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params receive the margin; for any other
                // params type nothing is set before requestLayout.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();

                    params.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();

                    params.setMargins(0, 0, 0, heightDifference);
                }

                rootView.requestLayout();

            }

        }

        // Full display height from the default display metrics, measured against the visible
        // frame's bottom above.
        private int getScreenHeight() {

            WindowManager wm = FPJJTaskActivity.this.getWindowManager();

            DisplayMetrics outMetrics = new DisplayMetrics();

            wm.getDefaultDisplay().getMetrics(outMetrics);

            return outMetrics.heightPixels;

        }

    };

    /**
     * Looks up the current account in base_user; if several rows match, the last one's bmdm wins.
     */
    private void getDBCompanyInformation() {
        DBManager dbhelper = new DBManager(this);
        if (dbhelper.tableIsExist("base_user")) {
            String mSQL = "select * from base_user where user_account= ? ";
            Cursor cur = dbhelper.find(mSQL, new String[]{Global.global_user_account});
            if (cur.getCount() != 0) {
                while (cur.moveToNext()) {
                    mBMDM = cur.getString(cur.getColumnIndex("bmdm"));
                }
            }
            // The cursor exists only when the table does, so it is closed inside that branch,
            // while the helper is closed in both cases.
            cur.close();
        }

        dbhelper.dbHelpClose();
    }


    /**
     * 交接任务
     */
    private void saveJJXX() {
        // The progress dialog opened here is closed in both the success and the failure callback.
        this.showPro(this);
        String sign = "";
        // One timestamp is used for the signed map and the posted form, so both carry the same
        // value.
        long CurrentTimeMillis = System.currentTimeMillis();
        String currentTimeMillis = String.valueOf(CurrentTimeMillis);
        // Fields the signature is computed over: the same as the form below minus appkey and sign.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", rwuuid);
        map.put("zymc", Global.global_yhmc);
        map.put("bmbm", mBMDM);
        map.put("jsrmc", jsrmc);
        map.put("jsruuid", jsruuid);
        map.put("jsrbmdm", "");
        map.put("jjly", SM);
        // The current user is both the operator (zyuuid) and the handover sender (jjruuid/jjrmc).
        map.put("jjruuid", Global.global_zyuuid);
        map.put("jjrmc", Global.global_yhmc);
        map.put("timestamp", currentTimeMillis);
        try {
            // The token is passed only into the signature and is not posted as a field; if
            // encoding fails, sign stays "" and the request is still sent.
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Posted form: the signed fields plus appkey and sign; sign is computed from map, so a
        // field changed only here is not covered by it.
        HashMap<String, String> d = new HashMap<String, String>();
        d.put("zydm", Global.global_zydm);
        d.put("zyuuid", Global.global_zyuuid);
        d.put("dljgbm", Global.global_dljgbm);
        d.put("dljguuid", Global.global_dljguuid);
        d.put("rwuuid", rwuuid);
        d.put("zymc", Global.global_yhmc);
        d.put("bmbm", mBMDM);
        d.put("jsrmc", jsrmc);
        d.put("jsruuid", jsruuid);
        d.put("jsrbmdm", "");
        d.put("jjly", SM);
        d.put("jjruuid",Global.global_zyuuid);
        d.put("jjrmc",Global.global_yhmc);
        d.put("appkey", Global.global_appkey);
        d.put("timestamp", currentTimeMillis);
        d.put("sign", sign);

        NetRequest.postFormRequest(Constant.saveJJXX, d, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject j = Util.getGsonObject(result);
                // If the response does not parse, no toast is shown but the progress dialog is
                // still closed below.
                if (j != null) {
                    //1成功
                    String code = j.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(FPJJTaskActivity.this, "交接成功", "s");
                        // Result 1 tells the caller the task changed; the back key and back button
                        // finish without setting it.
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(FPJJTaskActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(FPJJTaskActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * 分配任务
     */
    private void rwfp() {
        // Same signing and posting scheme as saveJJXX, with assignment fields and the current
        // owner taken from the intent.
        this.showPro(this);
        String sign = "";
        long CurrentTimeMillis = System.currentTimeMillis();
        String currentTimeMillis = String.valueOf(CurrentTimeMillis);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // Here the department code is sent under "bmdm", not "bmbm" as in saveJJXX.
        map.put("bmdm", mBMDM);
        map.put("zymc", Global.global_yhmc);
        map.put("rwuuid", rwuuid);
        map.put("fzruuid", fzruuid);
        map.put("fzrmc", fzrmc);
        map.put("jsrmc", jsrmc);
        map.put("jsruuid", jsruuid);
        map.put("fply", SM);
        map.put("timestamp", currentTimeMillis);
        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        HashMap<String, String> d = new HashMap<String, String>();
        d.put("zydm", Global.global_zydm);
        d.put("zyuuid", Global.global_zyuuid);
        d.put("dljgbm", Global.global_dljgbm);
        d.put("dljguuid", Global.global_dljguuid);
        d.put("bmdm", mBMDM);
        d.put("zymc", Global.global_yhmc);
        d.put("rwuuid", rwuuid);
        d.put("fzruuid", fzruuid);
        d.put("fzrmc", fzrmc);
        d.put("jsrmc", jsrmc);
        d.put("jsruuid", jsruuid);
        d.put("fply", SM);
        d.put("appkey", Global.global_appkey);
        d.put("timestamp", currentTimeMillis);
        d.put("sign", sign);

        NetRequest.postFormRequest(Constant.rwfp, d, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject j = Util.getGsonObject(result);
                if (j != null) {
                    //1成功
                    String code = j.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(FPJJTaskActivity.this, "分配成功", "s");
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(FPJJTaskActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(FPJJTaskActivity.this, "操作失败,请稍后重试", "s");
            }
        });
    }


    /**
     * 接收从通讯录返回的人员联系信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned intent with data replaces the recipient,
        // while a return without data keeps the previous one.
        if (data != null) {
            switch (requestCode) {

                // Request 0 comes from the handover picker and 3 from the assignment picker; both
                // write the same recipient fields, so the latest pick wins, and only the label
                // shown differs.
                case 0:
                    jsruuid = data.getStringExtra("zyid");
                    jsrmc = data.getStringExtra("zymc");
                    jjrChoose.setTextColor(getResources().getColor(R.color.text_gray_1));
                    jjrChoose.setText(jsrmc);
                    break;
                case 3:
                    jsruuid = data.getStringExtra("zyid");
                    jsrmc = data.getStringExtra("zymc");
                    fpChooseClick.setTextColor(getResources().getColor(R.color.text_gray_1));
                    fpChooseClick.setText(jsrmc);
                    break;
            }
        }

    }

    @OnClick({R.id.back, R.id.fp_choose_click, R.id.jjr_choose, R.id.fpjj_qd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fp_choose_click:
                // Both pickers open the same contacts screen with identical extras; only the
                // request code tells their results apart.
                Intent intent1 = new Intent(this, ContactsBookActivity.class);
                intent1.putExtra("can_check", false);
                intent1.putExtra("mark", "add");
                startActivityForResult(intent1, 3);
                break;
            case R.id.jjr_choose:
                Intent i = new Intent(this, ContactsBookActivity.class);
                i.putExtra("can_check", false);
                i.putExtra("mark", "add");
                startActivityForResult(i, 0);
                break;
            case R.id.fpjj_qd:
                // Both branches require a picked recipient name, while an empty note is allowed;
                // the note is read only at confirm time, so later edits are included.
                if (type.equals("1")) {
                    if (jsrmc.length() > 0) {
                        SM = fpjjSm.getText().toString().trim();
                        saveJJXX();
                    } else {
                        MsgToast.toast(FPJJTaskActivity.this, "请选择负责人", "s");
                    }
                } else {
                    if (jsrmc.length() > 0) {
                        SM = fpjjSm.getText().toString().trim();
                        rwfp();
                    } else {
                        MsgToast.toast(FPJJTaskActivity.this, "请选择负责人", "s");
                    }
                }

                break;
        }
    }
}
