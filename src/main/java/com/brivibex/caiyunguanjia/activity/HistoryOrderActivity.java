/*
 * Fetches order history from the server and shows it as a list. onCreate binds the views and the
 * back button, then getOrderList posts a signed form request through OkHttp. The callback runs off
 * the main thread: it parses the JSON reply into HistoryOrderBean objects in mOrderList, or stores
 * the server text in mErrorMsg, then sends one message to mAddCDHandler. The handler runs on the
 * main thread, closes the progress dialog and then fills the list, shows the empty view, shows a
 * toast or opens LoginActivity. mOrderList and mErrorMsg are always written before the message is
 * sent, so the handler reads finished values.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.HistoryOrderAdapter;
import com.brivibex.caiyunguanjia.bean.HistoryOrderBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 订单历史记录页面
 */
public class HistoryOrderActivity extends BaseActivity {
	/**
	 * Message codes shared by the callback and the handler; 99 (request failed) and 88 (login
	 * timeout) are used as bare literals instead.
	 */
	private static final int HANDLER_MASSAGE_ADD_LOSE = 0;
	private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
	private ListView mlvOrder;

	private RelativeLayout mrlBack,mrlNotOrder;

	private HistoryOrderAdapter mOrderAdapter = null;
	private List<HistoryOrderBean> mOrderList = null;

