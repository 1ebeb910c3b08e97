/*
 * Shows the health wiki start page in a WebView and connects it to native screens. Links with the
 * wiki's scheme, host and port load in place, and all others go to an ACTION_VIEW intent. A
 * progress dialog spans each page load, and a refresh button reloads the start page. Page scripts
 * call the health_wiki bridge to remember a chosen article, open it in HealthInfoActivity and save
 * last-seen times to the HealthWiki preferences through one shared editor.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.domain.HealthWiki;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.service.HealthInfoActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseFragment;

/**
 * 便民服务
 *
 */
public class Fragment_Service extends BaseFragment {

    private WebView webView;
    private String url;//页面地址

    /**
     * Set by htmlCallJava and sent along by jumpHtml; it is null until the page calls
     * htmlCallJava.
     */
    private HealthWiki healthWiki;

    /**
     * Created once in onCreateView and reused by every bridge method that saves a time.
     */
    private SharedPreferences.Editor loginEditor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = View.inflate(getContext(), R.layout.fragment_health_knowledge, null);
        url = ConfigsParam.healthWikiHtmlUrlPrefix + "medical/index.jsp?system=android";
        SharedPreferences config = SharedPreferenceManager.getSharePreference(SharedPreferenceManager.ShareName.HealthWiki);
        loginEditor = config.edit();
        TextView tbar_title = (TextView) rootView.findViewById(R.id.title_textView);
        ImageButton ibRefresh = (ImageButton) rootView.findViewById(R.id.refresh_imageButton);
        ibRefresh.setVisibility(View.VISIBLE);
        ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the start page held in the url field, not the page currently shown.
                webView.loadUrl(url);
            }
        });
        if (tbar_title != null) {
            tbar_title.setText(R.string.title_fragment_service);
        }

        webView = (WebView) rootView.findViewById(R.id.mWebView);

        //设置WebView属性，能够执行Javascript脚本
        initWebViewSettings();

        //使用webview显示网页,并开启javascript功能
        webView.loadUrl(url);
        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown for every page start, including each in-place load from
                // shouldOverrideUrlLoading, and closed in onPageFinished.
                DialogManage.showProgressDialog(mContext,
                        R.string.progress_loading_return);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DialogManage.closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Here url is the parameter, which hides the field of the same name. A link with
                // the prefix's scheme, host and port but another path loads in this WebView; any
                // other link is handed to another app.
                if (isHealthWikiUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no app handles the link, the exception is caught and the current page
                        // stays.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in every case stops the WebView from navigating by itself; only
                // the loadUrl above moves it.
                return true;
            }
        });

        //添加js接口
        webView.addJavascriptInterface(getHtmlObject(), "health_wiki");
        return rootView;
    }

    /**
     * Compares scheme and host ignoring case and port exactly, and ignores path and query. A URL
     * without an explicit port reports -1, so a prefix without a port matches only links that also
     * give none. A null target, or a prefix with no scheme or host, never matches.
     */
    private boolean isHealthWikiUrl(String target) {
        if (target == null) {
            return false;
        }
        Uri base = Uri.parse(ConfigsParam.healthWikiHtmlUrlPrefix);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    /*
    * 初始化WebView的设置
    * */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // Unlike the hospital page, no cache mode is set here, so the WebView's default caching
        // applies.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        //设置支持JavaScript脚本和信息的交流
        webView.getSettings().setJavaScriptEnabled(true);
        //设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        //开启DOM storage存储
        webView.getSettings().setDomStorageEnabled(true);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);

        //关闭APP缓存
        webView.getSettings().setAppCacheEnabled(false);
    }


    public Object getHtmlObject() {
        // JavaScript calls these methods on a WebView background thread. healthWiki is written by
        // htmlCallJava and read by jumpHtml, so the page must call htmlCallJava first for the
        // article to be passed along.
        Object insertObj = new Object() {
            @JavascriptInterface
            public void jumpHtml(String html) {
                Intent intent = new Intent(getContext(), HealthInfoActivity.class);
                //html标签的内容
                Bundle bundle = new Bundle();

                bundle.putString("html", html);
                //可序列化对象
                bundle.putSerializable("healthWiki", healthWiki);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }

            @JavascriptInterface
            public void htmlCallJava(String healthid, String title, String content, String doctorUrl, String publishTime) {
                healthWiki = new HealthWiki(healthid, title, content, doctorUrl, publishTime);
            }

            @JavascriptInterface
            public void getRdLastTime(String rdLastestTime) {
                // Each get*LastTime method stores its string under its own ConfigsParam key.
                // commit writes synchronously on the calling bridge thread.
                loginEditor.putString(ConfigsParam.RD, rdLastestTime);
                loginEditor.commit();
            }

            @JavascriptInterface
            public void getYsLastTime(String ysLastestTime) {
                loginEditor.putString(ConfigsParam.YS, ysLastestTime);
                loginEditor.commit();
            }

            @JavascriptInterface
            public void getSpLastTime(String spLastestTime) {
                loginEditor.putString(ConfigsParam.SP, spLastestTime);
                loginEditor.commit();
            }

            @JavascriptInterface
            public void getMrLastTime(String mrLastestTime) {
                loginEditor.putString(ConfigsParam.MR, mrLastestTime);
                loginEditor.commit();
            }

            @JavascriptInterface
            public void getMyLastTime(String myLastestTime) {
                loginEditor.putString(ConfigsParam.MY, myLastestTime);
                loginEditor.commit();
            }
        };

        return insertObj;
    }

}
