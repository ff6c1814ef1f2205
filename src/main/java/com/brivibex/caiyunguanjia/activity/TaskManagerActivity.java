/*
 * Shows a paged, pull-to-refresh list of tasks filtered by a status tab, a name search and a
 * creation-date range, and lets the user open, assign or edit a chosen task. Every filter change
 * sets mPageNumber to 0, clears mTaskList and ends in getTaskList, which posts a signed form
 * request through Global.mOkHttpClient. The OkHttp callbacks run off the main thread, so they only
 * fill mTempTaskList or mErrorMsg and send a message to mTaskHandler. The handler then updates the
 * list, the empty view and the page counter on the main thread. Child screens are started with
 * request code 0, and a result code of 1 from any of them reloads the list from page 0.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.TaskManagerAdapter;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.brivibex.caiyunguanjia.dialog.DateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
 * showPro and closePro, called from here, bracket each request with a progress indicator.
 */
public class TaskManagerActivity extends BaseActivity {

	private RelativeLayout mrlBack;//返回键
	private RelativeLayout mrlDate;//日期
	private RelativeLayout mrlNotData;//列表为空时显示
	private LinearLayout mllMenu;//菜单
	private TextView mtvAll;//全部
	private TextView mtvFinish;//完成
	private TextView mtvBeing;//进行中
	private TextView mtvPostpone;//已推迟
	private TextView mtvNotBegin;//未开始
	private TextView mtvCancel;//取消
	private TextView mtvYZT;//已暂停
	private TextView mtvDate;
	private ImageView mimgAll;
	private ImageView mimgFinish;
	private ImageView mimgBeing;
	private ImageView mimgPostpone;
	private ImageView mimgNotBegin;
	private ImageView mimgCancel;
	private ImageView mimgYZT;
	private PullToRefreshListView mPullRefreshListView;//列表
	private ImageView mimgMenu;//菜单
	private TextView mtvFllow;//跟进
	private TextView mtvEdit;//编辑
	private TextView mtvDF;
	private TextView mtvDelete;//删除
	private TextView mtvFP;//分配
	private EditText metSearch;
	private TextView mtvSearch;

	/**
	 * Status code sent as rwzt. onCreate replaces this default with the "status" extra, and
	 * changeBackground highlights the tab whose code it matches.
	 */
	private String mBLZT_NEW= "000";
	/**
	 * Only set in month mode, where it becomes mTimeStart.
	 */
	private String mSearchMonth = "";//查询时间
	/**
	 * Start and end of the creation-date filter, sent as cjsjq and cjsjz. Both stay empty until a
	 * date is confirmed.
	 */
	private String mTimeStart = "";//查询时间起
	private String mTimeEnd = "";//查询时间止
	/**
	 * Server message from a failed response, shown by the handler when arg1 is 2333.
	 */
	private String mErrorMsg = "";//错误信息
	private boolean isMenuShow = false;//menu是否显示
	/**
	 * Zero-based page sent as page. Pull-up raises it, and failed list loads roll it back.
	 */
	private int mPageNumber = 0;//列表页面

	/**
	 * Holds every page loaded since the last reset. The adapter is rebuilt over it after each
	 * page.
	 */
	private List<TaskManagerBean> mTaskList = null;//当前显示的列表
	/**
	 * Rows of the most recent page, built on the OkHttp thread and appended by the handler.
	 */
	private List<TaskManagerBean> mTempTaskList = null;//查询到的暂时数据
	private TaskManagerAdapter mTaskAdapter = null;//适配器
	private DateDialog mDateDlg;//时间选择器
	/**
	 * Task chosen for assign or edit through getChoseItem, or by tapping a row. deleteTask reads
	 * its task number.
	 */
	private TaskManagerBean mCheckBean = null;//选中的item
	/**
	 * what codes for mTaskHandler. 88 and 99 are also used below as literals, for session expiry
	 * and for transport or non-200 failures.
	 */
	private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;//获取列表失败
	private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;//获取列表成功
	private static final int HANDLER_MASSAGE_DEL_LOSE = 2;//删除失败
	private static final int HANDLER_MASSAGE_DEL_SUCCESS = 3;//删除成功

