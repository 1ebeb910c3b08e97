/*
 * Shows the signed-in user's regional diagnosis records in a WebView, loading a server page whose
 * query carries the user's real name and ID card number. Links stay inside the WebView, and a
 * progress dialog covers each page load. The title bar back button walks back through the WebView
 * history and appears once there is a page to return to. Without a session, an empty-state message
 * is shown instead.
 */
package com.veltanix.mobile.hospital.ui.activity;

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

public class DiagnosisActivity extends BaseActivity {
    private static WebView mWebView;
    ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_fragment__real_name);
        ((TextView) findViewById(R.id.title_textView)).setText(R.string.app_name);
        backButton = (ImageButton) findViewById(R.id.tback_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Steps back one page, then hides the button when no earlier page remains.
                mWebView.goBack();
                if (!mWebView.canGoBack()) {
                    backButton.setVisibility(View.GONE);
                }

            }
        });
        init();

    }


    private void init() {
        // Hidden first so that the empty-state view only shows when there is no session.
        findViewById(R.id.nothing_layout).setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.webView_qyzl);
        // 启用支持javascript
        WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false); // 设置是否支持缩放
        Log.e("fragment-session", AppContext.userSession + "");
        if (AppContext.userSession != null) {
            // The server base comes from the hospital.server system property, with a built-in
            // default when the property is unset.
            String url = System.getProperty("hospital.server", "http://health-portal.example/") + "zhyl/patient/patient!list.htm?username="
                    + AppContext.userSession.getUserRealName() + "&cardnumber=" + AppContext.userSession.getIdCard();
            mWebView.setWebViewClient(new MyWebviewClient());
            mWebView.loadUrl(url);
        } else {
            ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "未获得区域诊疗信息");
        }
        // Replaces the client set above; its page hooks call through to MyWebviewClient, so the
        // back-button check still runs after each page.
        mWebView.setWebViewClient(new MyWebviewClient() {
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                DialogManage.showProgressDialog(context, R.string.progress_loading_return);
                super.onPageStarted(view, url, favicon);
            }

            ;

            public void onPageFinished(WebView view, String url) {
                DialogManage.closeProgressDialog();
                super.onPageFinished(view, url);
            }

            ;

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }

    // Web视图
    class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the back button once the WebView has history; hiding it again is left to the
            // button's own click handler.
            if (mWebView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }
    }
}
