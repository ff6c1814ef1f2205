/*
 * Shows a list of addresses fetched from the server, sorted by pinyin and indexed by letter, lets
 * the user search it, and posts a signed request to change the user's address to the tapped entry.
 * onCreate builds the views and listeners, shows a default address read from the local database,
 * then starts the list request. OkHttp callbacks run off the main thread, so they only set fields
 * and post a message code to mChangeAddressHandler, which closes the progress dialog and does all
 * UI work. After a successful change the address is written locally, then returned to the caller
 * with result code 11 before the activity finishes.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.SortAdapter;
import com.brivibex.caiyunguanjia.bean.SortModel;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.CharacterParser;
import com.brivibex.caiyunguanjia.util.PinyinComparator;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.CompanyAddressListview.ClearEditText;
import com.brivibex.caiyunguanjia.view.CompanyAddressListview.SideBar;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChangeAddressActivity extends BaseActivity {
	// 发送给handler的信息-获取地址列表失败
	private static final int HANDLER_MESSAGE_GET_LOSE = 0;
	// 发送给handler的信息-发送给handler的信息-获取地址列表成功
	private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
	// 发送给handler的信息-发送给handler的信息-更改地址失败
	private static final int HANDLER_MESSAGE_CHANGE_LOSE = 2;
	// 发送给handler的信息-发送给handler的信息-更改地址成功
	private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 3;
	/**
	 * Posted when the server answers with code "2"; the handler shows a login-timeout toast and
	 * opens LoginActivity.
	 */
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	// 200以外的返回
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

	private RelativeLayout mrlBack;
	private LinearLayout mllAll;
	private SideBar mSideBar;
	private TextView mtvCenterDialog;
	private TextView mtvDefaultAddress;
	private ListView mlvSortListview;
	private ClearEditText mClearEditText;
	/**
	 * Name of the tapped item, set before changeAddress runs; saveAddress reads it on the callback
	 * thread and the handler reads it for the result extra.
	 */
	private String mAddress = "";
	private DBManager db = null;
	/**
	 * One client is shared by the list request and the change request.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);
		// The parser and comparator must exist before getAddress, because parsing the response
		// calls characterParser.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		db = new DBManager(this);
		initViews();
		onClick();
		// Needs db from the line above; it fills only the default-address label and does not touch
		// the list.
		getDefaultAddress();
		getAddress();
	}

	private void initViews() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mllAll = (LinearLayout) findViewById(R.id.change_address_ll_all);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		mtvCenterDialog = (TextView) findViewById(R.id.change_address_tv_center);
		mtvDefaultAddress = (TextView) findViewById(R.id.change_address_tv_default_address);
		mlvSortListview = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.change_address_et_search);
		// The sidebar shows the currently touched letter in this centered text view.
		mSideBar.setTextView(mtvCenterDialog);
	}

	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});

		mllAll.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				InputMethodManager imm = (InputMethodManager) ChangeAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Tapping the page background hides the soft keyboard opened by the search box.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter stays null until the list has loaded, so sidebar touches before that
				// do nothing.
				if (adapter != null && mlvSortListview != null) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// -1 means no item starts with that letter, so the list keeps its scroll
					// position.
					if (position != -1) {
						mlvSortListview.setSelection(position);
					}
				}
			}
		});

		mlvSortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// The item comes from the adapter, so the position refers to the list as
					// currently shown, whether it is filtered or not.
					mAddress = ((SortModel) adapter.getItem(position)).getName();
					changeAddress(position);
				}
			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 获取地址列表
	private void getAddress() {
		// Every path in both callbacks posts a message, and the handler calls closePro for each
		// one, so this dialog is always dismissed.
		showPro(this);
		// An empty list replaces any earlier one, so filterData has something to iterate while the
		// request is in flight.
		mAddressDataList = new ArrayList<SortModel>();
		RequestBody body = new FormBody.Builder().build();
		Request request = new Request.Builder().url(Constant.addressUrl).post(body).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mChangeAddressHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_GET_LOSE;
				mChangeAddressHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Any status other than 200 is reported as a generic HTTP error, and the
					// unread body is closed.
					if (response.code() != 200) {
						Message msg = mChangeAddressHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeAddressHandler.sendMessage(msg);
						response.body().close();
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							// Server code "1" means success and "2" means the login has expired;
							// anything else, or a missing field that throws, counts as a load
							// failure.
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								JsonArray jsonData = json.getAsJsonArray("data");
								List<SortModel> mSortList = new ArrayList<>();
								// Each element of "data" holds an "mc" array of strings; every
								// string in every array becomes one list entry.
								for (JsonElement element : jsonData) {
									JsonObject jsonElement = element.getAsJsonObject();
									JsonArray jsonArray = jsonElement.getAsJsonArray("mc");
									for (JsonElement subElement : jsonArray) {
										SortModel sortModel = new SortModel();
										String value = subElement.toString();
										// toString keeps the JSON quotes, so they are stripped
										// first; the text is then split at the first "&": for
										// example abc&01 gives name "abc" and code "01". Strings
										// with no "&" are skipped.
										value = value.replaceAll("\"", "");
										int index = value.indexOf("&");
										if (index != -1) {
											String startValue = value.substring(0, index);
											String lastValue = value.substring(index + 1, value.length());
											sortModel.setName(startValue);
											sortModel.setDZDM(lastValue);
											String pinyin = characterParser.getSelling(startValue);
											// Forces this pinyin so the entry sorts under C,
											// whichever reading the parser gives its first
											// character.
											if (startValue.equals("重庆市")) {
												pinyin = "chongqingshi";
											}
											// The sort letter is the uppercased first pinyin
											// letter; anything outside A–Z is grouped under "#".
											String sortString = pinyin.substring(0, 1).toUpperCase();
											if (sortString.matches("[A-Z]")) {
												sortModel.setSortLetters(sortString.toUpperCase());
											} else {
												sortModel.setSortLetters("#");
											}
											mSortList.add(sortModel);
										}
									}
								}
								// Set on the callback thread before the message is posted; the
								// handler sorts the list and builds the adapter on the main
								// thread.
								mAddressDataList = mSortList;
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_GET_SUCCESS;
								mChangeAddressHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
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

	// 更改地址
	private void changeAddress(int position) {
		showPro(this);
		// Looks the item up again from the adapter by the same position used to set mAddress.
		SortModel itemSort = (SortModel) adapter.getItem(position);
		String md5Str = "";
		// The same timestamp string goes into both the signed map and the form, so the server can
		// check the signature against it.
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", Global.global_id);
		map.put("sfdm", itemSort.getDZDM());
		map.put("sfmc", itemSort.getName());
		map.put("timestamp", timeStr);
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			// The four fields and the token prefix are signed; appkey and sign are sent but are
			// not part of the signed map.
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder().add("id", Global.global_id).add("sfdm", itemSort.getDZDM()).add("sfmc", itemSort.getName()).add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
		Request request = new Request.Builder().url(Constant.changeInformationUrl).post(body).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mChangeAddressHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
				mChangeAddressHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						Message msg = mChangeAddressHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeAddressHandler.sendMessage(msg);
						response.body().close();
					} else {
						JsonObject jsonResponse = Util.getGsonObject(response.body().string());
						if (jsonResponse != null) {
							String result = jsonResponse.get("code").getAsString();
							if ("1".equals(result)) {
								// Runs on the callback thread before the success message is
								// posted, so the local record is written before the activity
								// returns its result.
								saveAddress();
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
								mChangeAddressHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mChangeAddressHandler.sendMessage(msg);
							} else {
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
								mChangeAddressHandler.sendMessage(msg);
							}
						} else {
							Message msg = mChangeAddressHandler.obtainMessage();
							msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
							mChangeAddressHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mChangeAddressHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
					mChangeAddressHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 搜索地址
	 * 
	 * @param filterStr
	 */

	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows the full list; the list object itself is passed on, so the sort
			// below reorders mAddressDataList in place.
			filterDateList = mAddressDataList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : mAddressDataList) {
				String name = sortModel.getName();
				// An entry matches if its name contains the query or its pinyin starts with it, so
				// typing the start of the pinyin finds entries without typing Chinese.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// Before the list has loaded there is no adapter, and the filtered result is dropped.
		if (adapter != null) {
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	private void saveAddress() {
		// A 16-element row with the user id, account and global_grtx at indexes 0, 1 and 4, the
		// new address at index 13, and empty strings elsewhere; the ContentValues carry the same
		// address under "address".
		Object[] ogjInsert = new Object[] { Global.global_id, Global.global_user_account, "", "", Global.global_grtx, "", "", "", "", "", "", "", "", mAddress, "", "" };
		ContentValues value = new ContentValues();
		value.put("address", mAddress);
		db.saveCompanyDB(ogjInsert, value);
	}

	// 获取默认地址
	private void getDefaultAddress() {
		String defaultAddress = "";
		// Reads the "city" column of the row whose id is "1"; if more than one row matches, the
		// last one wins.
		String findSql = "select * from map_old_information where id= ? ";
		// If the table is missing, the query is skipped and the label keeps its layout text.
		if (db.tableIsExist("map_old_information")) {
			Cursor cursor = db.find(findSql, new String[] { "1" });
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					defaultAddress = cursor.getString(cursor.getColumnIndex("city"));
				}
			}
			cursor.close();
		}
		// An empty result leaves the label as it is.
		if (defaultAddress != null && defaultAddress.length() > 0) {
			mtvDefaultAddress.setText(defaultAddress);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes this activity and sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate once the activity is gone.
		if (db != null) {
			db.SQLiteClose();
		}
	}

	/**
	 * Created as the activity is constructed, so it runs messages on the main thread; network
	 * callbacks must go through it to touch views.
	 */
	private Handler mChangeAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closePro();
			switch (msg.what) {
			case HANDLER_MESSAGE_GET_LOSE:
				MsgToast.toast(ChangeAddressActivity.this, "获取地址列表失败，请重试！", "s");
				break;
			case HANDLER_MESSAGE_GET_SUCCESS:
				// A fresh adapter is built on each successful load from the sorted list.
				Collections.sort(mAddressDataList, pinyinComparator);
				adapter = new SortAdapter(ChangeAddressActivity.this, mAddressDataList);
				mlvSortListview.setAdapter(adapter);
				break;
			case HANDLER_MESSAGE_CHANGE_LOSE:
				MsgToast.toast(ChangeAddressActivity.this, "选择失败！请重新选择", "s");
				break;
			case HANDLER_MESSAGE_CHANGE_SUCCESS:
				Intent intent = new Intent(ChangeAddressActivity.this, CompanyFileActivity.class);
				intent.putExtra("address", mAddress);
				// The address goes back to whichever activity started this one for a result; the
				// class named on the intent does not affect where it is delivered.
				setResult(11, intent);
				finish();
				break;
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(ChangeAddressActivity.this, getString(R.string.http_connection_error), "s");
				break;
			case HANDLER_MASSAGE_TIMEOUT:
				MsgToast.toast(ChangeAddressActivity.this, "登录超时，请重新登录", "s");
				Intent intentTimeOut = new Intent(ChangeAddressActivity.this, LoginActivity.class);
				// Extra "mark" is 1 for LoginActivity; this activity is not finished and stays on
				// the back stack.
				intentTimeOut.putExtra("mark", 1);
				startActivity(intentTimeOut);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null until the first successful list load; the sidebar, item click and filter handlers all
	 * check for that.
	 */
	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Written on the OkHttp callback thread and read on the main thread by the handler and by
	 * filterData.
	 */
	private List<SortModel> mAddressDataList;
	private PinyinComparator pinyinComparator;
}
