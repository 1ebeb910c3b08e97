// Stand-in for the Apache Cordova Android SDK, written from this app's calls.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/** Base of a plugin named in res/xml/config.xml; CordovaWebView creates it on its first call. */
public class CordovaPlugin {
	public CordovaInterface cordova;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
	}

	/** Returns false for an action the plugin does not know. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** Called when the page navigates or reloads. */
	public void onReset() {
	}

	/** Called when the hosting activity is destroyed. */
	public void onDestroy() {
	}
}
