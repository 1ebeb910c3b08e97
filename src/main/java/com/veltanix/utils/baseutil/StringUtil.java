/*
 * Static string helpers: blank tests, reflection of an object's fields into a map, line-mark
 * replacement and width-limited truncation.
 */
package com.veltanix.utils.baseutil;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 字符串工具
 */
public class StringUtil {

    /** null、空串或只有空白为真 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** 对象的字段名与值转成 HashMap */
    public static HashMap<String, Object> objToHash(Object obj) throws IllegalAccessException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Reads only fields declared by the object's own class, not inherited ones; static and
        // synthetic fields are skipped.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (field.isSynthetic() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets private fields be read.
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }
        return map;
    }

    /** 把文本中的换行标记换成换行符 */
    public static CharSequence parseTxtFormat(String text, String lineMark) {
        // Plain text replacement, not a regular expression; a null text throws.
        return text.replace(lineMark, "\n");
    }

    /** 按显示宽度截取，中文算两个字符，超出部分以 ... 结尾 */
    public static String subStringCN(String str, int length) {
        if (str == null) {
            return "";
        }
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            // Characters above 0xff count 2 and others 1: "中文ab" with length 4 reaches width 5 at
            // "a" and returns "中文...", three characters longer than the limit.
            width += str.charAt(i) > 0xff ? 2 : 1;
            if (width > length) {
                return str.substring(0, i) + "...";
            }
        }
        return str;
    }
}
