/*
 * Displays a single image file named by the "path" extra, decoded in compressed form by
 * BitmapUtils, under the title given by "name". Back finishes the activity, and nothing is
 * returned to the caller.
 */
package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;

/**
 * 查看本地图片附件：extra "path" 为文件路径，"name" 为标题
 */
public class ImageShowActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private ImageView mimgShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.image_show_tv_title);
        mimgShow = (ImageView) findViewById(R.id.image_show_img);

        // A missing "name" extra leaves the title empty, since setText receives null.
        mtvTitle.setText(getIntent().getStringExtra("name"));
        // Decoding runs on the main thread during onCreate, before the screen is shown.
        mimgShow.setImageBitmap(BitmapUtils.getCompressedBitmap(this, getIntent().getStringExtra("path")));

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
