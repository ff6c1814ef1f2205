/*
 * Shows a paged, pull-to-refresh list of potential clients fetched from the server, with filters
 * for status tab, contact-name search and a month or date range. The user can also delete the
 * checked client. Each filter change resets mPageNumber to 0, clears mCommercialList and calls
 * getBusinessList, which sends a signed form POST through the shared OkHttp client. The OkHttp
 * callbacks run off the main thread. They put their results in mCommercialTempList or mErrorMsg,
 * then post a message code to mCMHandler, which updates the views on the main thread. Pull-up
 * paging increments mPageNumber before the request, and the failure handlers roll it back so the
 * same page is retried.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.CommercialManagerAdapter;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.PotentialClientsN;
import com.brivibex.caiyunguanjia.bean.ProductManagerBean;
import com.brivibex.caiyunguanjia.dialog.DateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
 * 潜在客户
 */
public class PotentialClientsNActivity extends BaseActivity {
	/**
	 * Message codes that the request callbacks send to mCMHandler. Codes 88 (session expired) and
	 * 99 (connection or HTTP error) are used as plain literals beside these.
	 */
	private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
	private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
	private static final int HANDLER_MASSAGE_DEL_LOSE = 2;
	private static final int HANDLER_MASSAGE_DEL_SUCCESS = 3;
	/**
	 * Zero-based page sent as the "page" form field. Pull-up adds one before requesting, and
	 * failures take it back down, never below 0.
	 */
	private int mPageNumber = 0;//页码
	private HorizontalScrollView mrlHSV;
	private RelativeLayout mrlNotData,mrlBack,mrlDate;
	private LinearLayout mllMenu;
	private TextView mtvDate;//时间筛选
	private TextView mtvAdd;//添加
	private TextView mtvBtnAll;//全部
	private TextView mtvBtnXSJ;
	private TextView mtvBtnCBGT;
	private TextView mtvBtnCXGJ;
	private TextView mtvBtnQRYX;//确认意向
	private TextView mtvBtnQY;//签约
	private TextView mtvBtnYLS;

	//数据筛选条件
	private String mSelectStatus = "";//选中按钮状态:000、001、002、003、004、005
	/**
	 * Set to the first day of the chosen month in month mode, and cleared at the start of every
	 * date-dialog confirm.
	 */
	private String mOrderMonth = ""; // 选择的时间
	private String mOrderTimeStart = "";//开始时间
	private String mOrderTimeEnd = "";//结束时间
	/**
	 * Written on the OkHttp thread before a message with arg1 2333 is posted, and read by
	 * mCMHandler when it shows that message.
	 */
	private String mErrorMsg = "";//网络请求错误信息

	private View qbline;//全部
	private View cxgjline;
	private View qyline;//签约
	private View sxline;
	private EditText metSearch;
	private TextView mtvSearch;

	/**
	 * Tracks whether the action menu (mllMenu) is visible. Pull-down, scroll start and the menu
	 * icon all keep it in step with the view.
	 */
	private boolean isMenuShow = false;//控制菜单的显隐
	/**
	 * Chooses the "sync" or "delete" wording in the delete result toasts.
	 */
	private boolean isDelOrCommit = false;
	private ImageView mimgMenu;
	private TextView mtvEdit;//编辑
	private TextView mtvAllotTask;//分配任务
	private TextView mtvGenjin;//跟进
	private TextView mtvDelete;//删除

	/**
	 * Rows accumulated across every loaded page and handed to the adapter. Only filter resets and
	 * refrenshList clear it.
	 */
	private List<PotentialClientsN> mCommercialList = new ArrayList<>();
	/**
	 * Rows parsed from the most recent successful list response, appended to mCommercialList by
	 * GET_LIST_SUCCESS.
	 */
	private List<PotentialClientsN> mCommercialTempList = null;
	private CommercialManagerAdapter mCommercialAdapter = null;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Checked row found by getChoseItem and used by deleteCommercial for its uuid. It is reset to
	 * null after a delete succeeds.
	 */
	private PotentialClientsN mCheckBean = null;
	private DateDialog mDateDlg;

