/*
 * Shows the chosen hospital's web page and loads its summary and, for a signed-in user, the
 * patient cards. onCreateView binds views, sets up the WebView and its progress bar, exposes a
 * JavaScript bridge and calls initHospital. onResume calls initHospital again when a guest has
 * just signed in or when the session's hospital number differs from _hospitalID. initHospital
 * either opens the hospital picker, when no number is set, or starts InitHospitalTask and
 * mGetPatientCardsTask on the thread pool and loads the page. The tasks write their results into
 * AppContext and the session: city, map locations, org number, short name and the card lists, the
 * last announced by a local broadcast.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltanix.android.asyncTask.SaveJGDMTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.HospitalInfo;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.htmlObject.MyHospitalObject;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.AuthenticationActivity;
import com.veltanix.mobile.hospital.ui.activity.DiagnosisActivity;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectNewActivity;
import com.veltanix.mobile.hospital.ui.activity.reservation.OrderActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseFragment;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.WebViewUtil;
import com.veltanix.utils.network.NetTool;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的医院
 *
 */
public class Fragment_MyHospital extends BaseFragment {

    /**
     * Log tag for the card task's error messages.
     */
    private static final String LAG = "Fragment_MyHospital";
    //定义一个标记 作为请求类型判断
    private static final String FLAG = "Fragment_MyHospital";

    /**
     * Number of the hospital whose page is loaded. onResume compares it with the signed-in or
     * the tourist session's hospital to decide whether to reload.
     */
    private String _hospitalID = "";

    private InitHospitalTask task;

