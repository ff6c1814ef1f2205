/*
 * Shows one photo from the shared Bimp.tempSelectBitmap list at the index given by the "ID" extra,
 * titled with its 1-based position over the list size. Deleting removes that entry from the shared
 * list and returns RESULT_OK so the caller can refresh; back just finishes. The list is changed in
 * place, so the caller sees the removal without any data in the result.
 */
package com.brivibex.caiyunguanjia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;

/**
 * 查看大图：显示 Bimp.tempSelectBitmap 中第 "ID" 张照片，可删除。
 * "YL" 为 "true" 时只预览，不显示删除。
 */
public class GalleryActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private TextView mtvDelete;
    private ImageView mimgPhoto;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.gallery_tv_title);
        mtvDelete = (TextView) findViewById(R.id.gallery_tv_delete);
        mimgPhoto = (ImageView) findViewById(R.id.gallery_img);

        // A missing "ID" defaults to 0, the first photo.
        mPosition = getIntent().getIntExtra("ID", 0);
        if ("true".equals(getIntent().getStringExtra("YL"))) {
            mtvDelete.setVisibility(View.GONE);
        }
        // 位置已不在列表中（例如已被删除）就直接返回
        if (mPosition < 0 || mPosition >= Bimp.tempSelectBitmap.size()) {
            finish();
            return;
        }
        // For example, index 2 in a list of 5 shows "3/5".
        mtvTitle.setText((mPosition + 1) + "/" + Bimp.tempSelectBitmap.size());
        ImageBean bean = Bimp.tempSelectBitmap.get(mPosition);
        Bitmap bitmap = bean.getBitmap();
        // An entry without a decoded bitmap is decoded in compressed form from its path for
        // display.
        if (bitmap == null) {
            bitmap = BitmapUtils.getCompressedBitmap(this, bean.getPath());
        }
        mimgPhoto.setImageBitmap(bitmap);

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // remove(int) takes the index, so the later photos shift down and each of their
                // positions drops by one.
                Bimp.tempSelectBitmap.remove(mPosition);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
