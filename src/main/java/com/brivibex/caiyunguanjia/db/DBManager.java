/*
 * Wraps one SQLiteDatabase that is opened when the manager is built and shared by every method.
 * Generic helpers run raw queries, DDL, inserts and updates. saveCompanyDB keeps one
 * company_information row per login account and creates the table on first use. It updates an
 * existing row, or inserts either all 47 values by position or only the given columns.
 */
package com.brivibex.caiyunguanjia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivibex.caiyunguanjia.Global;

/**
 * 本地数据库（cygj.db）操作类，数据库由 DBHelpher 打开
 */
public class DBManager {

    /**
     * company_information 的列，顺序与 LoginActivity 传给 saveCompanyDB 的 47 个值一致；
     * address 由 ChangeAddressActivity 写入（所在省份）
     */
    private static final String[] COMPANY_COLUMNS = new String[]{
            "extAtrr", "zszt", "zssj", "zsry_dm", "zsry_mc", "zsry_bz", "yhid", "id", "code", "qylxDm",
            "sjhm", "name", "nsrsbh", "zydm", "szsf", "szcs", "qxdm", "email", "bzxx", "yhztDm",
            "logo", "yyzz", "yyzzNum", "gsjj", "qyzz", "qyzzNum", "qyyj", "qyyjNum", "state", "scbz",
            "lrry", "gxry", "scry", "createdate", "gxrq", "scrq", "province", "city", "xxdz", "is_enabled",
            "customerId", "fwksrq", "fwjsrq", "shyj", "jfsj", "jfzt", "user_account"};

    private static final String COMPANY_TABLE = "company_information";

    private DBHelpher helper;
    /**
     * Opened once in the constructor and never reopened, so no method may be called after
     * dbHelpClose.
     */
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBHelpher(context);
        db = helper.openDatabase();
    }

    /**
     * 判断表是否存在
     */
    public boolean tableIsExist(String tableName) {
        boolean result = false;
        // count(*) returns one row even when no table matches, giving 0 rather than an empty
        // cursor; the name is bound as a parameter.
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{tableName});
        if (cursor.moveToNext()) {
            result = cursor.getInt(0) > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * 查询，参数用 ? 占位
     */
    public Cursor find(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * 建表
     */
    public void createTable(String sql) {
        db.execSQL(sql);
    }

    /**
     * 插入，参数用 ? 占位
     */
    public void insert(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    /**
     * 修改，返回受影响的行数
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * 保存当前账号（Global.global_user_account）的公司信息到 company_information。
     * 已有该账号的记录时按 values 修改；没有时插入一行：传入完整的 47 个值（LoginActivity）
     * 就按列顺序插入，否则插入 values 里的列加上 user_account。
     */
    public void saveCompanyDB(Object[] objs, ContentValues values) {
        // Created on first use with the 47 listed columns plus address, which is last and not in
        // COMPANY_COLUMNS, so the positional insert never fills it.
        if (!tableIsExist(COMPANY_TABLE)) {
            StringBuilder sql = new StringBuilder("create table " + COMPANY_TABLE + " (");
            for (String column : COMPANY_COLUMNS) {
                // Every column ends with a comma, for example "yhid integer," and "name
                // varchar(100),"; the address clause that follows closes the list.
                sql.append(column).append(isLongColumn(column) ? " integer," : " varchar(100),");
            }
            sql.append("address varchar(100))");
            createTable(sql.toString());
        }
        Cursor cursor = find("select * from " + COMPANY_TABLE + " where user_account = ? ", new String[]{Global.global_user_account});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            // Updates only the columns present in values and leaves the rest of the row,
            // user_account included, unchanged.
            update(COMPANY_TABLE, values, "user_account = ?", new String[]{Global.global_user_account});
        } else if (objs != null && objs.length == COMPANY_COLUMNS.length) {
            // Reached only when no row exists and exactly 47 values arrive in COMPANY_COLUMNS
            // order; with 46 or 48 values the partial insert below runs instead.
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            // Builds matching lists; with three columns this gives "extAtrr,zszt,zssj" and
            // "?,?,?", and here both lists have 47 entries.
            for (int i = 0; i < COMPANY_COLUMNS.length; i++) {
                if (i > 0) {
                    columns.append(",");
                    marks.append(",");
                }
                columns.append(COMPANY_COLUMNS[i]);
                marks.append("?");
            }
            insert("insert into " + COMPANY_TABLE + " (" + columns + ") values (" + marks + ")", objs);
        } else {
            // Copies values so that adding user_account leaves the caller's ContentValues
            // unchanged.
            ContentValues row = new ContentValues(values);
            row.put("user_account", Global.global_user_account);
            db.insert(COMPANY_TABLE, null, row);
        }
    }

    // 日期（毫秒）和 yhid 按整数存
    private static boolean isLongColumn(String column) {
        // These five columns are created as integer; all other columns are created as
        // varchar(100).
        return "yhid".equals(column) || "createdate".equals(column) || "gxrq".equals(column)
                || "fwksrq".equals(column) || "fwjsrq".equals(column);
    }

    /**
     * 关闭数据库和 helper
     */
    public void dbHelpClose() {
        if (db != null) {
            db.close();
        }
        helper.close();
    }

    /**
     * 关闭数据库
     */
    public void SQLiteClose() {
        helper.SQLiteClose();
    }
}
