/*
 * Wraps one writable SQLiteDatabase held in a static field, so every instance and the static
 * methods use the same connection.
 */
package com.veltanix.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库访问：应用只有一个库，getDb 和 update 为静态方法
 */
public class BaseDao {

    private static SQLiteDatabase db;

    public BaseDao(DatabaseHelper helper) {
        // Each construction replaces the shared database with the one from this helper.
        db = helper.getWritableDatabase();
    }

    /**
     * null until a BaseDao has been constructed.
     */
    public static SQLiteDatabase getDb() {
        return db;
    }

    /** 返回新行的 id，失败返回 -1 */
    public long insert(String table, DbValue values) {
        return db.insert(table, null, values.getValues());
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns) {
        return db.query(table, columns, null, null, null, null, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        return db.query(table, columns, selection, selectionArgs, null, null, null);
    }

    public static int update(String table, DbValue values, String whereClause) {
        // No where arguments are bound, so whereClause must carry its values itself; before any
        // BaseDao exists this throws NullPointerException.
        return db.update(table, values.getValues(), whereClause, null);
    }
}
