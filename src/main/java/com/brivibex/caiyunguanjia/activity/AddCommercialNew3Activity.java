/*
 * A form screen that either creates a new record for a customer or edits an existing one (when the
 * "type" extra is "1"), collecting a contact name, the CW choice and up to five contact values.
 * onCreate reads the intent extras, pre-fills the fields, starts the asynchronous product-list
 * download in gettjcp and reads mBMDM from the local database. A menu action in onViewClicked
 * validates the fields, copies them into the activity's String fields and posts a signed form
 * through editsjjbxx or addCommercial. OkHttp callbacks run off the main thread, so they store
 * parsed results in fields and then send a Message to mAddCDHandler, which does all the UI work on
 * the main thread.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.brivibex.caiyunguanjia.adapter.TjcpAdapter;
import com.brivibex.caiyunguanjia.bean.AddSJ;
import com.brivibex.caiyunguanjia.bean.CommercialDetailsN;
import com.brivibex.caiyunguanjia.bean.Khxx;
import com.brivibex.caiyunguanjia.bean.Tjcp;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.StringVerifyUtil;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Besides the form, the layout holds a pop-up menu (pcLlMenu) with save and create-contract
 * entries, and a ListView of selectable products filled from the server response.
 */
public class AddCommercialNew3Activity extends BaseActivity {
    @BindView(R.id.add_cp_tv_title)
    TextView addCpTvTitle;
    @BindView(R.id.pc_menu_tv_chuangjianhetong_show)
    LinearLayout pcMenuTvChuangjianhetongShow;
    @BindView(R.id.pc_ll_menu)
    LinearLayout pcLlMenu;
    @BindView(R.id.add_cp_3_all)
    LinearLayout addCp3All;
    @BindView(R.id.add_commercial_new_3_lxr)
    EditText addCommercialNew3Lxr;
    @BindView(R.id.add_commercial_new_3_b_iv)
    ImageView addCommercialNew3BIv;
    @BindView(R.id.add_commercial_new_3_g_iv)
    ImageView addCommercialNew3GIv;
    @BindView(R.id.add_commercial_new_3_mp)
    EditText addCommercialNew3Mp;
    @BindView(R.id.add_commercial_new_3_tel)
    EditText addCommercialNew3Tel;
    @BindView(R.id.add_commercial_new_3_email)
    EditText addCommercialNew3Email;
    @BindView(R.id.add_commercial_new_3_wx)
    EditText addCommercialNew3Wx;
    @BindView(R.id.add_commercial_new_3_qq)
    EditText addCommercialNew3Qq;
    @BindView(R.id.add_commercial_new_3_qq_line)
    ImageView addCommercialNew3QqLine;
    @BindView(R.id.add_commercial_new_3_tjcp)
    RelativeLayout addCommercialNew3Tjcp;
    @BindView(R.id.add_commercial_new_3_lv)
    ListView addCommercialNew3Lv;
    @BindView(R.id.add_commercial_new3_lis)
    LinearLayout addCommercialNew3Lis;
    @BindView(R.id.pc_img_menu)
    ImageView pcImgMenu;
    /**
     * Trimmed contact name, read from its EditText only when a menu action runs, so it always
     * reflects the text at the moment of submission.
     */
    private String LXRXM;
    /**
     * The product codes and names below come from the edit bean or from intent extras in onCreate;
     * gettjcp and both submit requests send them as they are.
     */
    private String CPFLBKDM;
    private String CPFLBKMC;
    private String CPMC;
    /**
     * Sent as the CPFLDM field and as cpdldm in the product-list request; overwritten in onCreate
     * in both branches.
     */
    private String CPDM = "";
    /**
     * Either "0" or "1"; onCreate maps any stored value other than "1" to "0", and changeSex picks
     * which of the two check images is shown from it.
     */
    private String CW = "0";
    /**
     * Decides what the handler does after a successful add: true finishes with a toast, false
     * opens the contract screen; set just before each submit path runs.
     */
    private boolean onlySave = true;
    /**
     * Message codes for mAddCDHandler; 99 and 88 are also used, as literals, for connection errors
     * and for the server's code "2".
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_ADD_LOSE = 2;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 3;

    private TjcpAdapter mAdapter;
    /**
     * Parsed product list; written on an OkHttp thread before GET_SUCCESS is sent and read later
     * by the handler and by the menu actions.
     */
    private Tjcp tjcp;
    /**
     * Created during field initialisation on the main thread, so it is bound to the main Looper
     * and every case below runs there. Each message first dismisses the progress dialog, because
     * every request path sends exactly one message when it ends.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_SUCCESS:
                    // An empty or missing list leaves the ListView without an adapter, so nothing
                    // is shown and no product is selected.
                    if (tjcp.getData() != null && tjcp.getData().size() > 0) {
                        // In edit mode each item whose cpuuid equals the first product of the
                        // existing record is pre-checked; for a new record the first item is
                        // checked, e.g. with three items only index 0 starts checked.
                        if (type.equals("1")) {
                            for (int i = 0; i < tjcp.getData().size(); i++) {
                                if (tjcp.getData().get(i).getCpuuid().equals(cpuuid)) {
                                    tjcp.getData().get(i).setIscheck(true);
                                }
                            }
                        } else {
                            tjcp.getData().get(0).setIscheck(true);
                        }
                        // The adapter shares the same DataBean objects, so the check flags the
                        // menu actions read later are the ones the list changes.
                        mAdapter = new TjcpAdapter(AddCommercialNew3Activity.this, tjcp.getData());
                        addCommercialNew3Lv.setAdapter(mAdapter);
                        //动态计算listview高度
                        ViewUtil.setListViewHeightBasedOnChildren(addCommercialNew3Lv);
                    }
                    break;
                case HANDLER_MASSAGE_GET_LOSE:
                    // arg1 2333 marks that the server sent its own message, which the request
                    // callback stored in mErrorMsg before sending this message.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddCommercialNew3Activity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddCommercialNew3Activity.this, "暂无数据", "s");
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    // Both branches set result 1 so the calling screen can react; the second one
                    // also carries the returned AddSJ bean and the chosen product into the
                    // contract screen.
                    if (onlySave) {
                        MsgToast.toast(AddCommercialNew3Activity.this, "保存成功", "s");
                        setResult(1);
                        finish();
                    } else {
                        setResult(1);
                        Intent intent = new Intent(AddCommercialNew3Activity.this, AddContractNActivity.class);
                        intent.putExtra("mark", "add_contract_shangji_addsj");
                        intent.putExtra("client_shangji_ben_addsj", addSJ);
                        intent.putExtra("cpmc", cpmc);
                        intent.putExtra("cpuuid", CPUUID);
                        intent.putExtra("ywlx", YWLX);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case HANDLER_MASSAGE_ADD_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddCommercialNew3Activity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddCommercialNew3Activity.this, "保存失败", "s");
                    }
                    break;
                // Sent when the connection fails or the HTTP status is not 200.
                case 99:
                    MsgToast.toast(AddCommercialNew3Activity.this, getString(R.string.http_connection_error), "s");
                    break;

                // Sent when the server answers code "2"; this screen opens the login screen but
                // stays on the back stack.
                case 88:
                    MsgToast.toast(AddCommercialNew3Activity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddCommercialNew3Activity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Present only in edit mode; supplies the pre-filled values, the product it had, and the
     * SJUUID that editsjjbxx sends.
     */
    private CommercialDetailsN commercialDetailsN;
    /**
     * Set from the add response on an OkHttp thread before ADD_SUCCESS is sent, so the handler can
     * pass it to the contract screen.
     */
    private AddSJ addSJ;
    /**
     * Optional customer bean for a new record; when present it pre-fills the contact fields and
     * supplies KHUUID.
     */
    private Khxx.DataBean khxx;
    /**
     * Contact values start empty, are refreshed by the focus listeners and by the menu actions,
     * and are sent as they are, so an empty string means the field was left blank.
     */
    private String SJHM = "";
    private String DHHM = "";
    private String DZYX = "";
    private String WXH = "";
    private String QQH = "";
    /**
     * CPUUID and YWLX hold the product that is checked when a menu action runs; if none is checked
     * they keep their previous values, at first "".
     */
    private String CPUUID = "";
    private String YWLX = "";
    private String KHUUID = "";
    /**
     * Written by a callback thread right before it sends a message with arg1 2333, and read by the
     * handler.
     */
    private String mErrorMsg;
    /**
     * Product name; only the create-contract action fills it, and it is passed to the contract
     * screen.
     */
    private String cpmc = "";
    /**
     * Read from the "type" extra; "1" selects edit mode in onCreate, in the list pre-selection and
     * in the save action.
     */
    private String type = "";
    /**
     * First product of the record being edited, used only to pre-check the matching list item when
     * the list arrives.
     */
    private String cpuuid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_commercial_new_3);
        ButterKnife.bind(this);
        // Registered before any layout pass so the bottom margin can follow the soft keyboard from
        // the first layout on.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        type = getIntent().getStringExtra("type");
        if (type.equals("1")) {
            addCpTvTitle.setText("编辑商机");
            commercialDetailsN = (CommercialDetailsN) getIntent().getSerializableExtra("bean");
            KHUUID = commercialDetailsN.getData().getSjjbxx().getKHUUID();
            // Any stored value other than "1" becomes "0", so changeSex always gets one of its two
            // values.
            if (commercialDetailsN.getData().getSjjbxx().getCW().equals("1")) {
                CW = "1";
            } else {
                CW = "0";
            }
            changeSex();
            addCommercialNew3Lxr.setText(commercialDetailsN.getData().getSjjbxx().getLXRXM());
            // Each contact field is set only when the stored value is non-empty, so blank values
            // leave the EditText untouched.
            if (commercialDetailsN.getData().getSjjbxx().getSJHM().length() > 0) {
                addCommercialNew3Mp.setText(commercialDetailsN.getData().getSjjbxx().getSJHM());
            }
            if (commercialDetailsN.getData().getSjjbxx().getDHHM().length() > 0) {
                addCommercialNew3Tel.setText(commercialDetailsN.getData().getSjjbxx().getDHHM());
            }
            if (commercialDetailsN.getData().getSjjbxx().getDZYX().length() > 0) {
                addCommercialNew3Email.setText(commercialDetailsN.getData().getSjjbxx().getDZYX());
            }
            if (commercialDetailsN.getData().getSjjbxx().getWXH().length() > 0) {
                addCommercialNew3Wx.setText(commercialDetailsN.getData().getSjjbxx().getWXH());
            }
            if (commercialDetailsN.getData().getSjjbxx().getQQH().length() > 0) {
                addCommercialNew3Qq.setText(commercialDetailsN.getData().getSjjbxx().getQQH());
            }
            // Edit mode hides the create-contract menu entry, so only the save action can reach
            // editsjjbxx.
            pcMenuTvChuangjianhetongShow.setVisibility(View.GONE);
            CPFLBKDM = commercialDetailsN.getData().getSjjbxx().getCPFLBKDM();
            CPFLBKMC = commercialDetailsN.getData().getSjjbxx().getCPFLBKMC();
            CPDM = commercialDetailsN.getData().getSjjbxx().getCPFLDM();
            CPMC = commercialDetailsN.getData().getSjjbxx().getCPFLMC();

            // Only the first stored product is kept; it later decides which list item starts
            // checked.
            if (commercialDetailsN.getData().getSjtjcpxx() != null && commercialDetailsN.getData().getSjtjcpxx().size() > 0) {
                cpuuid = commercialDetailsN.getData().getSjtjcpxx().get(0).getCPUUID();
            }
        } else {
            // New record: the product codes come from the extras set by the previous screen.
            khxx = (Khxx.DataBean) getIntent().getSerializableExtra("khxx");
            CPFLBKDM = getIntent().getStringExtra("CPFLBKDM");
            CPFLBKMC = getIntent().getStringExtra("CPFLBKMC");
            CPDM = getIntent().getStringExtra("CPDM");
            CPMC = getIntent().getStringExtra("CPMC");
            changeSex();
            if (khxx != null) {
                addCommercialNew3Lxr.setText(khxx.getLXRMC());
                addCommercialNew3Mp.setText(khxx.getSJHM());
                addCommercialNew3Tel.setText(khxx.getBGDH());
                addCommercialNew3Email.setText(khxx.getEMAIL());
                // The WX field always starts blank for a new record, because it is not filled from
                // the customer bean.
                addCommercialNew3Wx.setText("");
                addCommercialNew3Qq.setText(khxx.getQQ());
                KHUUID = khxx.getUUID();
            }

        }

        // Runs after both branches because the product-list request sends CPFLBKDM and CPDM. The
        // database read finishes synchronously here, so mBMDM is set before the user can submit.
        gettjcp();
        getDBCompanyInformation();
        onClick();
    }


    /**
     * Attaches listeners that do not come from ButterKnife: a length warning, taps outside that
     * close the menu, and format checks when a field loses focus.
     */
    private void onClick() {
        addCommercialNew3Lxr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Only marks the field with an error once it passes 50 characters; typing is not
                // blocked, and the save action checks the length again.
                if (temp.length() > 50) {
                    addCommercialNew3Lxr.setError("联系人姓名超出限制长度");
                }
            }
        });

        // Taps on the list area or on the whole form hide the pop-up menu and reset isMenuShow, so
        // the next menu-icon tap opens it again.
        addCommercialNew3Lis.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                pcLlMenu.setVisibility(View.GONE);
                isMenuShow = false;
            }
        });

        addCp3All.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                pcLlMenu.setVisibility(View.GONE);
                isMenuShow = false;
            }
        });

        // Each focus listener checks its field only when focus leaves it, stores the trimmed text
        // in the matching field and shows a hint toast; an empty field is accepted, and nothing
        // else is blocked.
        addCommercialNew3Mp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SJHM = addCommercialNew3Mp.getText().toString().trim();
                    if (SJHM.length() > 0) {
                        if (!StringVerifyUtil.strVerify("tel", SJHM)) {
                            MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确格式的手机号码", "s");
                        }
                    }
                }
            }
        });

        // Same pattern as the mobile field, using the "phone" rule of StringVerifyUtil.
        addCommercialNew3Tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DHHM = addCommercialNew3Tel.getText().toString().trim();
                    if (DHHM.length() > 0) {
                        if (!StringVerifyUtil.strVerify("phone", DHHM)) {
                            MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确的固定电话号码", "s");
                        }
                    }
                }
            }
        });

        // Same pattern, using the "email" rule.
        addCommercialNew3Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DZYX = addCommercialNew3Email.getText().toString().trim();
                    if (DZYX.length() > 0) {
                        if (!StringVerifyUtil.strVerify("email", DZYX)) {
                            MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确格式的电子邮箱", "s");
                        }
                    }
                }
            }
        });

        // Same pattern, using the "qq" rule; the WX field has no format check.
        addCommercialNew3Qq.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    QQH = addCommercialNew3Qq.getText().toString().trim();
                    if (QQH.length() > 0) {
                        if (!StringVerifyUtil.strVerify("qq", QQH)) {
                            MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确格式的QQ号码", "s");
                        }
                    }
                }
            }
        });

    }

    /**
     * Adds a bottom margin to the content view equal to the height the window cannot show, so the
     * form stays above the soft keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Found lazily: the first layout call only finds the content view, and the margin is
        // adjusted from the second call on.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                // 计算rootView的可视高度
                final Rect rect = new Rect();
                // Fills rect with the part of the window that is currently visible on screen.
                AddCommercialNew3Activity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // 计算rootView的不可视高度
                final int screenHeight = getScreenHeight();
                // Example: a 1920-pixel screen with the keyboard shown and rect.bottom at 1100
                // gives a margin of 820; when the keyboard closes and rect.bottom is 1920 the
                // margin returns to 0.
                final int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only these two layout-param types have their margin changed; the equality check
                // above has already ended the call when no change is needed.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                // The new margin takes effect only after a layout pass, which triggers this
                // listener again and then stops at the equality check.
                rootView.requestLayout();
            }
        }

        /**
         * @return 屏幕高度 px值
         */
        private int getScreenHeight() {
            // Full display height in pixels from the default display's metrics, the reference the
            // visible frame is compared with.
            WindowManager wm = AddCommercialNew3Activity.this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            // Detaches the listener, which refers to this activity, from the decor view's observer
            // when the screen is destroyed.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

    }

    /**
     * Tracks whether the pop-up menu is shown, so the menu icon can toggle it and the other
     * handlers can reset it.
     */
    private boolean isMenuShow = false;

    @OnClick({2131492986, 2131493066, 2131493068, 2131493080, 2131493081, 2131493082, 2131493083})
    public void onViewClicked(View view) {
        // One handler for the back button, the menu icon, both menu entries and the two CW
        // choices, told apart by view id.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pc_img_menu:
                isMenuShow = !isMenuShow;

                if (isMenuShow) {
                    pcLlMenu.setVisibility(View.VISIBLE);
                } else {
                    pcLlMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.pc_menu_tv_save:
                // Save path: the fields are checked in a fixed order and the first invalid one
                // shows a toast and breaks out of the switch, so no request is sent.
                onlySave = true;
                pcLlMenu.setVisibility(View.GONE);
                isMenuShow = false;
                LXRXM = addCommercialNew3Lxr.getText().toString().trim();
                SJHM = addCommercialNew3Mp.getText().toString().trim();
                if (SJHM.length() > 0) {
                    if (!StringVerifyUtil.strVerify("tel", SJHM)) {
                        MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确格式的手机号码", "s");
                        break;
                    }
                }
                DHHM = addCommercialNew3Tel.getText().toString().trim();
                if (DHHM.length() > 0) {
                    if (!StringVerifyUtil.strVerify("phone", DHHM)) {
                        MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确的固定电话号码", "s");
                        break;
                    }
                }
                DZYX = addCommercialNew3Email.getText().toString().trim();
                if (DZYX.length() > 0) {
                    if (!StringVerifyUtil.strVerify("email", DZYX)) {
                        MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确格式的电子邮箱", "s");
                        break;
                    }
                }
                WXH = addCommercialNew3Wx.getText().toString().trim();
                QQH = addCommercialNew3Qq.getText().toString().trim();
                if (QQH.length() > 0) {
                    if (!StringVerifyUtil.strVerify("qq", QQH)) {
                        MsgToast.toast(AddCommercialNew3Activity.this, "请输入正确格式的QQ号码", "s");
                        break;
                    }
                }
                // When several items are checked, the last one in list order wins.
                if (tjcp != null && tjcp.getData() != null && tjcp.getData().size() > 0) {
                    for (int i = 0; i < tjcp.getData().size(); i++) {
                        Tjcp.DataBean dataBean = tjcp.getData().get(i);
                        if (dataBean.isIscheck()) {
                            CPUUID = dataBean.getCpuuid();
                            YWLX = dataBean.getYwlx();
                        }
                    }
                }
                // The name must be non-empty and at most 50 characters after trimming, and at
                // least one of the five contact values must be non-empty.
                if (!TextUtils.isEmpty(LXRXM)) {
                    if (LXRXM.length() <= 50) {

                        if (TextUtils.isEmpty(SJHM) && TextUtils.isEmpty(DHHM) && TextUtils.isEmpty(DZYX) &&
                                TextUtils.isEmpty(WXH) && TextUtils.isEmpty(QQH)) {
                            MsgToast.toast(this, "至少填入一种联系方式", "s");
                            break;
                        }
                        // Edit mode updates the loaded record; otherwise a new record is created.
                        if (type.equals("1")) {
                            editsjjbxx();
                        } else {
                            addCommercial();
                        }

                    } else {
                        MsgToast.toast(this, "联系人姓名不能超过50字", "s");
                    }
                } else {
                    MsgToast.toast(this, "请输入联系人姓名", "s");
                }

                break;
            case R.id.pc_menu_tv_chuangjianhetong:
                pcLlMenu.setVisibility(View.GONE);
                isMenuShow = false;
                // Create-contract path: onlySave false makes a successful add open the contract
                // screen instead of just finishing.
                onlySave = false;
                //创建合同
                pcLlMenu.setVisibility(View.GONE);
                isMenuShow = false;
                LXRXM = addCommercialNew3Lxr.getText().toString().trim();
                SJHM = addCommercialNew3Mp.getText().toString().trim();
                DHHM = addCommercialNew3Tel.getText().toString().trim();
                DZYX = addCommercialNew3Email.getText().toString().trim();
                WXH = addCommercialNew3Wx.getText().toString().trim();
                QQH = addCommercialNew3Qq.getText().toString().trim();
                // Also records the product name, which the contract screen receives along with
                // CPUUID and YWLX.
                if (tjcp != null && tjcp.getData() != null) {
                    for (int i = 0; i < tjcp.getData().size(); i++) {
                        Tjcp.DataBean dataBean = tjcp.getData().get(i);
                        if (dataBean.isIscheck()) {
                            CPUUID = dataBean.getCpuuid();
                            YWLX = dataBean.getYwlx();
                            cpmc = dataBean.getCpmc();
                        }
                    }
                }
                if (!TextUtils.isEmpty(LXRXM)) {
                    if (LXRXM.length() <= 50) {
                        if (TextUtils.isEmpty(SJHM) && TextUtils.isEmpty(DHHM) && TextUtils.isEmpty(DZYX) &&
                                TextUtils.isEmpty(WXH) && TextUtils.isEmpty(QQH)) {
                            MsgToast.toast(this, "至少填入一种联系方式", "s");
                            break;
                        }
                        // Always creates a new record, since this menu entry is hidden in edit
                        // mode.
                        addCommercial();
                    } else {
                        MsgToast.toast(this, "联系人姓名不能超过50字", "s");
                    }
                } else {
                    MsgToast.toast(this, "请输入联系人姓名", "s");
                }
                break;
            case R.id.click_add_commercial_new_3_b:
                // CW "0" and "1" belong to the two check images; changeSex redraws both so exactly
                // one appears checked.
                CW = "0";
                changeSex();
                break;
            case R.id.click_add_commercial_new_3_g:
                CW = "1";
                changeSex();
                break;
        }
    }

    /**
     * Sends the edited values for the loaded record. The form matches addCommercial except for the
     * added SJUUID taken from the loaded bean, and a success ends the screen with result 222
     * instead of 1.
     */
    private void editsjjbxx() {
        showPro(this);

        String md5Str = "";

        // One timestamp string is both signed and sent, so the two must stay the same value.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The signed map lists the same keys and values as the posted params except appkey and
        // sign; a field changed in one list and not the other changes what the sign covers.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("KHID", KHUUID);
        map.put("KHUUID", KHUUID);
        map.put("LXRXM", LXRXM);
        map.put("CW", CW);
        map.put("CPFLBKDM", CPFLBKDM);
        map.put("CPFLBKMC", CPFLBKMC);
        map.put("CPFLDM", CPDM);
        map.put("CPFLMC", CPMC);
        map.put("SJHM", SJHM);
        map.put("DHHM", DHHM);
        map.put("DZYX", DZYX);
        map.put("WXH", WXH);
        map.put("QQH", QQH);
        map.put("XH", "0");
        map.put("CPUUID", CPUUID);
        map.put("YWLX", YWLX);
        map.put("ZYUUID", Global.global_zyuuid);
        map.put("DLJGUUID", Global.global_dljguuid);
        map.put("ZYMC", Global.global_yhmc);
        map.put("BMBM", mBMDM);
        map.put("SJUUID", commercialDetailsN.getData().getSjjbxx().getSJUUID());
        map.put("timestamp", timeStr);

        // If signing throws, md5Str stays "" and the request is still sent, with an empty sign.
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
        params.put("KHID", KHUUID);
        params.put("KHUUID", KHUUID);
        params.put("LXRXM", LXRXM);
        params.put("CW", CW);
        params.put("CPFLBKDM", CPFLBKDM);
        params.put("CPFLBKMC", CPFLBKMC);
        params.put("CPFLDM", CPDM);
        params.put("CPFLMC", CPMC);
        params.put("SJHM", SJHM);
        params.put("DHHM", DHHM);
        params.put("DZYX", DZYX);
        params.put("WXH", WXH);
        params.put("QQH", QQH);
        params.put("XH", "0");
        params.put("CPUUID", CPUUID);
        params.put("YWLX", YWLX);
        params.put("ZYUUID", Global.global_zyuuid);
        params.put("DLJGUUID", Global.global_dljguuid);
        params.put("ZYMC", Global.global_yhmc);
        params.put("BMBM", mBMDM);
        params.put("SJUUID", commercialDetailsN.getData().getSjjbxx().getSJUUID());
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        // Unlike addCommercial, this request goes through NetRequest with its own success and
        // failure callbacks, not through mAddCDHandler.
        NetRequest.postFormRequest(Constant.editsjjbxx, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                // A null parse result only dismisses the progress dialog; there is no toast and
                // the screen stays open.
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        // Result 222 lets the calling screen tell an edit apart from an add, which
                        // uses result 1.
                        setResult(222);
                        finish();
                    } else {
                        MsgToast.toast(AddCommercialNew3Activity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed connection dismisses the progress dialog and shows a toast, leaving the
                // form for another try.
                closePro();
                MsgToast.toast(AddCommercialNew3Activity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * Creates a new record with the current field values, the selected product and the user data
     * from Global, then reports the outcome to mAddCDHandler; the handler's ADD_SUCCESS branch
     * decides, through onlySave, what happens next.
     */
    private void addCommercial() {
        showPro(this);
        String md5Str = "";

        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("KHID", KHUUID);
        map.put("KHUUID", KHUUID);
        map.put("LXRXM", LXRXM);
        map.put("CW", CW);
        map.put("CPFLBKDM", CPFLBKDM);
        map.put("CPFLBKMC", CPFLBKMC);
        map.put("CPFLDM", CPDM);
        map.put("CPFLMC", CPMC);
        map.put("SJHM", SJHM);
        map.put("DHHM", DHHM);
        map.put("DZYX", DZYX);
        map.put("WXH", WXH);
        map.put("QQH", QQH);
        map.put("XH", "0");
        map.put("CPUUID", CPUUID);
        map.put("YWLX", YWLX);
        map.put("ZYUUID", Global.global_zyuuid);
        map.put("DLJGUUID", Global.global_dljguuid);
        map.put("ZYMC", Global.global_yhmc);
        map.put("BMBM", mBMDM);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Same keys as the signed map plus appkey and sign; the order of the add calls does not
        // change the sign, which is computed from the map.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("KHUUID", KHUUID)
                .add("KHID", KHUUID)
                .add("LXRXM", LXRXM)
                .add("CW", CW)
                .add("CPFLBKDM", CPFLBKDM)
                .add("CPFLBKMC", CPFLBKMC)
                .add("CPFLDM", CPDM)
                .add("CPFLMC", CPMC)
                .add("SJHM", SJHM)
                .add("DHHM", DHHM)
                .add("DZYX", DZYX)
                .add("WXH", WXH)
                .add("QQH", QQH)
                .add("XH", "0")
                .add("CPUUID", CPUUID)
                .add("YWLX", YWLX)
                .add("ZYUUID", Global.global_zyuuid)
                .add("DLJGUUID", Global.global_dljguuid)
                .add("ZYMC", Global.global_yhmc)
                .add("BMBM", mBMDM)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.addBusiness)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        // Enqueued, so both callbacks run on an OkHttp thread and must leave all UI work to the
        // handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call becomes message 99, the generic connection-error toast.
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is treated like a connection failure, and the
                    // response is closed because its body is never read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // The body is read once here; code "1" means success, "2" means the login
                        // has expired, and any other code carries a message from the server.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            String s = json.toString();
                            if ("1".equals(result)) {
                                // addSJ is set before the message is sent, so the handler can rely
                                // on it in ADD_SUCCESS.
                                addSJ = GsonUtil.GsonToBean(s, AddSJ.class);
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                // A missing "message" key throws here and falls into the catch
                                // below, which sends a generic failure.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // An unparsable body gives the generic save-failed toast, with no arg1
                            // set.
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, including a missing "code" key,
                    // gives the same generic failure, so the progress dialog is always closed.
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_ADD_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows the check_on image on one option and check_off on the other; CW "0" checks the first
     * image and any other value checks the second.
     */
    private void changeSex() {
        if (CW.equals("0")) {
            addCommercialNew3BIv.setImageResource(R.mipmap.check_on);
            addCommercialNew3GIv.setImageResource(R.mipmap.check_off);
        } else {
            addCommercialNew3GIv.setImageResource(R.mipmap.check_on);
            addCommercialNew3BIv.setImageResource(R.mipmap.check_off);
        }
    }

    /**
     * Downloads the selectable products for the current CPFLBKDM and CPDM and reports to
     * mAddCDHandler; on success the handler fills the ListView and pre-checks an item.
     */
    private void gettjcp() {
        showPro(this);
        String md5Str = "";

        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // Sent as cpbkdm and cpdldm, with an empty cpmc, in both the signed map and the body.
        map.put("cpbkdm", CPFLBKDM);
        map.put("cpdldm", CPDM);
        map.put("cpmc", "");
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
                .add("cpbkdm", CPFLBKDM)
                .add("cpdldm", CPDM)
                .add("cpmc", "")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.gettjcp)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        // The callbacks follow the same pattern as addCommercial but use the GET_* message codes.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed connection here gives the "no data" toast instead of message 99, while
                // a non-200 status below still uses 99.
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LOSE;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            String s = json.toString();
                            if ("1".equals(result)) {
                                // tjcp is assigned before GET_SUCCESS is sent, so the handler and
                                // the menu actions see the new list.
                                tjcp = GsonUtil.GsonToBean(s, Tjcp.class);
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                // The server's text goes to the shared mErrorMsg; arg1 2333 tells
                                // the handler to show it instead of the generic text.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Value of the bmdm column for the logged-in account, sent as BMBM in both submit requests;
     * stays "" when the table or the row is missing.
     */
    private String mBMDM = "";

    /**
     * Synchronous SQLite read on the calling thread. It looks up the base_user rows whose
     * user_account equals Global.global_user_account and keeps bmdm.
     */
    private void getDBCompanyInformation() {
        String findSql = "";
        DBManager db = new DBManager(this);
        // When the base_user table does not exist, no query runs and mBMDM keeps its default.
        if (db.tableIsExist("base_user")) {
            findSql = "select * from base_user" + " where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                // Every matching row overwrites mBMDM, so with several rows the last one wins.
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        // The helper is closed whether or not the table existed; the cursor is closed earlier,
        // inside the table branch.
        db.dbHelpClose();
    }

}
