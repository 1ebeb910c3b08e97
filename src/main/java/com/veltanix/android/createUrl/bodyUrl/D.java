/*
 * Builds D003 and D004 requests with the plain BuildUrlCetner envelope. Fields come either from
 * plain arguments or from the getters of a Report.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.domain.Report;

import java.util.HashMap;

/**
 * @description 报告单拼接URL
 */
public class D {

    public static String getURLD004(String barCodeNum, String jgdm) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("sbm", barCodeNum);
        body.put("jgdm", jgdm);
        return BuildUrlCetner.creatUrl(body, "D004");
    }

    public static String getURLD003(Report report) {
        // report must not be null, because its getBgdh and getJgdm results fill both keys.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("bgdh", report.getBgdh());
        body.put("jgdm", report.getJgdm());
        return BuildUrlCetner.creatUrl(body, "D003");
    }
}
