/*
 * Each static method turns its inputs into a new HashMap body keyed by wire field names, then
 * returns the string that one of BuildUrlCetner's builders makes for a fixed interface code. The
 * inputs are arguments, fields of an IBinding, IRecord or PatientCardInfo, and in places values
 * read from the shared AppContext.userSession. The methods keep no state of their own. The plain
 * getURL methods go through creatUrl, and the v2_ methods, getURLI005 and the seven-argument
 * getURLI008 go through creatUrlNew, except v2_getURLI003, which uses creatUrlNewV2_1. A method
 * that reads AppContext.userSession needs it set before the call, or the call fails with a
 * NullPointerException at that read.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.createUrl.domain.IBinding;
import com.veltanix.android.createUrl.domain.IRecord;
import com.veltanix.android.domain.PatientCardInfo;

import java.util.HashMap;

public class I {

	/**
	 * 绑卡
	 * 
	 * @param bind
	 *            IBinding对象
	 * @return
	 */
	public static String getURLI001(IBinding bind) {
		// Keys are put in a set order, but a HashMap keeps no insertion order, so nothing
		// downstream can rely on the order of fields.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("kh", bind.getCardNum());
		body.put("sfzh", bind.getSfzh());
		body.put("brxm", bind.getName());
		// When the binding has no contact number, the logged-in user's mobile phone from
		// AppContext.userSession is sent instead, and only in that case is the session read.
		body.put("lxdh", bind.getLxdh() != null ? bind.getLxdh() : AppContext.userSession.getMobilePhone());
		body.put("jgdm", bind.getJgdm());
		body.put("jgmc", bind.getYymc());
		body.put("userid", bind.getUserId());
		// The card type is sent as text, so a type of 2 goes out as "2".
		body.put("khlx", String.valueOf(bind.getType()));
		String brid = bind.getBrId();
		// brid is added only when present, so a null id leaves the key out of the body rather than
		// sending it with a null value.
		if (brid != null) {
			body.put("brid", bind.getBrId());
		}
		body.put("brlx", bind.getBrlx());
		body.put("jlsj", bind.getJlsj());
		// In this overload jtdz is always sent as an empty string, while the PatientCardInfo
		// overload sends the card's own value.
		body.put("jtdz", "");
		return BuildUrlCetner.creatUrl(body, "I001");
	}

	/**
	 * 按就诊卡信息绑卡
	 * 
	 * @return
	 */
	public static String getURLI001(PatientCardInfo patientCardInfo) {
		// Sends the same I001 keys as the IBinding overload, but every value comes from the card
		// except userid, which is read from AppContext.userSession. No key is skipped or swapped
		// when its value is null.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("kh", patientCardInfo.getPatientcardid());
		body.put("sfzh", patientCardInfo.getPatientcardno());
		body.put("brxm", patientCardInfo.getPatientname());
		body.put("lxdh", patientCardInfo.getLxdh());
		body.put("jgdm", patientCardInfo.getHospitalcode());
		body.put("jgmc", patientCardInfo.getHospitalname());
		body.put("userid", AppContext.userSession.getUserId());
		body.put("khlx", patientCardInfo.getPatientcardtype());
		body.put("brid", patientCardInfo.getPatientid());
		body.put("brlx", patientCardInfo.getPatienttype());
		body.put("jlsj", patientCardInfo.getCreatetime());
		body.put("jtdz", patientCardInfo.getJtdz());
		return BuildUrlCetner.creatUrl(body, "I001");
	}

	/**
	 * 当前用户绑定卡查询
	 * 
	 * @param brid
	 * @param brlx
	 * @param jgdm
	 * @return
	 */
	public static String getURLI002(String brid, int brlx, String jgdm) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("brid", brid);
		body.put("brlx", brlx);
		body.put("jgdm", jgdm);
		return BuildUrlCetner.creatUrl(body, "I002");
	}
	
	/**
	 * 支付请求
	 * 
	 * @param record
	 * @param patientCardInfo
	 * @return
	 */
	public static String getURLI003(IRecord record,
			PatientCardInfo patientCardInfo) {
		// paytype is fixed at "1" here, whereas v2_getURLI003 takes the pay type from its caller.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("paytype", "1");
		body.put("kh", record.getKh());
		body.put("je", record.getJe());
		body.put("yhdm", record.getYhdm());
		body.put("khlx", record.getType());
		body.put("jgdm", record.getJgdm());
		body.put("brlx", record.getBrlx());
		body.put("brid", record.getBrid());
		return BuildUrlCetner.creatUrl(body, "I003");
	}

	/**
	 * 支付返回信息上送
	 * 
	 * @param orderid
	 * @param tn
	 * @param status
	 * @return
	 */
	public static String getURLI004(String orderid, String tn, int status) {
		// The order id goes under the mixed-case key orderId and status goes as an int, whereas
		// v2_getURLI004 uses lowercase orderid and a String status.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("orderId", orderid);
		body.put("tn", tn);
		body.put("status", status);
		return BuildUrlCetner.creatUrl(body, "I004");
	}

	/**
	 * 绑卡身份验证
	 * 
	 * @param hospitalId
	 * @param brxm
	 * @param brlx
	 * @param sfzh
	 * @param sjhm
	 * @return
	 */
	public static String getURLI006(String hospitalId, String brxm, int brlx,
			String sfzh, String sjhm) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		// The hospital id argument is sent under jgdm and the phone number under sjhm.
		body.put("jgdm", hospitalId);
		body.put("brlx", brlx);
		body.put("brxm", brxm);
		body.put("sfzh", sfzh);
		body.put("sjhm", sjhm);
		return BuildUrlCetner.creatUrl(body, "I006");
	}
	
	/**
	 * 交互查询
	 * @param patientCardInfo
	 * @param querypage
	 * @param pageno
	 * @param pagerow
	 * @return
	 */
	public static String getURLI007(PatientCardInfo patientCardInfo, String querypage,
			String pageno, String pagerow) {
		// The paging values pass through as the strings given, and brid, brlx and jgdm come from
		// the card.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("brid", patientCardInfo.getPatientid());
		body.put("brlx", patientCardInfo.getPatienttype());
		body.put("querypage", querypage);
		body.put("pageno", pageno);
		body.put("pagerow", pagerow);
		body.put("jgdm", patientCardInfo.getHospitalcode());
		return BuildUrlCetner.creatUrl(body, "I007");
	}

	/**
	 * @param jgdm
	 * @return
	 */
	public static String getURLI008(String jgdm) {
		// This one-key body goes through creatUrl, unlike the seven-argument overload below.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("jgdm", jgdm);
		return BuildUrlCetner.creatUrl(body, "I008");
	}

	/**
	 * @param jgdm  医院代码
	 * @param kh  卡号
	 * @param brlx 病人类型
	 * @param brid  病人id
	 * @return
	 */
	public static String getURLI009(String jgdm, String kh, int brlx, String brid) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("jgdm", jgdm);
		body.put("kh", kh);
		body.put("brlx", brlx);
		body.put("brid", brid);
		return BuildUrlCetner.creatUrl(body, "I009");
	}

	/**
	 * 初始化信息
	 * @return
	 */
	public static String getURLI020() {
		// An empty body is still passed, so the builder gets code I020 with no fields, while
		// v2_getURLI020 sends a filled body under the same code through creatUrlNew.
		HashMap<String, Object> body = new HashMap<String, Object>();
		return BuildUrlCetner.creatUrl(body, "I020");
	}

	/**
	 * 绑卡，带绑定类型
	 *
	 * @param patientCardInfo 绑定入参参数集合
	 * @return
	 */
	public static String v2_getURLI001(PatientCardInfo patientCardInfo, String hospitalobjectid, String userobjectid, String sessionid, String bindType, String cardlabel, String yzm) {
		// Uses the same code I001 as getURLI001 but goes through creatUrlNew, adds the hospital
		// and user object ids, and sends the card's patient type under patienttype instead of
		// brlx.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("hospitalobjectid", hospitalobjectid);
		body.put("userobjectid", userobjectid);
		body.put("kh", patientCardInfo.getPatientcardid());
		body.put("khlx", patientCardInfo.getPatientcardtype());
		body.put("lxdh", patientCardInfo.getLxdh());
		body.put("brid", patientCardInfo.getPatientid());
		body.put("jlsj", patientCardInfo.getCreatetime());
		body.put("jtdz", patientCardInfo.getJtdz());
		body.put("brxm", patientCardInfo.getPatientname());
		body.put("sfzh", patientCardInfo.getPatientcardno());
		body.put("patienttype", patientCardInfo.getPatienttype());

		body.put("bindtype", bindType); //绑定类型
		body.put("cardlabel", cardlabel);

		// The sessionid argument is sent under the key userid, and this body has no separate
		// sessionid key.
		body.put("userid", sessionid);
		body.put("yzm", yzm);


		return BuildUrlCetner.creatUrlNew(body, "I001");
	}

	/**
	 * 终端支付请求
	 *
	 * @param record  支付记录
	 * @param type 支付方式
	 * @return
	 */
	public static String v2_getURLI003(IRecord record, PatientCardInfo patientCardInfo, String type) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		// Object ids and payment fields come from the record, the pay type from the caller and the
		// session id from AppContext.userSession.
		body.put("userobjectid", record.getUserobjectid());
		body.put("hospitalobjectid", record.getHospitalobjectid());
		body.put("je", record.getJe());
		body.put("kh", record.getKh());
		body.put("brlx", record.getBrlx());
		body.put("brid", record.getBrid());
		body.put("paytype", type);
		body.put("sessionid", AppContext.userSession.getSessionId());
		// The only builder in these files that goes through creatUrlNewV2_1.
		return BuildUrlCetner.creatUrlNewV2_1(body, "I003");
	}

	/**
	 * 支付返回信息
	 *
	 * @param record
	 * @param type
	 * @return
	 */
	public static String v2_getURLI004(IRecord record, String type, String tn, String status, String orderId) {
		// Only the two object ids come from the record, and tn, status, pay type and order id are
		// taken from the arguments as given.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("userobjectid", record.getUserobjectid());
		body.put("hospitalobjectid", record.getHospitalobjectid());
		body.put("orderid", orderId);
		body.put("tn", tn);
		body.put("status", status);
		body.put("paytype", type);
		body.put("sessionid", AppContext.userSession.getSessionId());
		return BuildUrlCetner.creatUrlNew(body, "I004");
	}

	/**
	 * 交互查询
	 *
	 * @param patientCardInfo
	 * @param type
	 * @param queryPage
	 * @param pageno
	 * @param pagerow
	 * @return
	 */

	public static String getURLI005(PatientCardInfo patientCardInfo, String type, String queryPage,
                                    String pageno, String pagerow) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		// Both object ids and the session id are read from AppContext.userSession, and the
		// hospital id through getHospitalallinfo(), so the session and its hospital info must both
		// be set.
		body.put("userobjectid", AppContext.userSession.getUserObjectId());
		body.put("hospitalobjectid", AppContext.userSession.getHospitalallinfo().getHospitalObjectId());
		body.put("brid", patientCardInfo.getPatientid());
		// Joining the value to an empty string sends the patient type as text, so a type of 1
		// becomes "1".
		body.put("brlx", "" + patientCardInfo.getPatienttype());
		body.put("type", type);
		body.put("querypage", queryPage);
		body.put("pageno", pageno);
		body.put("pagerow", pagerow);
		body.put("sessionid", AppContext.userSession.getSessionId());
		return BuildUrlCetner.creatUrlNew(body, "I005");
	}

	/**
	 * @param userobjectid
	 * @param hospitalobjectid
	 * @param patientcardid
	 * @param patienttype
	 * @param sessionid
	 * @return
	 */
	public static String v2_getURLI006(String userobjectid, String hospitalobjectid, int patientcardid, String patienttype, String sessionid) {
		// The card id is an int here and goes into the body as one, while getURLI008 and
		// v2_getURLI021 take it as a String.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("userobjectid", userobjectid);
		body.put("hospitalobjectid", hospitalobjectid);
		body.put("patientcardid", patientcardid);
		body.put("patienttype", patienttype);
		body.put("sessionid", sessionid);
		return BuildUrlCetner.creatUrlNew(body, "I006");
	}

	/**
	 * @param jgdm                 机构代码（未上送）
	 * @param userobjectid         用户objectId
	 * @param hospitalobjectid     医院objectId
	 * @param patientcardid        卡号
	 * @param patienttype          就诊卡类型
	 * @param bindtype             绑定类型
	 * @param sessionid
	 * @return
	 */
	public static String getURLI008(String jgdm, String userobjectid, String hospitalobjectid, String patientcardid, String patienttype, String bindtype, String sessionid) {
		// The bind type and the caller's session id are sent with the card fields, and the session
		// id is not read from AppContext.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("userobjectid", userobjectid);
		body.put("hospitalobjectid", hospitalobjectid);
		body.put("patientcardid", patientcardid);
		body.put("patienttype", patienttype);
		body.put("bindtype", bindtype);
		body.put("sessionid", sessionid);
		return BuildUrlCetner.creatUrlNew(body, "I008");
	}

	/**
	 * 身份证和就诊卡绑定
	 *
	 * @param cardno     卡号
	 * @param cardtype  卡类型
	 * @param bindtype  绑定卡类型
	 * @param cardlabel  就诊卡身份证标签
	 * @return
	 */
	public static String v2_getURLI020(String userobjectid, String cardno, String cardtype, String bindtype, String cardlabel, String sessionid) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		// The card number and type travel under cardno and cardtype, not under the kh and khlx
		// keys used by the I001 builders.
		body.put("userobjectid", userobjectid);
		body.put("cardno", cardno);
		body.put("cardtype", cardtype);
		body.put("bindtype", bindtype);
		body.put("cardlabel", cardlabel);
		body.put("sessionid", sessionid);
		return BuildUrlCetner.creatUrlNew(body, "I020");
	}

	public static String v2_getURLI021(String userobjectid, String patientcardtype, String hospitalobjectid, String bindtype, String patientcardid, String sessionid, String patienttype) {
		// The body is built from the arguments alone, with patient card type and patient type as
		// separate keys under code I021.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("userobjectid", userobjectid);
		body.put("hospitalobjectid", hospitalobjectid);
		body.put("patientcardid", patientcardid);
		body.put("patientcardtype", patientcardtype);
		body.put("patienttype", patienttype);
		body.put("bindtype", bindtype);
		body.put("sessionid", sessionid);
		return BuildUrlCetner.creatUrlNew(body, "I021");
	}

}
