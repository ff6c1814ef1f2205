/*
 * Loads a photo file as a Bitmap no larger than the screen needs. It first reads only the image
 * size to choose a power-of-two sample rate, then decodes with that rate. It then rotates the
 * result by the angle its EXIF orientation tag gives. A failed decode yields null, and an
 * unreadable EXIF tag means no rotation.
 */
package com.brivibex.caiyunguanjia.view.CheckPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtils {

    /**
     * 按屏幕尺寸采样读取图片，并按 EXIF 方向摆正。图片无法解码时返回 null
     */
    public static Bitmap getCompressedBitmap(Context context, String path) {
        // The short screen side limits the image's short side and the long side limits the long
        // side, so a photo is judged the same way in either device orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int reqWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int reqHeight = Math.max(dm.widthPixels, dm.heightPixels);

        // 先只读尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
        // outHeight, so the flag has to be cleared before the real decode.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the source itself, so the original is recycled only when
            // it is a distinct copy, never the bitmap being returned.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * 采样率取 2 的幂，使短边、长边分别不超过要求的宽、高
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = Math.min(options.outWidth, options.outHeight);
        int height = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // Example: a 4000x3000 photo on a 1080x1920 screen gives short 3000 and long 4000; rate 2
        // leaves 1500 > 1080, and rate 4 leaves 750 and 1000, so 4 is returned.
        while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 读取照片 EXIF 中的旋转角度
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
