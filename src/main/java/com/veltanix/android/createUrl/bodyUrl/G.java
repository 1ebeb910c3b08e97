/*
 * Builds request strings for interfaces G001 and G004. Each method puts its arguments into a new
 * HashMap body and returns BuildUrlCetner.creatUrl's result, and G001 adds a fixed len of 80.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;

public class G {

	public static String getURLG001(int hid) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("hid", hid);
		body.put("len", 80);
		return BuildUrlCetner.creatUrl(body, "G001");
	}

	public static String getURLG004(String code, String lastviewdate) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("code", code);
		body.put("lastviewdate", lastviewdate);
		return BuildUrlCetner.creatUrl(body, "G004");
	}

}
