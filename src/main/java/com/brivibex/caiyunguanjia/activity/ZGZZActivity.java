/*
 * Shows a form where the user picks a reason and adds an optional note for the task named by the
 * "rwuuid" extra, then submits it; the "type" extra ("1", "2" or "3") picks the title, prompts and
 * success toasts. onCreate reads the extras, loads the user's department code from the local
 * base_user table, and builds the reason list from two parallel arrays. Picking a list item stores
 * its code in YY; the confirm button needs YY, reads SM from the text field and calls updateRwZT,
 * which signs the fields with the global token and posts them. When the response code is "1", the
 * activity sets result 1 and finishes. A global-layout listener sets the content view's bottom
 * margin to the screen height hidden below the visible frame.
 */
package com.brivibex.caiyunguanjia.activity;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 任务暂挂、终止、退回
 */

public class ZGZZActivity extends BaseActivity {

    @BindView(R.id.zgzz_title)
    TextView zgzzTitle;
    @BindView(R.id.zgzz_tv_yuanyin)
    TextView zgzzTvYuanyin;
    @BindView(R.id.zgzz_choosetype)
    TextView zgzzChoosetype;
    @BindView(R.id.zgzz_yysm)
    EditText zgzzYysm;

    /**
     * Holds the code of the picked reason (from mTypeDMArgs), not its display name; it stays empty
     * until a list item is picked, and the confirm button checks for that.
     */
    private String YY = "";                        //原因
    private String SM = "";                        //说明
    /**
     * Display names and codes are parallel arrays: index i of one matches index i of the other, so
     * both must keep the same length and order.
     */
    private String[] mTypeArgs = new String[]{"客户原因", "地址原因", "时间太长", "问题客户", "其它原因"};
    private String[] mTypeDMArgs = new String[]{"001", "002", "003", "004", "099"};
    private CommonPopwindow mCommonPopwindow;                //下拉类型弹框

    /**
     * The raw "type" extra; it selects the texts and is also sent as the "type" field, while
     * rwuuid and dqhjmc are passed into the request unchanged.
     */
    private String type;
    private String dqhjmc;
    private List<CommonBean> mCommonList = null;
    private String rwuuid = "";

    /**
     * 监听软键盘高度变化
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Set on the first layout pass, and that pass changes nothing; margins are only adjusted
        // from the second pass on.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                // The visible frame's bottom is where the uncovered area ends; for example,
                // heightPixels 1920 and r.bottom 1200 give a bottom margin of 720.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // 屏幕高度与可见区域底部之差，作为底部边距
                int heightDifference = getScreenHeight() - r.bottom;
                // 边距没变就不再重新布局，否则每次布局都引起下一次布局，主线程永不空闲
                if (rootView.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                        && ((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout or LinearLayout params get the new margin; other params
                // types keep their margin, but requestLayout still runs.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    params.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    params.setMargins(0, 0, 0, heightDifference);
                }
                // Needed because setMargins only changes the params object; the view is not laid
                // out again until this is asked for.
                rootView.requestLayout();
            }
        }

        /**
         * 获取屏幕高度
         */
        private int getScreenHeight() {
            // Uses the default display's heightPixels as the screen height that r.bottom is
            // compared with.
            WindowManager wm = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zgzz);
        ButterKnife.bind(this);
        // Registered after setContentView, so the first callback can find the content view and
        // keep it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Runs before any submit can happen, so mBMDM is filled by the time updateRwZT sends it as
        // "bmbm".
        getDBCompanyInformation();
        rwuuid = getIntent().getStringExtra("rwuuid");
        type = getIntent().getStringExtra("type");
        dqhjmc = getIntent().getStringExtra("dqhjmc");
        // Any type other than "1", "2" or "3" leaves the layout's own texts and shows no prompt
        // toasts later.
        if (type.equals("1")) {
            zgzzTitle.setText("暂挂任务");
            zgzzTvYuanyin.setText("暂挂原因");
            zgzzChoosetype.setText("请选择暂挂原因");
        } else if (type.equals("2")) {
            zgzzTitle.setText("终止任务");
            zgzzTvYuanyin.setText("终止原因");
            zgzzChoosetype.setText("请选择终止原因");
        } else if (type.equals("3")) {
            zgzzTitle.setText("退回任务");
            zgzzTvYuanyin.setText("退回原因");
            zgzzChoosetype.setText("请选择退回原因");
        }

