/*
 * Lets the user add a new expense record or edit an existing one, then submits it to the server.
 * onCreate reads an optional serialized PayMentBean from the intent. When that bean is absent the
 * screen is in add mode; when present, it is in edit mode and the fields are prefilled. Tapping
 * save validates the inputs in a fixed order, then posts a signed form to the add or edit URL. The
 * charge-item list is fetched from the server each time its field is tapped. All three requests
 * report back through one Handler by message code, which closes the progress indicator and then
 * shows a toast, finishes with a result, opens the picker popup or sends the user to login. A
 * global layout listener sets the content view's bottom margin to the keyboard height so the soft
 * keyboard does not cover the form.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.PayMentBean;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.MoneyTextWatcher;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.StringVerifyUtil;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * 添加支出账单页面
 */
public class AddPayMentActivity extends BaseActivity {

	/**
	 * Message codes for mAddPayMentHandler. The handler also receives two unnamed codes: 99 for a
	 * network failure, a non-200 status or an exception while parsing, and 88 when the server
	 * returns code "2". Add and edit share ADD_SUCCESS and ADD_LOSE and tell their toasts apart
	 * through mEditOrAdd.
	 */
	private static final int HANDLER_MASSAGE_ADD_LOSE = 0;
	private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
	private static final int HANDLER_MASSAGE_GET_SUBJECT_SUCCESS = 2;
	private static final int HANDLER_MASSAGE_GET_SUBJECT_LOSE = 3;

	private EditText metMoney;// 支出金额
	private TextView mtvTime;// 时间
	private EditText metCompanyName;// 收费单位
	private EditText metNSRSBH;// 纳税人识别号
	private EditText metTel;// 联系人手机号
	private EditText metName;// 联系人姓名
	private EditText metBZXX;// 备注信息
	private TextView mtvSFXM;// 收费项目
	private RelativeLayout mrlBack;
	private LinearLayout mllAll;
	private TextView mtvSave;
	private TextView mtvTitle;
	private ImageView mimgLineMoney;
	private ImageView mimgLineCompanyName;
	private ImageView mimgLineNSRSBH;
	private ImageView mimgLineTel;
	private ImageView mimgLineName;

	/**
	 * Set only from the intent bean in edit mode or from a pick in the popup list. Save refuses to
	 * proceed only when both the name and the code are empty.
	 */
	private String mSubject = "";// 收费项目名称
	private String mSubjectDM = "";// 收费项目代码
	/**
	 * These six fields are refreshed from the edit boxes on every save click, before validation,
	 * and the request methods read them directly. mTime differs: only the date dialog or the
	 * edit-mode prefill sets it.
	 */
	private String mMoney = "";// 支出金额
	private String mTime = "";// 时间
	private String mCompanyName = "";// 企业名称
	private String mNSRSBH = "";// 纳税人识别号
	private String mTel = "";// 联系人手机号
	private String mName = "";// 联系人姓名
	private String mBZXX = "";// 备注信息
	/**
	 * Written on the OkHttp callback thread just before a message with arg1 2333 is sent. The
	 * handler then reads it to show the server's own text.
	 */
	private String mErrorMsg = "";
	/**
	 * "0" routes save to addPayMent and picks the "添加" toasts; "1" routes to editPayMent and the
	 * "编辑" toasts. Set once in initView.
	 */
	private String mEditOrAdd = "0";// 编辑还是添加,默认添加
	/**
	 * Non-null after initView. In add mode it is a fresh bean holding only the optional "rwid"
	 * extra, which addPayMent sends.
	 */
	private PayMentBean mPayMentBean = null;

	/**
	 * Rebuilt on every successful list response; the popup is built over this list and item clicks
	 * read from the popup's adapter.
	 */
	private List<CommonBean> mSubjectList = null;// 收费项目列表
	private CommonPopwindow mSFLXPopwindow = null;// 收费项目弹窗

	private NoChangeDateDialog mDateDlg;// 时间选择器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_ment);

