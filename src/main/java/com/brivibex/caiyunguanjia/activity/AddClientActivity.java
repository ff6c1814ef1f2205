/*
 * Collects a new client's tax registration number, company name, contact name and phone, checks
 * them, and posts them as a signed form to Constant.addClientUrl. onCreate builds the card-type
 * choice list, binds the views, attaches the click listeners, and loads the szsf, szcs and qxdm
 * values for the current account from the local database. addClient later sends those values with
 * the form. The OkHttp callback runs off the main thread and reports every outcome only as a
 * message to mAddClientHandler, which shows a toast and then finishes with result 1, opens the
 * login screen, or stays open. A global layout listener gives the content view a bottom margin
 * equal to the height hidden below the visible window frame, and onDestroy removes that listener.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.StringVerifyUtil;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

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
 * 新增客户
 */


public class AddClientActivity extends BaseActivity {

    private RelativeLayout mrlBack,mrlDaiBg,mrlOneBg,mrlAllBg;
    private TextView mtvCardType,mtvSave,mtvDai,mtvOne,mtvAll;
    private CommonPopwindow mCommonPopwindow;
    private ImageView mimgLineNSRSBH,mimgLineCompany,mimgLineNumber,mimgLineTel,mimgLineFR;
    private LinearLayout daiClick,oneClick;
    private ImageView imgDai,imgOne;
    private EditText metNSRSBH,metCompanyName,metCardNumber,metTel,metFR;
    /**
     * Trimmed copies of the inputs, taken on each save, plus the codes loaded by
     * getDBCompanyInformation; mErrorMsg carries the server's failure message to the handler.
     */
    private String mCardType="",mCardTypeDM="",mNSRSBH="",mCompanyName="",mNumber="",mFR="",mTel="",
            mBMDM="",mSFDM="",mCSDM="",mErrorMsg="";
    /**
     * Names shown in the card-type popup; each one pairs by index with the code in
     * mCardTypeDMArgs, so both arrays must keep the same length and order.
     */
    private String[] mCardTypeArgs ={"居民身份证", "中国人民解放军军人身份证件", "中国人民武装警察身份证件",
            "港澳居民来往内地通行证", "台湾人民来往大陆通行证", "外国公民护照"};
    private String[] mCardTypeDMArgs={"001","002","003","004","005","006"};
    /**
     * Filled once in onCreate and handed to every CommonPopwindow that is created.
     */
    private List<CommonBean> mCommonList=null;
    /**
     * Sent as khsx. It starts at "002", the same value the one option sets, and the two options
     * switch it between "001" and "002".
     */
    private String khsx="002";

