/*
 * Builds F-series requests. F003 to F005 use the plain envelope, F001 and F002 use V1.9, and F006
 * uses V2.0. User and session fields are read from AppContext.userSession wherever the caller does
 * not pass them.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.HashMap;

/**
 * @description 评论相关数据拼接URL
 */
public class F {

    public static String getURLF003(String ysdm, int startIndex, int commentSize, int opt) {

        // start and size are put in as ints, while op is turned into a string by concatenation. So
        // opt 2 goes out as "2", and the other two go out as JSON numbers.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("ysdm", ysdm);
        body.put("start", startIndex);
        body.put("size", commentSize);
        body.put("op", "" + opt);

        return BuildUrlCetner.creatUrl(body, "F003");
    }

    public static String getURLF004() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("yhid", AppContext.userSession.getUserId());
        body.put("lxdh", AppContext.userSession.getMobilePhone());
        return BuildUrlCetner.creatUrl(body, "F004");
    }

    public static String getURLF005(int pageno, int pagerow) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // The page values are turned into strings, as in getURLA013.
        body.put("pageno", String.valueOf(pageno));
        body.put("pagerow", String.valueOf(pagerow));
        return BuildUrlCetner.creatUrl(body, "F005");
    }

    public static String getURLF001(String yylsh, String pjnr) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // anonymous is always sent as the string 2, and the caller's pjnr text goes out under
        // content.
        body.put("yylsh", yylsh);
        body.put("userobjectid", AppContext.userSession.getUserObjectId());
        body.put("anonymous", "2");
        body.put("content", pjnr);
        body.put("sessionid", AppContext.userSession.getSessionId());
        return BuildUrlCetner.creatUrlNewV1_9(body, "F001");
    }

    public static String getURLF002() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userobjectid", AppContext.userSession.getUserObjectId());
        // hospitalcode is always sent as an empty string.
        body.put("hospitalcode", "");
        body.put("sessionid", AppContext.userSession.getSessionId());
        return BuildUrlCetner.creatUrlNewV1_9(body, "F002");
    }

    public static String getURLF006(String orderobjectid) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // Only the order id comes from the caller; the user and session ids come from the session.
        body.put("userobjectid", AppContext.userSession.getUserObjectId());
        body.put("orderobjectid", orderobjectid);
        body.put("sessionid", AppContext.userSession.getSessionId());
        return BuildUrlCetner.creatUrlNew(body, "F006");
    }
}
