/*
 * Builds request strings for the BS codes, all with the plain BuildUrlCetner envelope. The
 * builders for BS001 to BS007 send identical two-field bodies made from a certificate type and
 * number, and differ only in the transaction code. The BS010 and BS011 builders each send a start
 * date and end date pair.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;

/**
 * 证明
 */
public class BS {

	/**
	 * Both arguments pass through unchanged under the keys certificatesType and certificatesNum,
	 * with no null or format check.
	 */
	public static String getURLBS001(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);

		return BuildUrlCetner.creatUrl(body, "BS001");
	}

	/**
	 * Builds the same body as getURLBS001; only the transaction code in the head tells these
	 * requests apart.
	 */
	public static String getURLBS002(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);
		return BuildUrlCetner.creatUrl(body, "BS002");
	}

	public static String getURLBS003(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);
		return BuildUrlCetner.creatUrl(body, "BS003");
	}

	public static String getURLBS004(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);
		return BuildUrlCetner.creatUrl(body, "BS004");
	}

	public static String getURLBS005(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);
		return BuildUrlCetner.creatUrl(body, "BS005");
	}

	public static String getURLBS006(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);
		return BuildUrlCetner.creatUrl(body, "BS006");
	}

	public static String getURLBS007(String certificatesType, String certificatesNum) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("certificatesType", certificatesType);
		body.put("certificatesNum", certificatesNum);
		return BuildUrlCetner.creatUrl(body, "BS007");
	}

    // 预防接种领取证明BS010
    public static String getURLBS010(String startdate, String enddate){
        // startdate and enddate are forwarded as given, with no check on format or order.
        // getURLBS011 builds the same body under BS011.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("startdate", startdate);
        body.put("enddate", enddate);
        return BuildUrlCetner.creatUrl(body, "BS010");
    }

    // 预防接种记录BS011
    public static String getURLBS011(String startdate,String enddate){
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("startdate", startdate);
        body.put("enddate", enddate);
        return BuildUrlCetner.creatUrl(body, "BS011");
    }
}
