/*
 * Screen for one step of a task: it lists the existing follow-up records for that step and lets
 * the user add a new one, optionally completing the step as well. Task and step identifiers come
 * from the launching Intent. Every server call has the same shape: collect session values from
 * Global plus request fields, sign that map with the session token, then post the fields together
 * with appkey, timestamp and sign. Saving a record clears the input, reloads the list, and, when
 * the complete button started the save, goes on to the finish call, which returns result code 1
 * and closes the screen. A global layout listener shifts the content above the soft keyboard.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.brivibex.caiyunguanjia.util.GsonUtil;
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
 * Lifecycle: onCreate binds views, reads the Intent extras and starts the list query;
 * onViewClicked triggers the save and finish requests; closing comes from the back button or from
 * a successful finishHj.
 */
public class TaskFollowDetailNActivity extends BaseActivity {

  @BindView(R.id.hj_lv) ListView hjLv;
  @BindView(R.id.hj_mc) TextView hjMc;
  @BindView(R.id.hj_gjnr) EditText hjGjnr;
  @BindView(R.id.hj_add) LinearLayout hjAdd;
  @BindView(R.id.lala_baocun) RelativeLayout lalaBaocun;
  @BindView(R.id.ll_all) LinearLayout llAll;
  /**
   * Task id from the Intent; sent by all three requests and part of each signature.
   */
  private String rwuuid;
  /**
   * Step id from the Intent; sent by the list and save requests but not by finishHj.
   */
  private String hjuuid;
  /**
   * Step sequence value from the Intent, posted as hjxh on save and as xh on finish.
   */
  private String hjxh;
  /**
   * Trimmed text of the input box. Set just before saveRwHj so the request sends it, and reset to
   * empty after a successful save.
   */
  private String nr = "";
  /**
   * Set by the complete button, cleared by the save button. saveRwHj reads it after a successful save to decide whether
   * to chain into finishHj.
   */
  private boolean isWanCheng = false;
  /**
   * Last parsed list response; replaced on each successful query, including ones that return an
   * empty list.
   */
  private FindAllHjGzjl findAllHjGzjl;
  /**
   * A new adapter is created on every non-empty list result, which replaces the ListView's
   * contents instead of appending to them.
   */
  private TaskFollowListAdapter taskFollowListAdapter;
  private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
  private static final int HANDLER_MASSAGE_ADD_LOSE = 2;
  private static final int TAKE_PICTURE = 8;

  //加载handler
  private Handler mAddCDHandler = new Handler() {
    // Dismisses the progress indicator for any message, then acts only on codes 88 and 99; every
    // other what value only closes the indicator.
    public void handleMessage(Message msg) {
      closePro();
      switch (msg.what) {
        // Code 88 shows a toast and opens LoginActivity with extra mark=1; this screen is not
        // finished, so it stays on the back stack.
        case 88: {
          MsgToast.toast(TaskFollowDetailNActivity.this,
              "登录超时，请重新登录", "s");
          Intent intent = new Intent(TaskFollowDetailNActivity.this, LoginActivity.class);
          intent.putExtra("mark", 1);
          startActivity(intent);
        }
        break;
        case 99:
          MsgToast.toast(TaskFollowDetailNActivity.this, getString(R.string.http_connection_error), "s");
          break;
      }
    }
  };
  /**
   * Step name from the Intent, shown in hjMc.
   */
  private String hjmc;
  /**
   * Read from Intent extra rwxxlx and sent as type by finishHj.
   */
  private String rwxxlx;


  /**
   * Intent extras read here: rwuuid, hjuuid, hjmc, hjxh, rwxxlx, canGenjin and canBaocun. The two
   * booleans default to false when missing.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_follow_details_new);
    ButterKnife.bind(this);

    // Registered before content is used so the keyboard-avoidance listener sees the first layout
    // pass; it is never removed in the code shown.
    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    rwuuid = getIntent().getStringExtra("rwuuid");
    hjuuid = getIntent().getStringExtra("hjuuid");
    hjmc = getIntent().getStringExtra("hjmc");
    hjxh = getIntent().getStringExtra("hjxh");
    rwxxlx = getIntent().getStringExtra("rwxxlx");
    //查询列表
    findAllHjGzjl();
    hjMc.setText(hjmc);
    //是否可以添加跟进
    boolean canGenjin = getIntent().getBooleanExtra("canGenjin",false);
    boolean canBaocun = getIntent().getBooleanExtra("canBaocun",false);
    // Visibility matrix: canGenjin false hides the add area and leaves the save bar as the layout
    // defines it; canGenjin true shows the add area, with the save bar visible only when canBaocun
    // is also true.
    if(canGenjin){
      hjAdd.setVisibility(View.VISIBLE);
      if(canBaocun){
        lalaBaocun.setVisibility(View.VISIBLE);
      }else{//跟进 无保存
        lalaBaocun.setVisibility(View.GONE);
      }
    }else{
      hjAdd.setVisibility(View.GONE);
    }
  }

  /**
   * Full display height in pixels from the default display's metrics; the listener compares the
   * visible frame's bottom against this value.
   */
  private int getScreenHeight() {
    WindowManager manager = this.getWindowManager();
    DisplayMetrics outMetrics = new DisplayMetrics();
    manager.getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics.heightPixels;
  }