        //设置弹出框数据
        mCommonList = new ArrayList<>();
        // Pairs entry i of both arrays into one CommonBean, so the popup's item at position i
        // carries name i and code i.
        for (int i = 0; i < mTypeArgs.length; i++) {
            CommonBean bean = new CommonBean();
            bean.setName(mTypeArgs[i]);
            bean.setBM(mTypeDMArgs[i]);
            mCommonList.add(bean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the decor view's observer so that layout passes no longer call
        // back into a destroyed activity.
        if (onGlobalLayoutListener != null)
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller does not get result code 1 and
        // can tell that nothing was submitted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启用滑动
     */
    @Override
    protected boolean enableSliding() {
        return true;
    }

    /**
     * 上传终止暂挂退回
     */
    private void updateRwZT() {
        showPro(this);
        String md5Str ="";
        // A single timestamp goes into both maps, so the signed value and the posted value are the
        // same.
        long time1 = System.currentTimeMillis();
        String qdsj = String.valueOf(time1);
        // The signing map holds every posted field except appkey and sign.
        Map<String, String> requestParams1 = new HashMap<>();
        requestParams1.put("zydm", Global.global_zydm);
        requestParams1.put("zyuuid", Global.global_zyuuid);
        requestParams1.put("dljgbm", Global.global_dljgbm);
        requestParams1.put("dljguuid", Global.global_dljguuid);
        requestParams1.put("rwuuid", rwuuid);
        requestParams1.put("zymc", Global.global_yhmc);
        requestParams1.put("bmbm", mBMDM);
        requestParams1.put("type", type);
        requestParams1.put("dqhjmc", dqhjmc);
        requestParams1.put("zgyy", YY);
        requestParams1.put("bzxx", SM);
        requestParams1.put("timestamp", qdsj);
        try {

            // The token only enters the signature as a "token=…&" prefix; it is not one of the
            // posted fields.
            String token = "token=" + Global.global_token + "&";

            md5Str = SignToken.createSign(requestParams1, true, token);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The posted form repeats the signed fields and adds appkey and the computed sign.
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", rwuuid);
        params.put("zymc", Global.global_yhmc);
        params.put("bmbm", mBMDM);
        params.put("type", type);
        params.put("dqhjmc", dqhjmc);
        params.put("zgyy", YY);
        params.put("bzxx", SM);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", qdsj);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.updateRwZT, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    // Only the code "1" counts as success; any other value shows the generic
                    // failure toast and leaves the form open so the user can retry.
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        if (type.equals("1")) {
                            MsgToast.toast(ZGZZActivity.this, "任务暂挂成功", "s");
                        } else if (type.equals("2")) {
                            MsgToast.toast(ZGZZActivity.this, "任务终止成功", "s");
                        } else if (type.equals("3")) {
                            MsgToast.toast(ZGZZActivity.this, "任务退回成功", "s");
                        }
                        // Result code 1 tells the activity that opened this screen that the change
                        // went through, before this one closes.
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(ZGZZActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                // Hides the progress dialog after success or failure, and also when the result
                // could not be parsed into JSON.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ZGZZActivity.this, "连接服务器失败", "s");
            }
        });
    }

    @OnClick({R.id.back, R.id.zgzz_choosetype, R.id.zgzz_qd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zgzz_choosetype:
                // A new popup is built only when none exists or the last one is no longer showing,
                // so repeated taps while it is open do nothing.
                if (mCommonPopwindow == null || !mCommonPopwindow.isShowing())
                    mCommonPopwindow = new CommonPopwindow(this, zgzzChoosetype, contractListItemOnclick, mCommonList);
                break;
            case R.id.zgzz_qd:
                // YY is set only by the reason list's item listener, so this branch runs only
                // after a reason has been picked.
                if (YY.length() > 0) {
                    // The note is read at submit time and trimmed; it may be empty, because only
                    // the reason is required.
                    SM = zgzzYysm.getText().toString().trim();
                    updateRwZT();
                } else {
                    if (type.equals("1")) {
                        MsgToast.toast(ZGZZActivity.this, "请选择暂挂原因", "s");
                    } else if (type.equals("2")) {
                        MsgToast.toast(ZGZZActivity.this, "请选择终止原因", "s");
                    } else if (type.equals("3")) {
                        MsgToast.toast(ZGZZActivity.this, "请选择退回原因", "s");
                    }
                }
                break;
            default:
                break;
        }
    }

    //原因下拉框
    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks unless the popup is still open, so getAdapter is never reached
            // through a null popup.
            if (mCommonPopwindow != null && mCommonPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mCommonPopwindow.getAdapter().getItem(position);
                // Stores the code, not the name; for example, position 4 stores "099" while "其它原因"
                // is shown.
                YY = bean.getBM();
                mCommonPopwindow.dismiss();
                // Switches the text from the placeholder prompt's look to the normal gray used for
                // a chosen value.
                zgzzChoosetype.setTextColor(getResources().getColor(R.color.text_gray_1));
                zgzzChoosetype.setText(bean.getName());
            }
        }
    };

    private String mBMDM = "";      //部门代码
    //在数据库查询当前用户的部门代码
    private void getDBCompanyInformation() {
        DBManager mgr = new DBManager(this);
        if (mgr.tableIsExist("base_user")) {
            String sql = "select * from base_user where user_account= ? ";
            Cursor c = mgr.find(sql, new String[]{Global.global_user_account});
            // Each matching row overwrites mBMDM, so the last row wins; with no row or no table,
            // mBMDM stays "".
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    mBMDM = c.getString(c.getColumnIndex("bmdm"));//部门
                }
            }
            // The cursor is closed before dbHelpClose closes the manager it came from.
            c.close();
        }
        mgr.dbHelpClose();
    }
}