    /**
     * These fields are filled by the generated ViewBinder during ButterKnife.bind and nulled by
     * its unbind, so they are null outside that span.
     */
    @Bind(R.id.html5_webView)
    WebView webView;
    @Bind(R.id.title_textView)
    TextView tvTitle;
    @Bind(R.id.progressBar_webview)
    ProgressBar progressBar;
    @Bind(R.id.hospital_select_imageButton)
    ImageButton btnSelectHospital;
    @Bind(R.id.linearLayout_qyzl)
    LinearLayout llzndz;
    @Bind(R.id.area_yygh_layout)
    LinearLayout llqsyy;
    @Bind(R.id.linearLayout_jfjs)
    LinearLayout llqyzl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_myhospital, container, false);
        // mContext is set before bind and before any task, intent or dialog below uses it.
        mContext = getContext();
        ButterKnife.bind(this, rootView);
        tvTitle.setText("温州智慧健康");
        btnSelectHospital.setVisibility(View.VISIBLE);


        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.store_house_ptr_frame);
        // The handler allows a pull at any time and only ends the refresh animation 1800 ms later;
        // it reloads neither the page nor the tasks.
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("test", "1111");
                            ptrFrame.refreshComplete();

                    }
                }, 1800);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this);


        // Settings are applied before initHospital loads the page at the end of this method, so
        // JavaScript and no-cache mode already hold for the first load.
        initWebViewSettings();

        //实现WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden and the WebView shown. Below that, the bar is shown
                // again if a finished earlier load had hidden it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        //添加js接口
        webView.addJavascriptInterface(new MyHospitalObject(mContext), "hospital_control");
        // 初始化医院名称
        initHospital();
        return rootView;
    }


    @Override
    public void onResume() {
        // A guest who has just logged in gets the page reloaded with the cards, even for the
        // hospital already shown.
        boolean wasGuest = mUserInfo == null;
        // wasGuest is read before super.onResume, so it keeps the value mUserInfo had before that
        // call.
        super.onResume();
        Log.e("haveUsersession", mUserInfo + "");
        if (mUserInfo != null) {
            // Example: the page shown is for hospital number 12 and the session now holds 15, so
            // the summary and page reload; with 12 again and no fresh sign-in, nothing happens.
            if (wasGuest || !mUserInfo.getHospitalallinfo().getHospitalNo().equals(_hospitalID)) {
                // Runs on the thread pool with the hospital's object id, alongside the reload
                // started by initHospital below.
                new SaveJGDMTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, mUserInfo.getHospitalallinfo().getHospitalObjectId());
                Log.i("HOSPITSAL_O", "MY" + mUserInfo.getHospitalallinfo().getHospitalObjectId());
                initHospital();
            }
        } else if (!tourist.getHospitalallinfo().getHospitalNo().equals(_hospitalID)) {
            // A guest's page follows the tourist session's hospital, e.g. when the picker closes.
            initHospital();
        }
    }

    /**
     * Opens the picker tagged with FLAG; the pay entry in hospitalOperation uses the same extra
     * key with "PAY".
     */
    @OnClick(R.id.hospital_select_imageButton)
    void clickSelectHosptial() {
        // 主页切换医院图标
        Intent intent = new Intent(mContext, HospitalSelectNewActivity.class);
        intent.putExtra("FLAG", Fragment_MyHospital.FLAG);
        startActivity(intent);
    }

    /*
    * 初始化WebView的设置
    * */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // Same settings as Fragment_Service's WebView, except that this one also sets
        // LOAD_NO_CACHE, so each load of the hospital page goes to the network.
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
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭APP缓存
        webView.getSettings().setAppCacheEnabled(false);
    }

    /**
     * 初始化医院以及主页Web加载
     */
    private void initHospital() {
        // The number comes from AppContext.userSession when mUserInfo is set, otherwise from the
        // tourist session. It is stored before the task starts because InitHospitalTask reads this
        // field in doInBackground.
        _hospitalID = mUserInfo != null ? AppContext.userSession.getHospitalallinfo().getHospitalNo()
                : tourist.getHospitalallinfo().getHospitalNo();

        // A blank number opens the picker without a FLAG extra and loads nothing. onResume reloads
        // once the session's number no longer equals the stored blank value.
        if (StringUtil.isBlank(_hospitalID)) {
            //未选择医院时跳转至医院选择界面
            Intent intent = new Intent(mContext, HospitalSelectNewActivity.class);
            startActivity(intent);
        } else {
            // The summary task and the card task run in parallel. The card request therefore uses
            // the org number already on the session, not the one this summary run will record.
            new InitHospitalTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            //卡信息的更新
            if (mUserInfo != null)
                new mGetPatientCardsTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, mUserInfo.getHospitalallinfo().getHospitalOrgNo());
            // Example: for hospital number 12 the page is the config prefix followed by
            // hospitals/12.html.
            String url = ConfigsParam.healthWikiHtmlUrlPrefix + "hospitals/%s.html";
            url = String.format(url, _hospitalID);
            Log.e("hospitalURL:", url);
            // Hidden here and shown again by onProgressChanged once progress reaches 100, so a
            // half-loaded page is not displayed.
            webView.setVisibility(View.GONE);

            //设置网页地址
            WebViewUtil.loadUrl(webView, url);
        }
    }

    // 卡信息获取Task
    class mGetPatientCardsTask extends AsyncTask<String, String, Integer> {
        /**
         * Written on the worker thread and read in onPostExecute on the main thread; AsyncTask
         * runs the two in that order.
         */
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the hospital org number that initHospital passes in.
            String url = I.getURLI008(params[0]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            // An isOK of 0 means success. The same map then carries data; otherwise it carries an
            // Error text, as onPostExecute reads them.
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                Map resuData = (Map) resultData.get("data");
                try {
                    // The cards sit under data.body.list. The list is turned back into JSON text
                    // so fromJson2Card can parse it into PatientCardInfo objects; a null result
                    // becomes an empty list.
                    String jsonString = JsonParser.map2Json(((Map) resuData.get("body")).get("list"));
                    List<PatientCardInfo> _patientCardList = JsonParser.fromJson2Card(jsonString);
                    if (_patientCardList == null)
                        _patientCardList = new ArrayList<PatientCardInfo>();
                    //检查时间设为一个月前
                    if (_patientCardList != null) {
                        for (PatientCardInfo patientCardInfo : _patientCardList) {
                            patientCardInfo.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                        }
                    }

                    //卡列表保存sesson
                    AppContext.userSession.setPatientCardList(_patientCardList);
                    // Both the card list and its item form from patientCardInfoToItems are stored
                    // before the local broadcast, so receivers that read the session find both
                    // already updated.
                    AppContext.userSession.setPatientCardLists(PatientCardInfo.patientCardInfoToItems(_patientCardList));
                    // The list is never null here, so this size() call is safe.
                    Log.i("test", "setPatientCardList&&" + _patientCardList.size());
                    //发送广播
                    Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    Log.i("test", "send_Broadcast");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(LAG, "序列化病人卡信息失败");
                }
            } else {
                Log.e(LAG, resultData.get("Error").toString());
            }
            // Runs after success, a parse error or a request error alike.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

    /**
     * 功能入口点击处理
     *
     * @param v 控件
     */
    @OnClick({R.id.area_yygh_layout, R.id.linearLayout_qyzl, R.id.linearLayout_jfjs})
    void hospitalOperation(View v) {
        // Only the appointment and payment branches fill this intent; the signing branch builds
        // its own intents.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.linearLayout_qyzl: // 签约诊疗

                // Guests go to login. Signed-in users whose authentication flag is "0" go to
                // AuthenticationActivity; others go to DiagnosisActivity.
                if (mUserInfo != null) {
                    if (AppContext.userSession.getIfAuthentication().equals("0")) {
                        startActivity(new Intent(mContext, AuthenticationActivity.class));
                    } else {
                        startActivity(new Intent(mContext, DiagnosisActivity.class));
                    }
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }

                break;
            // Open to guests, unlike the other two entries. It starts OrderActivity through
            // mContext rather than through the fragment.
            case R.id.area_yygh_layout:
                intent.putExtra("DEPTNAME", "");//科室名称
                intent.putExtra("DEPTID", "");//科室ID
                intent.putExtra("HOSPID", "");//医院机构代码
                intent.putExtra("JYM", "B003");//交易码
                intent.putExtra("YYJL", "1");//医院等级
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("WhereFrom", "Area");//记录来源
                mContext.startActivity(intent);

                break;
            case R.id.linearLayout_jfjs:
                // Only signed-in users reach the picker in pay mode; guests are sent to login.
                if (mUserInfo != null) {
                    intent.putExtra("FLAG", "PAY");
                    intent.setClass(mContext, HospitalSelectNewActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }

                break;
            default:
                ToastUtil.showToast(mContext, "该功能暂未开放", 0);
                break;
        }
    }

    // 医院简要信息
    class InitHospitalTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> returnMap;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(mContext,
                    R.string.progress_loading_noreturn);
            // Cancelling the dialog cancels the AsyncTask held in the task field, if that task has
            // not finished.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null
                            && task.getStatus() != Status.FINISHED)
                        task.cancel(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // _hospitalID is read when the worker runs. A later initHospital call that lands
            // before this point changes which hospital is fetched.
            String url = B.getHospitalURLB002(_hospitalID);
            NetTool netTool = new NetTool();
            returnMap = netTool.getPublicMap(url);
            return (Integer) returnMap.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // Dismissed first, so the dialog closes on both the success and the error branch.
            dialog.dismiss();
            if (isOk == 0) {
                // data.body supplies city, locations, jgdm and yyjc.
                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) returnMap.get("data");
                String city = resultMap.get("body").get("city").toString();
                List<Map<String, String>> locations = (ArrayList<Map<String, String>>) resultMap.get("body").get("locations");
                // On success the list is cleared even if the body has no locations, so map points
                // from an earlier hospital never remain.
                AppContext.locations.clear();
                //存储适合地图展示的位置信息,简化后的信息
                if (locations != null) {
                    for (Map<String, String> map : locations) {
                        String longitude = map.get("longitude");
                        String latitude = map.get("latitude");
                        // Only entries with both coordinates non-empty become HospitalInfo, built
                        // as latitude, longitude, name; for example, an entry with latitude "" is
                        // dropped. Double.valueOf throws NumberFormatException on non-numeric
                        // text.
                        if (longitude != null && !"".equals(longitude) && latitude != null && !"".equals(latitude)) {
                            HospitalInfo info = new HospitalInfo(
                                    Double.valueOf(latitude),
                                    Double.valueOf(longitude),
                                    map.get("name"));

                            AppContext.locations.add(info);
                        }
                    }
                }

                if (mUserInfo != null) {
                    //记录医院的机构代码
                    mUserInfo.getHospitalallinfo().setHospitalOrgNo(resultMap.get("body").get("jgdm").toString());
                    mUserInfo.getHospitalallinfo().setHospitalShortName(resultMap.get("body").get("yyjc").toString());
                }
                AppContext.city = city;
            } else {
                // On failure the Error text is shown as a toast, and AppContext.locations and city
                // keep their earlier values.
                ToastUtil.showToast(mContext, returnMap.get("Error").toString(),0);
            }
            super.onPostExecute(isOk);
        }
    }

}
