/*
 * Cordova activity that reads a "tag" bundle from its launching intent and builds a hash fragment
 * for the bundled index.html from bdid, page and optional simulate. It then loads that URL. The
 * page name decides which extra parameter is appended: a keyword for SearchPage, a targetID for
 * MapPage and NavigationPage. An unrecognised page name loads nothing.
 */
package com.belnezo.navi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;

public class NaviActivity extends CordovaActivity {
	private static final String LOG_TAG = "WebViewDemo";
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// The "tag" bundle and its openPage value must be present; otherwise the first use below
		// throws NullPointerException.
		Bundle bundle = intent.getBundleExtra("tag");
		
		String openPage = bundle.getString("openPage");
		String str_bdid = bundle.getString("bdid");
		
		String url = "file:///android_asset/www/index.html#bdid=" + str_bdid + "&page=" + openPage;
		String simulate = bundle.getString("simulate");
		if (simulate != null) {
			url += "&simulate=" + simulate;
		}
		
		
		if (openPage.equals("MainPage"))
		{
			Log.d(LOG_TAG, openPage);
			super.loadUrl(url);
		}
		else if (openPage.equals("SearchPage")) {
			Log.d(LOG_TAG, openPage);
			String str_keyword = bundle.getString("keyword");
			if (str_keyword == null) {
				super.loadUrl(url);
			} else {
				super.loadUrl(url + "&keyword=" + str_keyword);
			}
		} else if (openPage.equals("MapPage")) {
			Log.d(LOG_TAG, "MapPage");

			String str_targetID = bundle.getString("targetID");
			if (str_targetID != null) {
				url += "&targetID=" + str_targetID;
			}
			super.loadUrl(url);
		} else if (openPage.equals("NavigationPage")) {
			Log.d(LOG_TAG, "NavigationPage");

			String str_targetID = bundle.getString("targetID");
			if (str_targetID != null) {
				url += "&targetID=" + str_targetID;
			}
			super.loadUrl(url);
		}
	}

	/**
	 * Logs each JavaScript alert and confirms it at once; returning true marks the alert as
	 * handled, so no dialog is shown.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d(LOG_TAG, message);
			result.confirm();
			return true;
		}
	}
}
