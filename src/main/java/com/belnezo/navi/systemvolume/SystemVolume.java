/*
 * Cordova plugin that handles only "setSystemVolume": it sets the music stream to the given
 * fraction of its maximum and replies with an empty success; any other action returns false.
 */
package com.belnezo.navi.systemvolume;

import android.content.Context;
import android.media.AudioManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SystemVolume extends CordovaPlugin{

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {

		boolean done = false;
		
		if (action.equals("setSystemVolume")) {
			double volume = data.getDouble(0);
			this.setSystemVolume(volume);
			callbackContext.success();
			done = true;
		}
		
		return done;
	}

	public void setSystemVolume(double volume) {
		
		AudioManager am = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		// Scaling truncates toward zero: a maximum of 15 and a volume of 0.2 give index 3.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume), 0);

	}
}
