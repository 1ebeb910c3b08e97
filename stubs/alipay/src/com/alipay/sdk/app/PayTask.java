// Stand-in for the Alipay SDK, written from this app's calls. No payment can be made through it.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() answers in the SDK's form "resultStatus={..};memo={..};result={..}": 6001 (cancelled) for an order,
 * 4000 (failed) for an empty order; 9000 (paid) only after a test has called setPaid(true).
 */
public class PayTask {
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Test hook: makes pay() answer 9000 for a non-empty order. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Answers at once and shows nothing, unlike the Alipay SDK, whose pay blocks while the user
	 * pays in Alipay.
	 */
	public String pay(String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4000};memo={订单支付失败};result={}";
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
