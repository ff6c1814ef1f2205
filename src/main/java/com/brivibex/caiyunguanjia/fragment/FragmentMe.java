/*
 * Builds the "me" settings tab, where each row either opens another activity or starts one of
 * three background flows: version check with APK download, cache clearing, or logout. Background
 * work runs on OkHttp callbacks or a plain thread and reports back only by sending codes to
 * mMeHandler, so every dialog, toast, navigation and row-enable change happens in handleMessage on
 * the handler's thread. The update flow is chained: updateVersion stores mDownLoadUrl, its success
 * message starts downloadApk, download progress drives showNotifi, and completion opens
 * downFinishDlg, which leads to installApk after a signature check. A progress dialog opened by
 * showPro is closed by closePro at the start of every handled message.
 */
package com.brivibex.caiyunguanjia.fragment;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChangePassWordActivity;
import com.brivibex.caiyunguanjia.activity.CompanyFileActivity;
import com.brivibex.caiyunguanjia.activity.ContactsBookActivity;
import com.brivibex.caiyunguanjia.activity.FeedBackActivity;
import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.activity.OrderManagerActivity;
import com.brivibex.caiyunguanjia.activity.PersonalActivity;
import com.brivibex.caiyunguanjia.activity.WebViewActivity;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.dialog.ProgressBarDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.DataCleanManager;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FragmentMe extends Fragment {
    /**
     * Message codes for mMeHandler; alongside these, the literal 99 is sent for a non-200
     * version-check reply, and 111 in arg1 of the version-success message marks the "already
     * latest" case.
     */
    private static final int HANDLER_MASSAGE_LOGIN_OUT_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_CLEAN_CACHE = 4;
    private static final int HANDLER_MASSAGE_UPDATE_VERSION_UI = 5;//更新版本
    private static final int HANDLER_MASSAGE_UPDATE_VERSION_LOSE = 6;//更新版本
    private static final int HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS = 7;//更新版本
    private static final int HANDLER_MASSAGE_UPDATE_APK_SUCCESS = 8;//更新APK
    private static final int HANDLER_MASSAGE_UPDATE_APK_LOSE = 9;//更新APK
    /**
     * Inflated once and reused: onCreateView returns this same instance on later calls, and
     * initViews looks the rows up in it.
     */
    private View view;
    private LinearLayout mllCompany;
    private LinearLayout mllMyInformation;
    private LinearLayout mllOrder;
    private LinearLayout mllContacts;
    private LinearLayout mllFeedBack;
    private LinearLayout mllClearCache;
    private LinearLayout mllUpload;
    private LinearLayout mllFunction;
    private LinearLayout mllAbout;
    private LinearLayout mllChangePwd;
    private LinearLayout mllLoginOut;
    // 数据库
    private DBManager db = null;
    /**
     * Written on the OkHttp callback thread in updateVersion before the success message is sent,
     * then read in the handler; an empty value means there is nothing to download.
     */
    private String mDownLoadUrl = "";
    /**
     * Non-null only while a dialog is up, because closePro nulls it after dismissing; showPro does
     * nothing while it is set, so repeated requests never stack dialogs.
     */
    private ProgressBarDialog mProgress;
    private CommonDialog mCommonDlg;
    /**
     * Checked after each chunk is written in the download loop; when true the loop stops without
     * sending the completion message.
     */
    private boolean mCancelUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_me, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView so getActivity is available for DBManager;
        // initViews must run before onClick because the listeners are attached to the rows it
        // finds.
        db = new DBManager(getActivity());
        initViews();
        onClick();
    }

    private void initViews() {
        mllCompany = (LinearLayout) view.findViewById(R.id.me_ll_company);
        mllMyInformation = (LinearLayout) view.findViewById(R.id.me_ll_my_information);
        mllOrder = (LinearLayout) view.findViewById(R.id.me_ll_order);
        mllContacts = (LinearLayout) view.findViewById(R.id.me_ll_contacts);
        mllFeedBack = (LinearLayout) view.findViewById(R.id.me_ll_feed_back);
        mllClearCache = (LinearLayout) view.findViewById(R.id.me_ll_clear_cache);
        mllUpload = (LinearLayout) view.findViewById(R.id.me_ll_upload);
        mllFunction = (LinearLayout) view.findViewById(R.id.me_ll_function);
        mllAbout = (LinearLayout) view.findViewById(R.id.me_ll_about);
        mllChangePwd = (LinearLayout) view.findViewById(R.id.me_ll_change_pwd);
        mllLoginOut = (LinearLayout) view.findViewById(R.id.me_ll_login_out);
    }

    private void onClick() {
        mllCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), CompanyFileActivity.class);
                startActivity(intent);
            }
        });
        mllMyInformation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
            }
        });
        mllOrder.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(getActivity(), OrderManagerActivity.class));
            }
        });
        mllContacts.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ContactsBookActivity.class);
                intent.putExtra("can_check", false);
                intent.putExtra("mark", "");
                startActivity(intent);
            }
        });
        mllFeedBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });
        mllClearCache.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clearCacheDlg();
            }
        });
        mllUpload.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Any APK left by an earlier download is removed first, so only a freshly
                // downloaded file is ever offered for install.
                File newFile = new File(Constant.DOWNLOAD_PATH, "cygj_update.apk");
                if (newFile.exists()) {
                    if (newFile.isFile()) {
                        newFile.delete();
                    }
                }
                // The row stays disabled until the handler re-enables it on a failed check, on
                // "already latest", when no download is started, or when a download finishes or
                // fails.
                mllUpload.setEnabled(false);
                showPro();
                updateVersion();
            }
        });
        mllFunction.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", Constant.introduceUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mllAbout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", Constant.aboutMeUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mllChangePwd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePassWordActivity.class);
                startActivity(intent);
            }
        });
        mllLoginOut.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Every outcome of loginOut, including network failure, sends the logout-success
                // code, so the user always ends up on the login screen.
                showPro();
                loginOut();
            }
        });
    }

    /**
     * 通过okhttp请求版本更新接口
     */
    private void updateVersion() {
        // Outcomes reach the handler as follows: a network failure, a null parse, a "code" other
        // than "1", or any exception sends the LOSE code; a non-200 status sends 99; a parsed
        // reply sends SUCCESS, with arg1 set to 111 when there is nothing newer.
        RequestBody body = new FormBody.Builder().add("sjlx", "1").build();
        Request request = new Request.Builder().url(Constant.updateUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMeHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                mMeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        // The body is never read on this path, so closing the response releases
                        // its connection.
                        response.close();
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = 99;
                        mMeHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            if (json.get("code").getAsString().equals("1")) {
                                JsonObject jsonDate = json.getAsJsonObject("data");
                                String serveVer = jsonDate.get("RJBB").getAsString();
                                // 服务器版本号高于本地版本号时下载
                                if (Integer.parseInt(serveVer) > 11) {
                                    mDownLoadUrl = jsonDate.get("XZDZ").getAsString();
                                    Message msg = mMeHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS;
                                    mMeHandler.sendMessage(msg);
                                } else {
                                    Message msg = mMeHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS;
                                    msg.arg1 = 111;
                                    mMeHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = mMeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                                mMeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mMeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                            mMeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mMeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                    mMeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 通过Okhttp开启线程下载APK文件
     */
    private void downloadApk() {
        // When external storage is not mounted, nothing is queued and no message is sent; the
        // handler's setEnabled test checks the same condition, so the row is re-enabled in that
        // case.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Request request = new Request.Builder().url(mDownLoadUrl).
                    header("Accept-Encoding", "identity").build();
            final Call call = Global.mOkHttpClient.newCall(request);

            call.enqueue(new okhttp3.Callback() {
                @SuppressWarnings("ResultOfMethodCallIgnored")
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = mMeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_APK_LOSE;
                    mMeHandler.sendMessage(msg);
                }

                @SuppressWarnings("ResultOfMethodCallIgnored")
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        byte[] buf = new byte[2048];
                        InputStream is = null;
                        FileOutputStream fileOutputStream = null;
                        File file;
                        File downloadDir = new File(Constant.DOWNLOAD_PATH);
                        File installFile = new File(
                                Constant.DOWNLOAD_PATH, "cygj_update.apk");
                        // mkdir creates only the last directory level. In either branch the file
                        // ends up pointing at the same install path, and any old copy is deleted
                        // first.
                        if (!downloadDir.exists()) {
                            downloadDir.mkdir();
                            file = new File(
                                    Constant.DOWNLOAD_PATH, "cygj_update.apk");
                        } else {
                            file = new File(
                                    Constant.DOWNLOAD_PATH, "cygj_update.apk");
                            if (file.exists()) {
                                file.delete();
                                file = installFile;
                            } else {
                                file = installFile;
                            }
                        }
                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            fileOutputStream = new FileOutputStream(file);
                            long sum = 0;
                            int currentPro = 0;
                            while (true) {
                                int numread = is.read(buf);
                                sum += numread;
                                // Example: with total 10000, after the first 2048-byte read sum is
                                // 2048, so 2048/10000*100 = 20.48 truncates to 20. A message is
                                // sent only when the whole percent changes, so the UI gets at most
                                // about a hundred updates rather than one per chunk.
                                int progress = (int) (sum * 1.0f / total * 100);
                                // 下载中
                                if (progress != currentPro && numread != -1) {
                                    currentPro = progress;
                                    Message msg = mMeHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_UI;
                                    msg.arg1 = progress;
                                    mMeHandler.sendMessage(msg);
                                }
                                // End of stream (-1) sends the completion code and leaves the
                                // loop. The streams are then closed here and again in finally,
                                // where a second close is guarded and its IOException ignored.
                                if (numread <= 0) {
                                    // 下载完成
                                    mMeHandler.sendEmptyMessage(HANDLER_MASSAGE_UPDATE_APK_SUCCESS);
                                    break;
                                }
                                fileOutputStream.write(buf, 0, numread);
                                if (mCancelUpdate) {
                                    break;
                                }
                            }
                            is.close();
                            fileOutputStream.close();
                        } catch (Exception e) {
                            // A read or write failure sends the failure code; the handler then
                            // deletes the partly written file.
                            mMeHandler.sendEmptyMessage(HANDLER_MASSAGE_UPDATE_APK_LOSE);
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    } catch (Exception e) {
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_UPDATE_APK_LOSE;
                        mMeHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Posts a custom-layout notification under id 0, so each call replaces the previous one. The
     * percent text is current*100/total; the handler always passes total 100, so it equals
     * current, and total must not be zero. Full alerts (DEFAULT_ALL) are set only when current is
     * 1. Integer division makes current/total equal 1 only at current == total in this usage, for
     * example 100/100, and at that point every notification from this app is cancelled.
     */
    private void showNotifi(int total, int current) {
        NotificationManager notiManage = (NotificationManager)
                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = new Notification();
        note.flags = Notification.FLAG_AUTO_CANCEL;
        if (current == 1) {
            note.defaults = Notification.DEFAULT_ALL;
        }
        RemoteViews contentView = new RemoteViews(getActivity()
                .getPackageName(), R.layout.activity_notifi);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载...");
        String str_progress;
        str_progress = (current * 100 / total) + "%";

        // 指定个性话视图中的进度百分比
        contentView.setTextViewText(R.id.notificationPercent, str_progress);
        // 指定个性化视图中的进度条
        contentView.setProgressBar(R.id.notificationProgress, total,
                current, false);
        note.icon = R.mipmap.caiyunguanjia;

        note.contentView = contentView;

        note.tickerText = "开始下载...";
        notiManage.notify(0, note);
        if (current / total == 1) {
            notiManage.cancelAll();
        }
    }

    /**
     * Re-enables the update row first, since the download has ended. Confirming dismisses the
     * dialog and installs; cancelling leaves the APK on disk until the next tap on the update row
     * deletes it.
     */
    private void downFinishDlg() {
        mllUpload.setEnabled(true);
        mCommonDlg = new CommonDialog(getActivity(), R.style.CustomDialog,
                R.layout.dialog_down_finish);
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();

        TextView tvContent = (TextView) mCommonDlg
                .findViewById(R.id.common_dialog_content);
        tvContent.setText("下载完成，是否安装?");
        TextView tvOk = (TextView) mCommonDlg
                .findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg
                .findViewById(R.id.common_dialog_cancel);

        tvOk.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
                installApk();
            }
        });

        tvCancel.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }

    protected void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        // The path is built by string concatenation, so it matches the File(parent, child) path
        // used by the download only if Constant.DOWNLOAD_PATH ends with a separator.
        String filePath = Constant.DOWNLOAD_PATH + "cygj_update.apk";
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            MsgToast.toast(getActivity(), "安装包不存在!请确认已经下载完成!", "s");
            return;
        }
        // A package that fails the check is deleted so the next attempt downloads a new copy
        // instead of retrying the same file.
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            MsgToast.toast(getActivity(), "安装包校验失败，请重新下载", "s");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri localUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", apkfile);
            intent.setDataAndType(localUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, both packages report signatures, the archive has
     * at least one, the package names are equal, and the signature arrays match. Any null along
     * the way, or the running package not being found, returns false.
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null
                    || archive.signatures.length == 0 || installed.signatures == null) {
                return false;
            }
            if (!installed.packageName.equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares element by element with Signature.equals, so the two arrays
            // must have the same length and order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The dialog shows the size from getCacheSizeAndShow at the moment it opens. Confirming clears
     * the image cache on this thread, then hands the remaining deletion to ClearCacheThread, whose
     * completion message closes the progress dialog.
     */
    private void clearCacheDlg() {
        mCommonDlg = new CommonDialog(getActivity(), R.style.CustomDialog,
                R.layout.dialog_clear_cache);
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();

        TextView tvSize = (TextView) mCommonDlg
                .findViewById(R.id.dialog_clear_tv_size);
        tvSize.setText(getCacheSizeAndShow());

        TextView tvOk = (TextView) mCommonDlg
                .findViewById(R.id.dialog_clear_tv_ok);
        TextView tvCancel = (TextView) mCommonDlg
                .findViewById(R.id.dialog_clear_tv_cencel);

        tvOk.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
                showPro();
                DataCleanManager.clearImageAllCache(getActivity());
                ClearCacheThread clear = new ClearCacheThread();
                Thread thread = new Thread(clear);
                thread.start();
            }
        });

        tvCancel.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }

    /**
     * okhttp 通过请求退出接口
     */
    private void loginOut() {
        // The sign covers dlzh and timestamp, plus the token prefix passed to
        // SignToken.createSign; if encoding fails, md5Str keeps its initial value and the request
        // is still sent.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("dlzh", Global.global_user_account);
        map.put("timestamp", timeStr);
        String md5Str = "";
        try {
            StringBuilder tokenStr = new StringBuilder();
            tokenStr.append("token=").append(Global.global_token).append("&");
            md5Str = SignToken.createSign(map, true, tokenStr.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("dlzh", Global.global_user_account)
                .add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.loginOutUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMeHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                mMeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                        mMeHandler.sendMessage(msg);
                    } else {
                        // The reply body is read and parsed, but the result does not change the
                        // outcome; each branch sends the same logout code.
                        Util.LoginOutHuanXin();
                        Util.getGsonObject(response.body().string());
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                        mMeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mMeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                    mMeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * fragment; all network and cache threads report to it.
     */
    private Handler mMeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return;
            // Runs for every code, so the first reply of any flow dismisses an open progress
            // dialog.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_LOGIN_OUT_SUCCESS:
                    // Clears the stored login flag before opening the login screen; finishing the
                    // activity keeps back navigation from returning here.
                    updateDefaultDB();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case 99:
                    MsgToast.toast(getActivity(), getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_UPDATE_VERSION_UI:
                    // Progress messages keep the row disabled while the notification shows the
                    // percent in arg1.
                    mllUpload.setEnabled(false);
                    showNotifi(100, msg.arg1);
                    break;
                case HANDLER_MASSAGE_UPDATE_VERSION_LOSE:
                    mllUpload.setEnabled(true);
                    MsgToast.toast(getActivity(), "未找到更新", "s");
                    break;
                case HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS:
                    if (msg.arg1 == 111) {
                        MsgToast.toast(getActivity(), "您已是最新版本", "s");
                    } else {
                        if (mDownLoadUrl != null && mDownLoadUrl.length() > 0) {
                            downloadApk();
                        }
                    }
                    // Stays disabled while a download is queued; the download's finish or failure
                    // message enables the row again.
                    mllUpload.setEnabled(msg.arg1 == 111 || mDownLoadUrl == null || mDownLoadUrl.length() == 0
                            || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
                    break;
                case HANDLER_MASSAGE_UPDATE_APK_SUCCESS:
                    downFinishDlg();
                    break;
                // The partly written APK is removed so a later install attempt cannot pick it up.
                case HANDLER_MASSAGE_UPDATE_APK_LOSE:
                    mllUpload.setEnabled(true);
                    MsgToast.toast(getActivity(), "下载失败，请稍后再试", "s");
                    String uriInfo = Constant.DOWNLOAD_PATH + "cygj_update.apk";
                    FileUtil.deleteFile(uriInfo);
                    break;
                case HANDLER_MASSAGE_CLEAN_CACHE:
                    MsgToast.toast(getActivity(), "清理完成", "s");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Waits 500 ms, then deletes the internal cache, the external cache and the files in the log
     * directory before sending the cache-cleared code.
     */
    class ClearCacheThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DataCleanManager.cleanInternalCache(getActivity());
            DataCleanManager.cleanExternalCache(getActivity());
            File logFileDir = new File(Constant.LOG_PATH);
            DataCleanManager.deleteFilesByDirectory(logFileDir);
            Message msg = new Message();
            msg.what = HANDLER_MASSAGE_CLEAN_CACHE;
            mMeHandler.sendMessage(msg);
        }
    }

    /**
     * Falls back to "0M" if the size lookup throws, so the dialog always has text to show.
     */
    private String getCacheSizeAndShow() {
        String size = "0M";
        try {
            size = DataCleanManager.getTotalCacheSize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Updates the row with id 1 in default_setting: it keeps the account, sets is_login to 0 and
     * first_install to 1.
     */
    private void updateDefaultDB() {
        ContentValues value = new ContentValues();
        value.put("account", Global.global_user_account);
        value.put("is_login", 0);
        value.put("first_install", 1);
        db.update("default_setting", value, "id=?", new String[]{"1"});
    }

    /**
     * The dialog is created and shown only when none is tracked, so it is shown once per flow
     * until closePro runs.
     */
    private void showPro() {
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    /**
     * Nulling the field after dismiss lets the next showPro create a new dialog.
     */
    private void closePro() {
        if ((mProgress != null) && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
