/*
 * Shows a searchable, paged list fetched from a signed OkHttp form POST. In "contacts" mode,
 * tapping a row opens a chat with that entry. getClientList builds and sends the request and
 * parses the reply on OkHttp's background thread into mClientTempList. It then posts a what-code
 * to mTaskHandler, which on the main thread appends that page to mClientList, rebuilds the adapter
 * and rolls mPageNumber back on failure. The search button and pull-down reset mPageNumber and
 * mGSMC and clear mClientList before fetching, while pull-up only advances the page, so these
 * shared fields must be set before each getClientList call.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.MyApplication;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.StopClientAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.huanxin.db.UserDao;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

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

public class HuanXinContactsActivity extends BaseActivity {

	/**
	 * Message what-codes for list failure and success; the callback also sends the literal codes
	 * 99 (transport error or non-200 status) and 88 (server code "2").
	 */
	private final static int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
	private final static int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
	private RelativeLayout mrlBack, mrlNotData;
	private EditText metSearch;
	private TextView mtvSearch,mtvTitle;
	private PullToRefreshListView mPullToRefreshListView;
	private StopClientAdapter mAdapter;
	private LinearLayout mllAll;
	/**
	 * mClientList accumulates every page loaded since the last reset, while mClientTempList holds
	 * only the page most recently parsed by the network callback for the handler to append.
	 */
	private List<ClientBean> mClientList = null;// 列表
	private List<ClientBean> mClientTempList = null;// 列表
	/**
	 * Sent as "fwzt"; initView changes it to "1" when the activity is opened with mark "contacts".
	 */
	private String mServeStatus = "0";
	private String mGSMC = "";//公司名称
	private String mErrorMsg = "";
	private String mMark = "";//activity标记

	/**
	 * Zero-based page sent with each request; pull-up increments it first and the handler
	 * decrements it again if that request fails.
	 */
	private int mPageNumber = 0;// 第几次加载数据，用于页数的加载


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_client);
		// Created before the first fetch because the success handler appends to it and the search
		// and pull-down paths clear it.
		mClientList = new ArrayList<ClientBean>();
		Intent intent = getIntent();
		mMark = intent.getStringExtra("mark");

		initView();
		onClick();
		// Runs after initView so the request already carries the status chosen from the mark
		// extra.
		getClientList();
	}

	private void initView() {

		mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
		mllAll = (LinearLayout) findViewById(R.id.client_ll_all);
		mtvSearch = (TextView) findViewById(R.id.client_tv_search);
		mtvTitle = (TextView) findViewById(R.id.client_tv_title);
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		metSearch = (EditText) findViewById(R.id.client_et_search);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);

		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
			"上次刷新时间: "
				+ Util.getDateTime(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss"));
		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
			"刷新中...");
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
			"释放即可刷新");

		// 上拉刷新样式修改
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
			.setLastUpdatedLabel(
				"上次刷新时间: "
					+ Util.getDateTime(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss"));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
			"上拉即可加载");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
			.setRefreshingLabel("加载中...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
			"释放即可加载");
		// The null check keeps a launch without a "mark" extra on the default title and status
		// "0".
		if (mMark != null) {
			if (mMark.equals("contacts")) {
				mtvTitle.setText("联系人列表");
				mServeStatus = "1";
			}
		}
	}

	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		// Tapping the page background only dismisses the soft keyboard.
		mllAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
			}
		});
		// 搜索事件
		mtvSearch.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// A new search restarts at page 0 with an emptied list, so the results replace
				// rather than extend what is shown.
				mPageNumber = 0;
				mGSMC = metSearch.getText().toString().trim();
				mClientList.clear();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
				metSearch.clearFocus();
				getClientList();
			}
		});

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉列表，获取最新数据
				new GetDataTask().execute();
				// The GetDataTask started just above only ends the refresh animation after about
				// three seconds, independent of this request; the handler also ends it on success
				// and list-failure messages.
				mPageNumber = 0;
				mGSMC = metSearch.getText().toString().trim();
				mClientList.clear();
				getClientList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉列表，获取更多
				new GetDataTask().execute();
				// For example, page 0 becomes 1 and the next page is appended; if that request
				// fails, the handler sets it back to 0.
				mPageNumber++;
				getClientList();
			}
		});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter != null) {
					if (mMark != null) {
						if (mMark.equals("contacts")) {
							// Positions arrive shifted by one because the pull-to-refresh header
							// occupies row 0, so position - 1 indexes the adapter's CommonBean
							// list, whose BM holds the client code.
							CommonBean commonBean = (CommonBean) mAdapter.getItem(position - 1);
							String username = commonBean.getBM();

							// 不能和自己聊天
							if (username.equals(EMClient.getInstance().getCurrentUser())) {
								MsgToast.toast(HuanXinContactsActivity.this, getString(R.string.Cant_chat_with_yourself), "s");
								return;
							}

							Intent intent = new Intent(HuanXinContactsActivity.this, ChatActivity.class);
							// The same lowercased id is used for the chat extra and the stored
							// EaseUser, so the saved contact matches the chat target.
							intent.putExtra("userId", username.toLowerCase());
							intent.putExtra("usermc", commonBean.getName());
							EaseUser easeUser = new EaseUser(username.toLowerCase());
							easeUser.setAvatar("http://avatar-host.example/avatar/default2.png");
							easeUser.setNick(commonBean.getName());
							// Stores the nickname and a default avatar for this id in the local
							// contact store before the chat screen starts.
							UserDao dao = new UserDao(MyApplication.getInstance());
							dao.saveContact(easeUser);
							startActivity(intent);
							// Finishing here means Back from the chat skips this list.
							finish();
						}
					}
				}
			}
		});
	}

	/**
	 * 获取客户列表
	 */
	private void getClientList() {
		// The progress dialog opened here is closed by the handler on every message it receives.
		showPro(this);
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);

		// This map must mirror the form fields below except appkey and sign, because the signature
		// is computed over it with the token prefix; the same timeStr is used in both so the
		// signed and sent timestamps match.
		Map<String, String> map = new HashMap<String, String>();
		map.put("fwzt", mServeStatus);
		map.put("gsmc", mGSMC);
		map.put("zydm", Global.global_zydm);
		map.put("zyuuid", Global.global_zyuuid);
		map.put("qtygzydm", "");
		map.put("bmqxdm", Global.global_bmqxdm);
		map.put("ifmanager", Global.global_if_manager);
		map.put("dljgbm", Global.global_dljgbm);
		map.put("dljguuid", Global.global_dljguuid);
		map.put("page", mPageNumber + "");
		map.put("timestamp", timeStr);
		try {
			// 生成请求签名
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestBody body = new FormBody.Builder()
			.add("fwzt", mServeStatus)
			.add("gsmc", mGSMC)
			.add("zydm", Global.global_zydm)
			.add("zyuuid", Global.global_zyuuid)
			.add("qtygzydm", "")
			.add("bmqxdm", Global.global_bmqxdm)
			.add("ifmanager", Global.global_if_manager)
			.add("dljgbm", Global.global_dljgbm)
			.add("dljguuid", Global.global_dljguuid)
			.add("page", mPageNumber + "")
			.add("appkey", Global.global_appkey)
			.add("timestamp", timeStr)
			.add("sign", md5Str)
			.build();
		final Request request = new Request.Builder()
			.url(Constant.getClientListUrl)
			.post(body)
			.build();
		// enqueue runs the callbacks on an OkHttp worker thread, so they only fill fields and send
		// messages, leaving all UI work to mTaskHandler.
		Call call = Global.mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = mTaskHandler.obtainMessage();
				message.what = 99;
				mTaskHandler.sendMessage(message);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// A non-200 reply closes the body to release the connection and is reported
					// the same way as a transport failure.
					if (response.code() != 200) {
						response.body().close();
						Message message = mTaskHandler.obtainMessage();
						message.what = 99;
						mTaskHandler.sendMessage(message);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							// Code "1" carries the data array, "2" leads to re-login, and any
							// other code is shown to the user using the server's message.
							String code = json.get("code").getAsString();
							if ("1".equals(code)) {
								JsonArray jsonArray = json.getAsJsonArray("data");
								// A fresh list per response means the handler reads only this
								// page; just id, khbm, bmdm and gsmc are copied from each element.
								mClientTempList = new ArrayList<ClientBean>();
								for (JsonElement jsonElement2 : jsonArray) {
									JsonObject jsonObject2 = jsonElement2.getAsJsonObject();
									ClientBean clientBean = new ClientBean();
									clientBean.setId(Util.getNullKeyInt(jsonObject2, "id") + "");
									clientBean.setKhbm(Util.getNullKeyString(jsonObject2, "khbm"));
									clientBean.setBmdm(Util.getNullKeyString(jsonObject2, "bmdm"));
									clientBean.setGsmc(Util.getNullKeyString(jsonObject2, "gsmc"));

									mClientTempList.add(clientBean);
								}
								Message message = mTaskHandler.obtainMessage();
								message.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
								mTaskHandler.sendMessage(message);
							} else if ("2".equals(code)) {
								Message messageCode = mTaskHandler.obtainMessage();
								messageCode.what = 88;
								mTaskHandler.sendMessage(messageCode);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message message = mTaskHandler.obtainMessage();
								// arg1 2333 tells the handler that mErrorMsg holds the server's
								// message and should be shown instead of the generic text.
								message.arg1 = 2333;
								message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
								mTaskHandler.sendMessage(message);
							}
						} else {
							Message message = mTaskHandler.obtainMessage();
							message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
							mTaskHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					Message message = mTaskHandler.obtainMessage();
					message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
					mTaskHandler.sendMessage(message);
				}
			}
		});
	}
	/**
	 * 异步加载数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

		@Override
		protected LinearLayout doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Sleeps about three seconds on a background thread, then onPostExecute ends the
				// refresh indicator on the UI thread.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(LinearLayout result) {
			// 停止更新
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views and the lists.
	 */
	private Handler mTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closePro();
			switch (msg.what) {
				case 99:
					// Undoes the page advance from a failed pull-up so the next pull-up asks for
					// the same page again; page 0 is never taken below zero.
					if (mPageNumber > 0) {
						mPageNumber--;
					}
					MsgToast.toast(HuanXinContactsActivity.this, getString(R.string.http_connection_error), "s");
					break;
				case 88:
					MsgToast.toast(HuanXinContactsActivity.this, "登录超时，请重新登录",
						"s");
					Intent intent = new Intent(HuanXinContactsActivity.this, LoginActivity.class);
					// Opens login with mark 1 while this activity stays on the back stack.
					intent.putExtra("mark", 1);
					startActivity(intent);
					break;
				case HANDLER_MASSAGE_GET_LIST_LOSE:
					if (mPageNumber > 0) {
						mPageNumber--;
					}
					// Unlike the transport-error case, this case stops the refresh animation
					// itself.
					mPullToRefreshListView.onRefreshComplete();
					if (msg.arg1 == 2333) {
						MsgToast.toast(HuanXinContactsActivity.this, mErrorMsg, "s");
					} else {
						MsgToast.toast(HuanXinContactsActivity.this, "获取客户列表失败，请重试", "s");
					}
					break;
				case HANDLER_MASSAGE_GET_LIST_SUCCESS:
					mPullToRefreshListView.onRefreshComplete();
					// Size before appending: for example, 20 rows shown plus 20 new gives position
					// 20, the first new row, which is then scrolled to.
					int position = mClientList.size();
					if (mClientTempList != null && mClientTempList.size() > 0) {
						mClientList.addAll(mClientTempList);
					}
					// The whole accumulated list is converted and a new adapter is set each time,
					// with gsmc as the displayed name and khbm as the code used for chat.
					List<CommonBean> commonBeanList = new ArrayList<CommonBean>();
					for (ClientBean clientBean : mClientList) {
						CommonBean commonBean = new CommonBean();
						commonBean.setName(clientBean.getGsmc());
						commonBean.setBM(clientBean.getKhbm());
						commonBeanList.add(commonBean);
					}
					if (commonBeanList != null && commonBeanList.size() > 0) {
						mrlNotData.setVisibility(View.GONE);
						mAdapter = new StopClientAdapter(HuanXinContactsActivity.this, commonBeanList);
						mPullToRefreshListView.setAdapter(mAdapter);
						if (mClientList.size() > position) {
							if (mClientTempList.size() > 0) {
								((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(position);
							} else {
								((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(mClientList.size() - 1);
							}
						}
					} else {
						// With nothing loaded, the empty-state view is shown and the previous
						// adapter is left in place.
						mrlNotData.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};
}
