package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brivibex.caiyunguanjia.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helper for the photo tests: the device's image store (the MediaStore "media" provider, holding the rows the
 * test or the camera path puts there), photo files on external storage, and the way a screen reaches AlbumActivity.
 */
public class PhotoMedia extends ContentProvider {

    static final List<ContentValues> rows = new ArrayList<>();

    /**
     * An empty image store, and the storage and camera permissions the screens check. Frames are drawn only when the
     * clock moves (see await): the host screens' keyboard listeners request a new layout from every layout, which
     * Robolectric's default (a frame at once) turns into an endless loop of the main looper.
     */
    static void install() {
        ShadowChoreographer.setPaused(true);
        rows.clear();
        Robolectric.setupContentProvider(PhotoMedia.class, "media");
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A JPEG of the given size in the camera folder, listed in the image store. */
    static String photo(String name, int width) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name + ".jpg");
        write(file.getPath(), width);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        rows.add(values);
        return file.getPath();
    }

    /** Writes a JPEG (width x 40, the colour taken from the width) as a camera would. */
    static void write(String path, int width) throws IOException {
        new File(path).getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, new Color(width % 256, x % 256, y * 5).getRGB());
            }
        }
        ImageIO.write(image, "jpg", new File(path));
    }

    /** Taps a view behind a NoDoubleClickListener, past its one-second guard. */
    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    /** Chooses one of PicPopupWindow's buttons (btn_user_album / btn_photograph) and returns the Intent it started. */
    static Intent choose(Activity host, int button) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    /** Picks these positions in AlbumActivity and confirms. */
    static AlbumActivity pick(Intent albumIntent, int... positions) {
        AlbumActivity album = Backend.start(AlbumActivity.class, albumIntent);
        for (int position : positions) {
            Shadows.shadowOf((GridView) album.findViewById(com.brivibex.caiyunguanjia.R.id.album_gv)).performItemClick(position);
        }
        album.findViewById(com.brivibex.caiyunguanjia.R.id.album_tv_ok).performClick();
        return album;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // newest first, as the picker asks (DATE_ADDED DESC)
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = rows.get(i).get(projection[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
