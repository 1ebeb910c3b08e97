/*
 * Checks 18-character ID numbers step by step and mobile numbers by pattern.
 */
package com.veltanix.utils.idcard;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 身份证号（GB 11643）与手机号校验。
 */
public class IDCard {

	/** 省级地区码（前两位） */
	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
			"45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81",
			"82", "91");
	/**
	 * Weights for the first 17 digits in the check sum.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted sum mod 11 to give the required last character.
	 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 18 位号码（调用方按 18 位截取性别位与出生日期）：地区码、出生日期（1900 年以后且不晚于今天）、
	 * 末位校验码都对时返回 true，否则 false（日期不对也只返回 false）。
	 */
	public static boolean IDCardValidate(String idStr) throws ParseException {
		if (idStr == null) return false;
		if (idStr.length() != 18) return false;
		String ai = idStr.substring(0, 17);
		// Only the first 17 characters must be digits; the last may be a digit or X.
		if (!ai.matches("\\d+")) return false;
		String birthday = ai.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as month 13 instead of rolling them over.
		format.setLenient(false);
		// With a ParsePosition, a bad date gives null instead of an exception.
		Date birth = format.parse(birthday, new ParsePosition(0));
		if (birth == null) return false;
		Calendar min = Calendar.getInstance();
		// Only the date fields are set, so the cutoff keeps the current time of day.
		min.set(1900, Calendar.JANUARY, 1);
		if (birth.after(new Date()) || birth.before(min.getTime())) return false;
		if (!AREA_CODES.contains(ai.substring(0, 2))) return false;
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (ai.charAt(i) - '0') * WEIGHTS[i];
		}
		// A weighted sum of 100 gives 100 % 11 = 1, so the last character must be '0'; a lowercase
		// x is accepted.
		return Character.toUpperCase(idStr.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}

	/** 11 位大陆手机号 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}
}
