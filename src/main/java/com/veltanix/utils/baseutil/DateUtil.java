/*
 * Static date helpers built on SimpleDateFormat and Calendar; each call makes its own formatter,
 * so no formatter is shared across threads.
 */
package com.veltanix.utils.baseutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /** 按格式返回当前时间 */
    public static String easyDateFormat(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static Date getDate() {
        return new Date();
    }

    /**
     * 日期加减：unit 为 "y" 年、"M" 月、"d" 日、"H" 时、"m" 分、"s" 秒
     */
    public static Date getDateAdd(Date date, int amount, String unit) {
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int field;
        // Unit codes are case sensitive ("M" month, "m" minute); "d" and any unrecognized code
        // fall through to days, and a null unit throws NullPointerException.
        switch (unit) {
            case "y":
                field = Calendar.YEAR;
                break;
            case "M":
                field = Calendar.MONTH;
                break;
            case "H":
                field = Calendar.HOUR_OF_DAY;
                break;
            case "m":
                field = Calendar.MINUTE;
                break;
            case "s":
                field = Calendar.SECOND;
                break;
            default:
                field = Calendar.DAY_OF_MONTH;
        }
        // Calendar.add carries into larger fields, and adding months clamps the day to the last
        // day of the target month.
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** 两个时间相差的毫秒数（first - second） */
    public static long getDateDiffLong(Date first, Date second) {
        return first.getTime() - second.getTime();
    }

    /** 解析失败或为空时返回 null */
    public static Date stringToDate(String text, String format) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        try {
            // The formatter is lenient, so out-of-range fields roll over, and any text after the
            // parsed prefix is ignored.
            return new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
