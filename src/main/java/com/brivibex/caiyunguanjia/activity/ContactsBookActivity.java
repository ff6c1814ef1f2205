/*
 * Shows a contact list fetched from the server, grouped and sorted by a letter taken from each
 * name, with a search box, a letter sidebar for jumping, and three ways to use a row: return one
 * contact, open a personal page, or tick several and return them. onCreate reads the intent
 * extras, finds the views, wires the listeners and then starts the request in getContacts. The
 * OkHttp callback runs off the UI thread, so it builds the beans there and hands them to
 * mChangeAddressHandler, which sorts them and installs the adapter on the main thread.
 * mContactsList is shared by the handler, the search filter, select-all and the OK button.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ContactBookAdapter;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.CharacterParser;
import com.brivibex.caiyunguanjia.util.ContactsPinyinComparator;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.CompanyAddressListview.ClearEditText;
import com.brivibex.caiyunguanjia.view.CompanyAddressListview.SideBar;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 通讯录的显示
 */
public class ContactsBookActivity extends BaseActivity {

    private RelativeLayout mrlBack; // 返回
    private ListView mlvSortListview; // 通讯录联系人的listview
    private SideBar mSideBar; // 通讯录右侧的字母索引栏
    private TextView mtvCenterDialog; // 通讯录中间显示字母的！！
    private ClearEditText mClearEditText; // 联系人查询中间的文本输入框的控件
    private TextView mtvTitle; // 标题
    private RelativeLayout mrlCheck; // 最底部选择全部信息
    private LinearLayout mllAll; // 控件的全部，作用是点击了自身的时候，关闭键盘
    private ImageView mimgAllCheck; // 全部选择按钮
    private TextView mtvOk; // 确定按钮


    /**
     * Null until the success message arrives; filterData swaps a null for an empty list, and
     * select-all and OK read and change the check flags of its entries.
     */
    private List<ContactsBean> mContactsList; // 通讯录数据源
    private CharacterParser characterParser; // 汉字转换成拼音的类
    private ContactsPinyinComparator pinyinComparator; // 根据拼音来排列listview
    /**
     * Null until the success message, so every listener that touches it checks for null first.
     */
    private ContactBookAdapter mAdapter; // 通讯录适配器

    /**
     * Comes from the "can_check" extra; it decides whether the bottom select bar is shown and is
     * copied into every bean.
     */
    private boolean isCanCheck = false; // 是否可以多选
    private boolean isAllCheck = false; // 是否点击了全选
    /**
     * From the "is_pg" extra; it only changes the title, and only when multi-select is off.
     */
    private boolean isPG = false; // 是否是共享客户来的

    /**
     * From the "mark" extra; if the extra is absent this is null, and then row clicks do nothing.
     */
    private String mMark = ""; // 标记值

