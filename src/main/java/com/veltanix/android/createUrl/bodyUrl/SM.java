/*
 * Builds request strings for the SM0101 to SM0701 interfaces. Each method puts its arguments,
 * unchanged, into a new HashMap body under fixed keys and returns BuildUrlCetner.creatUrlNew's
 * result for the code. The methods share no state, and each can be called on its own. The keys
 * partcode, classificcode, symptomcode and sex recur across the methods.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;
import java.util.List;

public class SM {

	public static String getURLSM0101(String partcode) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("partcode", partcode); 
		return BuildUrlCetner.creatUrlNew(body, "SM0101");
	}

	public static String getURLSM0201(String partcode) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("partcode", partcode);
		return BuildUrlCetner.creatUrlNew(body, "SM0201");
	}

	public static String getURLSM0301(String partcode, String classificcode,
			String pageindex, String pagesize, String sex) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("partcode", partcode);
		body.put("classificcode", classificcode);
		// pageindex and pagesize are taken as strings and passed through with no checking or
		// conversion.
		body.put("pageindex", pageindex);
		body.put("pagesize", pagesize);
		body.put("sex", sex);
		return BuildUrlCetner.creatUrlNew(body, "SM0301");
	}

	public static String getURLSM0401(String partcode, String symptomcode, String sex) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("partcode", partcode);
		body.put("symptomcode", symptomcode);
		body.put("sex", sex);
		return BuildUrlCetner.creatUrlNew(body, "SM0401");
	}

	public static String getURLSM0501(String partcode, String classificcode,
			String symptomcode, String sex) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("partcode", partcode);
		body.put("classificcode", classificcode);
		body.put("symptomcode", symptomcode);
		body.put("sex", sex);
		return BuildUrlCetner.creatUrlNew(body, "SM0501");
	}

	public static String getURLSM0601(String partcode, String classificcode,
			String symptomcode, String sex, List<String> correlateCodes) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("partcode", partcode);
		body.put("classificcode", classificcode);
		body.put("symptomcode", symptomcode);
		body.put("sex", sex);
		// The codes go in as a List object under correlate_codes, the only non-String value in
		// these bodies. How the list is encoded depends on creatUrlNew, and a null list is stored
		// as null.
		body.put("correlate_codes", correlateCodes);
		return BuildUrlCetner.creatUrlNew(body, "SM0601");
	}

	public static String getURLSM0701(String visitdepart) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("visitdepart", visitdepart);
		return BuildUrlCetner.creatUrlNew(body, "SM0701");
	}

}
