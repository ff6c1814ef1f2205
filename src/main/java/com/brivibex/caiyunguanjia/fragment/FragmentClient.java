/*
 * Shows the user's customers in two tabs and loads them page by page through pull-to-refresh. From
 * the list the user can search, stop service for checked customers, share them with a picked staff
 * member, or open contract, charge, task and follow-up screens from a row's swipe menu.
 * getClientList, stopServe and saveDispatch each build a signed form POST, enqueue it on the
 * shared OkHttp client, and turn the reply into a Message for mTaskHandler, which does the view
 * work. Shared fields carry state between these steps: mPageNumber, mGSMC, mSelectStatus and
 * mServeStatus shape each list request, mListRequestId tags it, and the mPG* fields hold the
 * picked customers and staff between the picker screens and the share request. onActivityCreated
 * must run first, since it creates mClientList and wires the views before the first load.
 */
package com.brivibex.caiyunguanjia.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddClientActivity;
import com.brivibex.caiyunguanjia.activity.AddContractNActivity;
import com.brivibex.caiyunguanjia.activity.AddTaskActivity;
import com.brivibex.caiyunguanjia.activity.ChargeStandingBookActivity;
import com.brivibex.caiyunguanjia.activity.ContactsBookActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpNActivity;
import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.activity.TZFWActivity;
import com.brivibex.caiyunguanjia.adapter.ClientAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.dialog.ProgressBarDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.io.Serializable;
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
 * 客户
 */
public class FragmentClient extends Fragment implements OnChartValueSelectedListener {

    private TextView mtvDai,mtvOne;//待审核，已管理
    /**
     * Both are found in the hosting activity's view tree, not the fragment's; changeBackground
     * colours the one under the selected tab.
     */
    private View Oneline,Dailine;
    private LinearLayout mllMenu,mllAll;
    private RelativeLayout mrlHand,mrlNotData;
    private TextView mtvRightMenu,mtvSearch,mtvStopServe,mtvPG,mtvAddClient;//停止服务，派工，新增客户
    private EditText metSearch;
    private ImageView mimgMenu;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    private ClientAdapter mAdapter;
    /**
     * getClientList sends type 001 for "0" and type 002 for any other value.
     */
    private String mSelectStatus = "0";//审核,0代办、1已办、
    private ProgressBarDialog mProgress;
    private CommonDialog mCommonDialog = null;
    /**
     * Holds every page loaded since the last reset, in display order. Swipe-menu positions index
     * into it, and the stop and share buttons read each bean's check flag from it. It is created
     * in onActivityCreated, so nothing may touch it before that.
     */
    private List<ClientBean> mClientList = null;
    /**
     * Holds the last page the handler received; it is used only to decide where to scroll.
     */
    private List<ClientBean> mClientTempList = null;
    /**
     * getClientList increments it before each send and copies the new value into the reply's arg2;
     * the handler compares the two and drops the reply if another request has started since.
     */
    private int mListRequestId = 0;//最近一次列表请求序号
    /**
     * Inflated once and kept, so onCreateView returns the same view if the fragment's view is
     * requested again.
     */
    private View view;
    /**
     * Tracks whether mllMenu is open; pull-down and pull-up both close the menu and set this to
     * false.
     */
    private boolean isMenuShow = false;
    /**
     * Sent as fwzt by both list and stop requests. The confirm dialog sets it to "0" just before
     * stopServe, and both stop replies set it back to "1".
     */
    private String mServeStatus = "1";//服务状态 1启用 0停用
    private String mGSMC = "";//搜索字段
    /**
     * Comma-joined ids of the checked customers, such as "5,9"; stopServe sends it as id. Both
     * share replies clear it.
     */
    private String mPGId = "";//停止、派工客户id
    /**
     * Comma-joined khbm values of the checked customers; saveDispatch sends it as khbm.
     */
    private String mPGKHBM = "";//派工客户编码
    private String mPGZYId = "";//被共享客户人员转员工id
    private String mPGZYBMDM = "";//被共享客户人员转员工编码
    private String mPGZYBMUUID = "";//被共享客户人员转员工uuid
    private String mPGZYMC = "";//被共享客户人员转员工名称
    /**
     * Written by getDBCompanyInformation from the local base_user table.
     */
    private String mBMDM = "";//部门编码

