/*
 * Exposes an iFlytek speech synthesizer and the Android music-stream volume to Cordova JavaScript
 * through execute. "init" must come first: it creates the synthesizer that "speak" and "cancel"
 * use, applies the voice settings and replies with the current volume. The callback context saved
 * by "init" or "speak" is shared with the synthesis listener, which sends the end event through
 * it. A static silence flag set by "silence" makes every progress tick force the volume back to 0.
 */
package com.belnezo.navi.speaknative;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Speak extends CordovaPlugin{
	/**
	 * Stays null until "init" runs setParms, so "speak" and "cancel" depend on "init" having been
	 * called first.
	 */
	SpeechSynthesizer mTts = null;

	/**
	 * Static, so it is shared by all instances of this class; silence() sets it and each progress
	 * callback reads it.
	 */
	private static boolean slienceFlag = false;

	private  CallbackContext callbackContext = null;

	/**
	 * The init result code is not checked.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {}
	};
	
	/**
	 * Unknown actions return false, which Cordova reports to JavaScript as an invalid action.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		// Only "init" and "speak" store their context, so the synthesis-end event goes to the
		// "speak" call.
		if (action.equals("init") || action.equals("speak")) {
			this.callbackContext = callbackContext;
		}

		if (action.equals("init")) {
			JSONObject parms = args.getJSONObject(0);
			this.setParms(parms);
		}else if (action.equals("speak")) {
			JSONObject parms = args.getJSONObject(0);
			String text = parms.getString("text");
			mTts.startSpeaking(text, mSynListener);
		}else if (action.equals("cancel")) {
			// Stops the current speech; the synthesizer stays usable for a later "speak".
			mTts.stopSpeaking();
		}else if (action.equals("silence")) {
			JSONObject parms = args.getJSONObject(0);
			this.silence(parms);
		}else if (action.equals("setSystemVolume")) {
			// A fraction of the stream maximum, which setSystemVolume scales.
			double volume = args.getDouble(0);
			this.setSystemVolume(volume);
		}else if (action.equals("getSystemVolume")) {
			// Replies with the raw stream index, not the fraction that setSystemVolume takes.
			callbackContext.success(this.getSystemVolume());
		}else {
			return false;
		}
		
		return true;
	}
	
	public void setParms(JSONObject parms){
		Context context = cordova.getActivity();
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID,engine_mode=auto");
		mTts=SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
		mTts.setParameter("engine_type", "cloud");
		String VOICE_NAME = "xiaoyan";
		String PITCH = "50";
		String SPEED = "50";
		String KEY_REQUEST_FOCUS = "true";
		// Keys are read in order and the first missing one throws, so every later key keeps its
		// default even when present; with no SPEED, PITCH stays "50".
		try {
			VOICE_NAME = parms.getString("VOICE_NAME");
			SPEED = parms.getString("SPEED");
			PITCH = parms.getString("PITCH");
			KEY_REQUEST_FOCUS = parms.getString("KEY_REQUEST_FOCUS");
		} catch (JSONException e) {
			// missing values keep their defaults
		}
		mTts.setParameter("voice_name", VOICE_NAME);
		mTts.setParameter("pitch", PITCH);
		mTts.setParameter("speed", SPEED);
		// 3 is AudioManager.STREAM_MUSIC, the stream whose volume the other methods read and set.
		mTts.setParameter("stream_type", "3");
		mTts.setParameter("request_audio_focus", KEY_REQUEST_FOCUS);
		
		callbackContext.success(this.getSystemVolume());
	}
	
	private String getResourcePath(Context context){
		StringBuffer tempBuffer = new StringBuffer();
		tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
		tempBuffer.append(";");
		tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/xiaoyan.jet"));
		return tempBuffer.toString();
	}

	/**
	 * Wraps flag as {"type": flag} and sends it through the given context.
	 */
	private void fireEndEvent(CallbackContext callbackContext, String flag){
		JSONObject event = new JSONObject();
		try {
			event.put("type", flag);
		} catch (JSONException e) {
		}
		callbackContext.success(event);
		callbackContext.error(event);
	}

	private SynthesizerListener mSynListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakResumed() {
			
		}
		
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			//已设置静音则不播放声音
			if(slienceFlag){
				setSystemVolume(0);
			}
		}
		
		@Override
		public void onSpeakPaused() {
			
		}
		
		@Override
		public void onSpeakBegin() {
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
		
		@Override
		public void onCompleted(SpeechError error) {
			// The error argument is ignored, so "end" is reported whether synthesis succeeded or
			// failed.
			fireEndEvent(callbackContext, "end");
		}
		
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			
		}
	};
	
	/**
	 * 静音操作
	 * @param parms
	 */
	public void silence(JSONObject parms) {
		
		AudioManager am = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
		try {
			// On false, the saved level is restored as a raw index, not a fraction. A missing key
			// throws, and the exception is swallowed, so the volume and the flag stay unchanged.
			if (parms.getBoolean("silence")) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC,0 ,0);
				slienceFlag = true;
			} else {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, parms.getInt("systemVolume"), 0);
				slienceFlag = false;
			}
		} catch (JSONException e) {
		}
	}

	public void setSystemVolume(double volume) {
		AudioManager am = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The fraction is scaled to the stream maximum and truncated: with a maximum of 15, 0.5
		// gives 7.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume), 0);
	}

	public int getSystemVolume(){

		AudioManager am = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);

		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		return currentVolume;
	}
}
