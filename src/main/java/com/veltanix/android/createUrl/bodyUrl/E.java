/*
 * Builds E003 and E004 requests with the plain envelope; both use the phone number held in
 * AppContext.userSession.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 订阅
 */
public class E {

    public static String E003() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("sfzh", AppContext.userSession.getMobilePhone());
        return BuildUrlCetner.creatUrl(body, "E003");
    }

    public static String E004(List<HashMap<String, String>> adapterData) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // Each row becomes a quoted phone|yydm|ksdm string, and List.toString joins them into one
        // string. Two rows give text like ["p|1|2", "p|3|4"], not a JSON array. An empty list
        // gives [], and a missing row key appears as the text null.
        List<String> sendList = new ArrayList<String>();
        for (HashMap<String, String> item : adapterData) {
            String temp =   "\"" + AppContext.userSession.getMobilePhone() + "|" 
                            + item.get("yydm") + "|"
                            + item.get("ksdm") + "\"";
            sendList.add(temp);
        }
        body.put("list", sendList.toString());
        return BuildUrlCetner.creatUrl(body, "E004");
    }

}
