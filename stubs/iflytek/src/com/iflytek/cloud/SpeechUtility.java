// Stand-in for the iFlytek MSC speech SDK, written from this app's calls; it speaks nothing.
package com.iflytek.cloud;

import android.content.Context;

/** The SDK's one-time set-up; a synthesizer can only be created after it. */
public class SpeechUtility {
	private static SpeechUtility utility;

	private SpeechUtility() {
	}

	/**
	 * Ignores params, which the SDK reads for its app id.
	 */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	static synchronized SpeechUtility getUtility() {
		return utility;
	}
}