		//给跟布局添加全局的布局监听 (解决软键盘覆盖Button的问题)
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		// Must be read before initView, because whether this bean is null decides add versus edit
		// mode.
		mPayMentBean = (PayMentBean) getIntent().getSerializableExtra("bean");
		initView();
		onClick();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mllAll = (LinearLayout) findViewById(R.id.add_pm_ll_all);
		metMoney = (EditText) findViewById(R.id.add_pm_et_money);
		metCompanyName = (EditText) findViewById(R.id.add_pm_et_company_name);
		metNSRSBH = (EditText) findViewById(R.id.add_pm_et_nsrsbh);
		metTel = (EditText) findViewById(R.id.add_pm_et_tel);
		metName = (EditText) findViewById(R.id.add_pm_et_name);
		metBZXX = (EditText) findViewById(R.id.add_pm_et_bzxx);
		mtvTime = (TextView) findViewById(R.id.add_pm_tv_time);
		mtvSFXM = (TextView) findViewById(R.id.add_pm_et_sfxm);
		mtvSave = (TextView) findViewById(R.id.add_pm_tv_save);
		mtvTitle = (TextView) findViewById(R.id.add_payment_tv_title);
		mimgLineMoney = (ImageView) findViewById(R.id.add_payment_img_line_money);
		mimgLineCompanyName = (ImageView) findViewById(R.id.add_payment_img_line_company_name);
		mimgLineNSRSBH = (ImageView) findViewById(R.id.add_payment_img_line_nsrsbh);
		mimgLineTel = (ImageView) findViewById(R.id.add_payment_img_line_tel);
		mimgLineName = (ImageView) findViewById(R.id.add_payment_img_line_name);
		
		//编辑框监听
		ViewUtil.setEditListener(metMoney,mimgLineMoney);
		ViewUtil.setEditListener(metCompanyName,mimgLineCompanyName);
		ViewUtil.setEditListener(metNSRSBH,mimgLineNSRSBH);
		ViewUtil.setEditListener(metTel,mimgLineTel);
		ViewUtil.setEditListener(metName,mimgLineName);
		
