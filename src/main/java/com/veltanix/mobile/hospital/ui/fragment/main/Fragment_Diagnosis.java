/*
 * Shows the regional diagnosis page in a WebView. onCreateView inflates and titles the layout and
 * wires a back button. init then configures the WebView and loads a patient URL built from the
 * session, or shows an empty-state layout when there is no session. The WebView and root view are
 * static, so every instance shares the ones from the latest onCreateView, and init must run after
 * view is assigned. MyWebviewClient and the back button together keep the button visible only
 * while the WebView has history.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseFragment;
import com.veltanix.utils.baseutil.ApplicationUtil;

public class Fragment_Diagnosis extends BaseFragment {

    private static WebView mWebView;
    private static View view;
    ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment__real_name, null);
        TextView tbar_title = (TextView) view.findViewById(R.id.title_textView);
        tbar_title.setText(R.string.app_name);

        backButton = (ImageButton) view.findViewById(R.id.tback_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back first, then hides the button once no earlier page remains. The button
                // reappears from onPageFinished when navigation builds history again.
                mWebView.goBack();
                if (!mWebView.canGoBack()) {
                    backButton.setVisibility(View.GONE);
                }
            }
        });

        init();
        return view;
    }

    private void init() {
        //当前页面不实用
        view.findViewById(R.id.nothing_layout).setVisibility(View.GONE);

        //初始化WebView
        mWebView = (WebView) view.findViewById(R.id.webView_qyzl);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        Log.e("fragment-session", "" + AppContext.userSession);
        if (AppContext.userSession != null) {
            //build 业务网址
            String url = System.getProperty("hospital.server", "http://zhjk.example/") + "zhyl/patient/patient!list.htm?username=" + AppContext.userSession.getUserRealName() + "&cardnumber=" + AppContext.userSession.getIdCard();
            //加载业务网址
            mWebView.setWebViewClient(new MyWebviewClient());
            // The query appends the user's real name and id card number unchanged to the
            // hospital.server property, or to its default base.
            mWebView.loadUrl(url);

        } else {
            ApplicationUtil.showNothingLayout(view, R.drawable.no_list, "未获得区域诊疗信息");
        }
    }

    class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every followed link inside this same WebView; returning true marks the load as
            // handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reads the shared static WebView rather than the view parameter when deciding whether
            // to show the back button.
            if (mWebView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }
    }
}
