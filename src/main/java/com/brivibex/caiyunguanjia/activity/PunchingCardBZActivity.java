/*
 * Collects optional photo attachments and shows a confirmation dialog on commit. Tapping the grid
 * cell whose position equals the number of selected images hides the keyboard and opens a
 * PicPopupWindow whose buttons go to itemsOnClick. That listener either starts the camera through
 * goCamera or opens AlbumActivity, while tapping any other cell opens GalleryActivity for that
 * image. Selected images live in Bimp.tempSelectBitmap, a static list shared with those screens;
 * onActivityResult appends camera shots to it and refreshes mPictureAdapter, and onDestroy empties
 * it. A camera result depends on mPhotoFilePath, which goCamera or onRequestPermissionsResult sets
 * before launching the capture.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.OldPictureAdapter;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.MsgToast;

import java.io.File;

public class PunchingCardBZActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private TextView mtvTime;
    private TextView mtvAddress;
    private TextView mtvCommit;
    private EditText metBZXX;
    private GridView mGridView;
    /**
     * Dialog opened by the commit button; the reference is kept so a second commit tap dismisses
     * it instead of opening another.
     */
    private CommonDialog mCommonDlg = null;
    private OldPictureAdapter mPictureAdapter;
    /**
     * Source picker popup; while it is showing, the same reference is reused, so repeated taps on
     * the add cell do not build a second window.
     */
    private PicPopupWindow mPicWindow;
    /**
     * Path of the file the camera is asked to fill; it is set just before each capture launch and
     * read back in onActivityResult, so it must not change between the two.
     */
    private String mPhotoFilePath = "";
    /**
     * Request code for camera results; the album and gallery screens use 2, so onActivityResult
     * can tell the two flows apart.
     */
    private static final int TAKE_PICTURE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punching_card);
        initView();
        onclick();

    }

    private void initView() {
        mrlBack = findViewById(R.id.back);
        mllAll = findViewById(R.id.pv_ll_all);
        mtvTime = findViewById(R.id.pc_tv_time);
        mtvAddress = findViewById(R.id.pc_tv_address);
        mtvCommit = findViewById(R.id.pc_tv_commit);
        metBZXX = findViewById(R.id.pc_et_bzxx);
        mGridView = findViewById(R.id.noScrollgridview);
        // Colour 0 is fully transparent, which removes the grid's pressed and selected highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mPictureAdapter = new OldPictureAdapter(this);
        mGridView.setAdapter(mPictureAdapter);
    }

    private void onclick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Positions 0 to size-1 are already-selected images, and a position equal to the
                // size is the cell after the last one, treated as the add request. With 3 images
                // chosen, tapping position 3 opens the picker, and tapping position 1 opens
                // GalleryActivity with ID 1.
                if (i == Bimp.getTempSelectBitmap().size()) {
                    InputMethodManager imm = (InputMethodManager) PunchingCardBZActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusView = PunchingCardBZActivity.this.getCurrentFocus();
                    // getCurrentFocus returns null when no view has focus, hence the check before
                    // its window token is used.
                    if (focusView != null) {
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                    if (mPicWindow == null || !mPicWindow.isShowing()) {
                        mPicWindow = new PicPopupWindow(PunchingCardBZActivity.this, mllAll, itemsOnClick);
                    }
                } else {
                    Intent intent = new Intent(PunchingCardBZActivity.this, GalleryActivity.class);
                    intent.putExtra("YL", "false");
                    intent.putExtra("ID", i);
                    startActivityForResult(intent, 2);//2-相册维护，跳转到查看大图页面
                }
            }
        });
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //打卡dialog
                if (mCommonDlg != null && mCommonDlg.isShowing()) {
                    mCommonDlg.dismiss();
                } else {
                    punchingDialog();
                }
            }
        });
    }

    private void punchingDialog() {
        // A new dialog is created on every call and replaces the stored reference, so only the
        // latest one can be reached through mCommonDlg.
        mCommonDlg = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_punching_card);
        mCommonDlg.show();
        TextView tvOk = mCommonDlg.findViewById(R.id.dialog_tv_ok);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }
    private void goCamera() {
        // Without CAMERA permission, a toast is shown and permission is requested with code 1;
        // capture then continues in onRequestPermissionsResult, which repeats these steps.
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {
            String fileName = FileUtil.getFileName("jpg");
            // The file name comes from FileUtil.getFileName with a jpg extension and is joined to
            // Constant.CHECK_PHOTO_PATH with a slash.
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
            File file = new File(mPhotoFilePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // Registering the path in MediaStore yields a content Uri, and passing that Uri as
            // EXTRA_OUTPUT makes the camera app write the full image there instead of returning
            // only a thumbnail in the result Intent.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // 这样就将文件的存储方式和uri指定到了Camera应用中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            MsgToast.toast(PunchingCardBZActivity.this, "请开启相机权限", "s");
            //没有权限，申请权限
            ActivityCompat.requestPermissions(PunchingCardBZActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Android delivers an empty result array when the permission request is
                // interrupted; nothing happens then, and the user has to tap again.
                if (grantResults.length == 0) {
                    break;
                }
                // On grant, this repeats goCamera's capture setup, so any change to the path or
                // Uri handling must be made in both places.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // 这样就将文件的存储方式和uri指定到了Camera应用中
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    //打开应用管理界面
                    Intent local = new Intent();
                    // When the permission is denied, the system settings page for this app is
                    // opened so the permission can be switched on by hand.
                    local.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    local.setData(uri);
                    startActivity(local);
                    //到此要关闭程序
                    finish();
                    // System.exit(0) ends the whole process right after the settings page is
                    // launched, not just this screen.
                    System.exit(0);
                }
                break;
        }

    }

    /**
     * The field initialiser runs when the activity is constructed, so the listener already exists
     * when a grid tap hands it to PicPopupWindow.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:
                    goCamera();
                    break;
                case R.id.btn_user_album:
                    // Caps the shared selection at 5 before the album opens; onActivityResult
                    // checks camera shots against the same Bimp.maxSize.
                    Bimp.maxSize = 5;
                    Intent intent = new Intent(PunchingCardBZActivity.this,
                            AlbumActivity.class);
                    startActivityForResult(intent, 2);//2-相册维护，跳转到相册页面
                    break;
                default:
                    break;
            }
            // Runs after every button, including unknown ids, so the popup closes whichever option
            // was chosen.
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // Code 2 is used by both AlbumActivity and GalleryActivity, and either may have
                // changed Bimp's list, so the grid is redrawn whatever the resultCode.
                if (mPictureAdapter != null) {
                    mPictureAdapter.notifyDataSetChanged();
                }
                break;
            case TAKE_PICTURE:
                // A shot is kept only when the camera returned RESULT_OK and the list is below
                // Bimp.maxSize. With maxSize 5 and 5 images already selected, the new photo is
                // dropped without any message.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize
                        && resultCode == RESULT_OK) {
                    Bitmap bm = BitmapUtils.getCompressedBitmap(
                            PunchingCardBZActivity.this, mPhotoFilePath);
                    // The compressed bitmap is passed to FileUtil.saveBitmap with the same capture
                    // path that the ImageBean below records.
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");

                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);

                    if (mPictureAdapter != null) {
                        mPictureAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void updateSuccess(String allUrl) {
        // Only the failure case is handled: a null or empty URL string shows a toast, and a
        // non-empty one does nothing here.
        if (allUrl == null || allUrl.length() == 0) {
            MsgToast.toast(PunchingCardBZActivity.this, "上传附件失败，请重新操作", "s");
        }
    }

    @Override
    protected void onDestroy() {
        // tempSelectBitmap belongs to the class Bimp rather than to this activity, so without the
        // clear below, the next screen that uses it would start with these images.
        super.onDestroy();


        Bimp.tempSelectBitmap.clear();//清空临时保存的原图数组
    }
}
