// Stand-in for the Apache Cordova Android SDK, written from this app's calls.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

/** An Activity hosting one CordovaWebView; pages loaded in it reach the plugins of res/xml/config.xml. */
public class CordovaActivity extends Activity implements CordovaInterface {
	protected CordovaWebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate here. Cordova's CordovaActivity builds its web view in init(), which
		// loadUrl calls.
		appView = new CordovaWebView(this);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		appView.handleDestroy();
		appView.destroy();
		super.onDestroy();
	}
}
