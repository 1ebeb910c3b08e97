// Stand-in for the Apache Cordova Android SDK, written from this app's calls.
package org.apache.cordova;

import org.json.JSONObject;

/** A result for the page: status, message as a JavaScript literal, and whether the callback stays open. */
public class PluginResult {
	/**
	 * Ordinals differ from Cordova's. Its enum begins with NO_RESULT and holds more statuses, so
	 * OK is 1 there.
	 */
	public enum Status { OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR }

	final Status status;
	String message = "null";
	boolean keepCallback = false;

	public PluginResult(Status status) {
		this.status = status;
	}

	public PluginResult(Status status, String message) {
		this(status);
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status);
		this.message = message.toString();
	}

	public PluginResult(Status status, int i) {
		this(status);
		this.message = Integer.toString(i);
	}

	public void setKeepCallback(boolean b) {
		keepCallback = b;
	}
}
