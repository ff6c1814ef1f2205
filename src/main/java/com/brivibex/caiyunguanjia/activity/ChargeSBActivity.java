/*
 * Shows the charge records of one contract, which arrives as the serializable "bean" extra, and
 * lets the user act on rows picked in the list: submit them for audit with a pay type and optional
 * photos, send a reminder, hand them to ZXZJSFActivity, or mark them as bad debts. The four OkHttp
 * requests run on worker threads and post a "what" code to mChargeHandler, which closes the
 * progress view, shows toasts and rebuilds the list on the thread that created the handler. State
 * passes through fields rather than parameters. A selection pass fills mCheckId and mOrderNumber,
 * the audit dialog fills mPayDM, mPayMC and mSHYJ, and commitAudit sends all of them. Photos
 * picked for the audit sit in the static Bimp.tempSelectBitmap list, so it is cleared on back, on
 * destroy and at the start of each audit or menu selection.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.brivibex.caiyunguanjia.adapter.ChargeSBAdapter;
import com.brivibex.caiyunguanjia.adapter.OldPictureAdapter;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.UpdateOss;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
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

/**
 * Every request method calls showPro before sending, and each reply path ends in closePro, either
 * directly or through the handler.
 */
public class ChargeSBActivity extends BaseActivity {
    //handler常量定义
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    /**
     * Values for Message.what. The handler also handles the literal codes 88 and 99, which sit
     * outside this 0–7 range so they cannot clash with these constants.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_COMMIT_AUDIT_LOSE = 2;
    private static final int HANDLER_MASSAGE_COMMIT_AUDIT_SUCCESS = 3;
    private static final int HANDLER_MASSAGE_SEND_LOSE = 4;
    private static final int HANDLER_MASSAGE_SEND_SUCCESS = 5;
    private static final int HANDLER_MASSAGE_GET_PAY_TYPE_LOSE = 6;
    private static final int HANDLER_MASSAGE_GET_PAY_TYPE_SUCCESS = 7;
    /**
     * Request code 8 for the camera intent. It differs from 0 (ZXZJSFActivity) and 2 (album and
     * gallery), so onActivityResult can tell the three sources apart.
     */
    private static final int TAKE_PICTURE = 0x000008;
    private TextView mtvCompanyName;//公司名称
    private TextView mtvHTBM;//合同编码
    private TextView mtvTJSH;//提交审核
    private TextView mtvSFTX;//收费提醒
    private ListView mListview;
    private RelativeLayout mrlBack;//返回
    private RelativeLayout mrlNotData;//暂无数据
    private LinearLayout mllButtom;
    /**
     * Filled by ButterKnife.bind in onCreate, which runs before initView writes the contract
     * summary into these views.
     */
    @BindView(R.id.item_charge_tv_ysk)
    TextView itemChargeTvYsk;//应收款
    @BindView(R.id.item_charge_tv_serve_time)
    TextView itemChargeTvServeTime;//服务时间
    @BindView(R.id.item_charge_tv_sjsk)
    TextView itemChargeTvSjsk;//实际收款
    @BindView(R.id.item_charge_tv_subject)
    TextView itemChargeTvSubject;//收费项目
    @BindView(R.id.item_charge_zhuguankuaiji)
    TextView itemChargeZhuguankuaiji;//主管会计
    @BindView(R.id.item_charge_kehujingli)
    TextView itemChargeKehujingli;//客户经理

