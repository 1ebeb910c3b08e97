/*
 * Format checks for mobile numbers and ID card numbers that return false instead of throwing.
 */
package com.veltanix.utils.baseutil;

import com.veltanix.utils.idcard.IDCard;

import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * 手机号、身份证号的格式校验。
 */
public class ValidationUtil {

	/**
	 * Compiled once: 1, then 3 to 9, then nine digits, eleven in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 11 位大陆手机号 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 18 位身份证号（地区、出生日期、校验位） */
	public static boolean isIdcard(String idcard) {
		try {
			return IDCard.IDCardValidate(idcard);
		} catch (ParseException e) {
			// A parse failure from the ID check counts as invalid.
			return false;
		}
	}
}
