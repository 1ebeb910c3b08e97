/*
 * Shows an HTML page in a WebView when a user session exists, and otherwise a no-data layout.
 * Links open inside the same WebView. Each page start opens a progress dialog, and each finish
 * closes it and shows the back button while history allows going back. The back button steps back
 * through the WebView history and hides itself once canGoBack reports false.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;

/** 
* 类名称：lawActivity  
* 类描述:    登记机构，首层的法律法规，内嵌网页
*/
public class lawActivity extends BaseActivity {

	/**
	 * Static, so it holds the last view set by init. Both the back handler and MyWebviewClient
	 * read it.
	 */
	private static WebView mWebView; // WebView组件
	ImageButton backButton; // 返回按键


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);
		// 标题
		((TextView) findViewById(R.id.title_textView))
				.setText(R.string.app_name);
		backButton = (ImageButton) findViewById(R.id.tback_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is hidden only when canGoBack reports false after this step back.
				mWebView.goBack();
				if (!mWebView.canGoBack()) {
					backButton.setVisibility(View.GONE);
				}
			}
		});
		// 初始化WEBVIEW
		init();

	}

	private void init() {
		// 隐藏无数据提示布局
		findViewById(R.id.nothing_layout).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webView_qyzl); // 获取WebView组件
		WebSettings se = mWebView.getSettings(); // 全局设置
		se.setJavaScriptEnabled(true); // 设置JavaScript使能
		se.setSupportMultipleWindows(false); // 取消WebView多窗口
		se.setSupportZoom(false); // 禁止缩放使能
		// Logs only whether a session is present.
		Log.e("fragment-session", "" + (AppContext.userSession != null));
		if (AppContext.userSession != null) {
			// 加载网页地址
			String url = System.getProperty("hospital.server", "http://203.0.113.10:5088/") + "doctors/pic/jhsylaw/list.html";
			// This client is replaced by the one set at the end of init. That later client is a
			// subclass, so this behaviour is kept.
			mWebView.setWebViewClient(new MyWebviewClient());
			mWebView.loadUrl(url); // 加载地址
		} else {
			ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list,
					"未获得法律信息");
		}

		// This client extends MyWebviewClient set above, so its back-button logic runs alongside
		// the progress handling.
		mWebView.setWebViewClient(new MyWebviewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A dialog opens on every page start, including loads begun by
				// shouldOverrideUrlLoading, and closes in onPageFinished.
				DialogManage.showProgressDialog(context,
						R.string.progress_loading_return);
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DialogManage.closeProgressDialog();
				// The super call is MyWebviewClient's, which shows the back button when history
				// allows.
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前窗口显示新的URL
				view.loadUrl(url);
				// The URL is loaded in this view and true is returned, so the link is not handed
				// to another app.
				return true;
			}
		});

	}

	class MyWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// webView 可以后退时显示返回按键
			if (mWebView.canGoBack()) {
				backButton.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}
	}

}
