/*
 * Shows one health article in a WebView and lets the user mark it as collected. The article URL
 * comes from the html extra and its HealthWiki from the healthWiki extra. A lookup of the wiki id
 * in TBL_JKBK sets the starting collected state. Load errors blank the page and post a message so
 * the handler shows a bundled 404 page, while each collect press runs a CollectTask and flips
 * collectMark and the button icon.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.service;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.veltanix.android.asyncTask.CollectTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.HealthWiki;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

import java.io.File;

public class HealthInfoActivity extends BaseActivity {

	private final int WEB_NOT_FIND=404;
	private final int WEB_SERVICE_ERROR=500;
	private File cache;
	private WebView wvKnowledge;
	private String html;
	private String url;
	private ProgressBar progressBar;
	private HealthWiki healthWiki;
	/**
	 * True when the article has a row in TBL_JKBK; it decides which CollectTask flag the next
	 * press sends.
	 */
	private boolean collectMark=false;
	private File htmlDir;
	private String webUrl;
	/**
	 * Loads the bundled 404 page for message 1, which onReceivedError posts.
	 */
	protected Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				wvKnowledge.loadUrl("file:///android_asset/404.html");
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info);
		initTitle(R.string.health_info_title, R.id.collect_imageButton);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		html=bundle.getString("html");
		healthWiki=(HealthWiki) bundle.getSerializable("healthWiki");
		// html, url and webUrl all hold the same extra value.
		url=html;
		webUrl=url;
		wvKnowledge=(WebView) findViewById(R.id.knowledge_wv);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		final ImageButton btCollect=(ImageButton) findViewById(R.id.collect_imageButton);
		btCollect.setClickable(false);
		initWebViewSettings();
		// The initial collected state comes from the local table, matched by the article's health
		// id.
		Cursor cursor = AppContext.baseDAO.query("TBL_JKBK",
				new String[] { "KNOWLEDGE_ID" }, "KNOWLEDGE_ID = ?",
				new String[] { String.valueOf(healthWiki.getHealthid()) });
		if(cursor.getCount() > 0){
			btCollect.setBackgroundResource(R.drawable.collect_select);
			collectMark = true;
		}
		cursor.close();
		wvKnowledge.setWebChromeClient(new WebChromeClient() {
			@Override 
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The progress bar stays until loading reaches 100, and then the WebView is shown
				// in its place.
				if(newProgress==100){
					progressBar.setVisibility(View.GONE);
					wvKnowledge.setVisibility(View.VISIBLE);
				}
			}
		});
		wvKnowledge.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stops the failing load and blanks the view before the fallback page is requested
				// through the handler.
				view.stopLoading();
				view.loadUrl("about:blank");
				// 找不到网页
				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
			@Override   
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {   
		           view.loadUrl(url);   
		           return true;   
		    }
		});
		wvKnowledge.loadUrl(webUrl);
		// 收藏
		btCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When already collected, runs CollectTask with false and restores the plain icon;
				// otherwise runs it with true and shows the selected icon. The flag and the icon
				// change at once, without waiting for the task.
				if (collectMark) {
					CollectTask task = new CollectTask(HealthInfoActivity.this, healthWiki, false);
					task.execute(html,url);
					((ImageButton) view).setBackgroundResource(R.drawable.btn_title_collect);
					collectMark = false;
				} else {
					CollectTask task = new CollectTask(HealthInfoActivity.this, healthWiki, true);
					task.execute(html,webUrl);
					((ImageButton) view).setBackgroundResource(R.drawable.collect_select);
					collectMark = true;
				}
			}
		});
	}
	
	private void initWebViewSettings(){
		wvKnowledge.setVerticalScrollBarEnabled(false);// 垂直不显示
		wvKnowledge.setHorizontalScrollBarEnabled(false);// 水平不显示
		// JavaScript and DOM storage are enabled so scripted pages render. The wide viewport with
		// overview mode fits the page width to the screen.
		wvKnowledge.getSettings().setJavaScriptEnabled(true); // 加载JS
		wvKnowledge.getSettings().setSupportZoom(true);
		wvKnowledge.getSettings().setDomStorageEnabled(true);
		wvKnowledge.getSettings().setUseWideViewPort(true); 
		wvKnowledge.getSettings().setLoadWithOverviewMode(true); 
		wvKnowledge.getSettings().setBuiltInZoomControls(true);  
	}
}
