/*
 * Static helpers that each put request fields into a new HashMap and pass it, with a fixed code
 * from WC001 to WC008, to BuildUrlCetner.creatUrl, returning that call's string. The first two
 * copy the fields of a PregnantInfo or BabyInfo by turning the object into JSON and back into a
 * map. The rest put their string arguments under fixed keys, and WC005 and WC006 send an empty
 * map.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.domain.area.BabyInfo;
import com.veltanix.android.domain.area.PregnantInfo;
import com.veltanix.utils.baseutil.JsonParser;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Each method builds its body in its own map before building its URL, so two threads calling
 * these methods at once do not share a body.
 */
public class WC {

	/**
	 * 声明组合URL的方法
	 */
	public static String getURLWC001(PregnantInfo pregnantInfo) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		try {
			// If either JSON step throws, putAll never runs, so the body stays empty and the WC001
			// URL is still built with no fields.
			body.putAll(JsonParser.parserToMap(JsonParser.map2Json(pregnantInfo)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return BuildUrlCetner.creatUrl(body, "WC001");
	}

	public static String getURLWC002(BabyInfo babyInfo) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		try {
			body.putAll(JsonParser.parserToMap(JsonParser.map2Json(babyInfo)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return BuildUrlCetner.creatUrl(body, "WC002");
	}
	
	public static String getURLWC003(String keyname) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("keyname", keyname);
		return BuildUrlCetner.creatUrl(body, "WC003");
	}
	public static String getURLWC004(String code) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("code", code);
		return BuildUrlCetner.creatUrl(body, "WC004");
	}
	public static String getURLWC005() {
		HashMap<String, Object> body = new HashMap<String, Object>();

		return BuildUrlCetner.creatUrl(body, "WC005");
	}
	public static String getURLWC006() {
		HashMap<String, Object> body = new HashMap<String, Object>();
		return BuildUrlCetner.creatUrl(body, "WC006");
	}
	public static String getURLWC007(String code) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("code", code);
		return BuildUrlCetner.creatUrl(body, "WC007");
	}
	
	public static String getURLWC008(String keyname, String rownum,String rowcount) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("keyname", keyname);
		// rownum and rowcount are passed on as strings, and nothing here checks that they hold
		// numbers.
		body.put("rownum", rownum);
		body.put("rowcount", rowcount);
		return BuildUrlCetner.creatUrl(body, "WC008");
	}

}
