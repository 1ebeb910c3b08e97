// Stand-in for the UnionPay (UPPay) SDK, written from this app's calls. No payment can be made through it.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Returns at once with "pay_result": "fail" for a transaction number that is not digits or a mode other
 * than "00"/"01", else "cancel"; "success" only after a test has called setPaid(true).
 */
public class PayActivity extends Activity {
	private static volatile boolean paid = false;

	/** Test hook: makes a valid payment answer "success". */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String mode = getIntent().getStringExtra("mode");
		String result;
		if (tn == null || !tn.matches("\\d+") || !("00".equals(mode) || "01".equals(mode))) {
			result = "fail";
		} else {
			// Here the answer rests only on setPaid, not on a user paying on a payment screen as
			// in UnionPay's SDK.
			result = paid ? "success" : "cancel";
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
