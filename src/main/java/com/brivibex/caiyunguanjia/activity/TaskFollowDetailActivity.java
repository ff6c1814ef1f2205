/*
 * Shows one step of a task with its follow-up records and, when the launching intent allows, a
 * form for posting a new follow-up. The step bean taken from the intent fills the header and the
 * record list. The save button checks the text and the reminder toggles, then addTaskFollow posts
 * a signed form on an OkHttp background thread. Every network outcome becomes a Message for
 * mTaskHandler, which closes the progress dialog and updates the UI; a successful add triggers
 * getTaskFollow, which rebuilds and re-binds the record list. A global layout listener pads the
 * content view by the height the keyboard covers.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemAdapter;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepBean;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepItemBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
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

public class TaskFollowDetailActivity extends BaseActivity {
    /**
     * Message.what codes read by mTaskHandler; besides these four, the callbacks send 88 when the
     * server answers code "2" and 99 on a transport failure or a non-200 reply.
     */
    private final static int HANDLER_MASSAGE_ADD_LOSE = 0;
    private final static int HANDLER_MASSAGE_ADD_SUCCESS = 1;
    private final static int HANDLER_MASSAGE_REFRENSH_LOSE = 2;
    private final static int HANDLER_MASSAGE_REFRENSH_SUCCESS = 3;

    private CommonPopwindow mPopwindow;
    private EditText metFollowContent;
    private RelativeLayout mrlBack;
    private RelativeLayout mrlZNX;
    private RelativeLayout mrlApp;
    private LinearLayout mllListview;
    private LinearLayout mllFollow;
    private LinearLayout mllAll;
    private TextView mtvStepName;
    private TextView mtvStepStatus;
    private TextView mtvBLZT;
    private TextView mtvSave;
    private ImageView mimgZNX;
    private ImageView mimgApp;
    private ListView mlvItemListview;

    /**
     * Default matches both reminder toggles starting on; the save handler recomputes it from isZNX
     * and isAPP before each add.
     */
    private String mMsgType = "001,004";
    /**
     * The default name/code pair equals the last entry of the two arrays below; the code is what
     * gets sent as blzt.
     */
    private String mBLZTMC = "未开始";
    private String mBLZTDM = "006";
    /**
     * The two arrays are parallel by index and are paired entry by entry when the popup list is
     * built, so they must keep the same length and order.
     */
    private String[] mArgBLZTMC = {"已完成", "进行中", "已取消", "已延迟", "暂停中", "未开始"};
    private String[] mArgBLZTDM = {"001", "002", "003", "004", "005", "006"};
    private String mFollowContent = "";
    private String mRWId = "";
    private String mBZId = "";
    private String mBZMc = "";
    private String mBZXH = "";
    private String mErrorMsg = "";
    /**
     * Set only after a successful add; both back paths then return result code 1 to the caller
     * instead of finishing silently.
     */
    private boolean isAdd = false;
    private boolean isShowFollow = false;
    private boolean isZNX = true;
    private boolean isAPP = true;
    /**
     * Comes from the "bean" intent extra and may be null, in which case every id field keeps its
     * empty-string default.
     */
    private TaskFollowStepBean mItemBean = null;
    /**
     * Replaced wholesale by getTaskFollow on the network thread before it posts the
     * refresh-success message that reads it.
     */
    private List<TaskFollowStepItemBean> mStepItemList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_details);
        // Registered on the decor view so it sees every layout pass, including those caused by the
        // keyboard; onDestroy removes it from the same observer.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // A missing extra yields null here, which initView tolerates by skipping the header and
        // list setup.
        mItemBean = (TaskFollowStepBean) getIntent().getSerializableExtra("bean");
        isShowFollow = getIntent().getBooleanExtra("is_show", false);
        // initView must run first because onClick attaches listeners to the views it looks up.
        initView();
        onClick();
    }

    private void initView() {
        mrlBack = findViewById(R.id.back);
        mrlZNX = findViewById(R.id.fd_rl_znx);
        mrlApp = findViewById(R.id.fd_rl_app);
        mllListview = findViewById(R.id.fd_rl_listview);
        mllFollow = findViewById(R.id.fd_ll_follow);
        mllAll = findViewById(R.id.ll_all);
        mtvStepName = findViewById(R.id.fd_tv_name);
        mtvStepStatus = findViewById(R.id.fd_tv_status);
        mtvBLZT = findViewById(R.id.fd_tv_blzt);
        mtvSave = findViewById(R.id.fd_tv_save);
        metFollowContent = findViewById(R.id.fd_et_follow_content);
        mimgZNX = findViewById(R.id.fd_img_znx);
        mimgApp = findViewById(R.id.fd_img_app);
        mlvItemListview = findViewById(R.id.fd_listview);
        // With no bean the header keeps the layout's text and the list section keeps its layout
        // visibility.
        if (mItemBean != null) {
            mBZId = mItemBean.getBzid();
            mRWId = mItemBean.getRwid();
            mBZMc = mItemBean.getBzname();
            // The step number is sent as "bz" by getTaskFollow, while the step id goes out as
            // "bzid" in addTaskFollow.
            mBZXH = mItemBean.getXh();
            mStepItemList = mItemBean.getItemList();
            String stepName = mItemBean.getBzname();
            String stepStatus = mItemBean.getBzcxbxmc();
            if (!TextUtils.isEmpty(stepName)) {
                mtvStepName.setText(stepName);
            }
            if (!TextUtils.isEmpty(stepStatus)) {
                mtvStepStatus.setText(stepStatus);
            }
            if (mStepItemList != null && mStepItemList.size() > 0) {
                TaskFollowItemAdapter itemAdapter = new TaskFollowItemAdapter(this, mStepItemList);
                mlvItemListview.setAdapter(itemAdapter);
                // Called after setAdapter so it works with the adapter just set.
                ViewUtil.setListViewHeightBasedOnChildren(mlvItemListview);
            } else {
                mllListview.setVisibility(View.GONE);
            }
        }
        // The follow-up form appears only when the caller passed is_show true; a successful add
        // with status "001" hides it again.
        if (isShowFollow) {
            mllFollow.setVisibility(View.VISIBLE);
        } else {
            mllFollow.setVisibility(View.GONE);
        }
    }

    private void onClick() {
        // Tapping the background hides the keyboard using the tapped view's window token.
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // Same behaviour as the hardware back key in onKeyDown: result code 1 only when an add has
        // succeeded.
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (isAdd) {
                    setResult(1);
                    finish();
                } else {
                    finish();
                }
            }
        });
        mrlZNX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, not the icon, is what the save handler reads, so both must flip
                // together.
                isZNX = !isZNX;
                if (isZNX) {
                    mimgZNX.setBackgroundResource(R.mipmap.history_check_on);
                } else {
                    mimgZNX.setBackgroundResource(R.mipmap.history_check_off);
                }
            }
        });
        mrlApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAPP = !isAPP;
                if (isAPP) {
                    mimgApp.setBackgroundResource(R.mipmap.history_check_on);
                } else {
                    mimgApp.setBackgroundResource(R.mipmap.history_check_off);
                }
            }
        });
        mtvBLZT.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The option list is rebuilt from the parallel arrays on every click.
                List<CommonBean> mBLZTList = new ArrayList<>();
                for (int i = 0; i < mArgBLZTDM.length; i++) {
                    CommonBean bean = new CommonBean();
                    bean.setName(mArgBLZTMC[i]);
                    bean.setBM(mArgBLZTDM[i]);
                    mBLZTList.add(bean);
                }
                // A new popup is made only when none is showing, so a repeat click while it is
                // open does not create a second one; the choice is handled by
                // taskFollowListItemOnclick.
                if (mPopwindow == null || !mPopwindow.isShowing()) {
                    mPopwindow = new CommonPopwindow(TaskFollowDetailActivity.this, mtvBLZT, taskFollowListItemOnclick, mBLZTList);
                }
            }
        });
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Trimming makes whitespace-only input count as empty, which shows the
                // enter-content toast instead of posting.
                mFollowContent = metFollowContent.getText().toString().trim();
                if (mFollowContent != null && mFollowContent.length() > 0) {
                    // At least one reminder toggle must be on before anything is sent.
                    if (!isZNX && !isAPP) {
                        MsgToast.toast(TaskFollowDetailActivity.this, "请选择提醒方式", "s");
                    } else {
                        // Both on gives "001,004", only the first gives "001", only the second
                        // gives "004"; the empty start lets the second check tell whether "001"
                        // was already chosen.
                        mMsgType = "";
                        if (isZNX) {
                            mMsgType = "001";
                        }
                        if (isAPP) {
                            if (mMsgType.length() > 0) {
                                mMsgType = "001,004";
                            } else {
                                mMsgType = "004";
                            }
                        }
                        // Posts with the status code chosen in the popup, or "006" if none was
                        // chosen.
                        addTaskFollow();
                    }
                } else {
                    MsgToast.toast(TaskFollowDetailActivity.this, "请输入跟进内容", "s");
                }
            }
        });
    }

    private void addTaskFollow() {
        // The progress dialog opened here is closed by mTaskHandler, which calls closePro for
        // every message either callback sends.
        showPro(TaskFollowDetailActivity.this);
        String md5Str = "";
        // One timestamp string goes into both the signed map and the body, so the signature covers
        // the exact value sent.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The map holds the fields the signature covers; appkey and sign are added only to the
        // body, not to this map.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("blzt", mBLZTDM);
        map.put("txfs", mMsgType);
        map.put("gznr", mFollowContent);
        map.put("rwid", mRWId);
        map.put("bzid", mBZId);
        map.put("rwbzmc", mBZMc);
        map.put("fjurl", "");
        map.put("timestamp", timeStr);
        try {
            // The token is only mixed into the signature as a prefix and is not itself a body
            // field.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each field here must match the map above, since a value that differs from the signed one
        // would not match the signature.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("blzt", mBLZTDM)
                .add("txfs", mMsgType)
                .add("gznr", mFollowContent)
                .add("rwid", mRWId)
                .add("bzid", mBZId)
                .add("rwbzmc", mBZMc)
                .add("fjurl", "")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.addTaskFollowUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so every branch only posts a Message and
        // leaves all view work to mTaskHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 99 makes the handler show the generic connection-error toast.
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // A non-200 status closes the response unread and is reported as 99, the same
                    // as a connection failure.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A missing or non-string "code" throws into the catch below, which
                            // reports a plain add failure.
                            String result = json.get("code").getAsString();
                            // Code "1" means success, "2" goes to the login-timeout path (88), and
                            // any other code uses the server's message text.
                            if ("1".equals(result)) {
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mTaskHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            } else {
                                JsonElement jsonMessage = json.get("message");
                                // The text is kept in a field because the Message only carries the
                                // marker; arg1 2333 tells the handler to show this text instead of
                                // the fixed failure toast.
                                mErrorMsg = jsonMessage.getAsString();
                                Message msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        } else {
                            // An unparsable body sends add-failure without the 2333 marker, so the
                            // generic retry toast is shown.
                            Message msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mTaskHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_ADD_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reloads the follow-up records for task mRWId and step number mBZXH, using the same timestamp
     * and sign scheme as addTaskFollow.
     */
    private void getTaskFollow() {
        showPro(TaskFollowDetailActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("rwid", mRWId);
        map.put("bz", mBZXH);
        map.put("timestamp", timeStr);
        try {
            // Token prefix handling is the same as in addTaskFollow; on an encoding error the sign
            // stays empty.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("rwid", mRWId)
                .add("bz", mBZXH)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.getTaskFollowUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                    } else {
                        // Response handling mirrors addTaskFollow, but failures here map to the
                        // refresh codes.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // Records sit at data.rwbzxx.gzjlxx; a missing level throws, which
                                // the catch turns into a refresh failure.
                                JsonObject jsonData = json.getAsJsonObject("data");
                                JsonObject jsonBZ = jsonData.getAsJsonObject("rwbzxx");
                                JsonArray jsonItemArray = jsonBZ.getAsJsonArray("gzjlxx");
                                // A new list replaces the old one rather than being appended to,
                                // so the handler always shows exactly the server's current
                                // records.
                                mStepItemList = new ArrayList<>();
                                for (JsonElement itemElement : jsonItemArray) {
                                    JsonObject jsonItem = itemElement.getAsJsonObject();
                                    // Each record's scalar fields come from its gzjljbxx object,
                                    // and its attachments come from the sibling gzjlfj array.
                                    JsonObject jsonSub = jsonItem.getAsJsonObject("gzjljbxx");
                                    TaskFollowStepItemBean itemBean = new TaskFollowStepItemBean();
                                    itemBean.setNr(Util.getNullKeyString(jsonSub, "nr"));
                                    itemBean.setRwid(Util.getNullKeyString(jsonSub, "rwid"));
                                    itemBean.setSj(Util.getNullKeyString(jsonSub, "sj"));
                                    itemBean.setRymc(Util.getNullKeyString(jsonSub, "rymc"));
                                    itemBean.setBlzt(Util.getNullKeyString(jsonSub, "blzt"));
                                    itemBean.setBlztmc(Util.getNullKeyString(jsonSub, "blztmc"));
                                    itemBean.setJlid(Util.getNullKeyString(jsonSub, "jlid"));
                                    itemBean.setBzid(Util.getNullKeyString(jsonSub, "bzid"));
                                    itemBean.setRq(Util.getNullKeyString(jsonSub, "rq"));
                                    List<FJBean> fjList = new ArrayList<>();
                                    // A record without a gzjlfj array throws and fails the whole
                                    // refresh, not just that record.
                                    JsonArray jsonFjArray = jsonItem.getAsJsonArray("gzjlfj");
                                    for (JsonElement fjElement : jsonFjArray) {
                                        JsonObject jsonFJ = fjElement.getAsJsonObject();
                                        FJBean fjBean = new FJBean();
                                        fjBean.setFileName(Util.getNullKeyString(jsonFJ, "fname"));
                                        fjBean.setFileType(Util.getNullKeyString(jsonFJ, "ftype"));
                                        // The attachment's file URL is read from the "plate" key.
                                        fjBean.setFileUrl(Util.getNullKeyString(jsonFJ, "plate"));
                                        fjList.add(fjBean);
                                    }
                                    itemBean.setFjList(fjList);
                                    mStepItemList.add(itemBean);
                                }
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_REFRENSH_SUCCESS;
                                mTaskHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            } else {
                                // Same as in addTaskFollow: the server text is stored and marked
                                // with arg1 2333.
                                JsonElement jsonMessage = json.get("message");
                                mErrorMsg = jsonMessage.getAsString();
                                Message msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_REFRENSH_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_REFRENSH_LOSE;
                            mTaskHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_REFRENSH_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created during field initialisation, so the no-argument Handler binds to the main thread's
     * looper and its handleMessage may touch views.
     */
    private Handler mTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, including unknown codes, so each request's progress
            // dialog always closes.
            closePro();
            switch (msg.what) {
                case 88:
                    MsgToast.toast(TaskFollowDetailActivity.this, "登录超时，请重新登录", "s");
                    // Starts the login screen with mark 1 and leaves this activity on the back
                    // stack.
                    Intent intent = new Intent(TaskFollowDetailActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(TaskFollowDetailActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_ADD_LOSE:
                    // 2333 means the server gave its own message in mErrorMsg; otherwise the fixed
                    // retry text is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(TaskFollowDetailActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(TaskFollowDetailActivity.this, "任务跟进失败，请重试", "s");
                    }

                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    // Setting isAdd here is what makes back return result code 1; choosing status
                    // "001" also hides the form.
                    isAdd = true;
                    if (mBLZTDM.equals("001")) {
                        mllFollow.setVisibility(View.GONE);
                    }
                    // The refresh opens a new progress dialog, which its own result message
                    // closes.
                    getTaskFollow();
                    break;
                case HANDLER_MASSAGE_REFRENSH_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(TaskFollowDetailActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(TaskFollowDetailActivity.this, "刷新失败", "s");
                    }

                    break;
                case HANDLER_MASSAGE_REFRENSH_SUCCESS:
                    // A fresh adapter is bound each time; an empty reply hides the list section
                    // rather than showing an empty list.
                    if (mStepItemList != null && mStepItemList.size() > 0) {
                        mllListview.setVisibility(View.VISIBLE);
                        TaskFollowItemAdapter itemAdapter = new TaskFollowItemAdapter(TaskFollowDetailActivity.this, mStepItemList);
                        mlvItemListview.setAdapter(itemAdapter);
                        ViewUtil.setListViewHeightBasedOnChildren(mlvItemListview);
                    } else {
                        mllListview.setVisibility(View.GONE);
                    }
                    // The input is cleared only after a successful refresh, so after a failed
                    // refresh the typed text stays even though the add went through.
                    metFollowContent.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles taps in the status popup and applies them to the fields that addTaskFollow sends.
     */
    private AdapterView.OnItemClickListener taskFollowListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored unless the popup is showing; the item is read through the popup's
            // own adapter at the tapped position.
            if (mPopwindow != null && mPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mPopwindow.getAdapter().getItem(position);
                // The name is shown on mtvBLZT, while the code is what gets posted as blzt.
                mBLZTMC = bean.getName();
                mBLZTDM = bean.getBM();
                mPopwindow.dismiss();
                mtvBLZT.setText(mBLZTMC);
            }
        }
    };

    /**
     * Keeps the content view's bottom margin equal to how much of the screen the visible window
     * frame leaves out, which lifts the layout above the keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first callback only caches the content view; margins are first adjusted on the
            // next layout pass.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // With a 1920-pixel screen and a visible frame ending at 1200, the margin becomes
                // 720; when the frame reaches 1920 it returns to 0.
                int heightDifference = screenHeight - rect.bottom; // 计算差值
                // 边距没变就不再重新布局，否则每次布局都引起下一次布局，主线程永不空闲
                if (rootView.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                        && ((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params are changed; other parameter types
                // keep their margin.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout(); // 重新布局
            }
        }

        // 获取屏幕的高度
        private int getScreenHeight() {
            // Uses the default display's metrics, so heightPixels is the height Android reports
            // for that display, in pixels.
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate from the same decor-view observer.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: result code 1 only after a successful add, and returning true
        // consumes the key; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAdd) {
                setResult(1);
                finish();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
