/*
 * Uploads the images in Bimp.tempSelectBitmap to an OSS bucket one at a time and hands the
 * resulting URLs to the activity that created it. initOSS resets state, opens a progress dialog
 * and sends the first image. Each upload's progress callback posts to mYWHZHandler, which starts
 * the next image, and the last onSuccess posts a finish message. The finish step closes the
 * dialog, joins the URLs into one string and calls updateSuccess on the context's activity type.
 * progress, isFinish and mUrlList are shared between the SDK callbacks and the handler.
 */
package com.brivibex.caiyunguanjia.view.CheckPhoto;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brivibex.caiyunguanjia.MyApplication;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddContractActivity;
import com.brivibex.caiyunguanjia.activity.AddFlowActivity;
import com.brivibex.caiyunguanjia.activity.AddProductActivity;
import com.brivibex.caiyunguanjia.activity.AddStepActivity;
import com.brivibex.caiyunguanjia.activity.AddTaskActivity;
import com.brivibex.caiyunguanjia.activity.ChargeSBActivity;
import com.brivibex.caiyunguanjia.activity.CommunicateRecordDialogActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpDialogActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpNActivity;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.dialog.UpLoadProgressBarDialog;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.OSSConfigure;
import com.brivibex.caiyunguanjia.view.MsgToast;

import java.util.ArrayList;
import java.util.List;

public class UpdateOss {
	/**
	 * Message codes for mYWHZHandler: start the next upload, report a failure, and deliver the
	 * joined URLs.
	 */
	private static final int HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS = 5;
	private static final int HANDLER_MASSAGE_UPDATE_IMAGE_LOSE = 6;
	private static final int HANDLER_MASSAGE_UPDATE_IMAGE_FINISH = 7;
	private OSS oss;
	/**
	 * Count of images whose bytes have been fully sent, which is also the index of the next image
	 * to upload.
	 */
	private int progress = 0;
	/**
	 * Set once the last image succeeds, so a late SUCCESS message starts nothing.
	 */
	private boolean isFinish = false;
	private Context mContext;
	/**
	 * Joined result of comma-separated "url#fileName" entries, or empty when the counts don't
	 * match.
	 */
	private String mAllUrl = "";
	/**
	 * Kept from initOSS so uploads started by the handler use the same folder.
	 */
	private String mServePath = "";
	private List<String> mUrlList = null;
	/**
	 * Null whenever no dialog is open; showUploadPro creates a dialog only when this is null.
	 */
	private UpLoadProgressBarDialog mUploadPro;

	public UpdateOss(Context context) {
		mContext = context;
		mUrlList = new ArrayList<String>();
	}

	/**
	 * Shows the progress dialog first, then starts only the first upload; the handler chains the
	 * rest. With an empty selection no upload starts and the dialog stays open. A second call on
	 * the same instance starts over with no URLs.
	 */
	public void initOSS(String servePath) {
		showUploadPro(mContext);

		// Clears any state left by an earlier run before the first upload starts.
		progress = 0;
		isFinish = false;
		mUrlList.clear();
		mAllUrl = "";
		mServePath = servePath;
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
				OSSConfigure.accessKeyId, OSSConfigure.accessKeySecret);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConcurrentRequest(5);
		conf.setMaxErrorRetry(2);
		// At an endpoint given as an IP address the SDK names the bucket only in the Host header,
		// which must then be given ("<bucket>.<endpoint>"), or every request fails.
		conf.setIpWithHeader(OSSConfigure.bucketName + "." + Uri.parse(OSSConfigure.endpoint).getAuthority());
		// The client is rebuilt on every initOSS call and is used by all uploads of that run.
		oss = new OSSClient(MyApplication.getInstance(),
				OSSConfigure.endpoint, credentialProvider, conf);

