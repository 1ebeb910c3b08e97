/*
 * Converts values read from the database into booleans and strings.
 */
package com.veltanix.utils.dao;

/**
 * 数据库取值转换
 */
public class DbUtil {

    /** "1" 或 "true" 为真，其余（含 null）为假 */
    public static boolean getStringToBoolean(String value) {
        // Calling equals on the literals makes null give false; "TRUE" counts, but "yes" and "0"
        // do not, which matches the "1"/"0" that DbValue writes.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** null 读作空串 */
    public static String readDbString(Object value) {
        return value == null ? "" : value.toString();
    }
}
