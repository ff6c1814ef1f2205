/*
 * Runs the screen that creates or edits a product. The user picks a module and a category from
 * server lists, enters a name, a price range and a description, toggles sjzt and ywlx, attaches
 * photos, and saves everything in one signed form post. In edit mode the intent's
 * ProductManagerBean supplies uuid and the field values; in new mode getCPUuid first asks the
 * server for a uuid, and the Handler then calls getLink. Every request signs a map with SignToken
 * and the token, then sends the same fields plus appkey, timestamp and sign. Locally chosen
 * pictures live in the shared Bimp.tempSelectBitmap list, which showFJ mirrors into mFJList.
 * Saving uploads those pictures through UpdateOss first, which calls updateSuccess, which calls
 * addProduct.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.ProductManagerBean;
import com.brivibex.caiyunguanjia.bean.Viewinfomation;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.UpdateOss;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.brivibex.caiyunguanjia.view.SuperListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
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
 * 添加产品
 */

public class AddProductActivity extends BaseActivity {

    /**
     * getCPUuid posts HANDLER_MASSAGE_ADD_SUCCESS after it stores a new uuid, and
     * HANDLER_MASSAGE_ADD_LOSE when the server answers with neither code 1 nor code 2.
     */
    private static final int HANDLER_MASSAGE_ADD_LOSE = 5;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 4;
    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS = 1;
    /**
     * Request code for the camera intent; it must differ from 0 (links) and 3 (album) so
     * onActivityResult can tell the three results apart.
     */
    private static final int TAKE_PICTURE = 8;

    private LinearLayout mllAll;
    private RelativeLayout mrlBack;           //返回
    private TextView mtvSave,mtvCPMK,mtvCPDL,mtvAddFJ,mtvAddLink;   //保存
    private ListView mlvFJ;                   //附件
    private ImageView mimgCPMC,mimgJG,mimgCPMS,mimgSJZT,mimgYCX,mimgDL;   //边框图片
    private EditText metCPMC,metZDJG,metZGJG,metCPMS;       //产品名称、价格、描述
    private LinearLayout mYWLX_YCX,mYWLX_DL;              //业务类型
    /**
     * Holds the server's own message text when getCPUuid gets a code other than 1 or 2; the
     * handler shows it only when arg1 is 2333.
     */
    private String mErrorMsg = "";                  //错误信息
    private PicPopupWindow mPicWindow;
    private NoChangeDateDialog mDateDlg;
    /**
     * Set just before the camera intent starts and read again in onActivityResult, so the
     * compressed photo is stored and listed under the same path the camera was told to write.
     */
    private String mPhotoFilePath = "";             //调用相机返回路径

