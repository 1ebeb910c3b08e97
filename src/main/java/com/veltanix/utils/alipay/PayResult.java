/*
 * Splits the raw pay result on ";" and keeps the text inside the braces of resultStatus and
 * result; both stay null for empty input or when a key is absent.
 */
package com.veltanix.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 返回串的解析，格式：
 * resultStatus={9000};memo={...};result={...}（memo 不用）
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result" and would
			// otherwise be taken as result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text from just after "key={" up to the last "}": "resultStatus={9000}" gives
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
