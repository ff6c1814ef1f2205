/*
 * Shows the details of one business opportunity and lets the user act on it. onCreate reads a
 * PotentialClientsN from the "bean" extra, binds views, wires the menu and posts a signed form
 * request. The OkHttp callback parses the reply off the main thread and posts an outcome code to
 * mCDHandler, so updateIU and every load toast run on the main thread. updateIU fills the header,
 * contact rows and first product, and picks the menu rows from the status code and from whether
 * Global.global_zyuuid is the owner or a sharer. Menu actions open other screens, and
 * onActivityResult turns their results into a reload, a finish, a transfer (sjzc) or a share
 * (gxsj), all of which read the shared commercialDetailsN.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommercialDetailsN;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.bean.PotentialClientsN;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommercialDetailsNActivity extends BaseActivity {
    /**
     * Message code for any failed load. When arg1 is 2333 the handler shows the server's own
     * message; otherwise it shows the generic no-data toast.
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    /**
     * Written by the response callback just before it posts a failure with arg1 2333, and read by
     * the handler for that toast.
     */
    private String mErrorMsg = "";
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    /**
     * The list row this screen was opened for, taken from the "bean" extra in onCreate. Its SJUUID
     * keys every details request and its CJSJ supplies the creation time shown, so it must be set
     * before getCommercialDetails runs.
     */
    private PotentialClientsN mCheckBean = null;
    /**
     * The Handler is built on the thread that creates the activity, which is the main thread, so
     * network callbacks post here and never touch views themselves.
     */
    private Handler mCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message marks the end of a request, so the progress dialog opened by showPro
            // is closed before any branch runs.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CommercialDetailsNActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(CommercialDetailsNActivity.this, "暂无数据", "s");
                    }
                    // A failed load hides the whole content block, so no empty or partly filled
                    // fields stay visible.
                    mllAll.setVisibility(View.GONE);
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    updateIU();
                    break;
                // Posted when the server's code is "2": after the toast, LoginActivity opens with
                // mark 1, and this screen is not finished.
                case 88:
                    MsgToast.toast(CommercialDetailsNActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(CommercialDetailsNActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                // Posted when the HTTP status is anything other than 200.
                case 99:
                    MsgToast.toast(CommercialDetailsNActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
    private LinearLayout mllAll;
    public TextView imgStatus;
    public ImageView imgSex;
    public ImageView imgTel;
    public TextView tvCMTime;
    public TextView tvCMAccount;
    public TextView tvUpdateStatus;
    private TextView sjbh, cpmc, cplb, zdjg, cpms;
    private RelativeLayout mrlBack;
    private LinearLayout mllMenu;
    private TextView mtvGenjin, mtvChuangjianhetong, mtvEdit, mtvGongxiang, mtvZhuanchu, mtvShixiao;
    private ImageView mimgMenu;
    /**
     * Cleared at the start of each load and set only when updateIU sees status "001". It is passed
     * to the follow-up screen as its canGenjin extra.
     */
    private boolean canGenjin = false;
    /**
     * Parsed details from the last successful load. It is null until then, which is why the menu
     * button ignores taps before a load succeeds.
     */
    private CommercialDetailsN commercialDetailsN;
    /**
     * Contact rows: each value TextView sits with a *Show container that updateIU hides unless the
     * matching string is non-empty.
     */
    @BindView(R.id.item_cm_tv_tell)
    TextView itemCmTvTell;
    @BindView(R.id.item_cm_tv_mp)
    TextView itemCmTvMp;
    @BindView(R.id.item_cm_tv_email)
    TextView itemCmTvEmail;
    @BindView(R.id.item_cm_tv_wx)
    TextView itemCmTvWx;
    @BindView(R.id.item_cm_tv_qq)
    TextView itemCmTvQq;
    @BindView(R.id.item_cm_tv_tel_show)
    LinearLayout itemCmTvTelShow;
    @BindView(R.id.item_cm_tv_mp_show)
    LinearLayout itemCmTvMpShow;
    @BindView(R.id.item_cm_tv_email_show)
    LinearLayout itemCmTvEmailShow;
    @BindView(R.id.item_cm_tv_wx_show)
    LinearLayout itemCmTvWxShow;
    @BindView(R.id.item_cm_tv_qq_show)
    LinearLayout itemCmTvQqShow;

    /**
     * Copies commercialDetailsN into the views. It runs only from the handler's success branch,
     * after the callback has assigned the parsed object. It expects getData, getSjjbxx, getFzrxx
     * and the five contact strings to be non-null.
     */
    private void updateIU() {
        // CW equal to "1" picks sex_img_g; any other value, empty included, picks sex_img_b.
        if (commercialDetailsN.getData().getSjjbxx().getCW().equals("1")) {
            imgSex.setImageResource(R.mipmap.sex_img_g);
        } else {
            imgSex.setImageResource(R.mipmap.sex_img_b);
        }
        //SJZT,001:跟进中;002:已签合同;003:失效
        switch (commercialDetailsN.getData().getSjjbxx().getSJZT()) {
            // Status "001" starts from the full menu, then narrows it by role below. A status code
            // matching no case leaves the status text, colour and menu as they were.
            case "001":
                tvUpdateStatus.setText("跟进中");
                // mutate() gives this view its own copy of the drawable, so changing its colour
                // does not spread to other views sharing the same background resource.
                GradientDrawable mm1 = (GradientDrawable) imgStatus.getBackground().mutate();
                mm1.setColor(getResources().getColor(R.color.yellow));
                // 001<跟进><创建合同><编辑><转出><失效>
                pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                pcMenuTvEditShow.setVisibility(View.VISIBLE);
                pcMenuTvGongxiangShow.setVisibility(View.GONE);
                pcMenuTvZhuanchuShow.setVisibility(View.VISIBLE);
                pcMenuTvShixiaoShow.setVisibility(View.VISIBLE);
                // Contract creation follows CJHT alone here. The owner and sharer branches below
                // leave it as set; the two other branches hide it.
                if (commercialDetailsN.getData().getSjjbxx().getCJHT().equals("1")) {
                    pcMenuTvChuangjianhetongShow.setVisibility(View.VISIBLE);
                } else {
                    pcMenuTvChuangjianhetongShow.setVisibility(View.GONE);
                }
                canGenjin = true;
                // The owner check compares the responsible person's id with the logged-in id; on a
                // match the rows are set exactly as above.
                if (commercialDetailsN.getData().getFzrxx().getId().equals(Global.global_zyuuid)) {
                    // 负责人<跟进><编辑><转出><失效>
                    pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                    pcMenuTvEditShow.setVisibility(View.VISIBLE);
                    pcMenuTvGongxiangShow.setVisibility(View.GONE);
                    pcMenuTvZhuanchuShow.setVisibility(View.VISIBLE);
                    pcMenuTvShixiaoShow.setVisibility(View.VISIBLE);
                } else {
                    // 共享人<跟进><编辑>
                    // else<跟进>
                    if (commercialDetailsN.getData().getGxrys() != null && commercialDetailsN.getData().getGxrys().size() > 0) {
                        boolean isGXR = false;
                        // Scans every sharer without stopping early, so a duplicate id just sets
                        // the flag again. Example: sharers [A, B] with the user as B set isGXR on
                        // the second pass.
                        for (int i = 0; i < commercialDetailsN.getData().getGxrys().size(); i++) {
                            if (commercialDetailsN.getData().getGxrys().get(i).getId().equals(Global.global_zyuuid)) {
                                isGXR = true;
                            }
                        }
                        // Sharers keep follow-up and edit, lose share, transfer and invalidation,
                        // and keep contract creation as CJHT set it.
                        if (isGXR) {
                            pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                            pcMenuTvEditShow.setVisibility(View.VISIBLE);
                            pcMenuTvGongxiangShow.setVisibility(View.GONE);
                            pcMenuTvZhuanchuShow.setVisibility(View.GONE);
                            pcMenuTvShixiaoShow.setVisibility(View.GONE);
                        } else {
                            // Neither owner nor sharer: only follow-up remains, and contract
                            // creation is hidden too.
                            pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                            pcMenuTvEditShow.setVisibility(View.GONE);
                            pcMenuTvGongxiangShow.setVisibility(View.GONE);
                            pcMenuTvZhuanchuShow.setVisibility(View.GONE);
                            pcMenuTvShixiaoShow.setVisibility(View.GONE);
                            pcMenuTvChuangjianhetongShow.setVisibility(View.GONE);
                        }
                    } else {
                        pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                        pcMenuTvEditShow.setVisibility(View.GONE);
                        pcMenuTvGongxiangShow.setVisibility(View.GONE);
                        pcMenuTvZhuanchuShow.setVisibility(View.GONE);
                        pcMenuTvShixiaoShow.setVisibility(View.GONE);
                        pcMenuTvChuangjianhetongShow.setVisibility(View.GONE);
                    }
                }
                break;
            // Status "002" hides contract creation and every row but follow-up for every role;
            // canGenjin stays false from the start of the load.
            case "002":
                tvUpdateStatus.setText("已签合同");
                GradientDrawable mm2 = (GradientDrawable) imgStatus.getBackground().mutate();
                mm2.setColor(getResources().getColor(R.color.client_yqht));
                pcMenuTvChuangjianhetongShow.setVisibility(View.GONE);
                // <跟进>
                pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                pcMenuTvEditShow.setVisibility(View.GONE);
                pcMenuTvGongxiangShow.setVisibility(View.GONE);
                pcMenuTvZhuanchuShow.setVisibility(View.GONE);
                pcMenuTvShixiaoShow.setVisibility(View.GONE);
                break;
            // Status "003" shows follow-up and hides edit, share, transfer and invalidation;
            // canGenjin stays false.
            case "003":
                tvUpdateStatus.setText("失效");
                GradientDrawable mm3 = (GradientDrawable) imgStatus.getBackground().mutate();
                mm3.setColor(getResources().getColor(R.color.client_sx));
                // <跟进>
                pcMenuTvGenjinShow.setVisibility(View.VISIBLE);
                pcMenuTvEditShow.setVisibility(View.GONE);
                pcMenuTvGongxiangShow.setVisibility(View.GONE);
                pcMenuTvZhuanchuShow.setVisibility(View.GONE);
                pcMenuTvShixiaoShow.setVisibility(View.GONE);
                break;
        }
        // All five contact rows are hidden first, so a reload hides rows whose values became
        // empty; each is shown again only for a non-empty string.
        itemCmTvTelShow.setVisibility(View.GONE);
        itemCmTvMpShow.setVisibility(View.GONE);
        itemCmTvEmailShow.setVisibility(View.GONE);
        itemCmTvWxShow.setVisibility(View.GONE);
        itemCmTvQqShow.setVisibility(View.GONE);
        if (commercialDetailsN.getData().getSjjbxx().getDHHM().length() > 0) {
            itemCmTvTelShow.setVisibility(View.VISIBLE);
            itemCmTvTell.setText(commercialDetailsN.getData().getSjjbxx().getDHHM());
        }
        if (commercialDetailsN.getData().getSjjbxx().getSJHM().length() > 0) {
            itemCmTvMpShow.setVisibility(View.VISIBLE);
            itemCmTvMp.setText(commercialDetailsN.getData().getSjjbxx().getSJHM());
        }
        if (commercialDetailsN.getData().getSjjbxx().getDZYX().length() > 0) {
            itemCmTvEmailShow.setVisibility(View.VISIBLE);
            itemCmTvEmail.setText(commercialDetailsN.getData().getSjjbxx().getDZYX());
        }
        if (commercialDetailsN.getData().getSjjbxx().getWXH().length() > 0) {
            itemCmTvWxShow.setVisibility(View.VISIBLE);
            itemCmTvWx.setText(commercialDetailsN.getData().getSjjbxx().getWXH());
        }
        if (commercialDetailsN.getData().getSjjbxx().getQQH().length() > 0) {
            itemCmTvQqShow.setVisibility(View.VISIBLE);
            itemCmTvQq.setText(commercialDetailsN.getData().getSjjbxx().getQQH());
        }
        // The creation time comes from the intent's mCheckBean, not from the loaded details, so it
        // does not change on reload; CJSJ must parse as a long.
        tvCMTime.setText(Util.getDateTime(Long.valueOf(mCheckBean.getCJSJ()), "yyyy-MM-dd"));
        tvCMAccount.setText(commercialDetailsN.getData().getSjjbxx().getLXRXM());
        sjbh.setText(commercialDetailsN.getData().getSjjbxx().getSJBH());
        //产品
        if (commercialDetailsN.getData().getSjtjcpxx().size() > 0) {
            cpmc.setText(commercialDetailsN.getData().getSjtjcpxx().get(0).getCPMC());
            cplb.setText(commercialDetailsN.getData().getSjjbxx().getCPFLMC());
            // The price range joins the two values with "~": for example 100 and 500 give
            // "100~500".
            zdjg.setText(commercialDetailsN.getData().getSjtjcpxx().get(0).getZDJ() + "~" + commercialDetailsN.getData().getSjtjcpxx().get(0).getZGJ());
            // A null or empty description falls back to the placeholder text, drawn in a different
            // grey.
            if (commercialDetailsN.getData().getSjtjcpxx().get(0).getCPMS() != null && commercialDetailsN.getData().getSjtjcpxx().get(0).getCPMS().length() > 0) {
                cpms.setText(commercialDetailsN.getData().getSjtjcpxx().get(0).getCPMS());
                cpms.setTextColor(getResources().getColor(R.color.gray));
            } else {
                cpms.setText("暂无描述");
                cpms.setTextColor(getResources().getColor(R.color.text_gray_3));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_details_new);
        // ButterKnife.bind must come after setContentView, so the @BindView fields find their
        // views in the inflated layout.
        ButterKnife.bind(this);
        // Read before getCommercialDetails, which needs its SJUUID.
        mCheckBean = (PotentialClientsN) getIntent().getSerializableExtra("bean");
        initViews();
        // Listeners go on after initViews because they use the views it looks up; the load starts
        // last, so its result lands on views that are already wired.
        onClick();
        getCommercialDetails();
    }

    /**
     * Nothing reloads here; the details refresh only through onActivityResult or after a
     * successful transfer.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Menu row containers whose visibility updateIU sets per status and role; the TextViews that
     * take the clicks are looked up in initViews.
     */
    @BindView(R.id.pc_menu_tv_genjin_show)
    LinearLayout pcMenuTvGenjinShow;
    @BindView(R.id.pc_menu_tv_chuangjianhetong_show)
    LinearLayout pcMenuTvChuangjianhetongShow;
    @BindView(R.id.pc_menu_tv_edit_show)
    LinearLayout pcMenuTvEditShow;
    @BindView(R.id.pc_menu_tv_gongxiang_show)
    LinearLayout pcMenuTvGongxiangShow;
    @BindView(R.id.pc_menu_tv_zhuanchu_show)
    LinearLayout pcMenuTvZhuanchuShow;
    @BindView(R.id.pc_menu_tv_shixiao_show)
    LinearLayout pcMenuTvShixiaoShow;

    /**
     * Looks up the views not bound by ButterKnife; each cast must match the view type in the
     * layout.
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.cm_ll_all);
        imgStatus = (TextView) findViewById(R.id.item_cm_tv_status_img);
        imgSex = (ImageView) findViewById(R.id.item_cm_tv_account_sex);
        imgTel = (ImageView) findViewById(R.id.item_cm_tv_tel_img);
        tvCMTime = (TextView) findViewById(R.id.item_cm_tv_time);
        tvCMAccount = (TextView) findViewById(R.id.item_cm_tv_account);
        tvUpdateStatus = (TextView) findViewById(R.id.item_cm_tv_status);
        sjbh = (TextView) findViewById(R.id.sjbh);
        cpmc = (TextView) findViewById(R.id.comm_de_new_cpmc);
        cplb = (TextView) findViewById(R.id.comm_de_new_cplb);
        zdjg = (TextView) findViewById(R.id.comm_de_new_zdjg);
        cpms = (TextView) findViewById(R.id.comm_de_new_cpms);
        //MENU初始化
        // 001<跟进><创建合同><编辑><转出><失效>
        // 002<跟进>
        // 003<跟进>
        // A 负责人<跟进><编辑><转出><失效>
        // B 共享人<跟进><编辑>
        // C else<跟进>
        mllMenu = (LinearLayout) findViewById(R.id.pc_ll_menu);
        mimgMenu = (ImageView) findViewById(R.id.pc_img_menu);
        mtvGenjin = (TextView) findViewById(R.id.pc_menu_tv_genjin);
        mtvChuangjianhetong = (TextView) findViewById(R.id.pc_menu_tv_chuangjianhetong);
        mtvEdit = (TextView) findViewById(R.id.pc_menu_tv_edit);
        mtvGongxiang = (TextView) findViewById(R.id.pc_menu_tv_gongxiang);
        mtvZhuanchu = (TextView) findViewById(R.id.pc_menu_tv_zhuanchu);
        mtvShixiao = (TextView) findViewById(R.id.pc_menu_tv_shixiao);
    }

    /**
     * Tracks whether the dropdown menu is open. Each menu action and a tap on the content block
     * reset it to false, so the next tap on mimgMenu opens the menu again.
     */
    private boolean isMenuShow = false;

    /**
     * Wires the menu actions. Each action first closes the menu, then starts a screen; the request
     * code chosen decides how onActivityResult handles the reply.
     */
    private void onClick() {
        mtvGenjin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                Intent intent = new Intent(CommercialDetailsNActivity.this, IntentionToFollowUpNActivity.class);
                intent.putExtra("sjuuid", commercialDetailsN.getData().getSjjbxx().getSJUUID());
                intent.putExtra("khuuid", commercialDetailsN.getData().getSjjbxx().getKHUUID());
                intent.putExtra("cp", commercialDetailsN.getData().getSjjbxx().getCPFLMC());
                // dtjlly is always "001" for launches from this screen.
                intent.putExtra("dtjlly", "001");
                intent.putExtra("canGenjin", canGenjin);
                startActivity(intent);
            }
        });
        mtvChuangjianhetong.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                Intent intent = new Intent(CommercialDetailsNActivity.this, AddContractNActivity.class);
                intent.putExtra("mark", "add_contract_shangji");
                intent.putExtra("client_shangji_ben", commercialDetailsN);
                // Request code 1: a result code of 222 from the contract screen reloads the
                // details.
                startActivityForResult(intent, 1);
            }
        });
        mtvEdit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                Intent intent2 = new Intent(CommercialDetailsNActivity.this, AddCommercialNew3Activity.class);
                intent2.putExtra("type", "1");
                intent2.putExtra("bean", commercialDetailsN);
                // Also request code 1, so an edit reported with 222 reloads this screen.
                startActivityForResult(intent2, 1);
            }
        });
        mtvGongxiang.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                Intent intent = new Intent(CommercialDetailsNActivity.this, ContactsBookActivity.class);
                intent.putExtra("can_check", true);
                intent.putExtra("mark", "add_task_more_check");
                // Request code 3 with can_check true; onActivityResult joins the checked contacts
                // and calls gxsj.
                startActivityForResult(intent, 3);
            }
        });
        mtvZhuanchu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                Intent intent = new Intent(CommercialDetailsNActivity.this, ContactsBookActivity.class);
                intent.putExtra("can_check", false);
                intent.putExtra("mark", "add");
                // Request code 2 with can_check false; the returned zyid and zymc feed sjzc.
                startActivityForResult(intent, 2);
            }
        });
        mtvShixiao.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                Intent intent = new Intent(CommercialDetailsNActivity.this, SJSXActivity.class);
                intent.putExtra("SJBH", commercialDetailsN.getData().getSjjbxx().getSJBH());
                intent.putExtra("SJUUID", commercialDetailsN.getData().getSjjbxx().getSJUUID());
                // Request code 0: a result code of 1 makes this screen return result 2 to its
                // caller and close.
                intent.putExtra("htbm", "");
                startActivityForResult(intent, 0);
            }
        });
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mimgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a load has succeeded, since every menu action reads
                // commercialDetailsN.
                if (commercialDetailsN == null) {
                    return;
                }
                isMenuShow = !isMenuShow;
                if (isMenuShow) {
                    mllMenu.setVisibility(View.VISIBLE);
                } else {
                    mllMenu.setVisibility(View.GONE);
                }
                // The icon is rotated to match the new open or closed state.
                ViewUtil.mRotate(mimgMenu, isMenuShow);
            }
        });
    }

    /**
     * 查看详情
     */
    private void getCommercialDetails() {
        // Reset so that a reload grants follow-up again only if updateIU sees status "001".
        canGenjin = false;
        showPro(this);
        // If signing throws, md5Str stays empty and the request is still sent with an empty sign.
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = time + "";
        // The signed map and the posted form differ: appkey goes only into the body, and the sign
        // is computed over the map with a token string passed in. Both use the same timeStr, so
        // the time is read once.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("sjuuid", mCheckBean.getSJUUID());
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
                .add("sjuuid", mCheckBean.getSJUUID())
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.sjinfo)
                .post(body)
                .build();
        // enqueue runs the callbacks off the main thread, so they only post messages to mCDHandler
        // and never touch views.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure posts a plain failure, giving the generic no-data toast.
                Message msg = mCDHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LOSE;
                mCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 reply closes the unread body and posts 99.
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mCDHandler.obtainMessage();
                        msg.what = 99;
                        mCDHandler.sendMessage(msg);
                    } else {
                        // string() reads the whole body and closes it.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Code "1" parses into commercialDetailsN before the success message
                            // is posted, so updateIU sees the new object; "2" posts 88; any other
                            // code stores the server message and flags it with arg1 2333.
                            String result = json.get("code").getAsString();
                            String s = json.toString();
                            if ("1".equals(result)) {
                                commercialDetailsN = GsonUtil.GsonToBean(s, CommercialDetailsN.class);
                                Message msg = mCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCDHandler.obtainMessage();
                                msg.what = 88;
                                mCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, such as a missing code or message
                    // field, ends as a plain failure.
                    Message msg = mCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Transfer target picked in the contacts screen, held until sjzc posts it.
     */
    private String XFZRMC = "";
    private String XFZRUUID = "";
    /**
     * Comma-joined ids and names of the checked contacts, rebuilt for each share.
     */
    private String ryuuid = "", rymc = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact pickers read data, so only they return on a null intent; for codes 0
        // and 1 only resultCode is used.
        if (requestCode == 2 || requestCode == 3) {
            if (data == null) {
                return;
            }
        }
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    setResult(2);
                    finish();
                }
                break;
            case 1:
                if (resultCode == 222) {
                    getCommercialDetails();
                }
                break;
            case 2:
                XFZRMC = data.getStringExtra("zymc");
                XFZRUUID = data.getStringExtra("zyid");
                // A missing or empty id stops here with a toast, and no request is sent.
                if (XFZRUUID == null || XFZRUUID.length() == 0) {
                    MsgToast.toast(CommercialDetailsNActivity.this, "请选择转出人", "s");
                    return;
                } else {
                    sjzc();
                }
                break;
            case 3:
                // Both strings are cleared first so contacts from an earlier share do not carry
                // over.
                ryuuid = "";
                rymc = "";
                List<ContactsBean> tempList = (List<ContactsBean>) data.getSerializableExtra("more");
                if (tempList != null && tempList.size() > 0) {
                    for (ContactsBean bean : tempList) {
                        if (bean.isCheck()) {
                            // Join example: checked ids a and b give "a,b", with the names joined
                            // in the same order.
                            if (ryuuid.length() == 0) {
                                ryuuid = bean.getId();
                                rymc = bean.getZYXM();
                            } else {
                                ryuuid = ryuuid + "," + bean.getId();
                                rymc = rymc + "," + bean.getZYXM();
                            }
                        }
                    }
                    // If the list holds no checked contact, the same prompt shows as for an empty
                    // list.
                    if (ryuuid.length() > 0) {
                        gxsj();
                    } else {
                        MsgToast.toast(CommercialDetailsNActivity.this, "请选择共享人", "s");
                    }
                } else {
                    MsgToast.toast(CommercialDetailsNActivity.this, "请选择共享人", "s");
                }
                break;
        }
    }

    //商机转出
    private void sjzc() {
        // Moves the opportunity from the SJFZRUUID person in the loaded details to the picked
        // XFZRUUID. It reads commercialDetailsN, so it relies on a prior successful load.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = time + "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("SJUUID", commercialDetailsN.getData().getSjjbxx().getSJUUID());
        map.put("YFZRUUID", commercialDetailsN.getData().getSjjbxx().getSJFZRUUID());
        map.put("YFZRMC", commercialDetailsN.getData().getSjjbxx().getSJFZRXM());
        map.put("XFZRUUID", XFZRUUID);
        map.put("XFZRMC", XFZRMC);
        map.put("name", Global.global_yhmc);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // params repeats every signed field and adds appkey and sign; a field added to only one of
        // the two maps changes what is signed compared with what is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("SJUUID", commercialDetailsN.getData().getSjjbxx().getSJUUID());
        params.put("YFZRUUID", commercialDetailsN.getData().getSjjbxx().getSJFZRUUID());
        params.put("YFZRMC", commercialDetailsN.getData().getSjjbxx().getSJFZRXM());
        params.put("XFZRUUID", XFZRUUID);
        params.put("XFZRMC", XFZRMC);
        params.put("name", Global.global_yhmc);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.sjzc, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(CommercialDetailsNActivity.this, "商机转出成功", "s");
                        // On success the details reload, which resets canGenjin and rebuilds the
                        // menu for the new owner.
                        getCommercialDetails();
                    } else {
                        MsgToast.toast(CommercialDetailsNActivity.this, "商机转出失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // On failure the dialog closes and the connection toast shows; the details are not
                // reloaded.
                closePro();
                MsgToast.toast(CommercialDetailsNActivity.this, "连接服务器失败", "s");
            }
        });
    }

    //共享商机
    private void gxsj() {
        // Shares the opportunity with the comma-joined ryuuid and rymc built in onActivityResult;
        // it does not reload the details afterwards.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = time + "";
        // Same signing pattern as getCommercialDetails: the map is signed, then copied into params
        // with appkey and sign added.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("name", Global.global_yhmc);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("sjuuid", commercialDetailsN.getData().getSjjbxx().getSJUUID());
        map.put("ryuuid", ryuuid);
        map.put("rymc", rymc);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("zydm", Global.global_zydm);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zyuuid", Global.global_zyuuid);
        params.put("name", Global.global_yhmc);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("sjuuid", commercialDetailsN.getData().getSjjbxx().getSJUUID());
        params.put("ryuuid", ryuuid);
        params.put("rymc", rymc);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("zydm", Global.global_zydm);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.gxsj, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    // Only code "1" counts as success; any other code shows the failure toast, and
                    // a reply that does not parse shows nothing.
                    if ("1".equals(code)) {
                        MsgToast.toast(CommercialDetailsNActivity.this, "商机共享成功", "s");
                    } else {
                        MsgToast.toast(CommercialDetailsNActivity.this, "商机共享失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed connection closes the dialog and shows the connection toast.
                closePro();
                MsgToast.toast(CommercialDetailsNActivity.this, "连接服务器失败", "s");
            }
        });
    }
}