    private static final int HANDLER_MASSAGE_ADD_LOSE=0;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS=1;
    /**
     * Built with the looper of the thread that creates the activity, so UI work asked for by the
     * network callback runs there. Every message first closes the progress dialog that addClient
     * opened.
     */
    private Handler mAddClientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {

                case HANDLER_MASSAGE_ADD_LOSE:
                    // arg1 2333 is set only when the server replied with a code other than "1" or
                    // "2" and gave a message, so that message is shown. A missing JSON body or a
                    // parse exception gets the generic text.
                    if (msg.arg1==2333) {
                        MsgToast.toast(AddClientActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(AddClientActivity.this, "添加失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    MsgToast.toast(AddClientActivity.this, "添加成功", "s");
                    // Result code 1 tells the calling screen that a client was added.
                    setResult(1);
                    finish();
                    break;
                // 99 is sent both for transport failures and for any HTTP status other than 200.
                case 99:
                    MsgToast.toast(AddClientActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                // 88 is sent when the server returns code "2"; the login screen is started with
                // mark 1 and this activity is not finished.
                case 88:
                    MsgToast.toast(AddClientActivity.this, "登录超时，请重新登录", "s");
                    Intent intent=new Intent(AddClientActivity.this,LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        // The listener caches the content view on its first callback and only sets margins from
        // the second layout pass on.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        mCommonList=new ArrayList<>();
        // Builds one CommonBean per card type, taking the name and the code from the same index;
        // for example index 0 gives "居民身份证" with "001".
        for (int i=0;i<mCardTypeArgs.length;i++){
            CommonBean commonBean=new CommonBean();
            commonBean.setName(mCardTypeArgs[i]);
            commonBean.setBM(mCardTypeDMArgs[i]);
            mCommonList.add(commonBean);
        }
        // initView must run before onClick, because the listeners are attached to the views it
        // looks up.
        initView();
        onClick();
        // If either table is missing, the codes sent by addClient stay "".
        getDBCompanyInformation();
    }

    private void initView() {
        daiClick=(LinearLayout)findViewById(R.id.add_client_dai_click);
        oneClick=(LinearLayout)findViewById(R.id.add_client_one_click);
        imgDai=(ImageView) findViewById(R.id.add_client_dai_iv);
        imgOne=(ImageView) findViewById(R.id.add_client_one_iv);
        mrlBack=(RelativeLayout) findViewById(R.id.back);
        metNSRSBH=(EditText) findViewById(R.id.add_flow_et_nsrsbh);
        metCompanyName=(EditText) findViewById(R.id.add_flow_et_company);
        metCardNumber=(EditText) findViewById(R.id.add_flow_et_number);
        metFR=(EditText) findViewById(R.id.add_flow_et_fr);
        metTel=(EditText) findViewById(R.id.add_flow_et_tel);
        mtvCardType=(TextView) findViewById(R.id.add_client_tv__chose_type);
        mtvSave=(TextView) findViewById(R.id.add_client_tv_save);
        mimgLineNSRSBH=(ImageView)findViewById(R.id.add_flow_img_line_nsrsbh);
        mimgLineCompany=(ImageView)findViewById(R.id.add_flow_img_line_company);
        mimgLineNumber=(ImageView)findViewById(R.id.add_flow_img_line_number);
        mimgLineFR=(ImageView)findViewById(R.id.add_flow_img_line_fr);
        mimgLineTel=(ImageView)findViewById(R.id.add_flow_img_line_tel);
        mrlDaiBg=(RelativeLayout)findViewById(R.id.client_bg_dai);
        mrlOneBg=(RelativeLayout)findViewById(R.id.client_bg_one);
        mrlAllBg=(RelativeLayout)findViewById(R.id.client_bg_all);
        mtvDai=(TextView)findViewById(R.id.client_tv_btn_dai);
        mtvOne=(TextView)findViewById(R.id.client_tv_btn_one);
        mtvAll=(TextView)findViewById(R.id.client_tv_btn_all);
        ViewUtil.setEditListener(metNSRSBH, mimgLineNSRSBH);
        ViewUtil.setEditListener(metCompanyName, mimgLineCompany);
        ViewUtil.setEditListener(metCardNumber, mimgLineNumber);
        ViewUtil.setEditListener(metFR, mimgLineFR);
        ViewUtil.setEditListener(metTel, mimgLineTel);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvCardType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new popup is built only when none is open, so taps while it is showing create
                // nothing new.
                if ((mCommonPopwindow == null) || (!mCommonPopwindow.isShowing())) {
                    mCommonPopwindow = new CommonPopwindow(AddClientActivity.this, mtvCardType, contractListItemOnclick, mCommonList );
                }
            }
        });
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Inputs are re-read and trimmed on every save, so input made only of spaces
                // counts as empty.
                mNSRSBH = metNSRSBH.getText().toString().trim();
                mCompanyName = metCompanyName.getText().toString().trim();
                mNumber = metCardNumber.getText().toString().trim();
                mFR = metFR.getText().toString().trim();
                mTel = metTel.getText().toString().trim();
                // Checks run in this order: tax number, company name, contact name, phone present,
                // then phone format through StringVerifyUtil's "tel" rule. Only the first failure
                // is toasted, and addClient runs only when all of them pass.
                if (!TextUtils.isEmpty(mNSRSBH)) {
                            if (!TextUtils.isEmpty(mCompanyName)) {
                                if (!TextUtils.isEmpty(mFR)) {
                                    if (!TextUtils.isEmpty(mTel)) {
                                        if (StringVerifyUtil.strVerify("tel", mTel)) {
                                            addClient();
                                        } else {
                                            MsgToast.toast(AddClientActivity.this, "请输入正确格式手机号", "s");
                                        }
                                    } else {
                                        MsgToast.toast(AddClientActivity.this, "请输入手机号码", "s");
                                    }
                                } else {
                                    MsgToast.toast(AddClientActivity.this, "请输入联系人姓名", "s");
                                }
                            } else {
                                MsgToast.toast(AddClientActivity.this, "请输入公司名称", "s");
                            }
                } else {
                    MsgToast.toast(AddClientActivity.this, "请输入税务登记号", "s");
                }
            }
        });
        daiClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The two options act as a radio pair: each sets khsx and swaps the checked and
                // unchecked images.
                khsx="001";
                imgDai.setImageResource(R.mipmap.check_on);
                imgOne.setImageResource(R.mipmap.check_off);
            }
        });
        oneClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                khsx="002";
                imgDai.setImageResource(R.mipmap.check_off);
                imgOne.setImageResource(R.mipmap.check_on);
            }
        });
    }


    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicks are ignored unless the popup is still open. The item is read from the popup's
            // own adapter at the clicked position.
            if (mCommonPopwindow != null && mCommonPopwindow.isShowing()) {
                CommonBean commonBean = (CommonBean) mCommonPopwindow.getAdapter().getItem(position);
                mCardType = commonBean.getName();
                mCardTypeDM = commonBean.getBM();
                mCommonPopwindow.dismiss();
                mtvCardType.setText(mCardType);
                // The card number is cleared whenever a type is picked, even if the same type is
                // picked again.
                metCardNumber.setText("");
            }
        }
    };


    /**
     * @desc: 添加客户
     */
    private void addClient() {
        // The progress dialog stays up until the handler runs. Each callback path sends exactly
        // one message, including paths that throw partway through.
        showPro(AddClientActivity.this);
        String md5Str = "";
        // The same timeStr goes into both the signed map and the form, so the sign covers the
        // timestamp that is actually sent.
        long time = System.currentTimeMillis();
        String timeStr=String.valueOf(time);
        // The map holds the signed fields and mirrors the form body. appkey and sign are added
        // only to the form.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("nsrsbh", mNSRSBH);
        // dljgbm and dljgBm are separate keys that carry the same value.
        map.put("dljgBm", Global.global_dljgbm);
        map.put("zyxm", Global.global_yhmc);
        map.put("gsmc", mCompanyName);
        map.put("sjhm", mTel);
        map.put("khjl_dm", Global.global_zydm);
        map.put("khjl_mc", Global.global_yhmc);
        map.put("khsx", khsx);
        map.put("sfdm", mSFDM);
        map.put("csdm", mCSDM);
        map.put("qxdm", mQXDM);
        map.put("lxrmc", mFR);
        map.put("timestamp", timeStr);
        try {
            // The token reaches SignToken.createSign as a prefix string rather than as a map
            // entry, so it never appears in the form body. If UnsupportedEncodingException is
            // thrown, md5Str stays "" and the request is still sent.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("nsrsbh", mNSRSBH)
                .add("dljgBm", Global.global_dljgbm)
                .add("zyxm", Global.global_yhmc)
                .add("gsmc", mCompanyName)
                .add("sjhm", mTel)
                .add("khjl_dm", Global.global_zydm)
                .add("khjl_mc", Global.global_yhmc)
                .add("khsx", khsx)
                .add("sfdm", mSFDM)
                .add("csdm", mCSDM)
                .add("qxdm", mQXDM)
                .add("lxrmc", mFR)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.addClientUrl)
                .post(requestBody)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why every result travels
        // back as a Handler message.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mAddClientHandler.obtainMessage();
                message.what = 99;
                mAddClientHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is handled like a connection failure. The body is
                    // closed because it is never read.
                    if (response.code() != 200) {
                        response.body().close();
                        Message message = mAddClientHandler.obtainMessage();
                        message.what = 99;
                        mAddClientHandler.sendMessage(message);
                    } else {
                        // The body string can be read only once. A null result from
                        // Util.getGsonObject leads to the generic failure message.
                        JsonObject jsonObject = Util.getGsonObject(response.body().string());
                        if (jsonObject != null) {
                            // Code "1" means success and code "2" leads to message 88 (login
                            // again). Any other code shows the server's message.
                            String result = jsonObject.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message message = mAddClientHandler.obtainMessage();
                                message.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddClientHandler.sendMessage(message);
                            } else if ("2".equals(result)) {
                                Message message = mAddClientHandler.obtainMessage();
                                message.what = 88;
                                mAddClientHandler.sendMessage(message);
                            } else {
                                // mErrorMsg is written on the worker thread before the message is
                                // sent, and the handler reads it afterwards on its own thread.
                                mErrorMsg = jsonObject.get("message").getAsString();
                                Message message = mAddClientHandler.obtainMessage();
                                message.arg1=2333;
                                message.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddClientHandler.sendMessage(message);
                            }
                        } else {
                            Message message = mAddClientHandler.obtainMessage();
                            message.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddClientHandler.sendMessage(message);
                        }
                    }
                }catch (Exception e){
                    Message message = mAddClientHandler.obtainMessage();
                    message.what=HANDLER_MASSAGE_ADD_LOSE;
                    mAddClientHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Reads the current account's rows from base_user and company_information, each only if that
     * table exists. If several rows match, the last row's values are kept; if none match, the
     * fields keep their "" defaults.
     */
    private void getDBCompanyInformation(){
        DBManager dbManager= new DBManager(this);
        if (dbManager.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = dbManager.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        if (dbManager.tableIsExist("company_information")) {
            String findSql = "select * from company_information where user_account= ? ";
            Cursor cursor = dbManager.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mSFDM=cursor.getString(cursor.getColumnIndex("szsf"));
                    mCSDM=cursor.getString(cursor.getColumnIndex("szcs"));
                    mQXDM=cursor.getString(cursor.getColumnIndex("qxdm"));
                }
            }
            cursor.close();
        }
        // The helper is closed only after both cursors have been closed.
        dbManager.dbHelpClose();
    }

    /**
     * Field initializers run before onCreate whatever their position in the class, so mQXDM is ""
     * when getDBCompanyInformation finds no row.
     */
    private String mQXDM="";




    /**
     * Keeps the content clear of anything covering the bottom of the window, such as the soft
     * keyboard, by setting the content view's bottom margin to the screen height minus the bottom
     * of the visible frame.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first callback only caches the content view; no margin is set until the next
            // layout pass.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect r = new Rect();
                AddClientActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getScreenHeight();
                // For example, on a 1920-pixel screen whose visible frame ends at 1100, the margin
                // becomes 820. When the frame reaches 1920 again, the margin goes back to 0.
                int heightDifference = screenHeight - r.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout parameters get the new margin.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutLayoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    relativeLayoutLayoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutLayoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    linearLayoutLayoutParams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }
        }

        // Returns the default display's height in pixels as reported by DisplayMetrics.
        private int getScreenHeight() {
            WindowManager windowManager = AddClientActivity.this.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the decor view's observer from keeping a reference to this
        // activity after it is destroyed.
        if (onGlobalLayoutListener!=null){
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
