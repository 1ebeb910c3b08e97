package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;

/**
 * Builders for the verification code requests; those not marked v2 use creatUrl.
 */
public class T {

	
	/**
	 * 验证码接口
	 * @param sjhm 手机号码
	 * @param functioncode 哪一个功能
	 * @return
	 */
	public static String getURLT001(String sjhm, String functioncode){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("sjhm", sjhm);
		body.put("gndm", functioncode);
		return BuildUrlCetner.creatUrl(body, "T001");
	}
	
	/**
	 * 验证码校验
	 * @param sjhm 手机号码
	 * @param yzm 验证码（未上送）
	 * @return
	 */
	public static String getURLT002(String sjhm, String yzm, int brlx, String sfzh, String brxm){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("sjhm", sjhm);
		body.put("brlx", brlx);
		body.put("sfzh", sfzh);
		body.put("brxm", brxm);
		body.put("jgdm", AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
		return BuildUrlCetner.creatUrl(body, "T002");
	}
	
	/**
	 * 公用线程 验证码 验证
	 * @param sjhm
	 * @param yzm
	 * @return
	 */
	public static String getURLT003Public(String sjhm, String yzm){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("sjhm", sjhm);
		body.put("yzm", yzm);
		return BuildUrlCetner.creatUrl(body, "T003");
	}
	
	/**
	 * 专用线程 验证码 验证
	 * @param sjhm
	 * @param yzm
	 * @return
	 */
	public static String getURLT003Private(String sjhm, String yzm){
		// Builds exactly the same body and code as getURLT003Public.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("sjhm", sjhm);
		body.put("yzm", yzm);
		return BuildUrlCetner.creatUrl(body, "T003");
	}

	/**
	 * @param hospitalobjectid
	 * @param patientcardid
	 * @param patienttype
	 * @param sfzh
	 * @param brxm
	 * @param sessionid
	 * @param yzm
	 * @return
	 */
	public static String v2_getURLT002(String hospitalobjectid, String patientcardid, int patienttype, String sfzh, String brxm, String sessionid, String yzm){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("hospitalobjectid", hospitalobjectid);
		body.put("brxm", brxm);
		body.put("sfzh", sfzh);
		body.put("patientcardid", patientcardid);
		body.put("patienttype", patienttype);
		body.put("sessionid", sessionid);
		body.put("yzm", yzm);
		return BuildUrlCetner.creatUrlNew(body, "T002");
	}
	
	/**
	 * v2
	 * 专用线程 验证码 验证
	 * @param username
	 * @param functioncode 
	 * @return
	 */
	public static String getURLT004Private(String username, int functioncode){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("username", username);
		// functioncode is sent as an int here, while getURLT001 sends it as a String under "gndm".
		body.put("functioncode", functioncode);
		return BuildUrlCetner.creatUrlNew(body, "T004");
	}
	
	/**
	 * 短信验证
	 * @param phone
	 * @param smsauthcode
	 * @param functioncode
	 * @return
	 */
	public static String getURLT005Private(String phone, String smsauthcode, int functioncode){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("phone", phone);
		body.put("smsauthcode", smsauthcode);
		body.put("functioncode", functioncode);
		return BuildUrlCetner.creatUrlNew(body, "T005");
	}
	
}
