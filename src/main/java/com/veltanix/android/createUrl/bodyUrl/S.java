/*
 * Builds request strings for the S11_01 to S11_05 interfaces. Each method fills a new HashMap body
 * with patient, hospital and contact fields, taken from a PatientCardInfo or from plain arguments,
 * and returns BuildUrlCetner.creatUrl's result for the code. No method reads shared state. The two
 * getURLS11_02 overloads send the same keys to the same code and differ only in where brxm, jgdm
 * and lxdh come from.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.domain.PatientCardInfo;

import java.util.HashMap;

public class S {

	public static final int REPROTCODE = 1;
	public static final int BARCODE = 2;

	public static String getURLS11_01(PatientCardInfo patientCardInfo) {
		HashMap<String, Object> body = new HashMap<String, Object>();

		// brid, brlx, brxm, jgdm and lxdh all come from the card, and only the time range is
		// fixed.
		body.put("brid", patientCardInfo.getPatientid());
		body.put("brlx", patientCardInfo.getPatienttype());
		body.put("brxm", patientCardInfo.getPatientname());
		body.put("jgdm", patientCardInfo.getHospitalcode());
		body.put("lxdh", patientCardInfo.getLxdh());

		// The start and end times here are fixed literals, not inputs, whereas getURLS11_02 and
		// getURLS11_05 send both as empty strings.
		body.put("starttime", "19910101");
		body.put("endtime", "22220101");
		return BuildUrlCetner.creatUrl(body, "S11_01");
	}

	/**
	 * @param cxhm
	 *            查询号码
	 * @param type
	 *            查询类型
	 */
	public static String getURLS11_02(String cxhm, int type,
			PatientCardInfo patientCardInfo) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("cxhm", cxhm);
		body.put("type", type);
		body.put("brxm", patientCardInfo.getPatientname());
		body.put("jgdm", patientCardInfo.getHospitalcode());

		body.put("starttime", "");
		body.put("endtime", "");
		// lxdh comes from the card here, while the four-argument overload sends it empty.
		body.put("lxdh", patientCardInfo.getLxdh());
		return BuildUrlCetner.creatUrl(body, "S11_02");
	}

	/**
	 * @param cxhm
	 *            查询号码
	 * @param type
	 *            查询类型
	 * 
	 * @param brxm
	 *            病人姓名
	 * @param jgdm
	 *            医院代码
	 **/

	public static String getURLS11_02(String cxhm, int type, String brxm,
			String jgdm) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("cxhm", cxhm);
		body.put("type", type);
		body.put("brxm", brxm);
		body.put("jgdm", jgdm);

		body.put("starttime", "");
		body.put("endtime", "");
		// With no card to draw from, the contact number is sent as an empty string, but the key is
		// still present.
		body.put("lxdh", "");
		return BuildUrlCetner.creatUrl(body, "S11_02");
	}

	public static String getURLS11_03(String HospitalOrgNo) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("jgdm", HospitalOrgNo);
		return BuildUrlCetner.creatUrl(body, "S11_03");
	}

	public static String getURLS11_04(PatientCardInfo patientCardInfo) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("brid", patientCardInfo.getPatientid());
		body.put("brlx", patientCardInfo.getPatienttype());
		body.put("jgdm", patientCardInfo.getHospitalcode());
		return BuildUrlCetner.creatUrl(body, "S11_04");
	}

	/**
	 * @param cxhm
	 *            前端查询号码
	 * @param type
	 *            查询类型
	 * 
	 **/
	public static String getURLS11_05(String cxhm, int type,
			PatientCardInfo patientCardInfo) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("cxhm", cxhm);
		body.put("type", type);
		body.put("brxm", patientCardInfo.getPatientname());
		body.put("jgdm", patientCardInfo.getHospitalcode());
		// Sends the same body as the card overload of getURLS11_02 without lxdh, under code
		// S11_05.
		body.put("starttime", "");
		body.put("endtime", "");
		return BuildUrlCetner.creatUrl(body, "S11_05");
	}

}
