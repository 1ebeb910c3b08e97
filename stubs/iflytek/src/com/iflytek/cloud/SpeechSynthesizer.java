// Stand-in for the iFlytek MSC speech SDK, written from this app's calls; it speaks nothing.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Text-to-speech engine without audio: startSpeaking reports, on the main thread, the begin, the buffering,
 * the progress of each character and the completion of the text to the listener.
 */
public class SpeechSynthesizer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();

	private SpeechSynthesizer() {
	}

	/** null until SpeechUtility.createUtility has been called, as with the real SDK. */
	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (SpeechUtility.getUtility() == null) {
			return null;
		}
		SpeechSynthesizer tts = new SpeechSynthesizer();
		if (listener != null) {
			tts.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return tts;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	/** Stops any text still being spoken, then speaks this one. Returns 0 (no error). */
	public int startSpeaking(final String text, final SynthesizerListener listener) {
		handler.removeCallbacksAndMessages(null);
		final int n = text.length();
		// Posts every event at once, with no audio and no timing, unlike the SDK, whose buffering
		// and progress follow real synthesis and playback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
				listener.onBufferProgress(100, 0, n, null);
			}
		});
		for (int i = 0; i < n; i++) {
			final int pos = i;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSpeakProgress((pos + 1) * 100 / n, pos, pos + 1);
				}
			});
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	/** Stops speaking; no further events reach the listener. */
	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}
}
