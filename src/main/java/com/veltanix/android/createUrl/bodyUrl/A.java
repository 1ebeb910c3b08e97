/*
 * Builds request strings for the A-series transaction codes. Each method copies its arguments, and
 * in some cases device or session values, into a fresh body map under fixed keys. It then passes
 * the map and its code to one BuildUrlCetner envelope. The unprefixed methods other than
 * getURLA001 use the plain envelope, getURLA001 and the v2_ methods use V2.0, and v2_1GetURLA002
 * uses V2.1. Methods that read AppContext.userSession call its getters directly, so a session must
 * be set up before they run.
 */
package com.veltanix.android.createUrl.bodyUrl;

import android.os.Build;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;

/**
 * @description 账户业务拼接URL
 */
public class A {

    /**
     * Sends the credentials with the fixed platform name Android under xtmc and
     * Build.VERSION.RELEASE, the device OS release string, under bbh.
     */
    public static String getURLA002(String password, String userName) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("yhm", userName);
        body.put("mm", password);
        body.put("xtmc", "Android");
        body.put("bbh", Build.VERSION.RELEASE);
        return BuildUrlCetner.creatUrl(body, "A002");
    }

    public static String getURLA003(String userName, String phoneNum) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("yhm", userName);
        body.put("sjhm", phoneNum);
        return BuildUrlCetner.creatUrl(body, "A003");
    }

    /**
     * The user id is read from the current session rather than passed in, so the six arguments are
     * the only fields the caller supplies.
     */
    public static String getURLA004(String xm, String sfzhm, String xb, String csny, String sjhm, String dz) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("yhid", AppContext.userSession.getUserId());
        body.put("xm", xm);
        body.put("sfzhm", sfzhm);
        body.put("xb", xb);
        body.put("csny", csny);
        body.put("sjhm", sjhm);
        body.put("dz", dz);
        return BuildUrlCetner.creatUrl(body, "A004");
    }

    /**
     * The jgdm argument is sent under the key hospitalid, not jgdm.
     */
    public static String getURLA005(String jgdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", jgdm);
        return BuildUrlCetner.creatUrl(body, "A005");
    }

    public static String getURLA006(String sjhm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("sjhm", sjhm);
        return BuildUrlCetner.creatUrl(body, "A006");
    }

    /**
     * The paging ints are turned into strings before sending, so pageno 1 reaches the JSON as "1",
     * not 1. getURLA014 builds the same body under code A014.
     */
    public static String getURLA013(String pydm, int pageno, int pagerow, String jgdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("jgdm", jgdm);
        body.put("pydm", pydm);
        body.put("pageno", String.valueOf(pageno));
        body.put("pagerow", String.valueOf(pagerow));
        return BuildUrlCetner.creatUrl(body, "A013");
    }

    public static String getURLA014(String pydm, int pageno, int pagerow, String jgdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("pydm", pydm);
        body.put("jgdm", jgdm);
        body.put("pageno", String.valueOf(pageno));
        body.put("pagerow", String.valueOf(pagerow));
        return BuildUrlCetner.creatUrl(body, "A014");
    }

    public static String getURLA015(String pydm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("pydm", pydm);
        return BuildUrlCetner.creatUrl(body, "A015");
    }

    /**
     * name and number go out under brxm and lxdh, next to jgdm.
     */
    public static String getURLA020(String name, String number, String jgdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("brxm", name);
        body.put("lxdh", number);
        body.put("jgdm", jgdm);
        return BuildUrlCetner.creatUrl(body, "A020");
    }

    public static String getURLA021(String jgdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("jgdm", jgdm);
        return BuildUrlCetner.creatUrl(body, "A021");
    }

    /**
     * Every entry of userData is copied into the body with its key unchanged. A null map makes
     * putAll throw NullPointerException.
     */
    public static String getURLA001(HashMap<String, Object> userData) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.putAll(userData);
        return BuildUrlCetner.creatUrlNew(body, "A001");
    }

    /**
     * @param password 密码
     * @param userName 用户名
     * @param aut 是否自动登录
     * @return url
     */
    public static String v2_1GetURLA002(String password, String userName, Boolean aut) {
        // Same body as getURLA002 plus Build.MODEL under phonemode, wrapped in the V2.1 envelope.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("yhm", userName);
        body.put("mm", password);
        body.put("xtmc", "Android");
        body.put("bbh", Build.VERSION.RELEASE);
        body.put("phonemode", Build.MODEL);
        return BuildUrlCetner.creatUrlNewV2_1(body, "A002");
    }

    /**
     * @param hospitalobjectid 医院id号
     * @return url
     */
    public static String v2_getURLA005(String hospitalobjectid) {
        // Both the user object id and the session id come from AppContext.userSession, so this
        // only works after a session exists.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", AppContext.userSession.getUserObjectId());
        body.put("hospitalobjectid", hospitalobjectid);
        body.put("sessionid", AppContext.userSession.getSessionId());
        return BuildUrlCetner.creatUrlNew(body, "A005");
    }

    /**
     * 根据身份信息进行身份绑定方案
     * @param name 姓名
     * @return url
     */
    public static String v2_GetURLA030(String jgdm, String name, String idCardNumber, String phoneNumber, String yzm) {
        // Only the session id comes from the session; the identity fields and yzm are all supplied
        // by the caller.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("jgdm", jgdm);
        body.put("xm", name);
        body.put("sfzhm",idCardNumber);
        body.put("sjhm", phoneNumber);
        body.put("sessionid", AppContext.userSession.getSessionId());
        body.put("yzm", yzm);
        return BuildUrlCetner.creatUrlNew(body, "A030");
    }

    /**
     * 上传头像
     */
    public static String v2_GetURLA031(String userobjectid) {
        // The avatar key is filled with the fixed string Android, and the session id is read from
        // AppContext.userSession.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", userobjectid);
        body.put("avatar", "Android");
        body.put("sessionid", AppContext.userSession.getSessionId());
        return BuildUrlCetner.creatUrlNew(body, "A031");
    }

    /**
     * 查询历史绑定
     */
    public static String v2_GetURLA032(String userobjectid) {
        // Sends the same device fields as v2_1GetURLA002 (platform name, OS release and model)
        // with the caller's user object id.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", userobjectid);
        body.put("xtmc", "Android");
        body.put("bbh", Build.VERSION.RELEASE);
        body.put("phonemode", Build.MODEL);
        return BuildUrlCetner.creatUrlNew(body, "A032");
    }

    /**
     * @param username 用户名
     * @param password 密码
     * @param smsauthcode 验证码
     */
    public static String v2_GetURLA033(String username, String password, String smsauthcode){
        // Unlike the other A builders, the keys here are the plain names username, password and
        // smsauthcode, and no session value is added.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("username", username);
        body.put("password", password);
        body.put("smsauthcode", smsauthcode);
        return BuildUrlCetner.creatUrlNew(body, "A033");
    }
}
