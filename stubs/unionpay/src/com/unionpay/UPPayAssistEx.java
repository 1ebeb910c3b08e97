// Stand-in for the UnionPay (UPPay) SDK, written from this app's calls. No payment can be made through it.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/** Starts the payment activity for a transaction number; its answer comes back in onActivityResult. */
public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