	/**
	 * Created with the activity on the main thread, so the network callbacks hand results here
	 * before views are touched. closePro runs for every message, ending the progress started by
	 * showPro.
	 */
	private Handler mTaskHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			closePro();
			switch(msg.what){
				case HANDLER_MASSAGE_GET_LIST_SUCCESS://获取列表成功

					mPullRefreshListView.onRefreshComplete();//刷新完成
					// The old size marks where the new page starts. With 20 rows shown and 10
					// arriving, the list ends with 30 rows and scrolls to index 20, the first new
					// one.
					int position = mTaskList.size();
					if(mTempTaskList != null && mTempTaskList.size() > 0){
						mTaskList.addAll(mTempTaskList);
					}
					if(mTaskList != null && mTaskList.size() > 0){
						mrlNotData.setVisibility(View.GONE);
					}else{
						mrlNotData.setVisibility(View.VISIBLE);
					}
					// Setting a new adapter resets the scroll position, and the setSelection below
					// restores it.
					mTaskAdapter = new TaskManagerAdapter(TaskManagerActivity.this,mTaskList);
					mPullRefreshListView.setAdapter(mTaskAdapter);
					if (mTaskList.size() > position){
						if(mTempTaskList.size()>0){
							((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
						}else {
							((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mTaskList.size() - 1);
						}
					}
					break;
				case HANDLER_MASSAGE_GET_LIST_LOSE://获取列表失败
					// Undoes the increment made by pull-up, so the same page is asked for next
					// time. Page 0 stays 0.
					if (mPageNumber > 0) mPageNumber--;
					// 2333 marks that mErrorMsg holds the server's own message.
					if(msg.arg1 == 2333){
						MsgToast.toast(TaskManagerActivity.this,mErrorMsg,"s");
					}else {
						MsgToast.toast(TaskManagerActivity.this, "获取任务列表失败，请重试", "s");
					}
					break;
				case HANDLER_MASSAGE_DEL_SUCCESS://删除成功
					// After a delete the selection is dropped and the list reloaded from page 0,
					// since row positions shift.
					mCheckBean = null;
					mPageNumber = 0;
					mTaskList.clear();
					getTaskList();
					MsgToast.toast(TaskManagerActivity.this, "删除成功", "s");

					break;
				case HANDLER_MASSAGE_DEL_LOSE://删除失败
					if(msg.arg1 == 2333){
						MsgToast.toast(TaskManagerActivity.this,mErrorMsg,"s");
					}else {
						MsgToast.toast(TaskManagerActivity.this, "删除失败", "s");
					}
					break;
				// Sent when the server answers with code 2. Opens LoginActivity with mark 1.
				case 88://token失效 退出登录
					MsgToast.toast(TaskManagerActivity.this, "登录超时，请重新登录", "s");
					Intent intent = new Intent(TaskManagerActivity.this, LoginActivity.class);
					intent.putExtra("mark",1);
					startActivity(intent);
					break;
				case 99:
					// arg2 is 1 only for list requests, so a failed delete leaves the page counter
					// alone.
					if (msg.arg2 == 1 && mPageNumber > 0) mPageNumber--;
					MsgToast.toast(TaskManagerActivity.this, getString(R.string.http_connection_error), "s");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initView, because the first load started from there appends into this
		// list.
		mTaskList = new ArrayList<>();
		setContentView(R.layout.activity_task_manager);
		// Picks the starting tab. A code matching no tab highlights nothing, but it is still sent
		// as the filter.
		mBLZT_NEW = getIntent().getStringExtra("status");//默认状态
		initView();
		onClick();
	}

	/**
	 * Binds views and sets the pull-down and pull-up labels. Through changeBackground it also
	 * sends the first list request.
	 */
	private void initView(){
		mrlBack = (RelativeLayout)findViewById(R.id.back);
		mrlDate = (RelativeLayout)findViewById(R.id.task_manager_rl_date);
		mrlNotData = (RelativeLayout)findViewById(R.id.rl_not_data);

		mllMenu = (LinearLayout)findViewById(R.id.task_ll_menu);

		mtvAll = (TextView)findViewById(R.id.task_tv_all);
		mtvFinish = (TextView)findViewById(R.id.task_tv_finish);
		mtvBeing = (TextView)findViewById(R.id.task_tv_being);
		mtvPostpone = (TextView)findViewById(R.id.task_tv_postpone);
		mtvNotBegin = (TextView)findViewById(R.id.task_tv_not_begin);
		mtvCancel = (TextView)findViewById(R.id.task_tv_cancel);
		mtvYZT = (TextView)findViewById(R.id.task_tv_yzt);
		mtvDate = (TextView)findViewById(R.id.task_tv_time);

		mimgAll = (ImageView)findViewById(R.id.task_img_all);
		mimgFinish = (ImageView)findViewById(R.id.task_img_finish);
		mimgBeing = (ImageView)findViewById(R.id.task_img_being);
		mimgPostpone = (ImageView)findViewById(R.id.task_img_postpone);
		mimgNotBegin = (ImageView)findViewById(R.id.task_img_not_begin);
		mimgCancel = (ImageView)findViewById(R.id.task_img_cancel);
		mimgYZT = (ImageView)findViewById(R.id.task_img_yzt);

		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.task_listview);
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
		//设置上拉加载时的提示
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");

		mimgMenu = (ImageView)findViewById(R.id.task_img_menu);
		mtvFllow = (TextView)findViewById(R.id.task_menu_tv_fllow);
		mtvEdit = (TextView)findViewById(R.id.task_menu_tv_edit);
		mtvDF = (TextView)findViewById(R.id.task_menu_tv_df);
		mtvDelete = (TextView)findViewById(R.id.task_menu_tv_delete);
		mtvFP = (TextView)findViewById(R.id.task_menu_tv_fenpei);// 分配
		mtvSearch = (TextView)findViewById(R.id.task_tv_search);
		metSearch = (EditText)findViewById(R.id.task_et_search);

		// The date filter starts empty, so the label shows the all text.
		mtvDate.setText("全部");
		changeBackground();
	}

	private void onClick(){
		//搜索
		mtvSearch.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// getTaskList reads rwmc, so it must be set before changeBackground fires the
				// request.
				rwmc = metSearch.getText().toString().trim();

				//把当前焦点清除掉
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				metSearch.clearFocus();

				// A search restarts paging: page 0 and an empty list, after which changeBackground
				// reloads.
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//返回
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		//选择时间点击事件
		mrlDate.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				showDateDialog();
			}
		});
		//全部
		mtvAll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Each tab sets its status code and resets paging, then changeBackground recolors
				// the tabs and reloads.
				mBLZT_NEW = "000";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//完成
		mtvFinish.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mBLZT_NEW = "001";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//进行中
		mtvBeing.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mBLZT_NEW = "002";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//已推迟
		mtvPostpone.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mBLZT_NEW = "099";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//未开始
		mtvNotBegin.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mBLZT_NEW = "006";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//取消
		mtvCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mBLZT_NEW = "003";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//已暂停
		mtvYZT.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mBLZT_NEW = "005";
				mPageNumber = 0;
				mTaskList.clear();
				changeBackground();
			}
		});
		//刷新列表
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Both directions also run GetDataTask. It ends the refresh animation after two
			// seconds whatever the request does, since the handler calls onRefreshComplete only on
			// success.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉
				new GetDataTask().execute();
				// Pull-down throws away the loaded rows and restarts from page 0.
				mPageNumber = 0;
				mTaskList.clear();
				getTaskList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉
				new GetDataTask().execute();
				// Pull-up asks for the next page and keeps the loaded rows. A failed load
				// decrements it again.
				mPageNumber++;
				getTaskList();
			}
		});
		//打开菜单
		mimgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isMenuShow tracks both the menu's visibility and the icon's rotation, so every
				// toggle must keep the two in step.
				isMenuShow = !isMenuShow;
				if (isMenuShow){
					mllMenu.setVisibility(View.VISIBLE);
				}else {
					mllMenu.setVisibility(View.GONE);
				}
				ViewUtil.mRotate(mimgMenu, isMenuShow);
			}
		});
		//分配
		mtvFP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This item is tapped from the open menu, so the toggle closes the menu before
				// acting.
				isMenuShow = !isMenuShow;
				if (isMenuShow){
					mllMenu.setVisibility(View.VISIBLE);
				}else {
					mllMenu.setVisibility(View.GONE);
				}
				ViewUtil.mRotate(mimgMenu, isMenuShow);
				// Uses the row checked in the adapter, not the last tapped one. Tasks with status
				// 001 or 003 are refused, matching the tabs that hide the menu.
				getChoseItem();
				if (mCheckBean!=null) {
					if (!mCheckBean.getBlzt().equals("001")&&!mCheckBean.getBlzt().equals("003")) {
					//分配任务
					Intent intent1 = new Intent(TaskManagerActivity.this, FPJJTaskActivity.class);
					// Type 0, with the task id, owner id and owner name, goes to FPJJTaskActivity.
					// A result of 1 reloads the list.
					intent1.putExtra("type", "0");
					intent1.putExtra("rwuuid", mCheckBean.getTaskNumber());//任务id
					intent1.putExtra("fzruuid", mCheckBean.getFzruuid());//负责人id
					intent1.putExtra("fzrmc", mCheckBean.getTaskUserName());//负责人名称
					startActivityForResult(intent1, 0);
					}else {
						MsgToast.toast(TaskManagerActivity.this, "当前任务状态无法分配", "s");
					}
				}else{
					MsgToast.toast(TaskManagerActivity.this, "请选择一个客户", "s");
				}
			}
		});
		//编辑
		mtvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMenuShow = !isMenuShow;
				if (isMenuShow){
					mllMenu.setVisibility(View.VISIBLE);
				}else {
					mllMenu.setVisibility(View.GONE);
				}
				ViewUtil.mRotate(mimgMenu, isMenuShow);
				getChoseItem();
				if (mCheckBean!=null) {
					// Editing needs a status other than 001 or 003. The current user's zyuuid must
					// also equal either fqry or lrry.
					if (!mCheckBean.getBlzt().equals("001")&&!mCheckBean.getBlzt().equals("003")) {
					//发起人或录入人可进入编辑任务页面
					if (Global.global_zyuuid.equals(mCheckBean.getFqry()) || Global.global_zyuuid.equals(mCheckBean.getLrry())) {
							Intent intent1 = new Intent(TaskManagerActivity.this, AddTaskActivity.class);
							intent1.putExtra("rwuuid", mCheckBean.getTaskNumber());
							// Type 2 with the task id opens AddTaskActivity for editing. A result
							// of 1 reloads the list.
							intent1.putExtra("type", "2");
							startActivityForResult(intent1, 0);
						} else {
							MsgToast.toast(TaskManagerActivity.this, "无编辑权限", "s");
						}
					}else {
						MsgToast.toast(TaskManagerActivity.this, "当前任务状态无法编辑", "s");
					}
				}else{
					MsgToast.toast(TaskManagerActivity.this,"请选择一个客户","s");
				}
			}
		});


		//点击跳转到详情
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mTaskAdapter != null) {
					if (mTaskList.size() > 0) {
						// position is shifted down by one before indexing mTaskList, so position 1
						// opens the first task. The tapped task also becomes mCheckBean.
						mCheckBean = mTaskList.get(position-1);
						if(mCheckBean!=null){
							Intent intent = new Intent(TaskManagerActivity.this, TaskFollowActivity.class);
							intent.putExtra("bean",mCheckBean);
							startActivityForResult(intent, 0);
						}else {
							MsgToast.toast(TaskManagerActivity.this,"请选择一个客户","s");
						}
					}
				}
			}
		});

		//滑动时关闭menu
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag closes the menu. The icon rotates back only if the menu was
				// open, so it is never rotated twice.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL){
					mllMenu.setVisibility(View.GONE);
					if (isMenuShow) ViewUtil.mRotate(mimgMenu, false);
					isMenuShow = false;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Returns nothing. Its only effect is calling onRefreshComplete on the main thread about two
	 * seconds after a pull.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
		@Override
		protected LinearLayout doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(LinearLayout result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Task name filter sent as rwmc, set by the search button and kept across tab and date
	 * changes.
	 */
	private String rwmc = "";
	/**获取数据*/
	private void getTaskList(){
		// Every outcome below ends in a handler message, whose closePro hides this progress.
		showPro(this);
		String md5Str = "";
		long time = System.currentTimeMillis();//时间戳
		final String timeStr = String.valueOf(time);
		// The signed map holds the same fields as the form body except appkey and sign. timeStr is
		// shared, so both carry the same timestamp.
		Map<String,String> map = new HashMap<>();
		map.put("zydm", Global.global_zydm);
		map.put("dljgbm",Global.global_dljgbm);
		map.put("zyuuid", Global.global_zyuuid);
		map.put("dljguuid",Global.global_dljguuid);
		map.put("rwmc",rwmc);
		map.put("rwzt",mBLZT_NEW);
		map.put("cjsjq",mTimeStart);
		map.put("cjsjz",mTimeEnd);
		map.put("page", ""+mPageNumber);
		map.put("timestamp",timeStr);
		try {
			// The token goes into the sign as a prefix only. It is not sent as a form field.
			String tokenStr = "token="+ Global.global_token+"&";
			md5Str = SignToken.createSign(map,true,tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("zydm", Global.global_zydm)
				.add("zyuuid", Global.global_zyuuid)
				.add("dljgbm",Global.global_dljgbm)
				.add("dljguuid",Global.global_dljguuid)
				.add("rwmc",rwmc)
				.add("rwzt",mBLZT_NEW)
				.add("cjsjq",mTimeStart)
				.add("cjsjz",mTimeEnd)
				.add("page", ""+mPageNumber)
				.add("appkey",Global.global_appkey)
				.add("timestamp",timeStr)
				.add("sign",md5Str)
				.build();
		Request request = new Request.Builder()
				.url(Constant.taskManagerListUrl)
				.post(body)
				.build();
		// enqueue runs the callback on an OkHttp thread, which is why every result goes through
		// mTaskHandler.
		final Call call = Global.mOkHttpClient.newCall(request);
		call.enqueue(new Callback(){
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mTaskHandler.obtainMessage();
				// Transport failure: 99 with arg2 set to 1 tells the handler to roll back the
				// page.
				msg.what = 99;
				msg.arg2 = 1;
				mTaskHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						response.close();
						Message msg = mTaskHandler.obtainMessage();
						msg.what = 99;
						msg.arg2 = 1;
						mTaskHandler.sendMessage(msg);
					} else {
						// A missing code field, a missing data array or any parse error throws
						// into the catch and is reported as a list failure.
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							// Code 1 means success and 2 means the session ended. Any other code
							// comes with a message.
							if ("1".equals(result)) {
								JsonArray jsonArray = json.getAsJsonArray("data");
								// A fresh list is built for each response, so a page with no rows
								// leaves mTempTaskList empty and the handler adds nothing.
								mTempTaskList = new ArrayList<>();
								for (JsonElement element : jsonArray) {
									JsonObject jsonData = element.getAsJsonObject();
									TaskManagerBean bean = new TaskManagerBean();
									bean.setTaskCompanyName(Util.getNullKeyString(jsonData, "khmc"));
									bean.setTaskName(Util.getNullKeyString(jsonData, "rwmc"));
									bean.setTaskNumber(Util.getNullKeyString(jsonData, "rwuuid"));
									// kssj, jssj and lrrq are read as longs and stored as
									// yyyy-MM-dd text.
									bean.setTaskStartTime(Util.getDateTime(Util.getNullKeyLong(jsonData, "kssj"),"yyyy-MM-dd"));
									bean.setTaskEndTime(Util.getDateTime(Util.getNullKeyLong(jsonData, "jssj"),"yyyy-MM-dd"));
									bean.setTaskUrgencyStatus(Util.getNullKeyString(jsonData, "jjcd"));
									bean.setTaskUserName(Util.getNullKeyString(jsonData, "fzrmc"));
									bean.setTaskTime(Util.getDateTime(Util.getNullKeyLong(jsonData, "lrrq"),"yyyy-MM-dd"));
									bean.setBlzt(Util.getNullKeyString(jsonData, "blzt"));
									bean.setLrry(Util.getNullKeyString(jsonData, "lrry"));
									bean.setFqry(Util.getNullKeyString(jsonData, "fqry"));
									bean.setFzruuid(Util.getNullKeyString(jsonData, "fzruuid"));
									mTempTaskList.add(bean);
								}
								Message msg = mTaskHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
								mTaskHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mTaskHandler.obtainMessage();
								msg.what = 88;
								mTaskHandler.sendMessage(msg);
							} else {
								// mErrorMsg is written before the message is sent, so the handler
								// reads it only after it is set.
								mErrorMsg = json.get("message").getAsString();
								Message msg = mTaskHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
								mTaskHandler.sendMessage(msg);
							}
						} else {
							Message msg = mTaskHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
							mTaskHandler.sendMessage(msg);
						}
					}
				}catch (Exception e){
					Message msg = mTaskHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
					mTaskHandler.sendMessage(msg);
				}
			}
		});

	}

	/**删除*/
	private void deleteTask(){
		// Needs mCheckBean set, because its task number is sent as rwid. Signing follows the same
		// scheme as getTaskList.
		showPro(this);
		String md5Str = "";
		String id = mCheckBean.getTaskNumber();
		long time = System.currentTimeMillis();//时间戳
		String timeStr = String.valueOf(time);
		Map<String,String> map = new HashMap<>();
		map.put("rwid",id);
		map.put("zydm", Global.global_zydm);
		map.put("zyuuid",Global.global_zyuuid);
		map.put("dljgbm",Global.global_dljgbm);
		map.put("dljguuid",Global.global_dljguuid);
		map.put("timestamp",timeStr);
		try {
			String tokenStr = "token="+ Global.global_token+"&";
			md5Str = SignToken.createSign(map,true,tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("rwid",id)
				.add("zydm", Global.global_zydm)
				.add("zyuuid",Global.global_zyuuid)
				.add("dljgbm",Global.global_dljgbm)
				.add("dljguuid",Global.global_dljguuid)
				.add("appkey",Global.global_appkey)
				.add("timestamp",timeStr)
				.add("sign",md5Str)
				.build();
		Request request = new Request.Builder()
				.url(Constant.deleteTaskUrl)
				.post(body)
				.build();
		final Call call = Global.mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mTaskHandler.obtainMessage();
				// No arg2 is set, so the handler keeps mPageNumber.
				msg.what = 99;
				mTaskHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						response.close();
						Message msg = mTaskHandler.obtainMessage();
						msg.what = 99;
						mTaskHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								Message msg = mTaskHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_DEL_SUCCESS;
								mTaskHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mTaskHandler.obtainMessage();
								msg.what = 88;
								mTaskHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mTaskHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_DEL_LOSE;
								mTaskHandler.sendMessage(msg);
							}
						} else {
							Message msg = mTaskHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_DEL_LOSE;
							mTaskHandler.sendMessage(msg);
						}
					}
				}catch (Exception e){
					Message msg = mTaskHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_DEL_LOSE;
					mTaskHandler.sendMessage(msg);
				}
			}
		});
	}

	/**activity返回 监听是否有数据更新*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three child screens use request code 0. Only result code 1 reloads from page 0.
		switch (requestCode){
			case 0:
				//resultCode == 1表示数据有更新，重新加载列表
				if (resultCode == 1) {
					mPageNumber = 0;
					mTaskList.clear();
					getTaskList();
				}
				break;

		}
	}
	/**获取选中的item*/
	private void getChoseItem(){
		// Cleared first, so it stays null when nothing is checked. When several rows are checked,
		// the last one wins. The icon is rotated to match isMenuShow, which callers have already
		// toggled.
		mCheckBean = null;
		ViewUtil.mRotate(mimgMenu,isMenuShow);
		if (mTaskList!=null){
			for (int i = 0; i <mTaskList.size() ; i++) {
				boolean isCheck = mTaskList.get(i).isCheck();
				if (isCheck){
					mCheckBean = new TaskManagerBean();
					mCheckBean = mTaskList.get(i);
				}
			}
		}
	}

	/**弹出时间选择对话框*/
	private void showDateDialog(){
		// The dialog opens on today's date.
		int setYear = Util.getYear();
		int setMonth = Util.getMonth();
		int setDay = Util.getDay();
		mDateDlg = new DateDialog(this, R.style.CustomDialog,setYear,setMonth,setDay);
		mDateDlg.show();

		final Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
		Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

		//确定
		btnOk.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The old range is cleared first. With no picker data, the list reloads with no
				// date limits.
				mSearchMonth = "";//查询时间
				mTimeStart = "";//查询时间
				mTimeEnd = "";//查询时间
				NumberPickerBean bean = mDateDlg.getNumberPickerBean();
				if(bean!=null){
					int year = mDateDlg.getYear();
					int month = mDateDlg.getMonth();
					int day = mDateDlg.getDate();
					// Clamps the picked day to the month's length. For example, April 31 becomes
					// 30, and February 30 becomes 29 when year % 4 is 0, otherwise 28.
					if (month == 4 || month == 6 || month == 9 || month == 11){
						if (day > 30){
							day = 30;
						}
					}else if (month == 2){
						int ys = year%4;
						if (ys==0){
							if (day > 29){
								day = 29;
							}
						}else {
							if (day > 28){
								day = 28;
							}
						}
					}
					if (!bean.isChoseType()){//按月
						// Months are 1-based here, hence the month - 1 index. In month mode the
						// creation-date range is the whole month (February by the year % 4 rule above).
						mSearchMonth = year + "-"+ Constant.SJDY[month-1]+"-01";
						mTimeStart = mSearchMonth;
						// Month mode example: year 2024 and month 2 give a range from day 01 to
						// day 29, while month 5 ends on day 31.
						mTimeEnd = year + "-" + Constant.SJDY[month-1] + "-" + (month == 2 ? (year % 4 == 0 ? "29" : "28") : (month == 4 || month == 6 || month == 9 || month == 11) ? "30" : "31");
						mtvDate.setText(year+"-"+Constant.SJDY[month-1]);
					}else {//按天
						// Day mode uses a second end date, clamped the same way as the start.
						int endYear = mDateDlg.getEndYear();
						int endMonth = mDateDlg.getEndMonth();
						int endDay = mDateDlg.getEndDate();
						if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11){
							if (endDay > 30){
								endDay = 30;
							}
						}else if (endMonth == 2){
							int ys = endYear%4;
							if (ys==0){
								if (endDay > 29){
									endDay = 29;
								}
							}else {
								if (endDay > 28){
									endDay = 28;
								}
							}
						}
						//开始时间不能晚于结束时间
						if (year>endYear||(year==endYear&&month>endMonth)||(year==endYear&&month==endMonth&&day>endDay)){
							// Start is compared with end by year, then month, then day. On failure
							// this returns before any reload, leaving the dialog open.
							MsgToast.toast(TaskManagerActivity.this, "结束时间不能在开始时间之前！", "s");
							return;
						}
						// Months and days are turned into text through Constant.SJDY and
						// Constant.SJDY_DAY, indexed from zero.
						mTimeStart = year + "-"+ Constant.SJDY[month-1]+"-"+Constant.SJDY_DAY[day-1];
						mTimeEnd = endYear + "-"+ Constant.SJDY[endMonth-1]+"-"+Constant.SJDY_DAY[endDay-1];
						String showTime = "";
						// The label shows the range only when an end date was chosen, though both
						// bounds are sent either way.
						if (bean.isEndChose()){
							showTime = mTimeStart+"~"+mTimeEnd;
						}else {
							showTime = mTimeStart;
						}
						mtvDate.setText(showTime);
					}

				}
				// Any confirmed choice restarts paging and reloads.
				mPageNumber = 0;
				mTaskList.clear();
				getTaskList();
				mDateDlg.dismiss();
				mDateDlg = null;
			}
		});
		//取消
		btnCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Cancel leaves the filter and the list untouched.
				mDateDlg.dismiss();
				mDateDlg = null;
			}
		});
	}

	/**切换背景*/
	private void changeBackground(){
		// Every tab is reset to black text on a white bar, then only the tab matching mBLZT_NEW is
		// colored.
		mtvAll.setTextColor(getResources().getColor(R.color.black));
		mtvFinish.setTextColor(getResources().getColor(R.color.black));
		mtvBeing.setTextColor(getResources().getColor(R.color.black));
		mtvPostpone.setTextColor(getResources().getColor(R.color.black));
		mtvNotBegin.setTextColor(getResources().getColor(R.color.black));
		mtvCancel.setTextColor(getResources().getColor(R.color.black));
		mtvYZT.setTextColor(getResources().getColor(R.color.black));

		mimgAll.setBackgroundResource(R.color.white);
		mimgFinish.setBackgroundResource(R.color.white);
		mimgBeing.setBackgroundResource(R.color.white);
		mimgPostpone.setBackgroundResource(R.color.white);
		mimgNotBegin.setBackgroundResource(R.color.white);
		mimgCancel.setBackgroundResource(R.color.white);
		mimgYZT.setBackgroundResource(R.color.white);

		switch (mBLZT_NEW){
			case "000":
				mtvAll.setTextColor(getResources().getColor(R.color.blue));
				mimgAll.setBackgroundResource(R.color.blue);
				//Menu显示
				mimgMenu.setVisibility(View.VISIBLE);
				break;
			// Status 001 and 003 hide the menu and reset isMenuShow, so assign and edit are not
			// offered for those lists.
			case "001":
				mtvFinish.setTextColor(getResources().getColor(R.color.blue));
				mimgFinish.setBackgroundResource(R.color.blue);
				//Menu不显示
				isMenuShow = false;
				mimgMenu.setVisibility(View.GONE);
				mllMenu.setVisibility(View.GONE);
				break;
			case "002":
				mtvBeing.setTextColor(getResources().getColor(R.color.blue));
				mimgBeing.setBackgroundResource(R.color.blue);
				//Menu显示
				mimgMenu.setVisibility(View.VISIBLE);
				break;
			case "099":
				mtvPostpone.setTextColor(getResources().getColor(R.color.blue));
				mimgPostpone.setBackgroundResource(R.color.blue);
				//Menu显示
				mimgMenu.setVisibility(View.VISIBLE);
				break;
			case "006":
				mtvNotBegin.setTextColor(getResources().getColor(R.color.blue));
				mimgNotBegin.setBackgroundResource(R.color.blue);
				//Menu显示
				mimgMenu.setVisibility(View.VISIBLE);
				break;
			case "003":
				mtvCancel.setTextColor(getResources().getColor(R.color.blue));
				mimgCancel.setBackgroundResource(R.color.blue);
				//Menu不显示
				isMenuShow = false;
				mimgMenu.setVisibility(View.GONE);
				mllMenu.setVisibility(View.GONE);
				break;
			case "005":
				mtvYZT.setTextColor(getResources().getColor(R.color.blue));
				mimgYZT.setBackgroundResource(R.color.blue);
				//Menu显示
				mimgMenu.setVisibility(View.VISIBLE);
				break;
		}
		// Callers rely on this call to reload, so each tab tap, each search and the first display
		// issue one request.
		getTaskList();
	}
}
