/*
 * Loads a page in a WebView and keeps clicked links inside it.
 */
package com.veltanix.utils.baseutil;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在 WebView 内打开网页，页面里的链接也留在该 WebView 中打开。
 */
public class WebViewUtil {

	public static void loadUrl(WebView webView, String url) {
		// Replaces any client already set on this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView the link is handled, here by loading it in the
				// same view.
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
