/*
 * Loads a hospital floor page into a WebView, building the URL from
 * ConfigsParam.hospitalFloorUrlPrefix, the "JGDM" extra and ".html". A WebChromeClient feeds load
 * progress into a ProgressBar and, once progress reaches 100, hides the bar and shows the WebView.
 * Both the title-bar back button and the Back key destroy the WebView before finishing.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.veltanix.android.core.ConfigsParam;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.WebViewUtil;

public class HospitalFloorsActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_floors);
		initTitle(R.string.title_hospital_floor);
		Intent intent = getIntent();
		// If "JGDM" is absent, getStringExtra returns null and string concatenation puts "null"
		// into the floor URL.
		String hospitalId = intent.getStringExtra("JGDM");
		webView = (WebView) findViewById(R.id.floor_webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
		findViewById(R.id.tback_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.destroy();
					finish();
	
			}
		});
		// The settings and the client are applied before loadUrl, so the first page load already
		// uses them.
		initWebViewSettings();
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Only the value 100 reveals the WebView; lower values just move the bar.
				if(newProgress == 100){
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
		WebViewUtil.loadUrl(webView, ConfigsParam.hospitalFloorUrlPrefix+hospitalId+".html");
	}

	private void initWebViewSettings() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);		
	}
	@Override
	public void onBackPressed() {
		webView.destroy();
			finish();
		super.onBackPressed();
	}
	
}