    /**
     * Stays null until the first successful list load, so the click handlers use a non-null
     * adapter to mean that a list has been shown.
     */
    private ChargeSBAdapter mAdapter;
    /**
     * A new dialog is built on each feedDlg call; the field keeps only the latest one, so the save
     * button can dismiss it.
     */
    private CommonDialog mCommonDlg = null;//创建反馈dialog
    /**
     * Built only when a pay-type fetch returns a non-empty list; listItemOnclick reads the chosen
     * item back from this popup's adapter.
     */
    private CommonPopwindow mSFFSPopwindow = null;//创建收费方式的popwindow
    /**
     * Both of these are created inside feedDlg, so they stay null until the audit dialog is first
     * opened; onActivityResult null-checks the adapter for that reason.
     */
    private GridView mGridView;
    private OldPictureAdapter mPictureAdapter;
    /**
     * Written on the OkHttp worker thread from the server's "message" field just before a message
     * with arg1 2333 is posted, and read by the handler on its own thread.
     */
    private String mErrorMsg = ""; //异常信息
    /**
     * Copied from the intent bean's shzt in initView, and later sent as the "sfzt" parameter of
     * every getChargeList call.
     */
    private String mSHZT = "";//收费状态
    private String mSFZT = "001";//收费状态
    /**
     * Contract code from the intent bean, sent as "htbm" so the server returns only this
     * contract's rows.
     */
    private String mHTBM = "";
    /**
     * Trimmed text from the audit dialog's input, sent as "shyj" by commitAudit; it may be empty.
     */
    private String mSHYJ = "";
    /**
     * Filled once by getDBInfo from the local base_user table, and sent as "bmbm" by sendSFTX and
     * commitAudit; it stays "" if no row matches.
     */
    private String mBMDM = "";
    /**
     * Chosen before the camera is launched and read again in onActivityResult, so it must not
     * change between the two.
     */
    private String mPhotoFilePath = "";
    /**
     * The pay-type code and name are reset by each selection pass and set by listItemOnclick; the
     * dialog's save button needs both to be non-empty.
     */
    private String mPayDM = "";//收费方式的代码
    private String mPayMC = "";//收费方式的名称
    /**
     * Comma-joined ids of the selected rows, for example "12,15" for two rows, sent as the "id"
     * parameter of commitAudit and badebts and passed to ZXZJSFActivity.
     */
    private String mCheckId = "";//勾选点的收费id
    private PicPopupWindow mPicWindow;
    /**
     * Attachment URL string. It stays "" when no photo was chosen and is set by updateSuccess
     * before commitAudit sends it as "fjdz".
     */
    private String mAllUrl = "";
    /**
     * Order number (ddbh) of the first selected row; the selection pass only accepts rows that
     * share it.
     */
    private String mOrderNumber = "";
    /**
     * Replaced as a whole on each successful fetch. The selection passes read the isCheck flags on
     * these beans, so a reload drops any earlier selection.
     */
    private List<ChargeBean> mChargeList = null;
    /**
     * Rebuilt on each successful pay-type fetch from the "zfmc"/"zfdm" pairs of the response.
     */
    private List<CommonBean> mPayTypeList = null;//收费方式的列表
    /**
     * Contract summary from the intent. onCreate calls getFsbz on it directly, and getChargeList
     * copies its company name into every row.
     */
    private ChargeBean mChargeBean = null;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity. The
     * OkHttp callbacks post here instead of touching views from their worker threads.
     */
    private Handler mChargeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the progress view closes for every outcome, including the
            // default case.
            closePro();
            switch (msg.what) {
                // Posted when any of the four OkHttp requests gets server code "2"; opens
                // LoginActivity with mark 1 and leaves this activity on the stack.
                case 88:
                    MsgToast.toast(ChargeSBActivity.this, "\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", "s");
                    Intent intent = new Intent(ChargeSBActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                // Posted for a transport failure or a non-200 HTTP status, and also for an
                // exception while sendSFTX parses its reply; shows the http_connection_error
                // string.
                case 99:
                    MsgToast.toast(ChargeSBActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // arg1 2333 marks that mErrorMsg holds the server's own message. Without it,
                    // the reply was null JSON or parsing threw, and a fixed text is shown instead.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeSBActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u83b7\u53d6\u6536\u8d39\u5217\u8868\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // An empty or null list shows the no-data view, but an adapter is still built,
                    // so the click handlers then see a non-null adapter with an empty list and do
                    // nothing.
                    if (mChargeList != null && mChargeList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter over the freshly parsed list, so the old bean objects and
                    // any check marks on them are dropped.
                    mAdapter = new ChargeSBAdapter(ChargeSBActivity.this, mChargeList);
                    mListview.setAdapter(mAdapter);
                    break;
                case HANDLER_MASSAGE_COMMIT_AUDIT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeSBActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u63d0\u4ea4\u5ba1\u6838\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", "s");
                    }
                    // A failed audit still reloads, so the list shows the server's current state
                    // rather than the rows as they were before the attempt.
                    getChargeList();
                    break;
                case HANDLER_MASSAGE_COMMIT_AUDIT_SUCCESS:
                    MsgToast.toast(ChargeSBActivity.this, "\u63d0\u4ea4\u5ba1\u6838\u6210\u529f", "s");
                    getChargeList();
                    break;
                case HANDLER_MASSAGE_SEND_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeSBActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u63d0\u9192\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", "s");
                    }
                    break;
                case HANDLER_MASSAGE_SEND_SUCCESS:
                    // Only a successful reminder reloads the list; a failed one leaves it as it
                    // is.
                    MsgToast.toast(ChargeSBActivity.this, "\u63d0\u9192\u6210\u529f", "s");
                    getChargeList();
                    break;
                case HANDLER_MASSAGE_GET_PAY_TYPE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeSBActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u83b7\u53d6\u6536\u8d39\u65b9\u5f0f\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_PAY_TYPE_SUCCESS:
                    // The popup is anchored to mtvSFFS, which exists only after feedDlg has run.
                    // An empty pay-type list builds no popup and shows no message.
                    if (mPayTypeList != null && mPayTypeList.size() > 0) {
                        //自定义选择的popwindow
                        mSFFSPopwindow = new CommonPopwindow(ChargeSBActivity.this, mtvSFFS, listItemOnclick, mPayTypeList);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Reassigned in every feedDlg call to the pay-type view of the new dialog, so it is null
     * before the first audit dialog opens.
     */
    private TextView mtvSFFS;
    /**
     * Handles taps in the pay-type popup. It acts only while the popup is showing, copies name and
     * code from the tapped CommonBean, and writes the name into the dialog's pay-type view.
     */
    private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSFFSPopwindow != null && mSFFSPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFFSPopwindow.getAdapter().getItem(position);
                mPayMC = bean.getName();
                mPayDM = bean.getBM();
                mSFFSPopwindow.dismiss();
                //设置选择的值
                mtvSFFS.setText(mPayMC);
            }
        }
    };
    /**
     * Read from the "paytype" intent extra and passed unchanged to every getChargeList call.
     */
    private String paytype = "";
    /**
     * 拍照选择框
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Handles the two buttons of the photo popup, then dismisses the popup whichever button
        // was pressed.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:
                    goCamera();
                    break;
                case R.id.btn_user_album:
                    // The album needs READ_EXTERNAL_STORAGE. If it is missing, the request uses
                    // code 2, which onRequestPermissionsResult handles by opening the album itself
                    // once access is granted.
                    int isHave = ContextCompat.checkSelfPermission(ChargeSBActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHave == PackageManager.PERMISSION_GRANTED) {
                        // Caps the album selection at 5 images before AlbumActivity opens; the
                        // camera path also checks this cap.
                        Bimp.maxSize = 5;
                        Intent intent = new Intent(ChargeSBActivity.this, AlbumActivity.class);
                        // Request code 2 is shared with the GalleryActivity preview, and
                        // onActivityResult only refreshes the photo grid for it.
                        startActivityForResult(intent, 2);
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u5f00\u542f\u8bfb\u53d6\u6743\u9650", "s");
                        ActivityCompat.requestPermissions(ChargeSBActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    break;
                default:
                    break;
            }
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }
    };

    /**
     * Order matters here: views are bound, then the intent data is read, initView and the
     * listeners are set up, the department code is loaded, and only then is the list requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_sb);
        // Must run before initView, which writes into the @BindView text views.
        ButterKnife.bind(this);
        mChargeBean = (ChargeBean) getIntent().getSerializableExtra("bean");
        paytype = getIntent().getStringExtra("paytype");
        initView();
        onClick();

        // Any non-zero fsbz hides the image that opens the action menu, so the cash, online-charge
        // and bad-debt actions cannot be reached.
        if (mChargeBean.getFsbz() != 0) {
            pcImgMenu.setVisibility(View.GONE);
        }
        // Runs synchronously against the local database so that mBMDM is ready before any reminder
        // or audit request reads it.
        getDBInfo();
        getChargeList();
    }

    /**
     * Looks up the views that are not bound by ButterKnife, then copies the intent bean into the
     * header and summary views and into the query fields.
     */
    private void initView() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mllButtom = (LinearLayout) findViewById(R.id.csb_ll_bottom);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvCompanyName = (TextView) findViewById(R.id.csb_tv_company_name);
        mtvHTBM = (TextView) findViewById(R.id.csb_tv_htbm);
        mtvTJSH = (TextView) findViewById(R.id.csb_tv_tjsh);
        mtvSFTX = (TextView) findViewById(R.id.csb_tv_sftx);