		if(mPayMentBean == null){
			mEditOrAdd = "0";
			mPayMentBean = new PayMentBean();
			// An absent or empty "rwid" extra leaves the new bean's rwid unset, and that value is
			// what addPayMent sends.
			String rwid = getIntent().getStringExtra("rwid");
			if(rwid != null && rwid.length() > 0){
				mPayMentBean.setRwid(rwid);
			}
			
		}else{
			mEditOrAdd = "1";
			mSubject = mPayMentBean.getSfxmmc();
			mSubjectDM = mPayMentBean.getSfxmdm();
			mtvSFXM.setText(mSubject);
			metMoney.setText(mPayMentBean.getDfje());
			String time = mPayMentBean.getSfsj();
			// Keeps the first 11 characters of the stored time; for example, a 19-character value
			// keeps indices 0 to 10. A value of 11 characters or fewer leaves mTime empty, so save
			// then asks for a date.
			if(time != null && time.length() > 11){
				mTime = time.substring(0, 11);
			}
			mtvTime.setText(mTime);
			metCompanyName.setText(mPayMentBean.getQymc());
			metNSRSBH.setText(mPayMentBean.getQysh());
			metTel.setText(mPayMentBean.getLxrdh());
			metName.setText(mPayMentBean.getLxrxm());
			metBZXX.setText(mPayMentBean.getBzxx());
			mtvTitle.setText("编辑支出");
		}
	}

	/**
	 * 设置点击事件
	 */
	private void onClick() {
		//输入框监听
		metMoney.addTextChangedListener(new MoneyTextWatcher(metMoney));
		metMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				//验证金额长度
				if (temp.length() > 22) {
					metMoney.setError("支出金额不能超过22位");
				}
			}
		});

		//返回
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});

		/**
		 * 隐藏软件盘
		 */
		mllAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		//选择时间
		mtvTime.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Passing false hides the dialog's title row.
				showDateDialog(false);
			}
		});

		//选择收费项目名称
		mtvSFXM.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Hits the server on every tap. The popup opens only once the handler receives
				// GET_SUBJECT_SUCCESS with a non-empty list.
				getSFLXList();
			}
		});

		//保存
		mtvSave.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// 点击按钮后,隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Trimmed text is stored, so input made only of spaces counts as empty in the
				// checks below.
				mMoney = metMoney.getText().toString().trim();
				mCompanyName = metCompanyName.getText().toString().trim();
				mNSRSBH = metNSRSBH.getText().toString().trim();
				mTel = metTel.getText().toString().trim();
				mName = metName.getText().toString().trim();
				mBZXX = metBZXX.getText().toString().trim();

				// Rules are checked in this order: charge item, non-empty amount, amount not a
				// zero spelling, length at most 22, date chosen, company name present, then three
				// optional fields. The first rule that fails shows its toast and nothing is sent.
				if (TextUtils.isEmpty(mSubject) && TextUtils.isEmpty(mSubjectDM)) {
					MsgToast.toast(AddPayMentActivity.this, "请选择收费项目", "s");
				} else if (!TextUtils.isEmpty(mMoney)) {
					// Zero is caught by comparing the text to exactly these four strings; the
					// amount is not parsed as a number here.
					if (mMoney.equals("0") || mMoney.equals("0.") || mMoney.equals("0.0") || mMoney.equals("0.00")) {
						MsgToast.toast(AddPayMentActivity.this, "支出金额不能为0", "s");
					} else {
						if (mMoney.length() > 22) {
							MsgToast.toast(AddPayMentActivity.this, "支出金额不能超过22位", "s");
						} else {
							if (!TextUtils.isEmpty(mTime)) {
								if (!TextUtils.isEmpty(mCompanyName)) {
									// An empty taxpayer number, phone or name is accepted; a
									// non-empty one must pass StringVerifyUtil under the key
									// "nsrsbh", "tel" or "name".
									if (!StringVerifyUtil.strVerify("nsrsbh", mNSRSBH) && mNSRSBH.length() != 0) {
										MsgToast.toast(AddPayMentActivity.this, "请输入正确格式纳税人识别号", "s");
									} else if (!StringVerifyUtil.strVerify("tel", mTel) && mTel.length() != 0) {
										MsgToast.toast(AddPayMentActivity.this, "请输入正确格式手机号", "s");
									} else if (!StringVerifyUtil.strVerify("name", mName) && mName.length() != 0) {
										MsgToast.toast(AddPayMentActivity.this, "请输入正确格式联系人姓名", "s");
									} else {
										// Both paths send the same member fields; edit identifies
										// the record by the bean id instead of rwid.
										if ("0".equals(mEditOrAdd)) {
											addPayMent();
										} else {
											editPayMent();
										}
									}
								} else {
									MsgToast.toast(AddPayMentActivity.this, "请输入收费单位名称", "s");
								}
							} else {
								MsgToast.toast(AddPayMentActivity.this, "请选择支出时间", "s");
							}
						}
					}
				} else {
					MsgToast.toast(AddPayMentActivity.this, "请输入支出金额", "s");
				}
			}
		});

	}

	/**
	 * 添加支出账单 请求接口
	 */
	private void addPayMent() {
		// Every message the handler processes starts with closePro, so each result path, failures
		// included, ends this indicator.
		showPro(this);
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		// The map holds every form field except appkey and sign, so the sign built from it covers
		// exactly those fields plus the token prefix. A field added to the form body needs the
		// same entry here.
		Map<String, String> map = new HashMap<String, String>();
		map.put("zydm", Global.global_zydm);
		map.put("zyuuid", Global.global_zyuuid);
		map.put("dljgBm", Global.global_dljgbm);
		map.put("dljguuid", Global.global_dljguuid);
		map.put("rwid", mPayMentBean.getRwid());
		map.put("bzxx", mBZXX);
		map.put("je", mMoney);
		map.put("qymc", mCompanyName);
		map.put("qysh", mNSRSBH);
		map.put("lxrxm", mName);
		map.put("lxrdh", mTel);
		map.put("sfsj", mTime);
		map.put("fyxmmc", mSubject);
		map.put("fyxmdm", mSubjectDM);
		map.put("timestamp", timeStr);
		try {
			// The token is passed only to the sign builder and does not appear in the form body.
			String tokenStr = "token=" + Global.global_token + "&";
			// If encoding throws, md5Str keeps its initial value and the request is still sent.
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("zydm", Global.global_zydm)
				.add("zyuuid", Global.global_zyuuid)
				.add("dljgBm", Global.global_dljgbm)
				.add("dljguuid", Global.global_dljguuid)
				.add("rwid", mPayMentBean.getRwid())
				.add("bzxx", mBZXX)
				.add("je", mMoney)
				.add("qymc", mCompanyName)
				.add("qysh", mNSRSBH)
				.add("lxrxm", mName)
				.add("lxrdh", mTel)
				.add("sfsj", mTime)
				.add("fyxmmc", mSubject)
				.add("fyxmdm", mSubjectDM)
				.add("appkey", Global.global_appkey)
				.add("timestamp", timeStr)
				.add("sign", md5Str)
				.build();

		Request request = new Request.Builder()
				.url(Constant.addPaymentUrl)
				.post(body)
				.build();
		Call call = Global.mOkHttpClient.newCall(request);
		// Callbacks run on an OkHttp worker thread, so results are passed to the Handler rather
		// than touching views here.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mAddPayMentHandler.obtainMessage();
				msg.what = 99;
				mAddPayMentHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try{
					// A non-200 status closes the body and is reported as code 99, the same as a
					// connection failure.
					if(response.code() !=  200){
						response.body().close();
						Message msg = mAddPayMentHandler.obtainMessage();
						msg.what = 99;
						mAddPayMentHandler.sendMessage(msg);
					}else {
						// A server code "1" means success and "2" leads to re-login (88). Any
						// other code makes its "message" the toast, flagged with arg1 2333. If the
						// body fails to parse into an object, the generic failure toast is shown.
						// A missing "code" or "message" key throws and is reported as 99.
						JsonObject json = Util.getGsonObject(response.body().string());
						if(json !=null){
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
								mAddPayMentHandler.sendMessage(msg);
							} else if("2".equals(result)){
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.what = 88;
								mAddPayMentHandler.sendMessage(msg);
							}else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_ADD_LOSE;
								mAddPayMentHandler.sendMessage(msg);
							}
						}else {
							Message msg = mAddPayMentHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_ADD_LOSE;
							mAddPayMentHandler.sendMessage(msg);
						}
					}
				}catch (Exception e){
					Message msg = mAddPayMentHandler.obtainMessage();
					msg.what = 99;
					mAddPayMentHandler.sendMessage(msg);
				}
			}
		});

	}
	/**
	 * 编辑支出账单 请求接口
	 */
	private void editPayMent() {
		showPro(this);
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		Map<String, String> map = new HashMap<String, String>();
		// Unlike add, this request sends the staff code under "gxry", adds the record "id" and
		// omits zydm, zyuuid and rwid; the map again mirrors the form fields.
		map.put("gxry", Global.global_zydm);
		map.put("dljgBm", Global.global_dljgbm);
		map.put("dljguuid", Global.global_dljguuid);
		map.put("id", mPayMentBean.getId());
		map.put("bzxx", mBZXX);
		map.put("je", mMoney);
		map.put("qymc", mCompanyName);
		map.put("qysh", mNSRSBH);
		map.put("lxrxm", mName);
		map.put("lxrdh", mTel);
		map.put("sfsj", mTime);
		map.put("fyxmmc", mSubject);
		map.put("fyxmdm", mSubjectDM);
		map.put("timestamp", timeStr);
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("gxry",  Global.global_zydm)
				.add("dljgBm", Global.global_dljgbm)
				.add("dljguuid", Global.global_dljguuid)
				.add("id", mPayMentBean.getId())
				.add("bzxx", mBZXX)
				.add("je", mMoney)
				.add("qymc", mCompanyName)
				.add("qysh", mNSRSBH)
				.add("lxrxm", mName)
				.add("lxrdh", mTel)
				.add("sfsj", mTime)
				.add("fyxmmc", mSubject)
				.add("fyxmdm", mSubjectDM)
				.add("appkey", Global.global_appkey)
				.add("timestamp", timeStr)
				.add("sign", md5Str)
				.build();

		Request request = new Request.Builder()
				.url(Constant.editPaymentUrl)
				.post(body)
				.build();
		Call call = Global.mOkHttpClient.newCall(request);
		// Response handling matches addPayMent, including the shared success and failure codes.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mAddPayMentHandler.obtainMessage();
				msg.what = 99;
				mAddPayMentHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try{
					if(response.code() !=  200){
						response.body().close();
						Message msg = mAddPayMentHandler.obtainMessage();
						msg.what = 99;
						mAddPayMentHandler.sendMessage(msg);
					}else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if(json !=null){
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
								mAddPayMentHandler.sendMessage(msg);
							} else if("2".equals(result)){
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.what = 88;
								mAddPayMentHandler.sendMessage(msg);
							}else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_ADD_LOSE;
								mAddPayMentHandler.sendMessage(msg);
							}
						}else {
							Message msg = mAddPayMentHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_ADD_LOSE;
							mAddPayMentHandler.sendMessage(msg);
						}
					}
				}catch (Exception e){
					Message msg = mAddPayMentHandler.obtainMessage();
					msg.what = 99;
					mAddPayMentHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 获取收费类型列表 请求接口
	 */
	private void getSFLXList() {
		showPro(this);
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		// Signed over only the agency code, uuid and timestamp, using the lowercase "dljgbm" key,
		// whereas add and edit use "dljgBm".
		Map<String, String> map = new HashMap<String, String>();
		map.put("dljgbm", Global.global_dljgbm);
		map.put("dljguuid", Global.global_dljguuid);
		map.put("timestamp", timeStr);
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("dljgbm", Global.global_dljgbm)
				.add("dljguuid", Global.global_dljguuid)
				.add("appkey", Global.global_appkey)
				.add("timestamp", timeStr)
				.add("sign", md5Str)
				.build();

		Request request = new Request.Builder()
				.url(Constant.getPaymentSFXMUrl)
				.post(body)
				.build();
		Call call = Global.mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mAddPayMentHandler.obtainMessage();
				msg.what = 99;
				mAddPayMentHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try{
					if(response.code() !=  200){
						response.body().close();
						Message msg = mAddPayMentHandler.obtainMessage();
						msg.what = 99;
						mAddPayMentHandler.sendMessage(msg);
					}else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if(json != null){
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								mSubjectList = new ArrayList<CommonBean>();
								// A missing "data" array throws and is reported as 99. Each entry
								// maps "mc" to the name and "dm" to the code, both read through
								// Util.getNullKeyString.
								JsonArray jsonArray = json.getAsJsonArray("data");
								for (JsonElement element : jsonArray) {
									JsonObject jsonData = element.getAsJsonObject();
									CommonBean bean = new CommonBean();
									bean.setName(Util.getNullKeyString(jsonData, "mc"));
									bean.setBM(Util.getNullKeyString(jsonData, "dm"));
									mSubjectList.add(bean);
								}
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_SUBJECT_SUCCESS;
								mAddPayMentHandler.sendMessage(msg);
							} else if("2".equals(result)){
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.what = 88;
								mAddPayMentHandler.sendMessage(msg);
							}else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mAddPayMentHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
								mAddPayMentHandler.sendMessage(msg);
							}
						}else {
							Message msg = mAddPayMentHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
							mAddPayMentHandler.sendMessage(msg);
						}
					}
				}catch (Exception e){
					Message msg = mAddPayMentHandler.obtainMessage();
					msg.what = 99;
					mAddPayMentHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 添加支出账单 处理接口请求返回数据
	 */
	private Handler mAddPayMentHandler = new Handler() {
		public void handleMessage(Message msg) {
			closePro();
			switch (msg.what) {
			case HANDLER_MASSAGE_ADD_SUCCESS:
				if ("0".equals(mEditOrAdd)) {
					MsgToast.toast(AddPayMentActivity.this, "添加成功", "s");
				} else {
					MsgToast.toast(AddPayMentActivity.this, "编辑成功", "s");
				}
				// Result code 1 tells the caller that a record was added or edited before this
				// screen closes.
				setResult(1);
				finish();
				break;
			case HANDLER_MASSAGE_ADD_LOSE:
				// arg1 2333 marks a failure carrying the server's message in mErrorMsg; otherwise
				// a fixed text is chosen by mode.
				if (msg.arg1 == 2333) {
					MsgToast.toast(AddPayMentActivity.this, mErrorMsg, "s");
				} else {
					if ("0".equals(mEditOrAdd)) {
						MsgToast.toast(AddPayMentActivity.this, "添加失败，请稍后重试", "s");
					} else {
						MsgToast.toast(AddPayMentActivity.this, "编辑失败，请稍后重试", "s");
					}
				}
				break;
			case HANDLER_MASSAGE_GET_SUBJECT_SUCCESS:
				if(mSubjectList != null && mSubjectList.size() > 0){
					// While a popup is showing, the refreshed list is stored but no second popup
					// is created. The return also skips the break, which has the same effect here.
					if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
						return;
					}
					mSFLXPopwindow = new CommonPopwindow(AddPayMentActivity.this,
							mtvSFXM, listItemOnclick, mSubjectList);
				}else {
					MsgToast.toast(AddPayMentActivity.this, "暂无收费项目", "s");
				}
				break;
			case HANDLER_MASSAGE_GET_SUBJECT_LOSE:
				if (msg.arg1 == 2333) {
					MsgToast.toast(AddPayMentActivity.this, mErrorMsg, "s");
				} else {
					MsgToast.toast(AddPayMentActivity.this, "获取收费项目列表失败", "s");
				}
				break;
			
			case 99:
				MsgToast.toast(AddPayMentActivity.this, 
						getString(R.string.http_connection_error), "s");
				break;
			case 88:
				MsgToast.toast(AddPayMentActivity.this, "登录超时，请重新登录", "s");
				// Opens login with "mark" set to 1. This screen stays in the stack, and the form
				// input is kept.
				Intent intent = new Intent(AddPayMentActivity.this,LoginActivity.class);
				intent.putExtra("mark", 1);
			    startActivity(intent);
				break;
			}
		};
	};

	/**
	 * 实现类，响应PopupWindow选择结果事件
	 */
	private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Acts only while the popup is showing. It stores both the name and the code of the
			// clicked item, then dismisses the popup and updates the label.
			if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
				//得到点击选项的数据
				CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
				mSubject = bean.getName();
				mSubjectDM = bean.getBM();
				mSFLXPopwindow.dismiss();
				mtvSFXM.setText(mSubject);
			}
		}
	};


	/**
	 * 弹出时间选择JDialog
	 * 
	 * @param isClickType 是否显示标题栏
	 */
	private void showDateDialog(boolean isClickType) {
		// Each call builds a new dialog starting at the values from Util.getYear, getMonth and
		// getDay.
		int setYear = Util.getYear();
		int setMonth = Util.getMonth();
		int setDay = Util.getDay();
		mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear,
				setMonth, setDay);
		mDateDlg.show();
		// Looked up after show(), once the dialog's content has been created.
		RelativeLayout rlTitle = (RelativeLayout) mDateDlg
				.findViewById(R.id.dialog_xftj_date_rl_title);
		if (!isClickType) {
			rlTitle.setVisibility(View.GONE);
		} else {
			rlTitle.setVisibility(View.VISIBLE);
		}
		Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
		Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
		btnOk.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				NumberPickerBean bean = mDateDlg.getNumberPickerBean();
				if (bean != null) {
					int year = mDateDlg.getYear();
					int month = mDateDlg.getMonth();
					int day = mDateDlg.getDate();
					// Clamps the picked day to the month's length. For example, month 6 with day
					// 31 becomes 30. In month 2 the limit is 29 when the year divides by 4 and 28
					// otherwise, so a year with remainder 3 caps day 30 at 28.
					switch (month) {
					/* 小月 */
					case 4:
					case 6:
					case 9:
					case 11:
						if (day > 30) {
							day = 30;
						}
						break;
					case 2:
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
						break;
					}
					// Month and day are 1-based, so each indexes its table at minus one; for
					// example, month 6 reads SJDY[5] and day 30 reads SJDY_DAY[29].
					String timeStart = year + "-" + Constant.SJDY[month - 1] + "-"
							+ Constant.SJDY_DAY[day - 1];
					
					mTime = timeStart;
					mtvTime.setText(mTime);
				}
				if (mDateDlg != null && mDateDlg.isShowing()) {
					mDateDlg.dismiss();
				}
				// Cleared after either button so the field never refers to a dismissed dialog; the
				// next tap on the time field builds a new one.
				mDateDlg = null;
			}
		});
		btnCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				if (mDateDlg != null && mDateDlg.isShowing()) {
					mDateDlg.dismiss();
				}
				mDateDlg = null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener field is assigned at construction and never reset, so this removal runs on
		// every destroy.
		if(onGlobalLayoutListener!=null){
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		private View rootView = null;

		@Override
		public void onGlobalLayout() {
			// The first layout pass only caches the content view; margin adjustment starts on the
			// following pass.
			if (rootView == null) {
				rootView = findViewById(R.id.add_payment_ll_content);
			} else {
				//保存View的上下左右到屏幕的距离(将View的大小保存到rect)
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// 获取屏幕的高度
				int screenHeight = getScreenHeight();
				// 获取键盘的高度
				int heightDifference = screenHeight - rect.bottom;
				// 边距已等于键盘高度时不再请求布局，否则每次布局后又请求布局，永不停止
				if (((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
					return;
				}
				// Only RelativeLayout and LinearLayout params are updated. With any other params
				// type the margin stays as it is, and the early-return check compares it again on
				// every pass.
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

		/**
		 * 获取屏幕高度
		 *
		 * @return
		 */
		private int getScreenHeight() {
			WindowManager manager = getWindowManager();
			DisplayMetrics outMetrics = new DisplayMetrics();
			//这个类包含:屏幕宽，高(像素)，屏幕密度，屏幕尺寸
			manager.getDefaultDisplay().getMetrics(outMetrics);
			// Full display height in pixels from the default display metrics, compared above
			// against the visible frame's bottom.
			return outMetrics.heightPixels;
		}
	};


}