	/**
	 * Filled only in the server-error branch, just before a LOSE message with arg1 2333 tells the
	 * handler to show this text.
	 */
	private String mErrorMsg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		initViews();
		// Must follow initViews, because it attaches the listener to mrlBack, which initViews
		// looks up.
		onClick();
		//初始化获取数据
		getOrderList();
	}
	
	/**
	 * 初始化布局
	 */
	private void initViews(){
		mrlBack = (RelativeLayout)findViewById(R.id.back);
		mrlNotOrder = (RelativeLayout)findViewById(R.id.order_rl_not_order);
		mlvOrder = (ListView)findViewById(R.id.histroy_order_listview);//订单列表
	}
	
	/** 点击事件监听 */
	private void onClick(){
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
	}
	
	//获取订单列表
	private void getOrderList() {
		// Each path through the callback below ends by sending a message, and handleMessage closes
		// this progress dialog first.
		showPro(HistoryOrderActivity.this);
    	String md5Str = "";
    	long time = System.currentTimeMillis();//获取系统的时间
   	 	String timeStr = String.valueOf(time);
    	Map<String, String> map = new HashMap<String, String>();  
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // The three filters are sent empty, both here and in the body, so the signed values match
        // the posted ones.
        map.put("zfsjq", "");
        map.put("zfsjz", "");
        map.put("zfyf", "");
        map.put("timestamp", timeStr);
        try {
        	// The token goes into the signature only as a prefix and is not posted; if encoding
        	// fails, md5Str stays empty and the request is still sent.
        	String sign = "token="+Global.global_token+"&";
			md5Str = SignToken.createSign(map,true,sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Repeats the signed map entries and adds appkey and the sign itself.
		RequestBody body = new FormBody.Builder()  
		        .add("zydm", Global.global_zydm)
		        .add("zyuuid", Global.global_zyuuid)
		        .add("dljgbm", Global.global_dljgbm)
		        .add("dljguuid", Global.global_dljguuid)
		        .add("zfsjq", "")
		        .add("zfsjz", "")
		        .add("zfyf", "")
		        .add("appkey",Global.global_appkey)
		        .add("timestamp",timeStr)
		        .add("sign",md5Str)
		        .build();  
		Request request = new Request.Builder()  
		        .url(Constant.orderListUrl)  
		        .post(body)  
		        .build();  
		// enqueue runs the callback on an OkHttp worker thread, so all UI work is handed to
		// mAddCDHandler.
		Call call = Global.mOkHttpClient .newCall(request);  
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {  
                Message msg = mAddCDHandler.obtainMessage();
            	msg.what = HANDLER_MASSAGE_ADD_LOSE;
            	mAddCDHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {  	
            	try {
					// Any status other than 200 skips body parsing and reports code 99.
					if(response.code() != 200){ //请求接口失败
						response.close();
						Message msg = mAddCDHandler.obtainMessage();
						msg.what = 99;
						mAddCDHandler.sendMessage(msg);
					}else{//请求接口成功
						 JsonObject json = Util.getGsonObject(response.body().string());
				         if(json != null){
				        	 // "1" means data, "2" means a login timeout, and any other code
				        	 // carries a server message.
				        	 String result = json.get("code").getAsString();
				        	if("1".equals(result)){
				        		//解析数据
								mOrderList = new ArrayList<HistoryOrderBean>();
								JsonArray jsonArray = json.getAsJsonArray("data");
								// A missing data array or DDZT field makes these calls throw; the
								// catch below turns that into a generic failure, and no partial
								// list is shown.
								for (JsonElement jsonElement : jsonArray) {
									JsonObject jsonData = jsonElement.getAsJsonObject();
									HistoryOrderBean bean = new HistoryOrderBean();
									bean.setOrderTime(Util.getNullKeyString(jsonData,"TJSJ"));
									bean.setOrderNumber(Util.getNullKeyString(jsonData,"DDBH"));
									bean.setSubject(Util.getNullKeyString(jsonData,"DDMC"));
									bean.setPayMoney(Util.doubleToString(Util.getNullKeyDouble(jsonData,"JFJE")));
									bean.setPayStatus(jsonData.get("DDZT").getAsBoolean()==true?"已支付成功":"未支付");
									int fwns = Util.getNullKeyInt(jsonData,"TCNS");
									Calendar c = Calendar.getInstance();
									// The service period runs from TCKSSJ to TCNS years later, on
									// the same calendar day. For example, with TCNS 3 and a start
									// in year N, the end date falls in year N+3.
									c.setTime(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(Util.getNullKeyString(jsonData,"TCKSSJ")));//套餐开始时间
									long tckssj = c.getTimeInMillis();//服务开始时间Date
									Calendar calendar = Calendar.getInstance(); 
									Date date = new Date(tckssj);
							    	calendar.setTime(date);
							    	calendar.add(Calendar.YEAR, fwns);
							    	date = calendar.getTime();
							    	String afterDate = Util.getDateTime(date.getTime(), "yyyy-MM-dd");
							    	String fwqx = Util.getDateTime(tckssj, "yyyy-MM-dd")+" 至 "+afterDate;//服务期限
							    	bean.setServeDeadline(fwqx);
									mOrderList.add(bean);
								}
								// Sent only after the whole array is parsed, so the handler never
								// sees a half-built list.
								Message msg = mAddCDHandler.obtainMessage();
			            		msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
			            		mAddCDHandler.sendMessage(msg);
							}else if("2".equals(result)){//登录超时，需重新登录
								Message msg = mAddCDHandler.obtainMessage();
								msg.what = 88;
								mAddCDHandler.sendMessage(msg);
				        	}else{
				        		mErrorMsg = json.get("message").getAsString();
			                	Message msg = mAddCDHandler.obtainMessage();
			                	msg.arg1 = 2333;
			                	msg.what = HANDLER_MASSAGE_ADD_LOSE;
			            		mAddCDHandler.sendMessage(msg);
				        	}
				         }else{
				        	Message msg = mAddCDHandler.obtainMessage();
		            		msg.what = HANDLER_MASSAGE_ADD_LOSE;
		            		mAddCDHandler.sendMessage(msg);
				         }
					}
				} catch (Exception e) {
					Message msg = mAddCDHandler.obtainMessage();
            		msg.what = HANDLER_MASSAGE_ADD_LOSE;
            		mAddCDHandler.sendMessage(msg);
				} 
            }
        });  
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so it binds to that
	 * thread's looper.
	 */
	private Handler mAddCDHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including unknown codes, so the dialog never stays open.
			closePro();
			switch(msg.what){
			    case HANDLER_MASSAGE_ADD_LOSE:
			    	// The 2333 flag tells a server-supplied message apart from the fixed fallback
			    	// text.
			    	if(msg.arg1 == 2333){//显示服务端返回的错误信息
	    				MsgToast.toast(HistoryOrderActivity.this,mErrorMsg, "s");
	    			}else{
	    				MsgToast.toast(HistoryOrderActivity.this, "保存失败，请核实信息后重试!", "s");
	    			}
			   		break;	
			    case HANDLER_MASSAGE_ADD_SUCCESS:
					// An empty result shows the no-order view and leaves the list without an
					// adapter.
					if(mOrderList!=null){
						if(mOrderList.size()>0){
							mrlNotOrder.setVisibility(View.GONE);
							// A new adapter is built for each successful load rather than
							// refreshing the old one.
							mOrderAdapter = new HistoryOrderAdapter(HistoryOrderActivity.this,mOrderList);
							mlvOrder.setAdapter(mOrderAdapter);
						}else{
							mrlNotOrder.setVisibility(View.VISIBLE);
						}
					}
			   		break;
			   	case 88://登录超时
					MsgToast.toast(HistoryOrderActivity.this, "登录超时，请重新登录", "s");
					// Opens the login screen with mark 1 and leaves this activity on the back
					// stack.
					Intent intent = new Intent(HistoryOrderActivity.this,LoginActivity.class);
					intent.putExtra("mark", 1);
					startActivity(intent);
					break;
			   	case 99://请求接口失败
			   		// Code 99 uses the shared connection-error string resource.
			   		MsgToast.toast(HistoryOrderActivity.this,getString(R.string.http_connection_error), "s");
			   		break;
			    default:
			   		break;
			}
		};
	};
}
