// Stand-in for the Apache Cordova Android SDK, written from this app's calls.
package org.apache.cordova;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The WebView of a CordovaActivity. The page calls _cordovaNative.exec(service, action, callbackId, argsJson);
 * the call goes to the plugin that res/xml/config.xml names for the service, and each result comes back as
 * cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
 */
public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";
	private final CordovaActivity cordova;
	/** service -> plugin class, from the &lt;feature&gt; entries of config.xml */
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(CordovaActivity cordova) {
		super(cordova);
		this.cordova = cordova;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		addJavascriptInterface(this, "_cordovaNative");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				for (CordovaPlugin plugin : plugins.values()) {
					plugin.onReset();
				}
			}
		});
		readConfig();
	}

	private void readConfig() {
		int id = getResources().getIdentifier("config", "xml", cordova.getPackageName());
		try {
			XmlPullParser xml = getResources().getXml(id);
			String feature = null;
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feature".equals(xml.getName())) {
					feature = xml.getAttributeValue(null, "name");
				} else if ("param".equals(xml.getName())
						&& "android-package".equals(xml.getAttributeValue(null, "name"))) {
					pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "res/xml/config.xml unreadable", e);
		}
	}

	/** Runs the call on the UI thread; the plugin is created and initialized on its first call. */
	@JavascriptInterface
	public void exec(final String service, final String action, final String callbackId, final String args) {
		cordova.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CallbackContext callback = new CallbackContext(callbackId, CordovaWebView.this);
				CordovaPlugin plugin = plugins.get(service);
				if (plugin == null && pluginClasses.containsKey(service)) {
					try {
						plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
					} catch (Exception e) {
						Log.e(TAG, "cannot create plugin " + service, e);
					}
					if (plugin != null) {
						plugin.initialize(cordova, CordovaWebView.this);
						plugins.put(service, plugin);
					}
				}
				if (plugin == null) {
					callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
					return;
				}
				try {
					if (!plugin.execute(action, new JSONArray(args), callback)) {
						callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
					}
				} catch (JSONException e) {
					callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
				}
			}
		});
	}

	/**
	 * Evaluates each result at once on the UI thread, unlike Cordova, which queues results and
	 * passes them to the page in batches.
	 */
	void sendPluginResult(PluginResult result, String callbackId) {
		final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ (result.status == PluginResult.Status.OK) + "," + result.status.ordinal() + ",["
				+ result.message + "]," + result.keepCallback + ");";
		cordova.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}

	void handleDestroy() {
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}
}