			if (Bimp.tempSelectBitmap.size() > 0) {
				ImageBean bean = Bimp.tempSelectBitmap.get(0);
				uploadOosImage(bean.getPath(),servePath);
			}
	}

	private void uploadOosImage(String localFilePath, String servePath) {
		// Each upload gets a freshly generated name, so with servePath "docs" and a name "n.jpg"
		// the object key is "docs/n.jpg".
		String fileName = FileUtil.getFileName("jpg");
		final String serveFilePath = servePath + "/" + fileName;
		PutObjectRequest put = new PutObjectRequest(OSSConfigure.bucketName,
				serveFilePath, localFilePath);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				// Only the report where the sent bytes equal the total counts, so progress rises
				// by one per image.
				if(currentSize==totalSize){
					progress++;
					// 上传文件
					if (progress <= Bimp.tempSelectBitmap.size()) {
						// The last image also posts SUCCESS, but the handler's progress < size
						// test keeps it from starting another upload.
						Message msg = mYWHZHandler.obtainMessage();
						msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS;
						mYWHZHandler.sendMessage(msg);
					}				
				}

			}
		});
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						// presignPublicObjectURL drops the endpoint's port (and, off Aliyun's domains, the
						// bucket), so the public URL is built from accessUrl, which equals it on Aliyun.
						String url = OSSConfigure.accessUrl + "/" + serveFilePath;
						mUrlList.add(url);
						// Relies on onProgress having already counted this image: with 3 images,
						// the third full-size report sets progress to 3, so this onSuccess resets
						// it and posts FINISH; earlier onSuccess calls only record their URL.
						if (progress == Bimp.tempSelectBitmap.size()) {
							progress = 0;
							isFinish = true;
								try {
									// Delays the finish message by one second and blocks the SDK
									// callback thread that runs onSuccess.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_FINISH;
								mYWHZHandler.sendMessage(msg);

						}
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// 上传失败
						Message msg = mYWHZHandler.obtainMessage();
						// Only the client-side exception is logged; the failure message is sent
						// either way.
						if (null != clientExcepion) {
							clientExcepion.printStackTrace();
						}
						msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_LOSE;
						mYWHZHandler.sendMessage(msg);
					}
				});

	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs UpdateOss, and that thread must have one; dialog updates, toasts, chained uploads
	 * and activity callbacks all happen there.
	 */
	private Handler mYWHZHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS:
				// isFinish blocks a SUCCESS that arrives after the last onSuccess has reset
				// progress to 0; without it that message would restart the upload at image 0.
				if (mUploadPro != null && progress < Bimp.tempSelectBitmap.size()
						&& !isFinish) {
					// With 3 images, after the first one finishes this shows "1/3" and uploads
					// image index 1.
					String proStr = progress + "/"	+ Bimp.tempSelectBitmap.size();
					mUploadPro.updatePro(proStr);
					ImageBean bean = Bimp.tempSelectBitmap.get(progress);
					uploadOosImage(bean.getPath(),mServePath);
				}
				break;
			// A failed upload toasts and closes the dialog; the chain stops.
			case HANDLER_MASSAGE_UPDATE_IMAGE_LOSE:
				closeUploadPro();
				MsgToast.toast(mContext, "图片上传失败！请重试！", "s");
				break;
			case HANDLER_MASSAGE_UPDATE_IMAGE_FINISH:
				closeUploadPro();
				// Any mismatch between the URLs received and the images selected sends an empty
				// string to the activity instead of a partial list.
				if(Bimp.tempSelectBitmap.size()!= mUrlList.size()){
					mAllUrl = "";
				}else{
					for (int i = 0; i < mUrlList.size(); i++) {
						String url = mUrlList.get(i);
						String fileName = url.substring(url.lastIndexOf("/")+1, url.length());
						if(mAllUrl.length()>0){
							String nextUrl =  mUrlList.get(i)+"#"+fileName;
							mAllUrl = mAllUrl + "," + nextUrl;
						}else{
							mAllUrl =  mUrlList.get(i)+"#"+fileName;
						}
					}				
				}

				// Only the first matching activity type is notified; any other context gets no
				// result.
				if(mContext instanceof AddContractActivity ){
					AddContractActivity contract = (AddContractActivity) mContext;
					contract.updateSuccess(mAllUrl);			
				}else if(mContext instanceof AddTaskActivity){
					AddTaskActivity task = (AddTaskActivity) mContext;
					task.updateSuccess(mAllUrl);
				}else if(mContext instanceof AddFlowActivity){
					AddFlowActivity task = (AddFlowActivity) mContext;
					task.updateSuccess(mAllUrl);
				}else if(mContext instanceof AddStepActivity){
					AddStepActivity task = (AddStepActivity) mContext;
					task.updateSuccess(mAllUrl);
				}
				else if(mContext instanceof ChargeSBActivity){
					ChargeSBActivity task = (ChargeSBActivity) mContext;
					task.updateSuccess(mAllUrl);
				}
				else if(mContext instanceof IntentionToFollowUpDialogActivity){
					IntentionToFollowUpDialogActivity task = (IntentionToFollowUpDialogActivity) mContext;
					task.updateSuccess(mAllUrl);
				}
				else if(mContext instanceof CommunicateRecordDialogActivity){
					CommunicateRecordDialogActivity task = (CommunicateRecordDialogActivity) mContext;
					task.updateSuccess(mAllUrl);
				}
				else if(mContext instanceof IntentionToFollowUpNActivity){
					IntentionToFollowUpNActivity task = (IntentionToFollowUpNActivity) mContext;
					task.updateSuccess(mAllUrl);
				}
				else if(mContext instanceof AddProductActivity){
					AddProductActivity task = (AddProductActivity) mContext;
					task.updateSuccess(mAllUrl);
				}
				break;

			default:
				break;
			}
		}

	};

	private void showUploadPro(Context context) {
		if (null == mUploadPro) {
			// The dialog starts at "1/N" for N selected images; this local variable shadows the
			// progress field.
			String progress = "1/" + Bimp.tempSelectBitmap.size();
			mUploadPro = new UpLoadProgressBarDialog(context,
					R.style.CustomDialog, progress);
			mUploadPro.show();
		}
	}

	private void closeUploadPro() {
		// A dialog already dismissed elsewhere stays referenced here, so showUploadPro would not
		// open a new one.
		if (null != mUploadPro && mUploadPro.isShowing()) {
			mUploadPro.dismiss();
			mUploadPro = null;
		}
	}
}
