/*
 * Builds request strings for the C-series codes. Each body is filled from a Bundle, from explicit
 * arguments or from AppContext.userSession, then passed to a BuildUrlCetner envelope. getURLC001
 * and getURLC005 use the plain envelope, v19_getURLC001 and getURLC002 use V1.9, and the v2_
 * methods use V2.0. Bundle values are read with getString, so a missing key puts null into the
 * body.
 */
package com.veltanix.android.createUrl.bodyUrl;

import android.os.Bundle;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;

/**
 * @description 挂号
 */
public class C {

    /**
     * Mixes two sources: patient and schedule fields come from the bundle, mostly under upper-case
     * keys, while the user id, phone and address come from the session. bundle must not be null.
     */
    public static String getURLC001(Bundle bundle) {
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("yhid", AppContext.userSession.getUserId());
        body.put("brxm", bundle.getString("brxm"));
        body.put("sfzhm", bundle.getString("sfzhm"));
        body.put("brxb", bundle.getString("brxb"));
        body.put("csny", bundle.getString("csny"));
        body.put("sjhm", AppContext.userSession.getMobilePhone());
        body.put("lxdz", AppContext.userSession.getAddress());
        body.put("hospitalid", bundle.getString("HOSPID"));
        body.put("yysj", bundle.getString("YYSJ"));
        body.put("pbid", bundle.getString("PBID"));
        body.put("fzxh", bundle.getString("FZXH"));
        // The bundle's BZKSDM value is sent under ksbm.
        body.put("ksbm", bundle.getString("BZKSDM"));
        body.put("ysdm", bundle.getString("YSDM"));
        body.put("ysmc", bundle.getString("YSMC"));
        body.put("ynbm", bundle.getString("YNBM"));
        body.put("bcbm", "");
        body.put("ynlsh", bundle.getString("YNLSH"));
        body.put("yzhm", "123456");
        body.put("ztbz", bundle.getString("ZTBZ"));

        return BuildUrlCetner.creatUrl(body, "C001");
    }

    /**
     * The user id is read from the session, so yylsh is the only value the caller supplies.
     */
    public static String getURLC005(String yylsh) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("yylsh", yylsh);
        body.put("yhid", AppContext.userSession.getUserId());
        return BuildUrlCetner.creatUrl(body, "C005");
    }

    /**
     * @param bundle 挂号信息
     * @param usercode 用户代码
     * @param mobliePhone 手机号
     * @param address 地址
     * @param userobjectid userobjectid
     * @param hospitalcode 医院代码
     * @param brid brid,createidcardinfo接口返回的
     * @param SDBH SDBH,createidcardinfo接口返回的
     * @param sessionid sessionid
     */
    public static String v19_getURLC001(Bundle bundle, String usercode, String mobliePhone, String address, 
            String userobjectid,String hospitalcode, String brid, String SDBH, String sessionid) {
        // Unlike getURLC001, the phone, address and session id are passed in rather than read from
        // AppContext.userSession. YSDM goes out as doctorcode and BZKSDM as departcode.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", userobjectid);
        body.put("hospitalcode", hospitalcode);
        body.put("usercode", usercode);
        body.put("doctorcode", bundle.getString("YSDM"));
        body.put("ynbm", bundle.getString("YNBM"));
        body.put("ynlsh", bundle.getString("YNLSH"));
        body.put("departcode", bundle.getString("BZKSDM"));
        body.put("pbid", bundle.getString("PBID"));
        // brid and SDBH are sent as given, and the SDBH key keeps its upper-case spelling.
        body.put("brid", brid);
        body.put("SDBH", SDBH);
        body.put("sjhm", mobliePhone);
        body.put("sfzhm", bundle.getString("sfzhm"));
        body.put("csny", bundle.getString("csny"));
        body.put("brxm", bundle.getString("brxm"));
        body.put("brxb", bundle.getString("brxb"));
        body.put("lxdz", address);
        body.put("fzxh", bundle.getString("FZXH"));
        body.put("yysj", bundle.getString("YYSJ"));
        body.put("sessionid", sessionid);
        return BuildUrlCetner.creatUrlNewV1_9(body, "C001");
    }

    public static String getURLC002() {
        // Takes no arguments; both fields come from the current session.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", AppContext.userSession.getUserObjectId());
        body.put("sessionid", AppContext.userSession.getSessionId());
        return BuildUrlCetner.creatUrlNewV1_9(body, "C002");
    }

    public static String v2_getURLC005(String userobjectid, String orderobjectid,String sessionid) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", userobjectid);
        body.put("orderobjectid", orderobjectid);
        body.put("sessionid", sessionid);
        return BuildUrlCetner.creatUrlNew(body, "C005");
    }

    public static String v2_getURLC006(String userobjectid, String sessionid, String oldpassword, String newpassword) {
        // The old and new passwords are forwarded unchanged together with the caller's user object
        // id and session id.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", userobjectid);
        body.put("oldpassword", oldpassword);
        body.put("newpassword", newpassword);
        body.put("sessionid", sessionid);
        return BuildUrlCetner.creatUrlNew(body, "C006");
    }
}
