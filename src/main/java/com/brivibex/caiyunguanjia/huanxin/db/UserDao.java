/*
 * Stores contacts in a private SQLite database keyed by user name, turning each EaseUser into a
 * row of name, nick and avatar and back again. Every method opens the database through the helper
 * and closes it before returning, so no connection is held between calls. Writes use replace, so
 * saving a name that already exists overwrites its row instead of failing.
 */
package com.brivibex.caiyunguanjia.huanxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信联系人（用户名、昵称、头像）的本地存储，库 huanxin_user.db，表 uers
 */
public class UserDao {

    /**
     * Every query goes through this constant, so the table name is written in one place only.
     */
    public static final String TABLE_NAME = "uers";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";

    private UserDBHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new UserDBHelper(context);
    }

    /**
     * 保存一个联系人，已存在的同名联系人被替换
     */
    public void saveContact(EaseUser user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // replace removes any row with the same username key before inserting, so the old nick and
        // avatar are lost even when the new user has them null.
        db.replace(TABLE_NAME, null, toValues(user));
        db.close();
    }

    /**
     * 保存一组联系人，逐个替换同名联系人，其他联系人保留
     */
    public void saveContactList(List<EaseUser> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction covers the whole list: all rows are written, or none if an exception
        // escapes; an empty list commits nothing.
        db.beginTransaction();
        try {
            for (EaseUser user : contactList) {
                db.replace(TABLE_NAME, null, toValues(user));
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached, and it must
            // run before close.
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 读出全部联系人，以用户名为 key
     */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            // username is the primary key, so no two rows share it and map entries never overwrite
            // one another.
            String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            EaseUser user = new EaseUser(username);
            user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
            user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
            users.put(username, user);
        }
        cursor.close();
        db.close();
        return users;
    }

    private ContentValues toValues(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, user.getUsername());
        values.put(COLUMN_NAME_NICK, user.getNick());
        values.put(COLUMN_NAME_AVATAR, user.getAvatar());
        return values;
    }

    private static class UserDBHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;

        UserDBHelper(Context context) {
            super(context, "huanxin_user.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
