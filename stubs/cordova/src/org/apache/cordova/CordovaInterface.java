// Stand-in for the Apache Cordova Android SDK, written from this app's calls.
package org.apache.cordova;

import android.app.Activity;

/** What a plugin may use of the hosting activity. */
public interface CordovaInterface {
	Activity getActivity();
}
