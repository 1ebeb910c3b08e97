/*
 * Builds the request string for feedback interface J001 from a FeedBack's telephone and content.
 * It adds a fixed title literal and type "1", then returns BuildUrlCetner.creatUrl's result.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.createUrl.domain.FeedBack;

import java.util.HashMap;

public class J {

	/**
	 * 用户反馈，title和type使用固定值
	 * 
	 * @param feedBack
	 *            反馈内容
	 * @return
	 */
	public static String getURLJ001(FeedBack feedBack) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("telephone", feedBack.getTelephone());
		body.put("content", feedBack.getContent());
		body.put("title", "默认title");
		body.put("type", "1");
		return BuildUrlCetner.creatUrl(body, "J001");

	}
}
