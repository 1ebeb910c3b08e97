/*
 * Builds request strings for the B-series codes. Each method fills a new body map from its
 * arguments, leaving out or defaulting some keys by rule, and passes it with its code to a
 * BuildUrlCetner envelope. Most unprefixed builders use the plain envelope. getURLB001, getURLB007
 * and the v2_ methods use V2.0, and the v19_ methods use V1.9. Nothing is shared between calls.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.createUrl.domain.B006;
import com.veltanix.utils.baseutil.StringUtil;

import java.util.HashMap;

/**
 * @description 医院相关数据拼接URL
 */
public class B {

    public static String getHospitalURLB002(String hospitalid) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", hospitalid);
        return BuildUrlCetner.creatUrl(body, "B002");
    }

    public static String getDepartURLB003(String deptName, String deptid) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("deptname", deptName);
        body.put("deptid", deptid);
        return BuildUrlCetner.creatUrl(body, "B003");
    }

    /**
     * deptid and deptname are only sent together. If either one is null or empty, both are left
     * out and the server sees only hospitalid and yydm.
     */
    public static String getHospitalURLB004(String hospitalid, String yydm, String deptname, String deptid) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", hospitalid);
        body.put("yydm", yydm);
        if ((deptname != null && !"".equals(deptname)) && (deptid != null && !"".equals(deptid))) {
            body.put("deptid", deptid);
            body.put("deptname", deptname);
        }
        return BuildUrlCetner.creatUrl(body, "B004");
    }

    /**
     * With a blank code the body stays empty, so the request carries just the head and "body":{};
     * StringUtil.isBlank decides what counts as blank.
     */
    public static String getHsoptailURLB005(String code) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // 如果是模糊搜索,就让code起作用
        if (!StringUtil.isBlank(code)) {
            body.put("code", code);
        }
        return BuildUrlCetner.creatUrl(body, "B005");
    }

    public static String getURLB006(String hospitalid, String deptId, String bzksdm, String bzksmc, B006 b006) {
        // A null bzksdm is replaced by an empty string first, so the blank check below and the
        // bzksdm and ghksdm keys never receive null.
        if (bzksdm == null) {
            bzksdm = "";
        }
        HashMap<String, Object> body = new HashMap<String, Object>();

        // When both hospitalid and bzksdm are blank, only those two keys go out. Otherwise the
        // department code is sent under both bzksdm and ghksdm. yydm then carries hospitalid
        // unless hospitalid is exactly the empty string, in which case deptid is sent instead.
        if (StringUtil.isBlank(hospitalid) && StringUtil.isBlank(bzksdm)) {
            // 如果科室和医院都是空,下载全部医生暂时发送这个码
            body.put("hospitalid", hospitalid);
            body.put("bzksdm", bzksdm);
        } else {
            body.put("hospitalid", hospitalid);
            body.put("bzksdm", bzksdm);
            body.put("ghksdm", bzksdm);
            body.put("bzksmc", bzksmc);
            if (!"".equals(hospitalid)) {
                body.put("yydm", hospitalid);
            } else {
                body.put("deptid", deptId);
            }
        }

        // b006 must not be null because getPym and getPage are called without a check. xssl is the
        // string 8 on every path.
        body.put("xssl", "8");
        body.put("pym", b006.getPym());
        body.put("dqym", b006.getPage());

        return BuildUrlCetner.creatUrl(body, "B006");
    }

    /**
     * pbid is always sent as an empty string here, whereas getURLB009 fills it from its argument.
     */
    public static String getURLB008(String hospitalid, String ysdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", hospitalid);
        body.put("ysdm", ysdm);
        body.put("pbid", "");
        return BuildUrlCetner.creatUrl(body, "B008");
    }

    public static String getURLB009(String pbId) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("pbid", pbId);
        return BuildUrlCetner.creatUrl(body, "B009");
    }

    /**
     * The V1.9 form renames fields: ysdm goes out as doctorcode and the department as departcode.
     */
    public static String v19_getURLB008(String hospitalid, String ysdm, String departcode) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", hospitalid);
        body.put("departcode", departcode);
        body.put("doctorcode", ysdm);
        return BuildUrlCetner.creatUrlNewV1_9(body, "B008");
    }

    public static String v19_getURLB009(String hospitalid, String ysdm ,String jzrq, String pbId) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", hospitalid);
        body.put("doctorcode", ysdm);
        body.put("jzrq", jzrq);
        body.put("pbid", pbId);
        return BuildUrlCetner.creatUrlNewV1_9(body, "B009");
    }

    /**
     * Sends an empty body, so only the V2.0 head reaches the server.
     */
    public static String getURLB001() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        return BuildUrlCetner.creatUrlNew(body, "B001");
    }

    /**
     * @param code 搜索字符串
     * @return url
     */
    public static String v2_getHsoptailURLB005(String code) {
        // Same blank-code rule as getHsoptailURLB005, wrapped in the V2.0 envelope.
        HashMap<String, Object> body = new HashMap<String, Object>();
        // 如果是模糊搜索,就让code起作用
        if (!StringUtil.isBlank(code)) {
            body.put("code", code);
        }
        return BuildUrlCetner.creatUrlNew(body, "B005");
    }

    /**
     * @param hospatilobjectid 医院ObjectId
     * @param bzksdm 科室代码
     * @param shiftdate 日期
     * @param pym 拼音码
     * @param pageindex 页码
     * @return url
     */
    public static String v2_getURLB006(String hospatilobjectid, String bzksdm, String shiftdate, String pym, int pageindex) {
        // Unlike the other B builders, pageindex and pagesize stay ints, so the JSON carries
        // numbers and pagesize is always 8. bzksdm is sent under departmentid.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospatilobjectid", hospatilobjectid);
        body.put("departmentid", bzksdm);
        body.put("pym", pym);
        body.put("shiftdate", shiftdate);
        body.put("pageindex", pageindex);
        body.put("pagesize", 8);
        return BuildUrlCetner.creatUrlNew(body, "B006");
    }

    /**
     * @param hospitalid 医院code
     * @param ysdm 医生code
     * @return url
     */
    public static String getURLB007(String hospitalid, String ysdm) {
        // Same two keys as getURLB008, but with no pbid and in the V2.0 envelope.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("hospitalid", hospitalid);
        body.put("ysdm", ysdm);
        return BuildUrlCetner.creatUrlNew(body, "B007");
    }

}
