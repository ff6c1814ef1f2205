/*
 * Lets the user tick photos from MediaStore and appends them to the shared Bimp.tempSelectBitmap
 * on confirm. onCreate snapshots the paths already in Bimp, loads every image once into an
 * all-images list and per-album buckets, then shows the all-images list in a grid. Taps toggle
 * paths in a separate chosen list; the title opens a picker that only swaps the grid's source
 * list. Back returns RESULT_CANCELED and never touches Bimp; confirm decodes each chosen path into
 * Bimp and returns RESULT_OK.
 */
package com.brivibex.caiyunguanjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.ImageBucket;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册多选：列出手机中的图片（可按相册切换），勾选后点完成加入 Bimp.tempSelectBitmap，
 * 总数不超过 Bimp.maxSize。已在 Bimp 中的图片显示为已选，不能在这里取消（在大图页删除）。
 */
public class AlbumActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private TextView mtvOk;
    private GridView mGridView;
    private AlbumAdapter mAdapter;

    /**
     * 全部图片
     */
    private List<ImageBean> mAllImageList = new ArrayList<ImageBean>();
    /**
     * 按相册分组
     */
    private List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();
    /**
     * 当前显示的图片
     */
    private List<ImageBean> mShowList = new ArrayList<ImageBean>();
    /**
     * 本次勾选的图片路径
     */
    private List<String> mChosePathList = new ArrayList<String>();
    /**
     * 进入时 Bimp 中已有的图片路径
     */
    private List<String> mSelectedPathList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.album_tv_title);
        mtvOk = (TextView) findViewById(R.id.album_tv_ok);
        mGridView = (GridView) findViewById(R.id.album_gv);

        // Must run before the grid is built: getView and the tap handler use this snapshot to draw
        // pre-selected images as checked and to count them toward the cap.
        for (ImageBean bean : Bimp.tempSelectBitmap) {
            mSelectedPathList.add(bean.getPath());
        }
        loadImages();
        // The grid starts on all images; mShowList is its own list so an album switch can clear
        // and refill it without touching mAllImageList or the buckets.
        mShowList.addAll(mAllImageList);
        mAdapter = new AlbumAdapter();
        mGridView.setAdapter(mAdapter);
        // Shows the starting count, which is just the number already in Bimp; with 2 there the
        // button reads "完成(2/" + maxSize + ")".
        refreshOkText();
        onClick();
    }

    /**
     * 从 MediaStore 读取图片，按时间倒序，同时按相册名分组
     */
    private void loadImages() {
        // Only the file path and album name are read; each ImageBean keeps just the path, and
        // bitmaps are decoded later, on confirm.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null; then every list stays empty, the grid shows nothing and the album
        // picker offers only the all-images entry.
        if (cursor == null) {
            return;
        }
        // LinkedHashMap keeps buckets in the order their first image appears, and rows arrive
        // newest first, so the album holding the newest image is listed first.
        Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent; the
            // finally block still closes the cursor.
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows whose file is gone from disk are skipped, so the counts shown in the picker
                // cover only files that exist.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageBean bean = new ImageBean();
                bean.setPath(path);
                // The same ImageBean object goes into both the all-images list and its bucket.
                mAllImageList.add(bean);

                String bucketName = cursor.getString(bucketIndex);
                // Images with no album name are grouped under the empty name, which shows in the
                // picker as only the count, e.g. "（3）", and sets an empty title when picked.
                if (bucketName == null) {
                    bucketName = "";
                }
                ImageBucket bucket = bucketMap.get(bucketName);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = bucketName;
                    bucket.imageList = new ArrayList<ImageBean>();
                    bucketMap.put(bucketName, bucket);
                }
                bucket.imageList.add(bean);
                // count stays equal to imageList.size() and is the number the picker displays.
                bucket.count++;
            }
        } finally {
            cursor.close();
        }
        mBucketList.addAll(bucketMap.values());
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // 点标题切换相册
        mtvTitle.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                chooseBucket();
            }
        });
        mtvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Paths go in the order they were ticked, stopping once Bimp holds maxSize images,
                // so any extra ticks are dropped rather than pushing Bimp past the cap.
                for (String path : mChosePathList) {
                    if (Bimp.tempSelectBitmap.size() >= Bimp.maxSize) {
                        break;
                    }
                    ImageBean bean = new ImageBean();
                    // Each chosen image is decoded and compressed here on the main thread before
                    // finish(), so the tap takes as long as all the decodes together.
                    bean.setBitmap(BitmapUtils.getCompressedBitmap(AlbumActivity.this, path));
                    bean.setPath(path);
                    Bimp.tempSelectBitmap.add(bean);
                }
                // RESULT_OK is returned even when nothing new was ticked.
                setResult(RESULT_OK);
                finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mShowList, the list the grid is showing now, so it stays
                // correct after an album switch.
                String path = mShowList.get(position).getPath();
                if (mSelectedPathList.contains(path)) {
                    return;
                }
                if (mChosePathList.contains(path)) {
                    mChosePathList.remove(path);
                } else if (mSelectedPathList.size() + mChosePathList.size() >= Bimp.maxSize) {
                    MsgToast.toast(AlbumActivity.this, "最多只能选择" + Bimp.maxSize + "张图片", "s");
                    return;
                } else {
                    mChosePathList.add(path);
                }
                // Redraws the grid so the check mark flips, then updates the counter on the
                // confirm button.
                mAdapter.notifyDataSetChanged();
                refreshOkText();
            }
        });
    }

    private void chooseBucket() {
        // Slot 0 is the all-images entry, so the array is one longer than the bucket list and
        // bucket i sits at slot i + 1.
        final String[] items = new String[mBucketList.size() + 1];
        items[0] = "全部图片（" + mAllImageList.size() + "）";
        for (int i = 0; i < mBucketList.size(); i++) {
            items[i + 1] = mBucketList.get(i).bucketName + "（" + mBucketList.get(i).count + "）";
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ticks survive a switch because selection is kept by path in mChosePathList, not
                // by grid position.
                mShowList.clear();
                if (which == 0) {
                    mShowList.addAll(mAllImageList);
                    mtvTitle.setText("全部图片");
                } else {
                    // Undoes the one-slot shift: with two buckets, tapping the third item (which
                    // == 2) opens mBucketList.get(1).
                    ImageBucket bucket = mBucketList.get(which - 1);
                    mShowList.addAll(bucket.imageList);
                    mtvTitle.setText(bucket.bucketName);
                }
                mAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * 完成按钮显示 已选数/最多数
     */
    private void refreshOkText() {
        mtvOk.setText("完成(" + (mSelectedPathList.size() + mChosePathList.size()) + "/" + Bimp.maxSize + ")");
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShowList.size();
        }

        @Override
        public Object getItem(int position) {
            return mShowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the grid has none to recycle; otherwise its holder is
            // taken from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_album, parent, false);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.item_album_img);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.item_album_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = mShowList.get(position).getPath();
            // Glide loads and center-crops the file asynchronously, and calling into() on a
            // recycled ImageView replaces that view's earlier request.
            Glide.with(AlbumActivity.this).load(new File(path)).centerCrop().into(holder.img);
            // A cell is checked when its path is in either list, so pre-selected images show as
            // checked even though taps on them are ignored.
            boolean checked = mSelectedPathList.contains(path) || mChosePathList.contains(path);
            holder.imgCheck.setImageResource(checked ? R.mipmap.check_on : R.mipmap.check_off);
            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the activity.
     */
    private static class ViewHolder {
        ImageView img;
        ImageView imgCheck;
    }
}