        mListview = (ListView) findViewById(R.id.charge_listview);
        if (mChargeBean != null) {
            // These two values become the query parameters of every later getChargeList, including
            // the reloads after each action.
            mSHZT = mChargeBean.getShzt();
            mHTBM = mChargeBean.getHtbm();
            mtvCompanyName.setText(mChargeBean.getCompanyName());
            mtvHTBM.setText(mChargeBean.getHtbm());
            // Both amounts get the same fixed unit suffix; the service period is shown as its
            // start and end dates joined by fixed text.
            itemChargeTvYsk.setText(mChargeBean.getYSK() + "\u5143");
            itemChargeTvSjsk.setText(mChargeBean.getSJSK() + "\u5143");
            itemChargeTvServeTime.setText(mChargeBean.getHt_fwq() + " \u81f3 " + mChargeBean.getHt_fwz());
            itemChargeTvSubject.setText(mChargeBean.getSfxm_mc());
            itemChargeZhuguankuaiji.setText(mChargeBean.getZydm());
            itemChargeKehujingli.setText(mChargeBean.getKhjl());
        }
    }

    /**
     * Wires the back button and the reminder and audit buttons. NoDoubleClickListener is used for
     * them so that a fast second tap does not start a second request.
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The photo list is static and shared with other screens, so it is emptied before
                // leaving.
                Bimp.tempSelectBitmap.clear();
                ChargeSBActivity.this.finish();
            }

        });
        // Row taps do nothing here; selection is read from each bean's isCheck flag.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                }
            }
        });
        // The audit flow. It validates the selection, builds the id list and month text, then
        // opens the dialog that collects the pay type, remark and photos.
        mtvTJSH.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mAdapter != null && mChargeList != null && mChargeList.size() > 0) {
                    // Clears everything that commitAudit will send, so nothing from an earlier
                    // audit attempt leaks into this one.
                    mCheckId = "";
                    String shyf = "";
                    mPayDM = "";
                    mPayMC = "";
                    mOrderNumber = "";
                    mAllUrl = "";
                    Bimp.tempSelectBitmap.clear();
                    boolean isEquals = true;
                    String tempSFZT = "";
                    String tempSHZT = "";
                    String tempDDBH = "";
                    // The first selected row becomes the baseline. It is detected by tempSHZT
                    // still being empty, so a row whose shzt is "" leaves the baseline unset, and
                    // the next selected row takes its place.
                    for (int i = 0; i < mChargeList.size(); i++) {
                        if (!isEquals) {
                            break;
                        }
                        if (mChargeList.get(i).isCheck()) {
                            if (tempSHZT.length() == 0) {
                                tempSFZT = mChargeList.get(i).getSfzt();
                                tempSHZT = mChargeList.get(i).getShzt();
                                tempDDBH = mChargeList.get(i).getDdbh();
                            } else {
                                String sfzt = mChargeList.get(i).getSfzt();
                                String shzt = mChargeList.get(i).getShzt();
                                String ddbh = mChargeList.get(i).getDdbh();
                                // The two empty branches mean "compatible": both sfzt values are
                                // "001", or neither is. For example, "001" with "002" fails, while
                                // "002" with "003" passes.
                                if (sfzt.equals("001") && tempSFZT.equals("001")) {

                                } else if (!sfzt.equals("001") && !tempSFZT.equals("001")) {

                                } else {
                                    isEquals = false;
                                    break;
                                }
                                // The audit status must match the baseline exactly, unlike sfzt,
                                // which is only compared for being "001" or not.
                                if (!shzt.equals(tempSHZT)) {
                                    isEquals = false;
                                    break;
                                }
                                // A different order number sets isEquals to false. The loop stops
                                // at the next iteration's check, after this row's id has already
                                // been appended, but the error toast is still the result.
                                isEquals = tempDDBH.equals(ddbh);
                            }
                            ChargeBean bean = mChargeList.get(i);

                            if (bean.isCheck()) {
                                // The first accepted row sets the order number and starts the
                                // month text. For rows with sfnf Y and sfyf 3 and 4, the text
                                // becomes Y, a fixed word, 3, a fixed word, then a comma and the
                                // same for 4.
                                if (mCheckId.length() <= 0) {
                                    mCheckId = mChargeList.get(i).getId();
                                    shyf = bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    mOrderNumber = bean.getDdbh();
                                } else {
                                    mCheckId = mCheckId + "," + mChargeList.get(i).getId();
                                    if(shyf.length()<=0){
                                        shyf = bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    }else {
                                        shyf = shyf + "," + bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    }
                                }
                            }
                        }
                    }
                    // When nothing is checked, isEquals stays true and mCheckId stays empty, so
                    // the user gets the "select at least one" toast rather than the mismatch
                    // toast.
                    if (isEquals) {
                        if (mCheckId != null && mCheckId.length() > 0) {
                            feedDlg(shyf);
                        } else {
                            MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u6761\u5408\u540c", "s");
                        }
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u9009\u62e9\u540c\u4e00\u4e2a\u5408\u540c\u4e0b\uff0c\u76f8\u540c\u72b6\u6001\u3001\u76f8\u540c\u5355\u53f7\u7684\u6536\u8d39\u8ba2\u5355\uff01", "l");
                    }
                }
            }
        });
        // The reminder flow. It uses the same compatibility rules but a local id list, and leaves
        // the pay fields and the photos untouched.
        mtvSFTX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mAdapter != null && mChargeList != null && mChargeList.size() > 0) {
                    boolean isEquals = true;
                    String checkId = "";
                    String tempSFZT = "";
                    String tempSHZT = "";
                    String tempDDBH = "";
                    for (int i = 0; i < mChargeList.size(); i++) {
                        if (!isEquals) {
                            break;
                        }
                        if (mChargeList.get(i).isCheck()) {
                            if (tempSHZT.length() == 0) {
                                tempSFZT = mChargeList.get(i).getSfzt();
                                tempSHZT = mChargeList.get(i).getShzt();
                                tempDDBH = mChargeList.get(i).getDdbh();
                            } else {
                                String sfzt = mChargeList.get(i).getSfzt();
                                String shzt = mChargeList.get(i).getShzt();
                                String ddbh = mChargeList.get(i).getDdbh();
                                if (sfzt.equals("001") && tempSFZT.equals("001")) {

                                } else if (!sfzt.equals("001") && !tempSFZT.equals("001")) {

                                } else {
                                    isEquals = false;
                                    break;
                                }
                                if (!shzt.equals(tempSHZT)) {
                                    isEquals = false;
                                    break;
                                }
                                isEquals = tempDDBH.equals(ddbh);
                            }
                            if (mChargeList.get(i).isCheck()) {
                                if (checkId.length() <= 0) {
                                    checkId = mChargeList.get(i).getId();
                                } else {
                                    checkId = checkId + "," + mChargeList.get(i).getId();
                                }
                            }
                        }
                    }
                    if (isEquals) {
                        if (checkId != null && checkId.length() > 0) {
                            // Sends the comma-joined ids of the compatible checked rows in a
                            // single request.
                            sendSFTX(checkId);
                        } else {
                            MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u6761\u5408\u540c", "s");
                        }
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u9009\u62e9\u540c\u4e00\u4e2a\u5408\u540c\u4e0b\uff0c\u76f8\u540c\u72b6\u6001\u3001\u76f8\u540c\u5355\u53f7\u7684\u6536\u8d39\u8ba2\u5355\uff01", "s");
                    }
                }
            }
        });
    }

    /**
     * 反馈dialog
     */
    public void feedDlg(String shyf) {
        // Builds the audit dialog, which shows the chosen months, a remark field, a pay-type
        // picker and a photo grid; the save button then either uploads the photos or submits
        // directly.
        mCommonDlg = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_charge_as_tjsh);
        mCommonDlg.setCanceledOnTouchOutside(true);
        Window win = mCommonDlg.getWindow();
        // Pinned to the bottom edge with no padding and full width, so the dialog appears as a
        // bottom sheet.
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        mCommonDlg.show();
        final LinearLayout llAll = (LinearLayout) mCommonDlg.findViewById(R.id.charge_ll_all);
        final EditText etFeed = (EditText) mCommonDlg.findViewById(R.id.feed_et_feed);
        TextView tvSave = (TextView) mCommonDlg.findViewById(R.id.feed_tv_save);
        MarqueeTextView tvSHYF = (MarqueeTextView) mCommonDlg.findViewById(R.id.feed_tv_audit_month);
        tvSHYF.setText(shyf);
        // Rebinds the shared field to this dialog's view, so the pay-type popup and
        // listItemOnclick write into the dialog that is currently open.
        mtvSFFS = (TextView) mCommonDlg.findViewById(R.id.feed_tv_pay_type);

        // The grid shows Bimp.tempSelectBitmap, which the audit flow has just cleared, so each
        // dialog starts with no photos.
        mGridView = (GridView) mCommonDlg.findViewById(R.id.noScrollgridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 需把图片显示的九宫格初始化
        mPictureAdapter = new OldPictureAdapter(this);
        mGridView.setAdapter(mPictureAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cell at an index equal to the number of selected images is treated as the
                // add slot and opens the photo-source popup. Any lower index previews that image
                // in GalleryActivity.
                if (i == Bimp.getTempSelectBitmap().size()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(adapterView.getWindowToken(), 0);// 隐藏键盘（对话框所在窗口；本页常无焦点，getCurrentFocus() 为 null）
                    // Skips creating a second popup while one is already showing; the popup is
                    // anchored to the dialog's root layout.
                    if (mPicWindow != null && mPicWindow.isShowing()) {

                    } else {
                        mPicWindow = new PicPopupWindow(ChargeSBActivity.this, llAll, itemsOnClick); // 实例化popupwindow
                    }
                } else {
                    Intent intent = new Intent(ChargeSBActivity.this, GalleryActivity.class);
                    // Passes "false" as YL and the tapped index as ID, and uses request code 2, so
                    // returning from the preview only refreshes the grid.
                    intent.putExtra("YL", "false");
                    intent.putExtra("ID", i);
                    startActivityForResult(intent, 2);
                }
            }
        });

        // Fetches the pay types from the server on every tap; the popup itself is built later by
        // the handler when the reply arrives.
        mtvSFFS.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                payType();
            }
        });
        tvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSHYJ = etFeed.getText().toString().trim();
                // Both the pay-type code and the name must be set. They are cleared at the start
                // of each audit flow, so the user has to pick again for every dialog.
                if (mPayMC.length() > 0 && mPayDM.length() > 0) {
                    // The dialog closes before the upload or the request starts; on failure the
                    // user has to start the audit flow again.
                    mCommonDlg.dismiss();
                    /**
                     * 多张图片上传服务器
                     */
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        // With photos, the submit is left to the upload path, whose upload target
                        // is the audit path constant joined with the agency code. Without photos,
                        // commitAudit runs at once with mAllUrl still "".
                        UpdateOss update = new UpdateOss(ChargeSBActivity.this);
                        String servePath = Constant.OOS_CHARGE_COMMIT_AUDIT_PATH + Global.global_dljgbm;
                        update.initOSS(servePath);
                    } else {
                        commitAudit(mCheckId);
                    }
                } else {
                    MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u9009\u62e9\u6536\u8d39\u65b9\u5f0f", "s");
                }
            }
        });
    }


    /**
     * 拍照
     */
    private void goCamera() {
        // With camera permission, the photo goes straight to a fresh file. Without it, the request
        // uses code 1, whose granted branch repeats this launch.
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {
            String fileName = FileUtil.getFileName("jpg");
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
            File file = new File(mPhotoFilePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues(1);
            // A MediaStore row is created with its DATA column set to mPhotoFilePath, and its URI
            // is passed as EXTRA_OUTPUT. onActivityResult then reads the picture from
            // mPhotoFilePath rather than from the returned Intent.
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            MsgToast.toast(this, "\u8bf7\u5f00\u542f\u76f8\u673a\u6743\u9650", "s");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * An empty grantResults array, as happens when the request is interrupted, is ignored. Code 1
     * is the camera and code 2 the album.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Repeats goCamera's launch, including a new file name, because the original
                // launch was skipped for lack of permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    // On denial, the app's system settings page opens, then this activity finishes
                    // and the process is ended with System.exit(0).
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                    finish();
                    System.exit(0);
                }
                break;

            case 2:
                // On grant, opens the album with the same 5-image cap as the popup's album button.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bimp.maxSize = 5;
                    Intent intent = new Intent(ChargeSBActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u5f00\u542f\u8bfb\u53d6\u6743\u9650", "s");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                    finish();
                    System.exit(0);
                }
                break;
        }
    }

    /**
     * Request code 2 comes back from the album or the preview and only refreshes the grid.
     * TAKE_PICTURE adds the new photo. Code 0 comes from ZXZJSFActivity and reloads only when it
     * returns result code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 2:
                if (mPictureAdapter != null) {
                    mPictureAdapter.notifyDataSetChanged();
                }
                break;
            case TAKE_PICTURE:
                // Photos past Bimp.maxSize are dropped silently.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize) {
                    if (resultCode == RESULT_OK) {
                        // The captured file is compressed and written back over the same path, so
                        // the path stored in the ImageBean points at the smaller image.
                        Bitmap bm = BitmapUtils.getCompressedBitmap(this,mPhotoFilePath); //特殊处理
                        FileUtil.saveBitmap(bm, mPhotoFilePath,"");
                        ImageBean takePhoto = new ImageBean();
                        takePhoto.setBitmap(bm);  //设置到相关对象
                        takePhoto.setPath(mPhotoFilePath);
                        Bimp.tempSelectBitmap.add(takePhoto);
                        if (mPictureAdapter != null) {
                            mPictureAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 0:
                if(resultCode==1){
                    getChargeList();
                }
                break;
            default:
                break;
        }
    }

    //图片上传完成后提交审核
    public void updateSuccess(String allUrl) {
        // A null or empty URL string shows a toast and returns without sending the audit; mCheckId
        // keeps the selection until the next selection pass resets it.
        if (allUrl == null || allUrl.length() == 0) {
            MsgToast.toast(ChargeSBActivity.this, "\u4e0a\u4f20\u9644\u4ef6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c", "s");
            return;
        }
        mAllUrl = allUrl;
        commitAudit(mCheckId);
    }

    /**
     * Requests this contract's rows. The signed map and the form carry the same fields and the
     * same timestamp string; the form also adds appkey and the sign itself, which are not part of
     * the signed map.
     */
    private void getChargeList() {
        showPro(ChargeSBActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htbm", mHTBM);
        map.put("sfzt", mSHZT);
        // shzt is always sent as the fixed "999" and from as "0"; only htbm, sfzt and paytype come
        // from this screen.
        map.put("shzt", "999");
        map.put("paytype", paytype);
        map.put("from", "0");
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If signing throws UnsupportedEncodingException, md5Str stays "" and the request is
            // still sent with an empty sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder().add("zydm", Global.global_zydm).add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm).add("dljguuid", Global.global_dljguuid)
                .add("htbm", mHTBM).add("sfzt", mSHZT).add("shzt", "999").add("paytype", paytype).add("from", "0").add("appkey", Global.global_appkey).add("timestamp", timeStr)
                .add("sign", md5Str).build();

        Request request = new Request.Builder().url(Constant.getChargeDetail).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on its own worker thread, so results reach the views only
        // through mChargeHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status is reported as code 99 and the body is closed before
                    // returning, because it is never read.
                    if (response.code() != 200) {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        // Server code "1" means success and "2" leads to the login screen (handler
                        // code 88). Any other code shows the server's "message". A missing "code"
                        // key throws and ends in the catch below.
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            // The new list is assigned to the field before it is filled, and the
                            // handler reads it only after the success message is posted.
                            mChargeList = new ArrayList<>();
                            JsonArray jsonArray = json.getAsJsonArray("data");
                            for (JsonElement element : jsonArray) {
                                JsonObject jsonData = element.getAsJsonObject();
                                ChargeBean bean = new ChargeBean();
                                bean.setId(Util.getNullKeyString(jsonData, "id"));
                                bean.setSjbm(Util.getNullKeyString(jsonData, "sjbm"));
                                bean.setHtbm(Util.getNullKeyString(jsonData, "htbm"));
                                bean.setKhbm(Util.getNullKeyString(jsonData, "khbm"));
                                // The company name comes from the intent bean, not from the
                                // response, so every row shows the contract's name.
                                bean.setCompanyName(mChargeBean.getCompanyName());
                                // Amounts are read as doubles and stored as strings; dates arrive
                                // as millisecond values and are formatted as yyyy-MM-dd.
                                bean.setYSK(Util.doubleToString(Util.getNullKeyDouble(jsonData, "ysk")));
                                bean.setQTSF(Util.doubleToString(Util.getNullKeyDouble(jsonData, "qtsf")));
                                bean.setSJSK(Util.doubleToString(Util.getNullKeyDouble(jsonData, "sjsk")));
                                bean.setLrrmc(Util.getNullKeyString(jsonData, "lrrmc"));
                                bean.setZydm(Util.getNullKeyString(jsonData, "zydm"));
                                bean.setDljg_bm(Util.getNullKeyString(jsonData, "dljg_bm"));
                                bean.setLrry(Util.getNullKeyString(jsonData, "lrry"));
                                bean.setTime(Util.getDateTime(Util.getNullKeyLong(jsonData, "lrrq"), "yyyy-MM-dd"));
                                bean.setShrq(Util.getDateTime(Util.getNullKeyLong(jsonData, "shrq"), "yyyy-MM-dd"));
                                bean.setSfxm_dm(Util.getNullKeyString(jsonData, "sfxm_dm"));
                                bean.setSfxm_mc(Util.getNullKeyString(jsonData, "sfxm_mc"));
                                bean.setSffs_dm(Util.getNullKeyString(jsonData, "sffs_dm"));
                                bean.setSffs_mc(Util.getNullKeyString(jsonData, "sffs_mc"));
                                bean.setSfms_dm(Util.getNullKeyString(jsonData, "sfms_dm"));
                                bean.setSfms_mc(Util.getNullKeyString(jsonData, "sfms_mc"));
                                bean.setHt_fwq(Util.getDateTime(Util.getNullKeyLong(jsonData, "ht_fwq"), "yyyy-MM-dd"));
                                bean.setHt_fwz(Util.getDateTime(Util.getNullKeyLong(jsonData, "ht_fwz"), "yyyy-MM-dd"));
                                bean.setBzxx(Util.getNullKeyString(jsonData, "bzxx"));
                                bean.setDdbh(Util.getNullKeyString(jsonData, "ddbh"));
                                bean.setYssj(Util.getDateTime(Util.getNullKeyLong(jsonData, "yssj"), "yyyy-MM-dd"));
                                bean.setSfsj(Util.getDateTime(Util.getNullKeyLong(jsonData, "sfsj"), "yyyy-MM-dd"));
                                bean.setSfnf(Util.getNullKeyString(jsonData, "sfnf"));
                                bean.setSfyf(Util.getNullKeyString(jsonData, "sfyf"));
                                bean.setSfzt(Util.getNullKeyString(jsonData, "sfzt"));
                                // The bean's shzt comes from the "shzt_dm" key, while sfzt keeps
                                // its own key name; the selection passes compare these two values.
                                bean.setShzt(Util.getNullKeyString(jsonData, "shzt_dm"));
                                bean.setShrmc(Util.getNullKeyString(jsonData, "shrmc"));
                                bean.setShyj(Util.getNullKeyString(jsonData, "shyj"));
                                bean.setZffs_mc(Util.getNullKeyString(jsonData, "zffs_mc"));
                                bean.setKhjl(Util.getNullKeyString(jsonData, "khjl"));
                                bean.setFsbz(Util.getNullKeyInt(jsonData, "fsbz"));
                                mChargeList.add(bean);
                            }
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                            mChargeHandler.sendMessage(msg);
                        }else if("2".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = 88;
                            mChargeHandler.sendMessage(msg);
                        }  else {
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mChargeHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                        mChargeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a missing "data" array, posts
                    // GET_LIST_LOSE without arg1, so the handler shows its fixed text rather than
                    // mErrorMsg.
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mChargeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends a reminder for the comma-joined row ids. It signs the same fields it posts, apart from
     * appkey and sign, and uses the local department code and the user name held in Global.
     */
    private void sendSFTX(String id) {
        showPro(ChargeSBActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("zymc", Global.global_yhmc);
        map.put("bmbm", mBMDM);
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("id", id).add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid).add("zydm", Global.global_zydm).add("zyuuid", Global.global_zyuuid)
                .add("zymc", Global.global_yhmc).add("bmbm", mBMDM).add("appkey", Global.global_appkey).add("timestamp", timeStr)
                .add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.sendSFTXUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_SEND_SUCCESS;
                            mChargeHandler.sendMessage(msg);
                        } else if("2".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = 88;
                            mChargeHandler.sendMessage(msg);
                        } else {
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mChargeHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_SEND_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_SEND_LOSE;
                        mChargeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Unlike the other requests, a parse exception here is reported as code 99, so
                    // the user sees the connection-error string instead of the reminder-failed
                    // text.
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = 99;
                    mChargeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Submits the selected rows for audit with the chosen pay type, the remark, the first row's
     * order number and the attachment URLs. ispay is always "0" here.
     */
    private void commitAudit(String checkId) {
        showPro(ChargeSBActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("id", checkId);
        // These fields must already be set by the selection pass, the dialog and, when photos
        // exist, updateSuccess; nothing is re-read from the views at this point.
        map.put("paydm", mPayDM);
        map.put("paymc", mPayMC);
        map.put("ispay", "0");
        map.put("ddbh", mOrderNumber);
        map.put("shyj", mSHYJ);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("zymc", Global.global_yhmc);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("bmbm", mBMDM);
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("id", checkId).add("paydm", mPayDM).add("paymc", mPayMC)
                .add("ispay", "0").add("ddbh", mOrderNumber).add("shyj", mSHYJ).add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid).add("zymc", Global.global_yhmc).add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid).add("bmbm", mBMDM).add("fjdz", mAllUrl).add("appkey", Global.global_appkey).add("timestamp", timeStr)
                .add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.chargeSBTJSHUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_COMMIT_AUDIT_SUCCESS;
                            mChargeHandler.sendMessage(msg);
                        } else if("2".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = 88;
                            mChargeHandler.sendMessage(msg);
                        }   else {
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mChargeHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_COMMIT_AUDIT_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_COMMIT_AUDIT_LOSE;
                        mChargeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_COMMIT_AUDIT_LOSE;
                    mChargeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fetches the agency's pay types, signing only the agency fields and the timestamp; a
     * successful reply builds the popup in the handler.
     */
    private void payType() {
        showPro(ChargeSBActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("dljgbm", Global.global_dljgbm).add("dljguuid", Global.global_dljguuid)
                .add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.getAuditPayTypeUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChargeHandler.obtainMessage();
                msg.what = 99;
                mChargeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        mChargeHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            mPayTypeList = new ArrayList<>();
                            JsonArray jsonArray = json.getAsJsonArray("data");
                            for (JsonElement element : jsonArray) {
                                JsonObject jsonData = element.getAsJsonObject();
                                CommonBean bean = new CommonBean();
                                bean.setName(Util.getNullKeyString(jsonData, "zfmc"));
                                bean.setBM(Util.getNullKeyString(jsonData, "zfdm"));
                                mPayTypeList.add(bean);
                            }
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_PAY_TYPE_SUCCESS;
                            mChargeHandler.sendMessage(msg);
                        } else if("2".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = 88;
                            mChargeHandler.sendMessage(msg);
                        }  else {
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mChargeHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_GET_PAY_TYPE_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_PAY_TYPE_LOSE;
                        mChargeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_PAY_TYPE_LOSE;
                    mChargeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reads bmdm for the logged-in account from the local base_user table. If several rows match,
     * the last one wins; if the table or the row is missing, mBMDM keeps its earlier value. The
     * helper is closed in every case.
     */
    private void getDBInfo() {
        DBManager db = new DBManager(this);
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }

    /**
     * Clears the shared static photo list so that images picked here do not show up on another
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Bound by ButterKnife: the summary details block, its toggle arrow, the menu image and the
     * menu panel.
     */
    @BindView(R.id.item_show)
    LinearLayout itemShow;
    @BindView(R.id.show_iv)
    ImageView showIv;
    @BindView(R.id.pc_img_menu)
    ImageView pcImgMenu;
    @BindView(R.id.pc_ll_menu)
    LinearLayout pcLlMenu;

    /**
     * Both flags start false, matching the views' starting state; each click flips a flag and the
     * view follows it.
     */
    private boolean isShow = false;//是否显示详情
    private boolean isMenuShow = false;//是否显示菜单

    /**
     * ButterKnife routes all five clicks here. Each menu action first calls closeMenu, which flips
     * the menu back to hidden after it was opened with the menu image.
     */
    @OnClick({R.id.show_click, R.id.pc_menu_tv_xianjin_click, R.id.pc_menu_tv_zaixianshoufei_click, R.id.pc_menu_tv_huaizhang_click,R.id.pc_img_menu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Despite its name, closeMenu toggles the menu, so this tap opens or closes it.
            case R.id.pc_img_menu:
                closeMenu();
                break;
            case R.id.show_click:
                isShow = !isShow;
                showOrHideInformation();
                break;
            case R.id.pc_menu_tv_xianjin_click:
                closeMenu();
                // Same selection rules and checks as the audit flow; the valid ids then go to
                // ZXZJSFActivity with type "1", and a result code of 1 on request 0 reloads the
                // list.
                if (mAdapter != null && mChargeList != null && mChargeList.size() > 0) {
                    mCheckId = "";
                    String shyf = "";
                    mPayDM = "";
                    mPayMC = "";
                    mOrderNumber = "";
                    mAllUrl = "";
                    Bimp.tempSelectBitmap.clear();
                    boolean isEquals = true;
                    String tempSFZT = "";
                    String tempSHZT = "";
                    String tempDDBH = "";
                    for (int i = 0; i < mChargeList.size(); i++) {
                        if (!isEquals) {
                            break;
                        }
                        if (mChargeList.get(i).isCheck()) {
                            if (tempSHZT.length() == 0) {
                                tempSFZT = mChargeList.get(i).getSfzt();
                                tempSHZT = mChargeList.get(i).getShzt();
                                tempDDBH = mChargeList.get(i).getDdbh();
                            } else {
                                String sfzt = mChargeList.get(i).getSfzt();
                                String shzt = mChargeList.get(i).getShzt();
                                String ddbh = mChargeList.get(i).getDdbh();
                                if (sfzt.equals("001") && tempSFZT.equals("001")) {

                                } else if (!sfzt.equals("001") && !tempSFZT.equals("001")) {

                                } else {
                                    isEquals = false;
                                    break;
                                }
                                if (!shzt.equals(tempSHZT)) {
                                    isEquals = false;
                                    break;
                                }
                                isEquals = tempDDBH.equals(ddbh);
                            }
                            ChargeBean bean = mChargeList.get(i);

                            if (bean.isCheck()) {
                                if (mCheckId.length() <= 0) {
                                    mCheckId = mChargeList.get(i).getId();
                                    shyf = bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    mOrderNumber = bean.getDdbh();
                                } else {
                                    mCheckId = mCheckId + "," + mChargeList.get(i).getId();
                                    if(shyf.length()<=0){
                                        shyf = bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    }else {
                                        shyf = shyf + "," + bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    }
                                }
                            }
                        }
                    }
                    if (isEquals) {
                        if (mCheckId != null && mCheckId.length() > 0) {
                            Intent intent = new Intent(ChargeSBActivity.this, ZXZJSFActivity.class);
                            intent.putExtra("id", mCheckId);
                            intent.putExtra("type", "1");
                            startActivityForResult(intent,0);
                        } else {
                            MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u6761\u5408\u540c", "s");
                        }
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u9009\u62e9\u540c\u4e00\u4e2a\u5408\u540c\u4e0b\uff0c\u76f8\u540c\u72b6\u6001\u3001\u76f8\u540c\u5355\u53f7\u7684\u6536\u8d39\u8ba2\u5355\uff01", "l");
                    }
                }
                break;
            case R.id.pc_menu_tv_zaixianshoufei_click:
                closeMenu();
                // Identical to the branch above except that ZXZJSFActivity receives type "0".
                if (mAdapter != null && mChargeList != null && mChargeList.size() > 0) {
                    mCheckId = "";
                    String shyf = "";
                    mPayDM = "";
                    mPayMC = "";
                    mOrderNumber = "";
                    mAllUrl = "";
                    Bimp.tempSelectBitmap.clear();
                    boolean isEquals = true;
                    String tempSFZT = "";
                    String tempSHZT = "";
                    String tempDDBH = "";
                    for (int i = 0; i < mChargeList.size(); i++) {
                        if (!isEquals) {
                            break;
                        }
                        if (mChargeList.get(i).isCheck()) {
                            if (tempSHZT.length() == 0) {
                                tempSFZT = mChargeList.get(i).getSfzt();
                                tempSHZT = mChargeList.get(i).getShzt();
                                tempDDBH = mChargeList.get(i).getDdbh();
                            } else {
                                String sfzt = mChargeList.get(i).getSfzt();
                                String shzt = mChargeList.get(i).getShzt();
                                String ddbh = mChargeList.get(i).getDdbh();
                                if (sfzt.equals("001") && tempSFZT.equals("001")) {

                                } else if (!sfzt.equals("001") && !tempSFZT.equals("001")) {

                                } else {
                                    isEquals = false;
                                    break;
                                }
                                if (!shzt.equals(tempSHZT)) {
                                    isEquals = false;
                                    break;
                                }
                                isEquals = tempDDBH.equals(ddbh);
                            }
                            ChargeBean bean = mChargeList.get(i);

                            if (bean.isCheck()) {
                                if (mCheckId.length() <= 0) {
                                    mCheckId = mChargeList.get(i).getId();
                                    shyf = bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    mOrderNumber = bean.getDdbh();
                                } else {
                                    mCheckId = mCheckId + "," + mChargeList.get(i).getId();
                                    if(shyf.length()<=0){
                                        shyf = bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    }else {
                                        shyf = shyf + "," + bean.getSfnf() + "\u5e74" + bean.getSfyf() + "\u6708\u4efd";
                                    }
                                }
                            }
                        }
                    }
                    if (isEquals) {
                        if (mCheckId != null && mCheckId.length() > 0) {
                            Intent intent = new Intent(ChargeSBActivity.this, ZXZJSFActivity.class);
                            intent.putExtra("id", mCheckId);
                            intent.putExtra("type", "0");
                            startActivityForResult(intent,0);
                        } else {
                            MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u6761\u5408\u540c", "s");
                        }
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u9009\u62e9\u540c\u4e00\u4e2a\u5408\u540c\u4e0b\uff0c\u76f8\u540c\u72b6\u6001\u3001\u76f8\u540c\u5355\u53f7\u7684\u6536\u8d39\u8ba2\u5355\uff01", "l");
                    }
                }
                break;
            case R.id.pc_menu_tv_huaizhang_click:
                closeMenu();
                // The bad-debt branch collects every checked id without the sfzt, shzt or
                // order-number checks used by the other actions.
                if (mAdapter != null && mChargeList != null && mChargeList.size() > 0) {
                    mCheckId = "";
                    for (int i = 0; i < mChargeList.size(); i++) {
                        if (mChargeList.get(i).isCheck()) {
                            ChargeBean bean = mChargeList.get(i);
                            if (bean.isCheck()) {
                                if(mCheckId.length()<=0){
                                    mCheckId = mChargeList.get(i).getId();
                                }else {
                                    mCheckId = mCheckId + "," + mChargeList.get(i).getId();
                                }
                            }
                        }
                    }

                    if (mCheckId != null && mCheckId.length() > 0) {
                        for(ChargeBean bean:mChargeList){
                            if(bean.isCheck()){
                                // If any checked row has shzt "001" or "003", the selection is
                                // cleared and the method returns without a request; one such row
                                // blocks the whole batch.
                                if(bean.getShzt().equals("001")||bean.getShzt().equals("003")){
                                    mCheckId = "";
                                    MsgToast.toast(ChargeSBActivity.this, "\u5f53\u524d\u72b6\u6001\u65e0\u6cd5\u8bbe\u7f6e\u574f\u8d26", "s");
                                    return;
                                }
                            }
                        }
                        badebts();
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u6761\u5408\u540c", "s");
                    }
                }
                break;
        }
    }

    //坏账
    private void badebts() {
        // Marks the rows in mCheckId as bad debt through NetRequest instead of OkHttp callbacks.
        // On code "1" it shows a success toast and reloads the list with the query fields restored
        // from the intent bean; any other reply only shows a toast.
        showPro(ChargeSBActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", mCheckId);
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
        params.put("id", mCheckId);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.badebts, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(ChargeSBActivity.this, "\u8bbe\u7f6e\u574f\u8d26\u6210\u529f", "s");
                        if (mChargeBean != null) {
                            mSHZT = mChargeBean.getShzt();
                            mHTBM = mChargeBean.getHtbm();
                        }
                        getChargeList();
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", "s");
                    }
                } else {
                    MsgToast.toast(ChargeSBActivity.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", "s");
                }
                // closePro runs after every branch of the success callback, and the failure
                // callback closes it before its toast.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ChargeSBActivity.this, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25", "s");
            }
        });
    }

    /**
     * Flips isMenuShow and sets the panel's visibility and the icon's rotation to match. It is
     * used both to open the menu and to close it after an action.
     */
    private void closeMenu(){
        isMenuShow = !isMenuShow;
        if(isMenuShow){
            pcLlMenu.setVisibility(View.VISIBLE);
        }else {
            pcLlMenu.setVisibility(View.GONE);
        }
        ViewUtil.mRotate(pcImgMenu, isMenuShow);
    }

    //是否显示详情
    private void showOrHideInformation() {
        // Expanded shows the details block with the down arrow; collapsed hides it and shows the
        // next arrow.
        if (isShow) {
            itemShow.setVisibility(View.VISIBLE);
            showIv.setBackgroundResource(R.mipmap.down);
        } else {
            itemShow.setVisibility(View.GONE);
            showIv.setBackgroundResource(R.mipmap.next);
        }
    }

    //编辑金额信息
    public void editChargeMoney(String id,String money, String yhmoney, String ysmoney){
        // Sends the new amounts for one row, signed like the other requests. On code "1" it
        // reloads the list without a toast; any other reply, or a failed connection, shows a
        // toast.
        showPro(ChargeSBActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id",id);
        map.put("money",money);
        map.put("yhmoney",yhmoney);
        map.put("ysmoney",ysmoney);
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
        params.put("id",id);
        params.put("money",money);
        params.put("yhmoney",yhmoney);
        params.put("ysmoney",ysmoney);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.editChargeMoney, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        getChargeList();
                    } else {
                        MsgToast.toast(ChargeSBActivity.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", "s");
                    }
                } else {
                    MsgToast.toast(ChargeSBActivity.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", "s");
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ChargeSBActivity.this, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25", "s");
            }
        });
    }

}