    /**
     * Set on an OkHttp thread just before a failure message with arg1 2333 is posted; the handler
     * then shows it.
     */
    private String mErrorMsg = "";
    /**
     * Zero-based page sent as page. Each fresh load resets it to 0, and each pull-up raises it by
     * one.
     */
    private int mPageNumber = 0;
    /**
     * Values for msg.what. The literals 88 (re-login) and 99 (connection failure) are used
     * alongside these, and the list success case is matched as the literal 1.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_STOP_LOSE = 2;
    private static final int HANDLER_MASSAGE_STOP_SUCCESS = 3;
    private static final int HANDLER_MASSAGE_PG_LOSE = 4;
    private static final int HANDLER_MASSAGE_PG_SUCCESS = 5;
    /**
     * Receives every reply from the three request methods. It uses the no-argument constructor, so
     * messages run on the looper of the thread that builds the fragment. Every message, stale or
     * not, first closes the progress dialog.
     */
    private Handler mTaskHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return;
            closePro();
            switch (msg.what) {
                // List page reply. The refresh spinner is stopped before the staleness check, so
                // an outdated reply still ends the pull gesture. Example: a pull-down sends
                // request 3, then a search sends request 4; when the reply tagged 3 arrives, it
                // stops the spinner and is discarded.
                case 1:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // Replies to an earlier list request are dropped; only the latest one is shown.
                    if(msg.arg2 != mListRequestId){
                        break;
                    }
                    mClientTempList = (List<ClientBean>) msg.obj;
                    // position is the row count before appending, so it is the index of the first
                    // new row. Example: 10 rows are shown and a pull-up brings 10 more; position
                    // is 10, the list grows to 20, and the view scrolls to row 10.
                    int position = mClientList.size();
                    if(mClientTempList != null && mClientTempList.size() > 0){
                        mClientList.addAll(mClientTempList);
                    }
                    // The empty-state view depends on the whole accumulated list, not just this
                    // page, so an empty later page keeps earlier rows visible.
                    if(mClientList.size() == 0){
                        mrlNotData.setVisibility(View.VISIBLE);
                    }else{
                        mrlNotData.setVisibility(View.GONE);
                    }
                    // A new adapter is built and attached for every page, then given the full
                    // accumulated list rather than only the new rows.
                    mAdapter = new ClientAdapter(getActivity());
                    mSwipeMenuRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged(mClientList);
                    // Scrolling happens only when this page added rows; an empty page leaves the
                    // scroll position alone.
                    if(mClientList.size() > position){
                        if(mClientTempList.size() > 0){
                            mSwipeMenuRecyclerView.smoothScrollToPosition(position);
                        }else{
                            mSwipeMenuRecyclerView.smoothScrollToPosition(mClientList.size() - 1);
                        }
                    }
                    break;
                // Failure replies carry no request tag, so they are shown even if a newer request
                // is pending.
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    mPullToRefreshScrollView.onRefreshComplete();
                    if(msg.arg1 == 2333){//2333表示显示服务器返回的错误消息，否则显示默认提示
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    }else{
                        MsgToast.toast(getActivity(), "获取客户列表失败，请重试", "s");
                    }
                    break;
                // The status goes back to "1" so the reload requests fwzt 1 again. The reload
                // starts from page 0 with whatever is in the search box now.
                case HANDLER_MASSAGE_STOP_SUCCESS:
                    mServeStatus = "1";
                    mPageNumber = 0;
                    mGSMC = metSearch.getText().toString().trim();
                    mClientList.clear();
                    getClientList();
                    break;
                // The status is reset so later list requests ask for fwzt 1 again, just as after a
                // successful stop.
                case HANDLER_MASSAGE_STOP_LOSE:
                    mServeStatus = "1";
                    if(msg.arg1 == 2333){//2333表示显示服务器返回的错误消息，否则显示默认提示
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    }else{
                        MsgToast.toast(getActivity(), "停止服务失败，请重试", "s");
                    }
                    break;
                // The share selection is cleared so the next share starts from scratch, and the
                // list reloads from page 0 with the current search text.
                case HANDLER_MASSAGE_PG_SUCCESS:
                    MsgToast.toast(getActivity(), "共享客户成功", "s");
                    mPGId = "";
                    mPGZYId = "";
                    mPGZYMC = "";
                    mPageNumber = 0;
                    mGSMC = metSearch.getText().toString().trim();
                    mClientList.clear();
                    getClientList();
                    break;
                // A failed share clears the same fields. Unlike a failed stop, it also reloads
                // page 0.
                case HANDLER_MASSAGE_PG_LOSE:
                    mPGId = "";
                    mPGZYId = "";
                    mPGZYMC = "";
                    if(msg.arg1 == 2333){//2333表示显示服务器返回的错误消息，否则显示默认提示
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    }else{
                        MsgToast.toast(getActivity(), "共享客户失败，请重试", "s");
                    }
                    mPageNumber = 0;
                    mGSMC = metSearch.getText().toString().trim();
                    mClientList.clear();
                    getClientList();
                    break;
                // The server returned code 2 on one of the requests; the user is sent to
                // LoginActivity with mark set to 1.
                case 88:
                    MsgToast.toast(getActivity(), "登录超时，请重新登录", "s");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                // Reached on a network failure or on any non-200 status from the three requests.
                case 99:
                    MsgToast.toast(getActivity(), "连接服务器错误，请稍后再试！", "s");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Later calls return the cached view instead of inflating again. Passing false means the
     * inflater does not attach the view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_client_list, container, false);
            return view;
        } else {
            return view;
        }
    }

    /**
     * The order matters. The list must exist before any load, initView must find the views that
     * onClick and changeBackground use, and getClientList comes last. Each call replaces
     * mClientList and attaches the listeners again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mClientList = new ArrayList<>();
        initView();
        onClick();
        changeBackground();
        getClientList();
    }

    /**
     * Finds the views, sets the swipe menu and layout manager, and sets the pull labels. mrlHand,
     * Oneline and Dailine come from the activity's layout, so they must exist there.
     */
    private void initView(){
        mrlNotData = (RelativeLayout) view.findViewById(R.id.rl_not_data);//没数据标志

        mrlHand = (RelativeLayout) getActivity().findViewById(R.id.client_rl_hand);

        Oneline = getActivity().findViewById(R.id.client_tv_btn_one_line);
        Dailine = getActivity().findViewById(R.id.client_tv_btn_dai_line);

        mtvDai = (TextView) view.findViewById(R.id.client_tv_btn_dai);
        mtvOne = (TextView) view.findViewById(R.id.client_tv_btn_one);

        mllMenu = (LinearLayout) view.findViewById(R.id.client_ll_menu);
        mllAll = (LinearLayout) view.findViewById(R.id.client_ll_all);
        mtvRightMenu = (TextView) view.findViewById(R.id.client_tv_right_menu);
        mtvSearch = (TextView) view.findViewById(R.id.client_tv_search);
        mtvStopServe = (TextView) view.findViewById(R.id.client_menu_tv_stop_serve);
        mtvPG = (TextView) view.findViewById(R.id.client_menu_tv_pg);
        mtvAddClient = (TextView) view.findViewById(R.id.client_menu_tv_add_client);
        metSearch = (EditText) view.findViewById(R.id.client_et_search);
        mimgMenu = (ImageView) view.findViewById(R.id.client_img_menu);

        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        // 设置监听器。
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The no-argument proxy sets the pull-down labels; getLoadingLayoutProxy(false, true)
        // targets only the pull-up end.
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // The last-updated label starts at the time initView ran. Pull-down refreshes it; pull-up
        // does not.
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: "+ Util.getDateTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");

        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: "+ Util.getDateTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");

        // Global.isClientHandClick outlives this fragment, so once the hand overlay is tapped it
        // stays hidden for later instances in the same process. bringToFront keeps the overlay
        // drawn above its siblings.
        if(Global.isClientHandClick) {
            mrlHand.setVisibility(View.GONE);
        }else{
            mrlHand.setVisibility(View.VISIBLE);
            mrlHand.bringToFront();
        }
    }

    /**
     * Attaches all click and pull listeners. Every path that starts a fresh list first sets
     * mPageNumber to 0 and clears mClientList, so the handler appends the reply to an empty list.
     */
    private void onClick(){

        mrlHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.isClientHandClick = true;
                mrlHand.setVisibility(View.GONE);
            }
        });

        // Tapping the background hides the keyboard and takes focus away from the search box.
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();//取消焦点（失去焦点）
            }
        });

        // Uses request code 0; onActivityResult reloads when AddClientActivity returns result code
        // 1.
        mtvRightMenu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity() , AddClientActivity.class);
                startActivityForResult(intent , 0);
            }
        });

        // The trimmed text becomes mGSMC, so later pull-ups and tab switches keep this filter
        // until the next search, pull-down or new-client reload.
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mPageNumber = 0;
                mGSMC = metSearch.getText().toString().trim();
                mClientList.clear();
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();//取消焦点（失去焦点）
                getClientList();
            }
        });

        // OnRefreshListener2 gives separate callbacks for the pull-down and pull-up ends.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // Both GetDataTask and the list reply call onRefreshComplete, and whichever comes
            // first ends the gesture. This path re-reads the search box, so text typed but never
            // submitted becomes the filter.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: "+ Util.getDateTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                // 下拉刷新代码
                new GetDataTask().execute();
                mllMenu.setVisibility(View.GONE);//关闭菜单
                isMenuShow = false;//菜单关闭
                mPageNumber = 0;
                mGSMC = metSearch.getText().toString().trim();
                mClientList.clear();
                getClientList();
            }

            // Pull-up keeps mClientList and mGSMC and requests the next page; the handler appends
            // that page below the current rows.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 上拉刷新代码
                new GetDataTask().execute();
                mllMenu.setVisibility(View.GONE);//关闭菜单
                isMenuShow = false;//菜单关闭
                mPageNumber ++;
                getClientList();
            }
        });

        // Toggles the menu and rotates the icon to match the new state.
        mimgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMenuShow = !isMenuShow;
                if(isMenuShow){
                    mllMenu.setVisibility(View.VISIBLE);
                }else{
                    mllMenu.setVisibility(View.GONE);
                }
                ViewUtil.mRotate(mimgMenu , isMenuShow);
            }
        });

        // Collects the checked rows into mPGId and into an id#khbm list for TZFWActivity. Example:
        // checked rows with id 5, khbm A01 and id 9, khbm B02 give mPGId "5,9" and the extra
        // "5#A01,9#B02". With no row checked, only a toast is shown.
        mtvStopServe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.mRotate(mimgMenu , isMenuShow);
                String mTZ = "";
                mPGId = "";
                for(ClientBean bean : mClientList){
                    if(bean.isCheck()){
                        if(mPGId.length() == 0){
                            mPGId = bean.getId();
                            mTZ = bean.getId() + "#" +bean.getKhbm();
                        }else{
                            mPGId = mPGId + "," + bean.getId();
                            mTZ = mTZ + "," + bean.getId() + "#" + bean.getKhbm();
                        }
                    }
                }

                if(mPGId != null && mPGId.length() > 0){
                    Intent intent = new Intent(getActivity() , TZFWActivity.class);
                    intent.putExtra("id", mTZ);
                    startActivityForResult(intent , 0);
                }else{
                    MsgToast.toast(getActivity(), "请至少选择一个客户", "s");
                }
            }
        });

        // Joins the checked khbm values into mPGKHBM, then opens ContactsBookActivity with request
        // code 1 so the user can pick a staff member; the pick comes back in onActivityResult case
        // 1.
        mtvPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.mRotate(mimgMenu , isMenuShow);
                mPGKHBM = "";
                for(ClientBean bean : mClientList){
                    if(bean.isCheck()){
                        if(mPGKHBM.length() == 0){
                            mPGKHBM = bean.getKhbm();
                        }else{
                            mPGKHBM = mPGKHBM + "," + bean.getKhbm();
                        }
                    }
                }
                if(mPGKHBM != null && mPGKHBM.length() > 0){
                    Intent intent = new Intent(getActivity() , ContactsBookActivity.class);
                    intent.putExtra("can_check", false);
                    intent.putExtra("is_pg", true);
                    intent.putExtra("mark", "add");
                    startActivityForResult(intent , 1);
                }else{
                    MsgToast.toast(getActivity(), "请至少选择一个客户", "s");
                }
            }
        });

        // A tab switch changes mSelectStatus, which getClientList turns into type, and reloads
        // page 0. mGSMC is not re-read, so the last search filter carries over to the other tab.
        mtvDai.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectStatus = "0";
                changeBackground();
                mPageNumber = 0;
                mClientList.clear();
                getClientList();
            }
        });

        mtvOne.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectStatus = "1";
                changeBackground();
                mPageNumber = 0;
                mClientList.clear();
                getClientList();
            }
        });
    }

    //列表获取
    private void getClientList(){
        // Sends one signed POST for page mPageNumber of the selected tab, filtered by mGSMC and
        // mServeStatus. A reply reaches the handler as success 1, failure 0, 88 or 99.
        String type;
        if(mSelectStatus.equals("0")){//待办
            type = "001";
        }else{//已办
            type = "002";
        }

        // If a progress dialog is already showing, showPro leaves it as it is.
        showPro();
        // The pre-increment tags the first request 1 and each later one with a larger number. The
        // final local is captured by the callback and echoed back in arg2.
        final int requestId = ++mListRequestId;

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The map holds the same keys and values as the body below, except appkey and sign, and
        // createSign builds the sign from it using the token prefix. A field added to the body but
        // not to the map is left out of what createSign sees.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("fwzt", mServeStatus);
        map.put("page", ""+mPageNumber);
        map.put("gsmc", mGSMC);
        map.put("ifmanager", Global.global_if_manager);//是否是经理
        map.put("type", type);//审核类型
        map.put("timestamp", timeStr);
        // If encoding fails, the error is only printed and the request goes out with an empty
        // sign.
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
                .add("fwzt", mServeStatus)
                .add("page", ""+mPageNumber)
                .add("gsmc", mGSMC)
                .add("ifmanager", Global.global_if_manager)//是否是经理
                .add("type", type)//审核类型
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        // The call is enqueued, so the callback runs on an OkHttp worker thread and reaches the UI
        // only through mTaskHandler.
        Request request = new Request.Builder().url(Constant.getClientListUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//99网络错误
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread; it only builds a local list or writes mErrorMsg
                // and then posts to mTaskHandler, leaving all view work to the main thread.
                try {
                    // Any non-200 status is reported the same way as a network failure (99), and
                    // the response is closed without reading the body.
                    if(response.code() != 200){
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                        return;
                    }
                    // A null json takes the generic failure path. Because Gson's get returns null
                    // for an absent key, a reply without code or message throws, and the catch
                    // reports a generic list failure.
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if(json != null){
                        String result = json.get("code").getAsString();
                        if("1".equals(result)){//1返回成功
                            JsonArray jsonArray = json.getAsJsonArray("data");
                            // A fresh list for each reply, handed over in the message; the handler
                            // appends it to mClientList if the reply belongs to the latest request.
                            List<ClientBean> clientTempList = new ArrayList<>();
                            for (JsonElement element: jsonArray) {
                                JsonObject jsonElement = element.getAsJsonObject();
                                ClientBean bean = new ClientBean();
                                // id is read with getNullKeyInt and stored as its decimal string,
                                // which is what the stop request later joins with commas.
                                bean.setId(Util.getNullKeyInt(jsonElement , "id")+"");
                                bean.setKhbm(Util.getNullKeyString(jsonElement , "khbm"));
                                bean.setBmdm(Util.getNullKeyString(jsonElement , "bmdm"));
                                bean.setGsmc(Util.getNullKeyString(jsonElement , "gsmc"));
                                bean.setUuid(Util.getNullKeyString(jsonElement , "uuid"));
                                clientTempList.add(bean);
                            }
                            Message msg = mTaskHandler.obtainMessage();
                            msg.obj = clientTempList;
                            // arg2 carries the request tag; arg1 stays 0, so no server message is
                            // shown for this reply.
                            msg.arg2 = requestId;
                            msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                            mTaskHandler.sendMessage(msg);
                        }else{
                            if("2".equals(result)){//错误码2，重新登录
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            }else{//传回来的有错误提示信息“message”，用toast显示
                                // Written off the UI thread before the message is posted; arg1
                                // 2333 tells the handler to show this text instead of its default
                                // message.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        }
                    }else{//空数据
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                        mTaskHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    //停止服务
    private void stopServe(){
        // Asks the server to set fwzt for the customers in mPGId, with mServeStatus set to "0"
        // beforehand by the confirm dialog. Replies map to the stop success and failure codes, 88
        // or 99 in the same way as the list call, but carry no request tag.
        showPro();

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // As in getClientList, the map repeats the body fields except appkey and sign, and it is
        // the input to createSign.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", mPGId);
        map.put("fwzt", mServeStatus);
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
                .add("id", mPGId)
                .add("fwzt", mServeStatus)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.stopServeUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//99网络错误
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.code() != 200){
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if(json != null){
                        String result = json.get("code").getAsString();
                        if("1".equals(result)){//1返回成功
                            Message msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_STOP_SUCCESS;
                            mTaskHandler.sendMessage(msg);
                        }else{
                            if("2".equals(result)){//错误码2，重新登录
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            }else{//传回来的有错误提示信息“message”，用toast显示
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_STOP_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        }
                    }else{//空数据
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_STOP_LOSE;
                        mTaskHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_STOP_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    //派工保存
    private void saveDispatch(){
        // lala and lala2 choose the staff field. A mPGZYBMDM of exactly 6 characters is sent under
        // workCustomer; any other length sends mPGZYBMUUID under department. Example: "123456" is
        // sent as workCustomer=123456.
        String lala ;
        String lala2 ;
        if(mPGZYBMDM.length() == 6){
            lala = "workCustomer";
            lala2 = mPGZYBMDM;
        }else{
            lala = "department";
            lala2 = mPGZYBMUUID;
        }

        // Shares the customers in mPGKHBM with the staff member mPGZYId / mPGZYMC picked in
        // ContactsBookActivity. Replies map to the share success and failure codes, 88 or 99.
        showPro();

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dljgBm", Global.global_dljgbm);
        map.put("zymc", Global.global_yhmc);
        map.put("staffCode", mPGZYId);
        map.put("staffname", mPGZYMC);
        // The chosen key is put into both the map and the body, so whichever branch was taken is
        // part of the sign input.
        map.put(lala, lala2);
        map.put("khbm", mPGKHBM);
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
                .add("dljgBm", Global.global_dljgbm)
                .add("zymc", Global.global_yhmc)
                .add("staffCode", mPGZYId)
                .add("staffname", mPGZYMC)
                .add(lala, lala2)
                .add("khbm", mPGKHBM)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.saveDispatchUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//99网络错误
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.code() != 200){
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if(json != null){
                        String result = json.get("code").getAsString();
                        if("1".equals(result)){//1返回成功
                            Message msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_PG_SUCCESS;
                            mTaskHandler.sendMessage(msg);
                        }else{
                            if("2".equals(result)){//错误码2，重新登录
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            }else{//传回来的有错误提示信息“message”，用toast显示
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_PG_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        }
                    }else{//空数据
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_PG_LOSE;
                        mTaskHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_PG_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Confirm dialog for stopping service: OK sets mServeStatus to "0", calls stopServe and
     * dismisses the dialog. A new dialog is built unless one is already showing, and the button
     * listeners are set again on every call.
     */
    private void stopServeCommitDlg(){
        if (mCommonDialog == null || !mCommonDialog.isShowing()) {
            mCommonDialog = new CommonDialog(getActivity(), R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDialog.setCanceledOnTouchOutside(true);//可以取消
        mCommonDialog.show();
        TextView tvContent = (TextView) mCommonDialog.findViewById(R.id.common_dialog_content);
        tvContent.setText("是否确认停止服务？");
        TextView tvOk = (TextView) mCommonDialog.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDialog.findViewById(R.id.common_dialog_cancel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mServeStatus = "0";//停用
                stopServe();
                mCommonDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDialog.dismiss();
            }
        });
    }

    /**
     * Adds four right-side items. The order they are added in fixes the menuPosition values 0 to 3
     * that mMenuItemClickListener switches on, so a reorder here needs the matching change there.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Width wraps the padded label and height fills the row, so the four buttons sit side
            // by side at full row height.
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            SwipeMenuItem chargeItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.client_sf)
                    .setText("   合同   ")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(chargeItem); // 添加一个按钮到右侧侧滑菜单。

            SwipeMenuItem taskItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.client_rw)
                    .setText("   收费   ")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(taskItem); // 在Item右侧添加一个菜单。

            SwipeMenuItem pgItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.client_pg)
                    .setText("   任务   ")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(pgItem); // 在Item右侧添加一个菜单。

            SwipeMenuItem stopItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.client_tzfw)
                    .setText("  跟进  ")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(stopItem); // 在Item右侧添加一个菜单。

        }
    };

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed before the tap is acted on, so it does not stay open after a new
            // screen returns.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // No left menu is created, so only right-side taps lead anywhere.
            if(direction == SwipeMenuRecyclerView.RIGHT_DIRECTION){
                switch (menuPosition) {
                    case 0: {//合同
                        Intent intent = new Intent(getActivity() , AddContractNActivity.class);
                        intent.putExtra("mark", "add_contract");
                        // adapterPosition indexes mClientList directly. This holds only while the
                        // adapter shows that list in the same order.
                        intent.putExtra("client_ben", (Serializable)mClientList.get(adapterPosition));
                        startActivity(intent);
                        break;
                    }
                    case 1: {//收费总台账
                        Intent intent = new Intent(getActivity() , ChargeStandingBookActivity.class);
                        intent.putExtra("khmc", mClientList.get(adapterPosition).getGsmc());
                        startActivity(intent);
                        break;
                    }
                    case 2: {//任务
                        Intent intent = new Intent(getActivity() , AddTaskActivity.class);
                        intent.putExtra("client_ben", (Serializable)mClientList.get(adapterPosition));
                        intent.putExtra("type", "0");
                        startActivity(intent);
                        break;
                    }
                    case 3: {//跟进
                        Intent intent = new Intent(getActivity() , IntentionToFollowUpNActivity.class);
                        intent.putExtra("khuuid", mClientList.get(adapterPosition).getUuid());
                        intent.putExtra("khmc", mClientList.get(adapterPosition).getGsmc());
                        intent.putExtra("dtjlly", "004");
                        intent.putExtra("canGenjin" , true);
                        startActivity(intent);
                        break;
                    }

                }
            }

        }
    };

    /**
     * Request 0 is used by both AddClientActivity and TZFWActivity, and either one returning
     * result code 1 clears the search box and reloads page 0. Request 1 is the staff picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                if(resultCode == 1){//新增客户
                    mPageNumber = 0;
                    mGSMC = "";
                    metSearch.setText(mGSMC);
                    mClientList.clear();
                    getClientList();
                }
                break;
            }
            case 1: {
                // A null data means the picker closed without a result, so the share fields keep
                // their old values and nothing is sent.
                if(data != null){
                    mPGZYId = "";
                    mPGZYMC = "";
                    mPGZYBMDM = "";
                    mPGZYBMUUID = "";
                    mPGZYId = data.getStringExtra("zyid");
                    mPGZYMC = data.getStringExtra("zymc");
                    mPGZYBMDM = data.getStringExtra("bmdm");
                    mPGZYBMUUID = data.getStringExtra("bmuuid");
                    // A missing or empty zyid only shows a toast. Otherwise the local base_user
                    // row is read, then the share request is sent.
                    if(mPGZYId != null && mPGZYId.length() > 0 ){
                        getDBCompanyInformation();
                        saveDispatch();
                    }else{
                        MsgToast.toast(getActivity(), "请至少选择一个共享客户人员", "s");
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads bmdm for the signed-in account from the local base_user table into mBMDM. If several
     * rows match, the last one read wins; a missing table or no match leaves mBMDM unchanged. The
     * cursor and the database helper are both closed before returning.
     */
    private void getDBCompanyInformation(){//公司信息
        DBManager db = new DBManager(getActivity());
        if(db.tableIsExist("base_user")){
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql , new String[]{Global.global_user_account});
            if(cursor.getCount() != 0){
                while (cursor.moveToNext()){
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }

    /**
     * Both callbacks are required by OnChartValueSelectedListener, and both do nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {}

    @Override
    public void onNothingSelected() {}



    //刷新，加载
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        /**
         * Works only as a timer for the pull gesture: it returns null after the wait, and its sole
         * effect is the onRefreshComplete in onPostExecute.
         */
        @Override
        protected LinearLayout doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // Blocks the background thread for 3000 ms. An interrupt cuts the wait short and
                // is only logged.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:"+e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Ends the pull gesture once the wait is over even if the list reply has not arrived;
            // the progress dialog stays up until that reply closes it.
            mPullToRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Only one dialog exists at a time. If mProgress is set, the call does nothing, so overlapping
     * requests share one dialog and the first reply of any kind removes it.
     */
    private void showPro(){
        if(mProgress == null){
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    /**
     * mProgress is set to null in every case, so the next showPro builds a new dialog.
     */
    private void closePro(){
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
        mProgress = null;
    }

    //设置背景
    private void changeBackground(){
        // Resets both tabs to black text and plain underlines, then colours the selected tab's
        // text and underline blue. A value other than "0" or "1" leaves both plain.
        mtvDai.setTextColor(getResources().getColor(R.color.black));
        mtvOne.setTextColor(getResources().getColor(R.color.black));

        Oneline.setBackgroundResource(R.color.bg_activity);
        Dailine.setBackgroundResource(R.color.bg_activity);

        switch (mSelectStatus) {
            case "0":
                mtvDai.setTextColor(getResources().getColor(R.color.blue));
                Dailine.setBackgroundResource(R.color.blue);
                break;
            case "1":
                mtvOne.setTextColor(getResources().getColor(R.color.blue));
                Oneline.setBackgroundResource(R.color.blue);
                break;
        }
    }

}