	/**
	 * Handler created by this activity, so handleMessage runs on the thread that builds the
	 * activity and may touch views. Network callbacks reach the UI only through messages sent
	 * here.
	 */
	private Handler mCMHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the progress dialog started by showPro, whichever request sent it
			// and whatever the outcome.
			closePro();
			switch (msg.what) {
				case HANDLER_MASSAGE_GET_LIST_LOSE:
					// Undoes the pull-up increment so the next pull-up asks for the same page
					// again. On page 0 nothing changes.
					if (mPageNumber > 0) {
						mPageNumber--;
					}
					// arg1 2333 means the server answered with its own message. Otherwise the body
					// could not be parsed or an exception occurred, and a generic "no data" toast
					// is shown.
					if (msg.arg1 == 2333) {
						//数据获取失败
						MsgToast.toast(PotentialClientsNActivity.this, mErrorMsg, "s");
					} else {
						MsgToast.toast(PotentialClientsNActivity.this, "暂无数据", "s");
					}
					break;
				case HANDLER_MASSAGE_GET_LIST_SUCCESS:
					mPullRefreshListView.onRefreshComplete();
					// Old size, remembered so the view can jump to the first newly added row. For
					// example, with 10 rows and a page of 10 returned, the list becomes 20 and
					// selection goes to index 10.
					int position = mCommercialList.size();
					if (mCommercialTempList != null && mCommercialTempList.size() > 0) {
	 					mCommercialList.addAll(mCommercialTempList);
	 				}
	 				if (mCommercialList != null && mCommercialList.size() > 0) {
	 					mrlNotData.setVisibility(View.GONE);
	 				}else{
	 					mrlNotData.setVisibility(View.VISIBLE);
	 				}
					// A new adapter is built over the whole accumulated list on every success, not
					// only the new page.
					mCommercialAdapter = new CommercialManagerAdapter(PotentialClientsNActivity.this, mCommercialList);
					mPullRefreshListView.setAdapter(mCommercialAdapter);
					// Selection moves only when the list grew. An empty page leaves the scroll
					// position alone.
					if (mCommercialList.size() > position) {
						if (mCommercialTempList.size() > 0) {
							((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
						} else {
							((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mCommercialList.size() - 1);
						}
					}
					break;
				// Delete failures do not touch mPageNumber, because a delete never advances the
				// page.
				case HANDLER_MASSAGE_DEL_LOSE:
					if (msg.arg1 == 2333) {
						MsgToast.toast(PotentialClientsNActivity.this, mErrorMsg, "s");
					} else {
						if (isDelOrCommit) {
							MsgToast.toast(PotentialClientsNActivity.this, "同步失败", "s");
						} else {
							MsgToast.toast(PotentialClientsNActivity.this, "删除失败", "s");
						}
					}
					break;
				case HANDLER_MASSAGE_DEL_SUCCESS:
					// Clears the selection, then reloads from page 0 so the deleted row
					// disappears.
					mCheckBean = null;
					refrenshList();
					if (isDelOrCommit) {
						MsgToast.toast(PotentialClientsNActivity.this, "同步成功", "s");
					} else {
						MsgToast.toast(PotentialClientsNActivity.this, "删除成功", "s");
					}
					break;
				// Sent when a response has code "2". Opens LoginActivity with extra mark = 1.
				case 88:
					MsgToast.toast(PotentialClientsNActivity.this, "登录超时，请重新登录", "s");
					Intent intent = new Intent(PotentialClientsNActivity.this, LoginActivity.class);
					intent.putExtra("mark", 1);
					startActivity(intent);
					break;
				// arg2 == 1 is set only by the list request's failure paths, so a failed delete
				// (arg2 left 0) does not roll the page back.
				case 99:
					if (msg.arg2 == 1 && mPageNumber > 0) {
						mPageNumber--;
					}
					MsgToast.toast(PotentialClientsNActivity.this, getString(R.string.http_connection_error), "s");
					break;
				default:
					break;
			}
		}
	};
	//首页跳转选中状态数据筛选
	private String sjzt="";
	private List<ProductManagerBean> mPotentialClientsNList = null;

	/**
	 * Contact-name filter sent as lxrmc. The search button sets it from the trimmed text field.
	 */
	private String mLxr="";//联系人
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_potentia_clients_new);
		// Status values passed in by the launching screen. A missing extra becomes "", which means
		// no status filter and the "all" tab highlighted.
		mSelectStatus = getIntent().getStringExtra("chose_status");
		mSelectStatus = mSelectStatus == null ? "" : mSelectStatus;
		sjzt= getIntent().getStringExtra("sjzt");
		sjzt = sjzt == null ? "" : sjzt;
		// Views must be found before onClick attaches listeners and before changeBackground colors
		// the tabs. The first page is then requested with the filters from the intent.
		initViews();
		onClick();
		changeBackground();
		getBusinessList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		mrlHSV = (HorizontalScrollView) findViewById(R.id.commercial_hsv);
		mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mllMenu = (LinearLayout) findViewById(R.id.pc_ll_menu);
		mrlDate = (RelativeLayout) findViewById(R.id.commercial_rl_date);
		mtvDate = (TextView) findViewById(R.id.commercial_tv_date);
		mtvAdd = (TextView) findViewById(R.id.cm_tv_add);//添加
		mtvBtnAll = (TextView) findViewById(R.id.commercial_tv_btn_all);//全部
		mtvBtnXSJ = (TextView) findViewById(R.id.commercial_tv_btn_xsj);
		mtvBtnCBGT = (TextView) findViewById(R.id.commercial_tv_btn_cbgt);
		mtvBtnCXGJ = (TextView) findViewById(R.id.commercial_tv_btn_cxgj);
		mtvBtnQRYX = (TextView) findViewById(R.id.commercial_tv_btn_qryx);//确认意向
		mtvBtnQY = (TextView) findViewById(R.id.commercial_tv_btn_qy);//签约
		mtvBtnYLS = (TextView) findViewById(R.id.commercial_tv_btn_yls);
		mtvSearch=(TextView) findViewById(R.id.cpgl_tv_search);
		metSearch=(EditText) findViewById(R.id.cpgl_et_search);

