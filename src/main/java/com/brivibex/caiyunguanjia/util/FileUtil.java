package com.brivibex.caiyunguanjia.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 生成不重复的文件名：时间 + 随机串 + "." + 扩展名
     */
    public static String getFileName(String ext) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String random = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return time + "_" + random + "." + ext;
    }

    /**
     * 把图片以 JPEG 保存为 new File(dir, name)（name 为 "" 时 dir 就是文件路径），覆盖已有文件
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
