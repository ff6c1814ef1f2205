package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 查看本地图片附件：extra "path"/"name"，或 Bundle 中的 "URL"/"title"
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

        String path = getIntent().getStringExtra("path");
        if (path == null) {
            path = getIntent().getStringExtra("URL");
        }
        String name = getIntent().getStringExtra("name");
        if (name == null) {
            name = getIntent().getStringExtra("title");
        }
        if (name != null) {
            mtvTitle.setText(name);
        }
        if (path != null) {
            Glide.with(this).load(new File(path)).into(mimgShow);
        }

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