    /**
     * Codes for the handler messages; the handler also handles the literal codes 88 (login
     * expired) and 99 (non-200 HTTP reply).
     */
    private static final int HANDLER_MESSAGE_GET_LOSE = 0;
    private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_book);

        this.characterParser = CharacterParser.getInstance();

        this.pinyinComparator = new ContactsPinyinComparator();
        // All three extras are read before initView, because initView uses isCanCheck and isPG to
        // set up the bottom bar and title.
        isCanCheck = getIntent().getBooleanExtra("can_check", false);
        isPG = getIntent().getBooleanExtra("is_pg", false);
        mMark = getIntent().getStringExtra("mark");
        // initView must run before onClick, since the listeners are attached to the views it
        // finds. The request is started last, and its result only arrives later through the
        // handler.
        initView();
        onClick();

        getContacts();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        this.mrlBack = (RelativeLayout) findViewById(R.id.back);
        this.mrlCheck = (RelativeLayout) findViewById(R.id.contacts_book_rl_bottom);
        this.mllAll = (LinearLayout) findViewById(R.id.contacts_book_ll_all);
        this.mimgAllCheck = (ImageView) findViewById(R.id.cb_img_all_check);
        this.mSideBar = (SideBar) findViewById(R.id.sidrbar);
        this.mtvCenterDialog = (TextView) findViewById(R.id.contacts_book_tv_center);
        this.mtvOk = (TextView) findViewById(R.id.cb_tv_ok);
        this.mtvTitle = (TextView) findViewById(R.id.contacts_book_tilte);
        this.mlvSortListview = (ListView) findViewById(R.id.country_lvcountry);
        this.mClearEditText = (ClearEditText) findViewById(R.id.contacts_book_et_search);
        // The sidebar shows the touched letter in this centre TextView.
        this.mSideBar.setTextView(mtvCenterDialog);
        if (isCanCheck) {
            this.mrlCheck.setVisibility(View.VISIBLE);
        } else {
            this.mrlCheck.setVisibility(View.GONE);
            if (isPG) {
                this.mtvTitle.setText("共享客户");
            }
        }
    }

    /**
     * 监听事件啥的
     */
    private void onClick() {
        // 返回
        this.mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // 关闭键盘
        this.mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // 通讯录滚动
        this.mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter != null && mlvSortListview != null) {
                    // Asks the adapter for the first row with this sort letter; -1 means no
                    // contact has it. For example, touching "Z" with no Z names leaves the list
                    // where it is.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mlvSortListview.setSelection(position);
                    }
                }

            }
        });

        // 点击了listview
        this.mlvSortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With mark "add_task_more_check" taps are ignored, because picking is done with
                // the checkboxes. With mark "add" the tapped contact is returned to the caller;
                // any other non-null mark opens PersonalActivity.
                if (mMark != null && !mMark.equals("add_task_more_check")) {
                    if (mMark != null && mMark.equals("add") & mAdapter != null) {
                        Intent intent = new Intent();
                        intent.putExtra("zydm", ((ContactsBean) mAdapter.getItem(position)).getZYDM());
                        intent.putExtra("zymc", ((ContactsBean) mAdapter.getItem(position)).getZYXM());
                        intent.putExtra("zyid", ((ContactsBean) mAdapter.getItem(position)).getId());
                        intent.putExtra("bmuuid", ((ContactsBean) mAdapter.getItem(position)).getBMUUID());
                        intent.putExtra("bmdm", ((ContactsBean) mAdapter.getItem(position)).getBMDM());
                        // Result code 0 is used for both the single-contact and the multi-select
                        // results.
                        setResult(0, intent);
                        finish();
                        return;
                    } else {
                        ContactsBean bean = (ContactsBean) mAdapter.getItem(position);
                        Intent intent = new Intent(ContactsBookActivity.this, PersonalActivity.class);
                        intent.putExtra("zydm", bean.getZYDM());
                        startActivity(intent);
                    }
                }
            }
        });

        // 查询的编辑框
        this.mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every text change, including a change back to empty, which
                // shows the full list again.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 点击了全部
        this.mimgAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles and applies the flag to every entry of the full list, not only the rows
                // left by the current filter, then redraws.
                isAllCheck = !isAllCheck;
                if (isAllCheck) {
                    mimgAllCheck.setBackgroundResource(R.mipmap.check_on);
                } else {
                    mimgAllCheck.setBackgroundResource(R.mipmap.check_off);
                }
                if (mContactsList != null && mContactsList.size() > 0) {
                    for (int i = 0; i < mContactsList.size(); i++) {
                        mContactsList.get(i).setCheck(isAllCheck);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // 点击了确定
        this.mtvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Collects the ticked entries from the full list; if none are ticked an empty list
                // is still returned under "more".
                List<ContactsBean> choseList = new ArrayList<>();
                if (mContactsList != null) {
                    for (int i = 0; i < mContactsList.size(); i++) {
                        if (mContactsList.get(i).isCheck()) {
                            choseList.add(mContactsList.get(i));
                        }
                    }
                }
                Intent mIntent = new Intent();
                // The ArrayList is passed as a Serializable extra so the caller can read it back
                // as a list.
                mIntent.putExtra("more", (Serializable) choseList);
                setResult(0, mIntent);
                finish();
            }
        });
    }

    /**
     * 获取通讯录列表
     */
    private void getContacts() {
        // Shows the progress indicator; the handler closes it for every message it gets, whether
        // success or failure.
        showPro(this);
        // 拼接Token并生成签名
        String tokenStr = "";
        String md5Str = "";
        // The same timestamp string goes into the signed map and into the form body, so the two
        // match.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The signed map has five fields; appkey is sent in the body but is not part of the map
        // given to createSign.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());
        try {
            // The sign is built from the map with this token prefix. If
            // UnsupportedEncodingException is thrown, md5Str keeps its initial value and the
            // request is still sent.
            tokenStr = "token=" + Global.global_token + "&";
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
        Request request = new Request.Builder().url(Constant.contactsBookUrl)
                .post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs the request asynchronously; both callbacks run on an OkHttp thread, so they
        // only post messages and never touch views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangeAddressHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_GET_LOSE;
                mChangeAddressHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 closes the response and is reported as code 99,
                    // the connection-error toast.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mChangeAddressHandler.obtainMessage();
                        msg.what = 99;
                        mChangeAddressHandler.sendMessage(msg);
                    } else {
                        String body = response.body().string();
                        JsonObject json = Util.getGsonObject(body);
                        if (json != null) {
                            // "1" means success, "2" is sent on as code 88 (login expired), and
                            // any other code is reported as a failure.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                final List<ContactsBean> contactsList = new ArrayList<>();

                                JsonArray jsonData = json.getAsJsonArray("data");
                                for (JsonElement element : jsonData) {
                                    JsonObject jsonElement = element.getAsJsonObject();
                                    ContactsBean bean = new ContactsBean();
                                    bean.setZYXM(Util.getNullKeyString(jsonElement, "ygxm"));
                                    bean.setId(Util.getNullKeyString(jsonElement, "id"));
                                    bean.setBGDH(Util.getNullKeyString(jsonElement, "bgdh"));
                                    bean.setYDDH(Util.getNullKeyString(jsonElement, "sjhm"));
                                    bean.setQQ(Util.getNullKeyString(jsonElement, "qq"));
                                    bean.setEmail(Util.getNullKeyString(jsonElement, "dzyx"));
                                    bean.setZYDM(Util.getNullKeyString(jsonElement, "zydm"));
                                    bean.setBMDM(Util.getNullKeyString(jsonElement, "bmdm"));
                                    bean.setBMUUID(Util.getNullKeyString(jsonElement, "bmuuid"));
                                    // An empty name is replaced by the placeholder name, so the
                                    // substring(0, 1) below always has a character to take.
                                    String value = bean.getZYXM();
                                    if (value.length() == 0) {
                                        bean.setZYXM("未知用户");
                                        value = "未知用户";
                                    }
                                    // The sort letter is the first character of getSelling's
                                    // result, upper-cased. If it returns "li…", the letter is "L";
                                    // a first character outside A–Z, such as a digit, gives "#".
                                    String sortString = characterParser.getSelling(value).substring(0, 1).toUpperCase();
                                    if (sortString.matches("[A-Z]")) {
                                        bean.setSortLetters(sortString.toUpperCase());
                                    } else {
                                        bean.setSortLetters("#");
                                    }
                                    // Each bean is told whether checkboxes are in use, so the
                                    // adapter can show or hide them per row.
                                    bean.setCanCheck(isCanCheck);
                                    contactsList.add(bean);
                                }
                                Message msg = mChangeAddressHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_SUCCESS;
                                msg.obj = contactsList;
                                mChangeAddressHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChangeAddressHandler.obtainMessage();
                                msg.what = 88;
                                mChangeAddressHandler.sendMessage(msg);
                            } else {
                                Message msg = mChangeAddressHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_LOSE;
                                mChangeAddressHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChangeAddressHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_GET_LOSE;
                            mChangeAddressHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mChangeAddressHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_GET_LOSE;
                    mChangeAddressHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created with no Looper, so it is bound to the thread that builds the activity (the main
     * thread), and handleMessage can update views.
     */
    private Handler mChangeAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_GET_LOSE:
                    MsgToast.toast(ContactsBookActivity.this, "获取通讯录列表失败，请重试！", "s");
                    break;
                case HANDLER_MESSAGE_GET_SUCCESS:
                    // The list is sorted in place before the adapter is made, so
                    // getPositionForSection and the sidebar see rows grouped by letter.
                    mContactsList = (List<ContactsBean>) msg.obj;
                    Collections.sort(mContactsList, pinyinComparator);
                    mAdapter = new ContactBookAdapter(ContactsBookActivity.this, mContactsList);
                    mlvSortListview.setAdapter(mAdapter);
                    break;
                // Opens LoginActivity with mark 1 and leaves this activity open under it.
                case 88:// token失效,重新登录.
                    MsgToast.toast(ContactsBookActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(ContactsBookActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(ContactsBookActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 输入框中的查询内容
     */
    private void filterData(String filterStr) {
        // Makes sure a search typed before the data arrives loops over an empty list instead of
        // failing.
        if (mContactsList == null) {
            mContactsList = new ArrayList<ContactsBean>();
        }

        List<ContactsBean> filterDateList = new ArrayList<ContactsBean>();
        // An empty filter reuses the same list object, so the sort below sorts mContactsList
        // itself.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mContactsList;
        } else {
            filterDateList.clear();
            for (ContactsBean sortModel : mContactsList) {
                String name = sortModel.getZYXM();
                // A contact matches if its name contains the text or its getSelling form starts
                // with it. For example, "zh" matches a name whose getSelling result begins "zh…",
                // and the match is case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Before the adapter exists the filtered list is built but not shown; the handler later
        // shows the full list.
        if (mAdapter != null) {
            Collections.sort(filterDateList, pinyinComparator);
            mAdapter.updateListView(filterDateList);
        }
    }

}
