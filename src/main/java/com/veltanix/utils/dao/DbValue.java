/*
 * Collects column values in a ContentValues for BaseDao insert and update, with each put returning
 * this for chaining.
 */
package com.veltanix.utils.dao;

import android.content.ContentValues;

/**
 * 数据库写入的值集合，put 可链式调用
 */
public class DbValue {

    /**
     * A later put with the same key replaces the earlier value.
     */
    private ContentValues values = new ContentValues();

    public DbValue put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public DbValue put(String key, int value) {
        values.put(key, value);
        return this;
    }

    /** 布尔值存为 "1" / "0" */
    public DbValue put(String key, boolean value) {
        values.put(key, value ? "1" : "0");
        return this;
    }

    public DbValue put(String key, byte[] value) {
        values.put(key, value);
        return this;
    }

    /**
     * Returns the live ContentValues, not a copy.
     */
    public ContentValues getValues() {
        return values;
    }
}