  /**
   * Keeps the content view above the soft keyboard by setting its bottom margin to the gap between
   * the screen bottom and the visible frame.
   */
  ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    // Cached on the first callback, so the first global layout only records the view and adjusts
    // nothing.
    private View rootView = null;
    @Override
    public void onGlobalLayout() {
      if (rootView == null){
        rootView = TaskFollowDetailNActivity.this.findViewById(android.R.id.content);
      }else{
        //先获取当前根视图在屏幕中可见的高度
        Rect rect = new Rect();
        // The visible display frame shrinks when the keyboard opens; rect.bottom is the lowest
        // visible pixel in screen coordinates.
        TaskFollowDetailNActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: screenHeight 1920 and rect.bottom 1100 give a margin of 820; with the keyboard
        // closed, rect.bottom 1920 gives 0.
        int screenHeight = getScreenHeight();
        //拿到软件盘高度
        int heightDifference = screenHeight - rect.bottom;
        // 边距没变就不再重新布局，否则每次布局都引起下一次布局，主线程永不空闲
        if (rootView.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                && ((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
            // Leaves early when the margin already matches, since requestLayout would trigger
            // another global layout and so an endless loop.
            return;
        }
        //拿到根视图的高度   的 布局参数
        if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
          // Only RelativeLayout and LinearLayout params get the margin; any other params type is
          // left unchanged.
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
          //根据软件盘高度 自动调节内部布局高度
          layoutParams.setMargins(0,0,0,heightDifference);
        } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams){
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
          //根据软件盘高度 自动调节内部布局高度
          layoutParams.setMargins(0,0,0,heightDifference);
        }
        //重新布局
        rootView.requestLayout();
      }
    }
  };

  //假数据
  String ss = "{\"code\":\"1\",\"data\":[{\"id\":41,\"rwuuid\":\"57c85e7b-c078-47fb-861e-339f146ade82\",\"hjuuid\":\"74ed1d74-d446-11e8-93a7-008cfaf6f0c0\",\"bzid\":\"c10dcaaa-04ec-46c6-b10e-38736aa6ed82\",\"gznr\":\"w\",\"lrry\":\"b76a6120-d15e-4149-959c-8427f6cbd835\",\"lrrmc\":\"张三\",\"lrrtx\":\"http://avatars.example/avatar/sample.jpg\",\"lrrq\":1545130630000}],\"message\":\"成功！\"}";

  //任务环节跟进列表
  private void findAllHjGzjl() {
    // Stays empty if signing throws, and the request is then still sent with an empty sign.
    String sign = "";
    long time = System.currentTimeMillis();
    String timestamp = String.valueOf(time);
    // The map used for signing omits appkey and sign itself, while the posted map below adds both;
    // the shared timestamp keeps the two consistent.
    Map<String, String> params_sign = new HashMap<>();
    params_sign.put("zydm", Global.global_zydm);
    params_sign.put("zyuuid", Global.global_zyuuid);
    params_sign.put("dljgbm", Global.global_dljgbm);
    params_sign.put("dljguuid", Global.global_dljguuid);
    params_sign.put("rwuuid", rwuuid);
    params_sign.put("hjuuid", hjuuid);
    params_sign.put("timestamp", timestamp);
    // The token is passed to SignToken as a "token=...&" prefix string and is never included in
    // the posted form.
    try {
      String token = "token=" + Global.global_token + "&";
      sign = SignToken.createSign(params_sign, true, token);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("zydm",Global.global_zydm);
    params.put("zyuuid",Global.global_zyuuid);
    params.put("dljgbm",Global.global_dljgbm);
    params.put("dljguuid",Global.global_dljguuid);
    params.put("rwuuid",rwuuid);
    params.put("hjuuid",hjuuid);
    params.put("appkey", Global.global_appkey);
    params.put("timestamp", timestamp);
    params.put("sign", sign);
      // The callback reads the code field as a string; only "1" counts as success, and anything
      // else, or an unparsable body, shows a failure toast.
      NetRequest.postFormRequest(Constant.findAllHjGzjl, params, new NetRequest.DataCallBack() {
        @Override
        public void requestSuccess(String result) throws Exception {
          JsonObject json = Util.getGsonObject(result);
          if (json != null) {
            String code = json.get("code").getAsString();
            String s = json.toString();
            if ("1".equals(code)) {
              findAllHjGzjl = GsonUtil.GsonToBean(s, FindAllHjGzjl.class);
              // An empty data list shows a toast and keeps the old adapter, so rows from an
              // earlier query stay on screen.
              if(findAllHjGzjl.getData().size()>0){
                //设置adapter
                taskFollowListAdapter = new TaskFollowListAdapter(
                    TaskFollowDetailNActivity.this, findAllHjGzjl.getData());
                hjLv.setAdapter(taskFollowListAdapter);
              }else{
                MsgToast.toast(TaskFollowDetailNActivity.this,
                    "暂无跟进", "s");
              }
            } else {
              MsgToast.toast(TaskFollowDetailNActivity.this,
                  "获取跟进信息失败", "s");
            }
          } else {
            MsgToast.toast(TaskFollowDetailNActivity.this,
                "获取跟进信息失败", "s");
          }
        }

        // Transport failure closes the progress indicator; the success path above never calls
        // closePro.
        @Override public void requestFailure(Request request, IOException e) {
          closePro();
          MsgToast.toast(TaskFollowDetailNActivity.this,
              "连接服务器失败", "s");
        }
      });
   }

  //保存任务环节跟进
  private void saveRwHj() {
    // Signed like the list query, with the follow-up text as rwxx plus the user's name and avatar
    // from Global.
    String sign = "";
    long time = System.currentTimeMillis();
    String timestamp = String.valueOf(time);
    Map<String, String> params_sign = new HashMap<>();
    params_sign.put("zydm", Global.global_zydm);
    params_sign.put("zyuuid", Global.global_zyuuid);
    params_sign.put("dljgbm", Global.global_dljgbm);
    params_sign.put("dljguuid", Global.global_dljguuid);
    // nr is read when the request is built, so it must be set from the input box before this
    // method is called.
    params_sign.put("rwxx", nr);
    params_sign.put("hjuuid", hjuuid);
    params_sign.put("rwuuid", rwuuid);
    params_sign.put("hjxh",hjxh);
    params_sign.put("zymc", Global.global_yhmc);
    params_sign.put("ygtx", Global.global_grtx);
    params_sign.put("timestamp", timestamp);
    try {
      String token = "token=" + Global.global_token + "&";
      sign = SignToken.createSign(params_sign, true, token);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("zydm",Global.global_zydm);
    params.put("zyuuid",Global.global_zyuuid);
    params.put("dljgbm",Global.global_dljgbm);
    params.put("dljguuid",Global.global_dljguuid);
    params.put("rwxx",nr);
    params.put("hjuuid",hjuuid);
    params.put("rwuuid",rwuuid);
    params.put("hjxh",hjxh);
    params.put("zymc",Global.global_yhmc);
    params.put("ygtx",Global.global_grtx);
    params.put("appkey", Global.global_appkey);
    params.put("timestamp", timestamp);
    params.put("sign", sign);
    NetRequest.postFormRequest(Constant.saveRwHj, params, new NetRequest.DataCallBack() {
      @Override
      public void requestSuccess(String result) throws Exception {
        JsonObject json = Util.getGsonObject(result);
        if (json != null) {
          String code = json.get("code").getAsString();
          String s = json.toString();
          if ("1".equals(code)) {
            // Resetting nr and the box before the reload means a repeated click now fails the
            // empty-text check and does not post the same text twice.
            nr = "";
            hjGjnr.setText("");
            // Starts a new list request; when isWanCheng is set, finishHj's request runs alongside
            // it with no ordering between the two.
            findAllHjGzjl();
            // isWanCheng is read when the response arrives, so a click that changes it while the
            // save is in flight controls whether the step is completed.
            if(isWanCheng){
              finishHj();
            }else{
              MsgToast.toast(TaskFollowDetailNActivity.this,
                  "保存成功", "s");
            }
          } else {
            MsgToast.toast(TaskFollowDetailNActivity.this,
                "保存任务环节失败", "s");
          }
        } else {
          MsgToast.toast(TaskFollowDetailNActivity.this,
              "保存任务环节失败", "s");
        }
      }

      @Override public void requestFailure(Request request, IOException e) {
        closePro();
        MsgToast.toast(TaskFollowDetailNActivity.this,
            "连接服务器失败", "s");
      }
    });
  }
  //完成当前环节
  private void finishHj() {
    // Completes the current step. It is reached only through saveRwHj, so at least one follow-up
    // has been saved just before.
    String sign = "";
    long time = System.currentTimeMillis();
    String timestamp = String.valueOf(time);
    Map<String, String> params_sign = new HashMap<>();
    params_sign.put("zydm", Global.global_zydm);
    params_sign.put("zyuuid", Global.global_zyuuid);
    params_sign.put("dljgbm", Global.global_dljgbm);
    params_sign.put("dljguuid", Global.global_dljguuid);
    // The step type comes from the rwxxlx extra; the step itself is identified by task id plus
    // sequence (xh), not by hjuuid.
    params_sign.put("type", rwxxlx);
    params_sign.put("rwuuid", rwuuid);
    params_sign.put("xh", hjxh);
    params_sign.put("zymc", Global.global_yhmc);
    params_sign.put("ygtx", Global.global_grtx);
    params_sign.put("timestamp", timestamp);
    try {
      String token = "token=" + Global.global_token + "&";
      sign = SignToken.createSign(params_sign, true, token);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("zydm",Global.global_zydm);
    params.put("zyuuid",Global.global_zyuuid);
    params.put("dljgbm",Global.global_dljgbm);
    params.put("dljguuid",Global.global_dljguuid);
    params.put("type",rwxxlx);
    params.put("rwuuid",rwuuid);
    params.put("xh",hjxh);
    params.put("zymc",Global.global_yhmc);
    params.put("ygtx",Global.global_grtx);
    params.put("appkey", Global.global_appkey);
    params.put("timestamp", timestamp);
    params.put("sign", sign);
    NetRequest.postFormRequest(Constant.finishHj, params, new NetRequest.DataCallBack() {
      @Override
      public void requestSuccess(String result) throws Exception {
        JsonObject json = Util.getGsonObject(result);
        if (json != null) {
          String code = json.get("code").getAsString();
          String s = json.toString();
          if ("1".equals(code)) {
            // Result code 1 lets the launching screen tell that the step was completed;
            // back-button exits set no result.
            setResult(1);
            finish();
            MsgToast.toast(TaskFollowDetailNActivity.this,
                "完成当前环节", "s");
          } else {
            MsgToast.toast(TaskFollowDetailNActivity.this,
                "完成任务环节失败", "s");
          }
        } else {
          MsgToast.toast(TaskFollowDetailNActivity.this,
              "完成任务环节失败", "s");
        }
      }

      @Override public void requestFailure(Request request, IOException e) {
        closePro();
        MsgToast.toast(TaskFollowDetailNActivity.this,
            "连接服务器失败", "s");
      }
    });
  }

  /**
   * All three buttons hide the keyboard first, using the clicked view's window token.
   */
  @OnClick({R.id.back, R.id.hj_wanchengdangqian, R.id.hj_baocun})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.back:
        InputMethodManager imm2 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(view.getWindowToken(),0); //强制隐藏键盘
        finish();
        break;
        //完成当前环节
      case R.id.hj_wanchengdangqian:
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0); //强制隐藏键盘
        // Trimming means whitespace-only input counts as empty and no request is sent.
        nr = hjGjnr.getText().toString().trim();
        if(!nr.equals("")){
          // Setting the flag before saveRwHj ensures that the save's success callback goes on to
          // finishHj instead of showing the saved toast.
          isWanCheng = true;
          saveRwHj();
        }else{
          MsgToast.toast(this, "请输入跟进内容", "s");
        }
        break;
        //保存跟进内容
      case R.id.hj_baocun:
          InputMethodManager imm3 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
          imm3.hideSoftInputFromWindow(view.getWindowToken(),0); //强制隐藏键盘
          nr = hjGjnr.getText().toString().trim();
          // The same empty-text check as the complete button; here the flag is cleared so a
          // successful save only reloads the list and shows a toast.
          if(!nr.equals("")){
            isWanCheng = false;
            saveRwHj();
          }else{
            MsgToast.toast(this, "请输入跟进内容", "s");
          }
        break;
    }
  }
}
