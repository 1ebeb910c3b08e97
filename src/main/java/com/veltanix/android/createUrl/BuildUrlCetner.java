/*
 * Wraps a caller's body map and a transaction code into one JSON string of the form
 * {"head":{...},"body":{...}}, which every bodyUrl builder returns. Each of the four static
 * methods fills the head with trdate and trtime, both cut from one formatted timestamp, plus the
 * code. The later three also add a fixed protocolversion and ConfigsParam.version as appversion.
 * No state is kept between calls.
 */
package com.veltanix.android.createUrl;

import android.util.Log;

import com.veltanix.android.core.ConfigsParam;
import com.veltanix.utils.baseutil.DateUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 构建URL信息
 */
public class BuildUrlCetner {

    /**
     * Builds the head without protocolversion or appversion, so only trdate, trtime and trcode
     * reach the server; the code is also written to the error log under the tag Send Code.
     */
    public static String creatUrl(HashMap<String, Object> body, String code) {
        Log.e("Send Code", code);
        HashMap<String, Object> sendInfo = new HashMap<String, Object>();
        String curTime = DateUtil.easyDateFormat("yyyyMMdd HH:mm:ss");
        HashMap<String, String> head = new HashMap<String, String>();
        // Both substrings depend on the yyyyMMdd HH:mm:ss layout. Characters 0 to 7 are the eight
        // date digits, index 8 is the space and is dropped, and characters 9 to 16 are HH:mm:ss. A
        // returned string shorter than 17 characters makes substring throw
        // StringIndexOutOfBoundsException.
        head.put("trdate", curTime.substring(0, 8));
        head.put("trtime", curTime.substring(9, 17));
        head.put("trcode", code);
        // head and body are turned into JSONObjects before they go into sendInfo, so toString
        // nests them as objects rather than as quoted strings. Key order inside each object
        // follows HashMap iteration, not the order of the put calls.
        sendInfo.put("head", new JSONObject(head));
        sendInfo.put("body", new JSONObject(body));
        JSONObject obj = new JSONObject(sendInfo);

        return obj.toString();
    }

    /** 版本号为v2.0 */
    public static String creatUrlNew(HashMap<String, Object> body, String code) {
        // Same envelope as creatUrl, with protocolversion V2.0 and appversion added to the head.
        Log.e("New Send Code", code);
        HashMap<String, Object> sendInfo = new HashMap<String, Object>();
        String curTime = DateUtil.easyDateFormat("yyyyMMdd HH:mm:ss");
        HashMap<String, String> head = new HashMap<String, String>();
        head.put("trdate", curTime.substring(0, 8));
        head.put("trtime", curTime.substring(9, 17));
        head.put("trcode", code);
        head.put("protocolversion", "V2.0");
        head.put("appversion", ConfigsParam.version);
        sendInfo.put("head", new JSONObject(head));
        sendInfo.put("body", new JSONObject(body));
        JSONObject obj = new JSONObject(sendInfo);

        return obj.toString();
    }

    /** 版本号为v2.1 */
    public static String creatUrlNewV2_1(HashMap<String, Object> body, String code) {
        // Differs from creatUrlNew only in sending V2.1 as protocolversion.
        Log.e("New Send Code", code);
        HashMap<String, Object> sendInfo = new HashMap<String, Object>();
        String curTime = DateUtil.easyDateFormat("yyyyMMdd HH:mm:ss");
        HashMap<String, String> head = new HashMap<String, String>();
        head.put("trdate", curTime.substring(0, 8));
        head.put("trtime", curTime.substring(9, 17));
        head.put("trcode", code);
        head.put("protocolversion", "V2.1");
        head.put("appversion", ConfigsParam.version);
        sendInfo.put("head", new JSONObject(head));
        sendInfo.put("body", new JSONObject(body));
        JSONObject obj = new JSONObject(sendInfo);

        return obj.toString();
    }

    /** 版本号为v1.9 */
    public static String creatUrlNewV1_9(HashMap<String, Object> body, String code) {
        // Differs from creatUrlNew only in sending V1.9 as protocolversion. The v19_ builders in B
        // and C use it, as do getURLC002, getURLF001 and getURLF002.
        Log.e("New Send Code", code);
        HashMap<String, Object> sendInfo = new HashMap<String, Object>();
        String curTime = DateUtil.easyDateFormat("yyyyMMdd HH:mm:ss");
        HashMap<String, String> head = new HashMap<String, String>();
        head.put("trdate", curTime.substring(0, 8));
        head.put("trtime", curTime.substring(9, 17));
        head.put("trcode", code);
        head.put("protocolversion", "V1.9");
        head.put("appversion", ConfigsParam.version);
        sendInfo.put("head", new JSONObject(head));
        sendInfo.put("body", new JSONObject(body));
        JSONObject obj = new JSONObject(sendInfo);

        return obj.toString();
    }
}