		qbline=findViewById(R.id.all_qb_line);
		cxgjline=findViewById(R.id.all_cxgj_line);
		qyline=findViewById(R.id.all_qy_line);
		sxline=findViewById(R.id.all_sx_line);


		mimgMenu = (ImageView) findViewById(R.id.pc_img_menu);
		mtvEdit = (TextView) findViewById(R.id.pc_menu_tv_edit);//编辑
		mtvAllotTask = (TextView) findViewById(R.id.pc_menu_tv_allot_task);//分配任务
		mtvGenjin = (TextView) findViewById(R.id.pc_menu_tv_genjin);//跟进
		mtvDelete = (TextView) findViewById(R.id.pc_menu_tv_delete);//删除
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commercial_listview);
		// Labels for the top (pull-down) loading layout. The calls with (false, true) below set
		// the bottom (pull-up) one.
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
		mtvDate.setText("全部");
	}

	/**
	 * Attaches every listener. Each filter listener follows the same order: update the filter
	 * fields, recolor the tabs, reset the page to 0, clear the list, then request.
	 */
	private void onClick() {
		mtvSearch.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The keyboard is hidden and focus cleared before the reload, so the result list
				// is not covered.
				mLxr = metSearch.getText().toString().trim();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				metSearch.clearFocus();
				// A new search always starts from page 0 with an empty list, because appending
				// would mix results of different filters.
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		mrlDate.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				showDateDialog();
			}
		});
		mtvAdd.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(PotentialClientsNActivity.this, AddCommercialNew1Activity.class);
				startActivityForResult(intent, 1);
			}
		});
		// Clears both status fields, so sjzt "" highlights the all tab and sends no status filter.
		mtvBtnAll.setOnClickListener(new NoDoubleClickListener() {//全部
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "";
				sjzt="";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		// Only mSelectStatus changes here. sjzt keeps its previous value, so the request filter
		// and the highlighted tab stay as they were. The same applies to the CBGT and QRYX tabs.
		mtvBtnXSJ.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "000";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		mtvBtnCBGT.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "001";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		// This tab, QY and YLS set sjzt, which is the value actually sent and the one
		// changeBackground checks. Here sjzt becomes "001", QY gives "002" and YLS gives "003".
		mtvBtnCXGJ.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "002";
				sjzt="001";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		mtvBtnQRYX.setOnClickListener(new NoDoubleClickListener() {//确认意向
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "003";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		mtvBtnQY.setOnClickListener(new NoDoubleClickListener() {//签约
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "005";
				sjzt="002";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});
		mtvBtnYLS.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mSelectStatus = "004";
				sjzt="003";
				changeBackground();
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
			}
		});

		// Opens the detail screen for the tapped row with request code 0. A result code of 2 from
		// that screen triggers a reload.
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (mCommercialAdapter != null && mCommercialList.size() > 0) {
					Intent intent = new Intent(PotentialClientsNActivity.this, CommercialDetailsNActivity.class);
					// ListView positions here run one ahead of mCommercialList indices, so row i
					// maps to element i - 1.
					intent.putExtra("bean", (Serializable)mCommercialList.get(i - 1));
					startActivityForResult(intent, 0);
				}
			}
		});
		// Pull-down reloads from page 0 and hides the menu. Pull-up loads the next page and
		// appends it.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The 2-second GetDataTask ends the refresh animation on paths where
				// GET_LIST_SUCCESS never calls onRefreshComplete.
				new GetDataTask().execute();
				mllMenu.setVisibility(View.GONE);
				isMenuShow = false;
				refrenshList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page increment happens before the request, so getBusinessList sends the new
				// page number. Failures undo it in mCMHandler.
				new GetDataTask().execute();
				mPageNumber++;
				getBusinessList();
			}
		});
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger drag hides the menu. Fling and idle states leave it
				// as it is.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {//开始滑动时隐藏菜单
					mllMenu.setVisibility(View.GONE);
					isMenuShow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Toggles the menu and passes the new state to ViewUtil.mRotate for the menu icon.
		mimgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMenuShow = !isMenuShow;
				if (isMenuShow) {
					mllMenu.setVisibility(View.VISIBLE);
				} else {
					mllMenu.setVisibility(View.GONE);
				}
				ViewUtil.mRotate(mimgMenu, isMenuShow);
			}
		});
		mtvAllotTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChoseItem();
			}
		});
		mtvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChoseItem();
			}
		});
		// A client whose SJZT is "002" cannot be deleted. If no row is checked, a prompt is shown
		// and nothing is sent.
		mtvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChoseItem();
				if (mCheckBean != null) {
					// Reads mCheckBean after getChoseItem has just refreshed it from the rows'
					// check flags.
					if (mCheckBean.getSJZT().equals("002")) {
						MsgToast.toast(PotentialClientsNActivity.this, "已签合同不能删除", "s");
					} else {
						isDelOrCommit = false;
						deleteCommercial();
					}
				} else {
					MsgToast.toast(PotentialClientsNActivity.this, "请选择一个客户", "s");
				}
			}
		});

	}

	/**
	 * Shared reload path used by pull-down, a successful delete and results from child screens.
	 */
	private void refrenshList() {
		mPageNumber = 0;
		mCommercialList.clear();
		getBusinessList();
	}

	/**
	 * Request codes 0 (details), 1 (add) and 2 share one rule: result code 2 means the data
	 * changed, so the list is reloaded from page 0. Any other result code keeps the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
			case 1:
			case 2:
				if (resultCode == 2) {//code=2数据更新了，刷新列表
					refrenshList();
				}
				break;
			default:
				break;
		}
	}



	/**
	 * Scans every row and keeps the last one whose isCheck() is true. With no checked row,
	 * mCheckBean stays null.
	 */
	private void getChoseItem() {
		mCheckBean = null;
		ViewUtil.mRotate(mimgMenu, isMenuShow);
		if (mCommercialList != null) {
			for (int i = 0; i < mCommercialList.size(); i++) {
				boolean isCheck = mCommercialList.get(i).isCheck();
				if (isCheck) {
					mCheckBean = new PotentialClientsN();
					mCheckBean = mCommercialList.get(i);
				}
			}
		}
	}

	/**
	 * Requests page mPageNumber with the current filters. The sign is computed from map, and the
	 * body sends the same fields plus appkey and sign, so a field added to one should also be
	 * added to the other to keep them matching. The result arrives later through mCMHandler, not
	 * as a return value.
	 */
	private void getBusinessList() {
		showPro(this);
		String md5Str = "";
		long time =System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		Map<String,String> map = new HashMap<>();
		map.put("zydm", Global.global_zydm);
		map.put("zyuuid", Global.global_zyuuid);
		map.put("dljgbm", Global.global_dljgbm);
		map.put("dljguuid", Global.global_dljguuid);
		map.put("lxrmc", mLxr);
		// Only sjzt and the date range filter the request; month mode sends its month as that range.
		// mSelectStatus and mOrderMonth are never sent.
		map.put("sjzt", sjzt);
		map.put("yxj", "");
		map.put("fzr", "");
		map.put("cjr", "");
		map.put("jsdm", Global.global_jsdm);
		map.put("cjsjq", mOrderTimeStart);
		map.put("cjsjz", mOrderTimeEnd);
		map.put("jsdm", Global.global_jsdm);
		map.put("page", ""+mPageNumber);
		map.put("timestamp",timeStr);
		Log.e("lala","商机管理列表数据: "+ map.toString());
		try {
			// The sign input is the map entries with a "token=...&" prefix. If the encoding
			// exception is caught, md5Str stays "" and the request is still sent.
			String tokenStr = "token="+Global.global_token+"&";
			md5Str = SignToken.createSign(map,true,tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("zydm",Global.global_zydm)
				.add("zyuuid",Global.global_zyuuid)
				.add("dljgbm",Global.global_dljgbm)
				.add("dljguuid",Global.global_dljguuid)
				.add("lxrmc", mLxr)
				.add("sjzt", sjzt)
				.add("jsdm", Global.global_jsdm)
				.add("yxj", "")
				.add("fzr", "")
				.add("cjr", "")
				.add("cjsjq", mOrderTimeStart)
				.add("cjsjz", mOrderTimeEnd)
				.add("jsdm", Global.global_jsdm)
				.add("page",""+mPageNumber)
				.add("appkey",Global.global_appkey)
				.add("timestamp",timeStr)
				.add("sign", md5Str).build();
		Request request = new Request.Builder().url(Constant.querylist).post(body).build();
		Call call = Global.mOkHttpClient.newCall(request);
		// Outcomes map to handler codes: network failure or non-200 status gives 99 with arg2 = 1;
		// code "1" gives success; code "2" gives 88; any other code gives LOSE with the server
		// message; unparsable JSON or any exception gives a plain LOSE.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mCMHandler.obtainMessage();
				msg.what = 99;
				msg.arg2 = 1;
				mCMHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// The body is closed unread on a non-200 status, and the page is rolled back
					// through arg2 = 1.
					if (response.code() != 200) {
						response.close();
						Message msg = mCMHandler.obtainMessage();
						msg.what = 99;
						msg.arg2 = 1;
						mCMHandler.sendMessage(msg);
					} else {
						String responseData = response.body().string();
						JsonObject json = Util.getGsonObject(responseData);
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								// The list is parsed on the network thread and stored in the field
								// before the success message is sent, so the handler always sees
								// this page.
								mCommercialTempList = new ArrayList<PotentialClientsN>();
								JsonArray jsonArray = json.getAsJsonArray("data");
								mCommercialTempList = new Gson().fromJson(
										jsonArray.toString(),
										new TypeToken<List<PotentialClientsN>>() {
										}.getType());
								Message msg = mCMHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
								mCMHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mCMHandler.obtainMessage();
								msg.what = 88;//登录超时
								mCMHandler.sendMessage(msg);
							} else {
								// The message must be stored before sendMessage, because the
								// handler reads mErrorMsg when arg1 is 2333.
								mErrorMsg = json.get("message").getAsString();
								Message msg = mCMHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
								mCMHandler.sendMessage(msg);
							}
						} else {
							// A missing or non-object body is handled like an empty result,
							// showing the "no data" toast.
							Message msg = mCMHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
							mCMHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Parse errors, such as a missing "code" or "data", arrive here and also show
					// "no data", not the server message.
					Message msg = mCMHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
					mCMHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 删除商机信息
	 */
	private void deleteCommercial() {
		// Requires mCheckBean to be set, because its SJUUID is the only record-specific field
		// sent. It is signed and submitted like the list request.
		showPro(this);
		String md5Str = "";
		// Taken before the request is enqueued, so a later change to mCheckBean does not affect
		// this call.
		String uuid = mCheckBean.getSJUUID();
		String url = Constant.delsjxx;
		long time =System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		Map<String,String> map = new HashMap<>();
		map.put("zydm", Global.global_zydm);
		map.put("zyuuid", Global.global_zyuuid);
		map.put("dljgbm", Global.global_dljgbm);
		map.put("dljguuid", Global.global_dljguuid);
		map.put("uuid", uuid);
		map.put("timestamp",timeStr);
		try {
			String tokenStr = "token="+Global.global_token+"&";
			md5Str = SignToken.createSign(map,true,tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("zydm", Global.global_zydm)
				.add("zyuuid", Global.global_zyuuid)
				.add("dljgbm", Global.global_dljgbm)
				.add("dljguuid", Global.global_dljguuid)
				.add("uuid", uuid)
				.add("appkey",Global.global_appkey)
				.add("timestamp",timeStr)
				.add("sign", md5Str).build();
		Request request = new Request.Builder().url(url).post(body).build();
		Call call = Global.mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Failures here send 99 without arg2, so the handler leaves mPageNumber unchanged.
				Message msg = mCMHandler.obtainMessage();
				msg.what = 99;
				mCMHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						response.close();
						Message msg = mCMHandler.obtainMessage();
						msg.what = 99;
						mCMHandler.sendMessage(msg);
					} else {
						String responseData = response.body().string();
						JsonObject json = Util.getGsonObject(responseData);
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								Message msg = mCMHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_DEL_SUCCESS;
								mCMHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mCMHandler.obtainMessage();
								msg.what = 88;//登录超时
								mCMHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mCMHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_DEL_LOSE;
								mCMHandler.sendMessage(msg);
							}
						} else {
							Message msg = mCMHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_DEL_LOSE;
							mCMHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mCMHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_DEL_LOSE;
					mCMHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Opens the picker on today's date. On confirm it rebuilds the date filter and reloads, and
	 * cancel just closes the dialog.
	 */
	private void showDateDialog() {
		int setYear = Util.getYear();
		int setMonth = Util.getMonth();
		int setDay = Util.getDay();
		mDateDlg = new DateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay);
		mDateDlg.show();
		Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
		Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
		btnOk.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// All three date fields are cleared first. If the dialog returns no bean, the date
				// filter is dropped entirely but mtvDate keeps its old text.
				mOrderMonth = "";
				mOrderTimeStart = "";
				mOrderTimeEnd = "";
				NumberPickerBean bean = mDateDlg.getNumberPickerBean();
				if (bean != null) {
					int year = mDateDlg.getYear();
					int month = mDateDlg.getMonth();
					int day = mDateDlg.getDate();
					// Clamps the day to the month's length. For example, month 4 with day 31
					// becomes 30, and month 2 in a year not divisible by 4 with day 31 becomes 28.
					if (month == 4 || month == 6 || month == 9 || month == 11) {
						if (day > 30) {
							day = 30;
						}
					} else if (month == 2) {
						int ys = year % 4;
						if (ys == 0) {
							if (day > 29) {
								day = 29;
							}
						} else {
							if (day > 28) {
								day = 28;
							}
						}
					}
					// isChoseType() false means month mode. The label then shows only year-month,
					// while the request still sends a full day range.
					if (!bean.isChoseType()) {
						// Month mode sends the whole month as cjsjq~cjsjz, from its first to its
						// last day (February by the year % 4 rule above).
						mOrderMonth = year + "-" + Constant.SJDY[month - 1] + "-" + "01";
						mOrderTimeStart = mOrderMonth;
						mOrderTimeEnd = year + "-" + Constant.SJDY[month - 1] + "-" + (month == 2 ? (year % 4 == 0 ? "29" : "28") : (month == 4 || month == 6 || month == 9 || month == 11) ? "30" : "31");
						mtvDate.setText(year + "-" + Constant.SJDY[month - 1]);
					} else {
						// Range mode clamps the end day the same way, then compares year, month
						// and day in that order. An end before the start shows a toast and returns
						// with the dialog still open and no reload.
						int endYear = mDateDlg.getEndYear();
						int endMonth = mDateDlg.getEndMonth();
						int endDay = mDateDlg.getEndDate();
						if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
							if (endDay > 30) {
								endDay = 30;
							}
						} else if (endMonth == 2) {
							int ys = endYear % 4;
							if (ys == 0) {
								if (endDay > 29) {
									endDay = 29;
								}
							} else {
								if (endDay > 28) {
									endDay = 28;
								}
							}
						}
						//判断起始时间是否大于结束时间
						if (year > endYear) {
							MsgToast.toast(PotentialClientsNActivity.this, "结束时间不能在开始时间之前！", "s");
							return;
						} else if (year == endYear) {
							if (month > endMonth) {
								MsgToast.toast(PotentialClientsNActivity.this, "结束时间不能在开始时间之前！", "s");
								return;
							} else if (month == endMonth) {
								if (day > endDay) {
									MsgToast.toast(PotentialClientsNActivity.this, "结束时间不能在开始时间之前！", "s");
									return;
								}
							}
						}
						// Day and month strings come from Constant.SJDY and SJDY_DAY using index
						// value - 1, so month 1 and day 1 use index 0.
						mOrderTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
						mOrderTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];
						String showTime ="";
						// Without an end selection the label shows only the start, but the end
						// date is still sent as cjsjz.
						if(bean.isEndChose()) {
							showTime = mOrderTimeStart + "~" + mOrderTimeEnd;
						}else{
							showTime =mOrderTimeStart;
						}
						mtvDate.setText(showTime);
					}
				}
				// Paging is reset only after a valid choice. The dialog is dismissed last, and the
				// field is nulled so cancel cannot reach a stale dialog.
				mPageNumber = 0;
				mCommercialList.clear();
				getBusinessList();
				mDateDlg.dismiss();
				mDateDlg = null;
			}
		});
		btnCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mDateDlg.dismiss();
				mDateDlg = null;
			}
		});
	}
	/**
	 * Paints four tabs black with a neutral underline, then highlights the one matching sjzt. Any
	 * value other than "", "001", "002" and "003" leaves every tab unhighlighted.
	 */
	private void changeBackground() {
		//设置按钮颜色
		mtvBtnAll.setTextColor(getResources().getColor(R.color.black));
		mtvBtnCXGJ.setTextColor(getResources().getColor(R.color.black));
		mtvBtnQY.setTextColor(getResources().getColor(R.color.black));
		mtvBtnYLS.setTextColor(getResources().getColor(R.color.black));
		//下划线颜色默认
		qbline.setBackgroundResource(R.color.bg_activity);
		cxgjline.setBackgroundResource(R.color.bg_activity);
		qyline.setBackgroundResource(R.color.bg_activity);
		sxline.setBackgroundResource(R.color.bg_activity);
		//根据选中按钮施加背景
		switch (sjzt){
			// The empty sjzt set by the all tab, or by a missing intent extra, highlights the all
			// tab.
			case "":
				mtvBtnAll.setTextColor(getResources().getColor(R.color.blue));
				qbline.setBackgroundResource(R.color.blue);
				break;
			case "001":
				mtvBtnCXGJ.setTextColor(getResources().getColor(R.color.blue));
				cxgjline.setBackgroundResource(R.color.blue);
				break;
			case "002":
				mtvBtnQY.setTextColor(getResources().getColor(R.color.blue));
				qyline.setBackgroundResource(R.color.blue);
				break;
			case "003":
				mtvBtnYLS.setTextColor(getResources().getColor(R.color.blue));
				sxline.setBackgroundResource(R.color.blue);
				break;
		}
	}

	/**
	 * Timer for the pull gestures: it waits off the main thread and then ends the refresh
	 * animation on the main thread, whether or not the request has finished.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
		@Override
		protected LinearLayout doInBackground(Void... params) {
			try {
				// An interrupt just shortens the wait, and the animation still ends in
				// onPostExecute.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(LinearLayout result) {
			// This may run after GET_LIST_SUCCESS has already ended the refresh, so
			// onRefreshComplete can be called twice for one pull.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
