/*
 * Creates and opens a SQLite file named cygj.db at the path the Context returns for that name, and
 * seeds it on first creation. openDatabase makes the parent folder if needed, creates an empty
 * file when none exists and records that, opens it, and calls onCreate only in that case, so the
 * default_setting table and its row are written once. The opened database is kept in a field that
 * onCreate and SQLiteClose both use, so openDatabase must run first.
 */
package com.brivibex.caiyunguanjia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DBHelpher extends SQLiteOpenHelper {
    private final static int mDBVersion = 1;

    static String DATABASE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/Android/data/com.brivibex.caiyunguanjia/db";
    Context mContext = null;
    SQLiteDatabase database = null;
    public DBHelpher(Context context) {

        super(context, "cygj" + ".db", null, mDBVersion);
        this.mContext = context;
    }

    public SQLiteDatabase openDatabase() {
        String strDatabaseName = "cygj.db";
        File dir = mContext.getDatabasePath(strDatabaseName);
        String strDataBasePath = dir.getPath();
        File f = dir.getParentFile();
        boolean isFirstCreate = false;
        if (f != null && !f.exists()) {
            f.mkdirs();
        }
        try {
            if (!dir.exists()) {
                dir.createNewFile();
                isFirstCreate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null when the file cannot be created and must check for it.
            return null;
        }

        // Opening directly bypasses SQLiteOpenHelper's version handling, so mDBVersion and
        // onUpgrade play no part here.
        database = SQLiteDatabase.openOrCreateDatabase(strDataBasePath, null);


        if (isFirstCreate) {
            this.onCreate(database);
        }
        return database;

    }

    /**
     * 关闭数据库
     *
     */
    public void SQLiteClose() {
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Works on the database opened by openDatabase(), not on the parameter
        database.execSQL("CREATE TABLE IF NOT EXISTS default_setting (personid integer primary key autoincrement, is_login varchar(20), first_install varchar(20),account varchar(50),id varchar(20),is_remember_pwd varchar(20),password varchar(50),start_bg_url varchar(100))");
        // The values bind in column order, giving a seed row with is_login 0, first_install 0, id
        // 1, is_remember_pwd 0 and empty strings elsewhere.
        database.execSQL("insert into default_setting(is_login,first_install,account,id,is_remember_pwd,password,start_bg_url) values(?,?,?,?,?,?,?)",new Object[]{"0","0","","1","0","",""});

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