    /**
     * Filled by updateSuccess with the string UpdateOss returns and sent as fjdz; it stays empty
     * when the product is saved without local pictures.
     */
    private String mAllUrl = "";            //上传附件后返回的字符串
    /**
     * Entries with isLocationOrInternet true are pictures picked on this device; showFJ drops and
     * rebuilds them from Bimp.tempSelectBitmap, while all other entries are kept as they are.
     */
    private List<FJBean> mFJList = null;    //附件列表
    private TaskFollowItemFJAdapter mAdapter = null;
    /**
     * Receives results from the OkHttp callback in getCPUuid, which runs off the main thread, so
     * toasts, view changes and the follow-up getLink all happen on the main thread.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first closes the progress dialog that getCPUuid opened, whatever its
            // code.
            closePro();
            switch (msg.what) {
                case 0:
                    mtvSave.setEnabled(false);
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    // A new uuid now exists, so the link list for it is fetched; in edit mode the
                    // same call runs directly from onCreate instead.
                    getLink();
                    break;

                case HANDLER_MASSAGE_ADD_LOSE:
                    // 2333 is the marker getCPUuid sets when mErrorMsg holds the server's message;
                    // without it a fixed failure text is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddProductActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddProductActivity.this, "生成产品id失败", "s");
                    }
                    break;
                case 99:
                    MsgToast.toast(AddProductActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case 88://登录超时
                    MsgToast.toast(AddProductActivity.this, "登录超时，请重新登录", "s");
                    // mark 1 is passed to LoginActivity; this screen is not finished, so it stays
                    // on the back stack.
                    Intent intent = new Intent(AddProductActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Non-null only in edit mode, where it comes from the intent extra named bean.
     */
    private ProductManagerBean productManagerBean;
    /**
     * Product id sent as cpuuid with getLink, addProduct and every AddLinkActivity start; it is
     * empty until the intent bean or getCPUuid supplies it.
     */
    private String uuid = "";
    private List<CommonBean> mCPMKList = null;
    private List<CommonBean> mCPDLList = null;
    /**
     * Only the values 002 and 001 are set here: 002 pairs with mimgYCX checked and 001 with mimgDL
     * checked; new products start at 002.
     */
    private String ywlx = "002";
    /**
     * Names and codes are kept in pairs; saving requires both halves of each pair to be non-empty,
     * and picking a module clears the category pair.
     */
    private String mCPMKMC = "", mCPMKDM = "";       //产品模块名称
    private String mCPDLMC = "", mCPDLDM = "";       //产品大类名称
    private SuperListView mlvLink;
    /**
     * Toggled between 1 and 0 by a tap on mimgSJZT and sent as sjzt; 1 shows the on image.
     */
    private String sjzt = "1"; //产品数据状态
    /**
     * Parsed reply of getLink; it is null until the first successful load, which the add-link
     * click checks before reading its list.
     */
    private Viewinfomation viewinfomation;
    private CommonPopwindow mCPMKPopwindow, mCPDLPopwindow;
    private AddProductLinkAdapter addProductLinkAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        //监听软键盘的弹出
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                onGlobalLayoutListener);
        // Views must be found before onClick attaches listeners and before the bean's values are
        // written into them.
        initViews();
        onClick();

        // A bean extra means edit mode: the fields are filled from it and the links are loaded at
        // once; without it a new uuid is requested first, and the links load once it arrives.
        productManagerBean = (ProductManagerBean) getIntent().getSerializableExtra("bean");
        if (productManagerBean != null) {
            //详情
            uuid = productManagerBean.getCpuuid();
            getLink();
            mCPMKMC = productManagerBean.getCpbkMc();
            mCPMKDM = productManagerBean.getCpbkDm();
            mCPDLMC = productManagerBean.getCpdlMc();
            mCPDLDM = productManagerBean.getCpdlDm();
            mtvCPMK.setText(mCPMKMC);
            mtvCPDL.setText(mCPDLMC);
            metCPMC.setText(productManagerBean.getCpmc());
            // + "" turns whatever getZdj and getZgj return into their string form for the text
            // fields.
            metZDJG.setText(productManagerBean.getZdj() + "");
            metZGJG.setText(productManagerBean.getZgj() + "");
            metCPMS.setText(productManagerBean.getCpms());
            // sjzt is compared as text, so only the exact string 1 gives the on image; any other
            // value shows off and is saved back unchanged until the user toggles it.
            sjzt = productManagerBean.getSjzt() + "";
            if (sjzt.equals("1")) {
                mimgSJZT.setImageResource(R.mipmap.charge_btn_on);
            } else {
                mimgSJZT.setImageResource(R.mipmap.charge_btn_off);
            }
            // Any ywlx other than 002 checks mimgDL, but the stored value is kept as given until
            // the user picks a row.
            ywlx = productManagerBean.getYwlx();
            if (ywlx.equals("002")) {
                mimgYCX.setImageResource(R.mipmap.check_on);
                mimgDL.setImageResource(R.mipmap.check_off);
            } else {
                mimgYCX.setImageResource(R.mipmap.check_off);
                mimgDL.setImageResource(R.mipmap.check_on);
            }
        } else {
            //新增
            getCPUuid();
        }
    }


    /**
     * Binds every view by id; the two price fields share mimgJG, so focus on either one drives the
     * same border image.
     */
    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.add_cp_ll_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        metCPMC = (EditText) findViewById(R.id.add_cp_et_cpmc);
        metZDJG = (EditText) findViewById(R.id.add_cp_et_zdjg);
        metZGJG = (EditText) findViewById(R.id.add_cp_et_zgjg);
        metCPMS = (EditText) findViewById(R.id.add_cp_et_cpms);
        mimgCPMC = (ImageView) findViewById(R.id.add_cp_img_line_cpmc);
        mimgJG = (ImageView) findViewById(R.id.add_cp_img_line_cpjg);
        mimgCPMS = (ImageView) findViewById(R.id.add_cp_img_line_cpms);
        mYWLX_YCX = (LinearLayout) findViewById(R.id.add_cp_ywlx_ycx);
        mYWLX_DL = (LinearLayout) findViewById(R.id.add_cp_ywlx_dl);
        mimgYCX = (ImageView) findViewById(R.id.add_cp_ywlx_ycx_iv);
        mimgDL = (ImageView) findViewById(R.id.add_cp_ywlx_dl_iv);
        mimgSJZT = (ImageView) findViewById(R.id.add_cp_img_sjzt);
        mtvCPMK = (TextView) findViewById(R.id.add_cp_tv_cpmk);
        mtvCPDL = (TextView) findViewById(R.id.add_cp_tv_cpdl);
        mtvSave = (TextView) findViewById(R.id.add_cp_tv_save);
        mtvAddFJ = (TextView) findViewById(R.id.add_cp_tv_add_fj);
        mlvFJ = (ListView) findViewById(R.id.add_cp_fj_listview);
        mtvAddLink = (TextView) findViewById(R.id.add_cp_tv_addlink);
        mlvLink = (SuperListView) findViewById(R.id.add_cp_tv_link_lv);

        //添加文本框焦点变化监听
        ViewUtil.setEditListener(metCPMC, mimgCPMC);
        ViewUtil.setEditListener(metZDJG, mimgJG);
        ViewUtil.setEditListener(metZGJG, mimgJG);
        ViewUtil.setEditListener(metCPMS, mimgCPMS);

    }

    /**
     * Registers every click handler of the screen; several of them read uuid and viewinfomation,
     * which are filled only after the network calls return.
     */
    private void onClick() {
        mlvLink.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent2 = new Intent(AddProductActivity.this, AddLinkActivity.class);
                // position indexes viewinfomation's link list directly, so the adapter must show
                // that same list; hjxh is the 1-based step number, e.g. the third row sends 3.
                intent2.putExtra("linkbean", (Serializable) viewinfomation.getProductLinkInfo().get(position));
                intent2.putExtra("cpuuid", uuid);
                intent2.putExtra("hjxh", (position + 1) + "");
                // Request code 0 is used for both editing and adding; onActivityResult reloads the
                // links only when AddLinkActivity returns result 2.
                startActivityForResult(intent2, 0);
            }
        });
        mtvAddLink.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddProductActivity.this, AddLinkActivity.class);
                intent.putExtra("cpuuid", uuid);
                // The new step number is one past the current count, e.g. 4 existing links give
                // hjxh 5; with no loaded list it starts at 1.
                if (viewinfomation != null && viewinfomation.getProductLinkInfo() != null && viewinfomation.getProductLinkInfo().size() > 0) {
                    intent.putExtra("hjxh", (viewinfomation.getProductLinkInfo().size() + 1) + "");

                } else {
                    intent.putExtra("hjxh", "1");
                }
                startActivityForResult(intent, 0);

            }
        });
        mimgSJZT.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (sjzt.equals("1")) {
                    sjzt = "0";
                    mimgSJZT.setImageResource(R.mipmap.charge_btn_off);
                } else {
                    sjzt = "1";
                    mimgSJZT.setImageResource(R.mipmap.charge_btn_on);
                }
            }
        });
        // The two ywlx rows act as a radio pair: each click sets the code and swaps both icons so
        // exactly one shows check_on.
        mYWLX_YCX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ywlx = "002";
                mimgYCX.setImageResource(R.mipmap.check_on);
                mimgDL.setImageResource(R.mipmap.check_off);
            }
        });
        mYWLX_DL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ywlx = "001";
                mimgYCX.setImageResource(R.mipmap.check_off);
                mimgDL.setImageResource(R.mipmap.check_on);
            }
        });

        //返回
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The shared picture list is cleared before leaving, so the next screen that uses
                // Bimp starts empty.
                Bimp.tempSelectBitmap.clear();
                finish();
            }
        });

        //点击空白处关闭键盘
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        //选择产品模块
        mtvCPMK.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getCPMK();
            }
        });

        //选择产品大类
        mtvCPDL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Categories are fetched by the module code, so a module must be chosen first;
                // mCPMKMC stays empty until a module row is picked.
                if (mCPMKMC.equals("")) {
                    MsgToast.toast(AddProductActivity.this, "请先选择产品模块", "s");
                    return;
                }
                getCPDL();
            }
        });

        //保存
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Checks run in a fixed order and stop at the first failure with one toast:
                // module, category, name, both prices, then the price range.
                if (mCPMKDM.length() > 0 && mCPMKMC.length() > 0) {
                    if (mCPDLDM.length() > 0 && mCPDLMC.length() > 0) {
                        if (metCPMC.getText().toString().trim().length() > 0) {
                            if (metZDJG.getText().toString().trim().length() > 0 && metZGJG.getText().toString().trim().length() > 0) {
                                // Prices compare as doubles, so 10 and 10.00 count as equal and
                                // pass; text that is not a number makes parseDouble throw
                                // NumberFormatException.
                                if (Double.parseDouble(metZDJG.getText().toString().trim()) <= Double.parseDouble(metZGJG.getText()
                                        .toString().trim())) {
                                    if (Bimp.tempSelectBitmap.size() > 0) {
                                        // 有本地图片时先上传 OSS，UpdateOss 通过 updateSuccess 回来再保存产品
                                        UpdateOss update = new UpdateOss(AddProductActivity.this);
                                        // The upload folder is the product image path followed by
                                        // Global.global_dljgbm.
                                        update.initOSS(Constant.OOS_PRODUCT_IMAGE_PATH + Global.global_dljgbm);
                                    } else {
                                        //新增产品
                                        addProduct();
                                    }

                                } else {
                                    MsgToast.toast(AddProductActivity.this, "最低价格需要小于等于最高价格", "s");
                                }

                            } else {
                                MsgToast.toast(AddProductActivity.this, "请输入产品价格", "s");
                            }

                        } else {
                            MsgToast.toast(AddProductActivity.this, "请输入产品名称", "s");
                        }
                    } else {
                        MsgToast.toast(AddProductActivity.this, "请选择产品大类", "s");
                    }

                } else {
                    MsgToast.toast(AddProductActivity.this, "请选择产品模块", "s");
                }

            }


        });

        //添加附件
        mtvAddFJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                //调出选择，是相机还是相册
                mPicWindow = new PicPopupWindow(AddProductActivity.this, mllAll, itemsOnClick);
            }
        });

    }

    /**
     * 拍照
     */
    private void goCamera() {

        // With camera permission it reserves a MediaStore row whose DATA column is mPhotoFilePath
        // and hands that Uri to the camera as EXTRA_OUTPUT, so the photo lands at that path;
        // otherwise it requests permission with code 1, and onRequestPermissionsResult repeats
        // these steps once permission is granted.
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {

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
            MsgToast.toast(this,"请开启相机权限","s");
            //申请相机权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode){
            // Code 1 is the camera request from goCamera: on grant the same capture steps run
            // here; on denial the app settings page opens, this screen finishes and System.exit
            // ends the process.
            case 1:
                if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    startActivityForResult(intent, TAKE_PICTURE);
                }else{
                    //创建一个意图，用于跳转到APP设置界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    //设置跳转后的数据
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);

                    startActivity(intent);
                    finish();
                    System.exit(0);

                }
                break;
            // Code 2 is the storage request from the album button: on grant it computes
            // Bimp.maxSize the same way that button does and opens AlbumActivity with request 3.
            case 2:
                if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    if (mFJList == null) {
                        mFJList = new ArrayList<>();
                    }
                    int isLocalFileNum = 0;
                    for (FJBean fjBean : mFJList) {
                        if (fjBean.isLocationOrInternet()) {
                            isLocalFileNum++;
                        }
                    }
                    // Bimp.maxSize is how many local pictures the album may hold: 5 minus the
                    // attachments that are not local, since local ones are rebuilt from Bimp. E.g.
                    // 4 attachments with 1 local give 5 - 4 + 1 = 2; more than 5 attachments give
                    // 0.
                    if (mFJList.size() > 5) {
                        Bimp.maxSize = 0;

                    } else {
                        Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                    }


                    Intent intent = new Intent(this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                }else{
                    MsgToast.toast(this,"请开启读取权限","s");
                    //创建一个意图，用于跳转到APP设置界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    //设置跳转后的数据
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
     * Called by UpdateOss when the picture upload ends; a null or empty url string counts as
     * failure and the product is not saved, otherwise the string becomes fjdz and addProduct runs.
     */
    public void updateSuccess(String allUrl) {
        if (allUrl == null || allUrl.length() == 0) {
            MsgToast.toast(AddProductActivity.this, "上传附件失败，请重新操作", "s");
        } else {
            mAllUrl = allUrl;
            addProduct();
        }
    }

    /**
     * 选择文件、拍照完成后回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //添加环节
            case 0:
                // Result 2 from AddLinkActivity means a link changed, so the list is reloaded; any
                // other result leaves it as is.
                if (resultCode == 2) {
                    getLink();
                }

                break;
            //选择附件
            case 3:
                // showFJ runs for any resultCode and rebuilds the list from Bimp.tempSelectBitmap
                // as it now stands.
                showFJ();
                break;

            //拍照
            case TAKE_PICTURE:
                // A photo is kept only when the camera returned RESULT_OK and there is room below
                // Bimp.maxSize; e.g. with maxSize 2 and 2 pictures held, a third shot only shows
                // the limit toast.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == Activity.RESULT_OK) {
                    Bitmap bm = BitmapUtils.getCompressedBitmap(this, mPhotoFilePath);

                    // The ImageBean records the same path given here, which showFJ lists and
                    // deleteFj uses to find the entry again.
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");

                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);

                    showFJ();
                } else if (resultCode == Activity.RESULT_OK) {
                    MsgToast.toast(this, "您最多只能添加5个附件", "s");
                }
                break;
        }

    }

    /**
     * 显示附件
     */
    private void showFJ() {
        // Rebuilds the attachment list: local entries are removed and re-created from
        // Bimp.tempSelectBitmap in its order, then a new adapter is set and the list height fitted
        // to its rows.
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }
        //更新listview
        if (mFJList != null && mFJList.size() > 0) {
            //如果后续选择了图片，则先去掉集合中的
            List<FJBean> temp = new ArrayList<>();
            // Removal walks a copy, because removing from mFJList while iterating over it would
            // throw ConcurrentModificationException.
            temp.addAll(mFJList);
            for (FJBean bean : temp) {
                if (bean.isLocationOrInternet()) {
                    mFJList.remove(bean);
                }
            }
        }

        //把选择的文件添加到集合中
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);

            FJBean fj = new FJBean();
            fj.setLocationOrInternet(true);

            String path = bean.getPath();
            // The file name is the text after the last slash, e.g. /sd/pic/a1.jpg gives a1.jpg.
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            fj.setFileName(fileName);
            fj.setFileUrl(path);

            String url = fj.getFileUrl();
            // The suffix is the text after the last dot, compared case-sensitively: a1.jpg gives
            // jpg and image/type, while a path with no dot yields the whole path and file/type.
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
            //判断文件类型
            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");
            }

            mFJList.add(fj);

        }

        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(AddProductActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            // The height is fitted after setAdapter so the rows of the new adapter are the ones
            // measured.
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }
    }

    /**
     * 删除附件
     *
     * @param position
     */
    public void deleteFj(int position) {
        // A copy is edited and then assigned to mFJList, and a fresh adapter is built on the
        // result.
        List<FJBean> temp = new ArrayList<>();
        temp.addAll(mFJList);

        //如果是本地选择的图片，去掉相应的bitmap
        if (mFJList.get(position).isLocationOrInternet()) {
            String path = mFJList.get(position).getFileUrl();
            ImageBean imageBean = null;
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                if (Bimp.tempSelectBitmap.get(i).getPath().equals(path)) {
                    imageBean = Bimp.tempSelectBitmap.get(i);

                }
            }

            Bimp.tempSelectBitmap.remove(imageBean);
        }

        // position is an int, so this removes by index, not by value.
        temp.remove(position);
        mFJList = temp;

        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(AddProductActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }

        // The album limit is recomputed after the deletion; e.g. removing a non-local entry from 5
        // attachments with 2 local leaves 4 with 2 local, so maxSize becomes 5 - 4 + 2 = 3.
        int isLocalFileNum = 0;
        for (FJBean fjBean : mFJList) {
            if (fjBean.isLocationOrInternet()) {
                isLocalFileNum++;
            }
        }
        if (mFJList.size() > 5) {
            Bimp.maxSize = 0;

        } else {
            Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
        }
    }


    /**
     * 拍照或者相册监听
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Camera goes through goCamera; the album first needs read permission and otherwise
        // requests it with code 2. The popup is dismissed after either button.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:
                    goCamera();
                    break;
                case R.id.btn_user_album:
                    //权限申请
                    int isHave = ContextCompat.checkSelfPermission(AddProductActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHave==PackageManager.PERMISSION_GRANTED){

                        if (mFJList == null) {
                            mFJList = new ArrayList<>();
                        }

                        // Same limit as in onRequestPermissionsResult: non-local attachments use
                        // up slots, and local ones are recounted by the album.
                        int isLocalFileNum = 0;
                        for (FJBean fjBean : mFJList) {
                            if (fjBean.isLocationOrInternet()) {
                                isLocalFileNum++;
                            }
                        }

                        if (mFJList.size() > 5) {
                            Bimp.maxSize = 0;

                        } else {
                            Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                        }

                        Intent intent = new Intent(AddProductActivity.this, AlbumActivity.class);
                        startActivityForResult(intent, 3);

                    }else{
                        MsgToast.toast(AddProductActivity.this,"请开启读取权限","s");
                        //申请READ_EXTERNAL_STORAGE的权限
                        ActivityCompat.requestPermissions(AddProductActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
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
     * 产品模块
     */
    private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Acts only while the module popup is showing; the chosen module replaces the code and
            // name, and the category is cleared because it was chosen under the old module.
            if (mCPMKPopwindow != null && mCPMKPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mCPMKPopwindow.getAdapter().getItem(position);
                mCPMKMC = bean.getMc();
                mCPMKDM = bean.getDm();

                mCPMKPopwindow.dismiss();

                mtvCPMK.setText(mCPMKMC);
                mCPDLMC = "";
                mCPDLDM = "";
                mtvCPDL.setText("请选择产品大类");

            }
        }

    };

    /**
     * 产品大类
     */
    private AdapterView.OnItemClickListener listItemOnclick2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same pattern for categories, leaving the module untouched.
            if (mCPDLPopwindow != null && mCPDLPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mCPDLPopwindow.getAdapter().getItem(position);
                mCPDLMC = bean.getMc();
                mCPDLDM = bean.getDm();

                mCPDLPopwindow.dismiss();

                mtvCPDL.setText(mCPDLMC);

            }
        }

    };

    /**
     * 软键盘弹出时按可见区域调整根布局的底部边距
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Found on the first layout pass only; that pass does nothing else, so margin changes
        // start from the second pass.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // Space hidden below the visible frame becomes the bottom margin, e.g. a
                // 1920-pixel screen whose visible frame ends at 1120 gives 800; when the frame
                // reaches the screen bottom it is 0.
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params are changed; the cast above already
                // requires them to be MarginLayoutParams.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }
        }

        // Height in pixels of the default display, taken from its metrics.
        private int getScreenHeight() {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };


    //获取产品模块
    private void getCPMK() {
        // Fetches the top-level module list with dm 0. The signed map and the sent params carry
        // the same fields and timestamp; the sent set only adds appkey and sign.
        showPro(AddProductActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();//获取时间戳
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dm", "0");
        map.put("timestamp", timeStr);

        try {
            // The token enters only the signature, never the form fields.
            String tokenStr = "token=" + Global.global_token + "&";
            //获取签名
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("dm", "0");
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.getProductModular, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {

                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();

                    // Code 1 rebuilds mCPMKList from data; each entry's mc fills both mc and name.
                    if ("1".equals(code)) {
                        mCPMKList = new ArrayList<>();
                        JsonArray jsonArray = json.getAsJsonArray("data");
                        for (JsonElement element : jsonArray) {
                            JsonObject jsonData = element.getAsJsonObject();
                            CommonBean bean = new CommonBean();
                            bean.setId(Util.getNullKeyString(jsonData, "id"));
                            bean.setDm(Util.getNullKeyString(jsonData, "dm"));
                            bean.setMc(Util.getNullKeyString(jsonData, "mc"));
                            bean.setName(Util.getNullKeyString(jsonData, "mc"));
                            bean.setSjdm(Util.getNullKeyString(jsonData, "sjdm"));
                            bean.setType(Util.getNullKeyString(jsonData, "type"));
                            mCPMKList.add(bean);

                        }
                        if (mCPMKList != null && mCPMKList.size() > 0) {
                            // A new popup is built only when no module popup is already showing,
                            // so a second reply does not open another on top.
                            if (mCPMKPopwindow == null || !mCPMKPopwindow.isShowing()) {
                                mCPMKPopwindow = new CommonPopwindow(AddProductActivity.this, mtvCPMK,
                                        listItemOnclick, mCPMKList);
                            }
                        } else {
                            MsgToast.toast(AddProductActivity.this, "获取产品模块列表失败", "s");
                        }
                    } else {
                        MsgToast.toast(AddProductActivity.this, "获取产品模块列表失败", "s");
                    }
                }
                // The progress dialog closes on each success path, including a reply that does not
                // parse, and in requestFailure.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddProductActivity.this, "连接服务器失败", "s");
            }
        });
    }


    //新增产品
    private void addProduct() {
        // Sends every form value in one signed post; uuid ties the product to the links already
        // edited for it, and dljgId repeats global_dljguuid. Code 1 closes the screen, while other
        // codes keep it open for another try.
        showPro(AddProductActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();//获取时间戳
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dljgId", Global.global_dljguuid);
        map.put("zydm", Global.global_zydm);
        map.put("cpuuid", uuid);
        map.put("cpbkdm", mCPMKDM);
        map.put("cpbkmc", mCPMKMC);
        map.put("cpdldm", mCPDLDM);
        map.put("cpdlmc", mCPDLMC);
        map.put("cpmc", metCPMC.getText().toString().trim());
        map.put("zdj", metZDJG.getText().toString().trim());
        map.put("zgj", metZGJG.getText().toString().trim());
        map.put("cpms", metCPMS.getText().toString().trim());
        map.put("ywlx", ywlx);
        map.put("sjzt", sjzt);
        // fjdz is the uploaded URL string, empty when there were no local pictures.
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            //获取签名
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("dljgId", Global.global_dljguuid);
        params.put("zydm", Global.global_zydm);
        params.put("cpuuid", uuid);
        params.put("cpbkdm", mCPMKDM);
        params.put("cpbkmc", mCPMKMC);
        params.put("cpdldm", mCPDLDM);
        params.put("cpdlmc", mCPDLMC);
        params.put("cpmc", metCPMC.getText().toString().trim());
        params.put("zdj", metZDJG.getText().toString().trim());
        params.put("zgj", metZGJG.getText().toString().trim());
        params.put("cpms", metCPMS.getText().toString().trim());
        params.put("ywlx", ywlx);
        params.put("sjzt", sjzt);
        params.put("fjdz", mAllUrl);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);


        NetRequest.postFormRequest(Constant.insertProduct, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {

                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();

                    if ("1".equals(code)) {
                        MsgToast.toast(AddProductActivity.this, "保存成功", "s");

                        // The caller gets result code 2, the same code this screen checks from
                        // AddLinkActivity before reloading links.
                        setResult(2);
                        finish();
                    } else {
                        MsgToast.toast(AddProductActivity.this, "新增产品失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddProductActivity.this, "连接服务器失败", "s");
            }
        });

    }


    //获取产品大类
    private void getCPDL() {
        // Same request shape and endpoint as getCPMK, but dm is the chosen module code, so the
        // reply lists the categories under that module.
        showPro(AddProductActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();//获取时间戳
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dm", mCPMKDM);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            //获取签名
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("dm", mCPMKDM);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.getProductModular, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {

                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();

                    if ("1".equals(code)) {
                        mCPDLList = new ArrayList<>();
                        JsonArray jsonArray = json.getAsJsonArray("data");
                        for (JsonElement element : jsonArray) {
                            JsonObject jsonData = element.getAsJsonObject();
                            CommonBean bean = new CommonBean();
                            bean.setId(Util.getNullKeyString(jsonData, "id"));
                            bean.setDm(Util.getNullKeyString(jsonData, "dm"));
                            bean.setMc(Util.getNullKeyString(jsonData, "mc"));
                            bean.setName(Util.getNullKeyString(jsonData, "mc"));
                            bean.setSjdm(Util.getNullKeyString(jsonData, "sjdm"));
                            bean.setType(Util.getNullKeyString(jsonData, "type"));
                            mCPDLList.add(bean);
                        }
                        // The category popup is anchored to mtvCPDL and reports picks to
                        // listItemOnclick2.
                        if (mCPDLList != null && mCPDLList.size() > 0) {
                            if (mCPDLPopwindow == null || !mCPDLPopwindow.isShowing()) {
                                mCPDLPopwindow = new CommonPopwindow(AddProductActivity.this, mtvCPDL,
                                        listItemOnclick2, mCPDLList);
                            }
                        } else {
                            MsgToast.toast(AddProductActivity.this, "获取产品模块列表失败", "s");
                        }
                    } else {
                        MsgToast.toast(AddProductActivity.this, "获取产品模块列表失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddProductActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the shared picture list before finishing, like the back button; returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // The layout listener is removed so it stops firing for this window, and Bimp is reset to
        // an empty list with a limit of 5 for the next screen that uses it.
        super.onDestroy();
        //移除软键盘监听
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        Bimp.tempSelectBitmap.clear();
        Bimp.setMaxSize(5);
    }


    /**
     * 开启滑动返回
     *
     * @return
     */
    @Override
    protected boolean enableSliding() {
        // Clears the selection each time the base class asks, then allows sliding back.
        Bimp.tempSelectBitmap.clear();
        return true;
    }

    //获取产品uuid
    private void getCPUuid() {
        // Requests a new product uuid through Global.mOkHttpClient; enqueue runs the callback on
        // an OkHttp thread, so results are reported only through mAddCDHandler. On success uuid is
        // stored before the message is posted, so getLink sends it.
        showPro(AddProductActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();//获取时间戳
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            //获取签名
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        final Request request = new Request.Builder().url(Constant.getUUID).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // Any status other than 200 closes the response and reports a connection error
                    // with code 99.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);

                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // Code 1 carries uuid; 2 means the login timed out and leads to
                            // LoginActivity through 88; any other code carries a message shown
                            // through arg1 2333.
                            if ("1".equals(result)) {
                                uuid = json.get("uuid").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);

                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // A body that does not parse gives HANDLER_MASSAGE_ADD_LOSE without
                            // arg1, so the fixed failure text is shown.
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while reading the reply, e.g. a missing field, is reported as
                    // a connection error with code 99.
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }

        });

    }


    /**
     * 获取产品环节
     */
    private void getLink() {
        // Loads the link steps of uuid. On code 1 the whole reply is deserialized into
        // Viewinfomation, which the click handlers then read for row positions and the next step
        // number.
        showPro(AddProductActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();//获取时间戳
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("cpuuid", uuid);
        map.put("dljgId", Global.global_dljguuid);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            //获取签名
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("cpuuid", uuid);
        params.put("dljgId", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.getProductLink, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String s = json.toString();
                    if ("1".equals(code)) {
                        // Replaced on every successful reply, so later clicks use the newest list.
                        viewinfomation = GsonUtil.GsonToBean(s, Viewinfomation.class);

                        // An empty list (the last step was deleted) empties the list too.
                        if (viewinfomation.getProductLinkInfo() != null) {
                            addProductLinkAdapter = new AddProductLinkAdapter(AddProductActivity.this, viewinfomation.getProductLinkInfo());
                            mlvLink.setAdapter(addProductLinkAdapter);


                        }
                    } else {
                        MsgToast.toast(AddProductActivity.this, "获得环节失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddProductActivity.this, "获得环节失败", "s");
            }
        });
    }
}
