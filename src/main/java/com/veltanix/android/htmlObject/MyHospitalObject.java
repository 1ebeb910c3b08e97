/*
 * Exposes the hospital menu to JavaScript in a WebView: each @JavascriptInterface method builds an
 * Intent and starts an activity on the held context. Actions that need an account check
 * AppContext.userSession first and send guests to LoginActivity instead. Public pages read the
 * hospital through hospital(), so they also work for tourists. Payment and report entry vary their
 * extras by whether the session hospital's org number is in ConfigsTest.checkList. The only state
 * is the context and a patient card list that payment and searchReport11Service overwrite from the
 * session.
 */
package com.veltanix.android.htmlObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.belnezo.navi.Navigation;
import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.OutpatientServiceActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.RemainingBedsActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.ServiceChargeActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.HealthCardListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalFloorsActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalInfoActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalMapActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code4.FindDrugActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.GetReportActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.ReportMenuActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation.MyEvaluableDoctorListActivity;
import com.veltanix.mobile.hospital.ui.activity.reservation.DoctorListActivity;
import com.veltanix.mobile.hospital.ui.activity.reservation.OrderActivity;
import com.veltanix.utils.baseutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的医院-用户行为类
 */
public class MyHospitalObject {
    /**
     * Used to start every activity. hospitalNavigation casts it to Activity, so an object built
     * with a non-Activity context throws ClassCastException on that path.
     */
    private Context context;
    /**
     * Starts empty, so it is never null before the first call. It is replaced, not merged, with
     * the session's list on each payment or report call.
     */
    private List<PatientCardInfo> _patientCardList = new ArrayList<PatientCardInfo>();

    public MyHospitalObject(Context context) {
        super();
        this.context = context;
    }

    /** 所看的医院：已登录时为登录会话的，否则为游客会话的 */
    private UserSession.HospitalAllInfo hospital() {
        // Both branches end in the same getHospitalallinfo call, so callers get one hospital
        // record whatever the login state.
        return (AppContext.userSession != null ? AppContext.userSession
                : MyApplication.getInstance().getTourist()).getHospitalallinfo();
    }

    /**
     * 取药查询
     * 
     */
    @JavascriptInterface
    public void takeMedicine() {
        // Same gate as makeAppointment, inspectionReport, medicalCard and drugList: with no
        // session, the target is swapped for LoginActivity and no extras are passed.
        if (AppContext.userSession != null) {
            Intent intent = new Intent(context, FindDrugActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 预约挂号
     * 
     */
    @JavascriptInterface
    public void makeAppointment() {
        if (AppContext.userSession != null) {
            Intent i = new Intent(context, OrderActivity.class);
            context.startActivity(i);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 检查和检验报告
     * 
     */
    @JavascriptInterface
    public void inspectionReport() {
        if (AppContext.userSession != null) {
            Intent intent = new Intent(context, GetReportActivity.class);
            // Passes the org number under JGDM, while hospitalFloors sends getHospitalNo under the
            // same key.
            intent.putExtra("JGDM", AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 查询就诊卡
     * 
     */
    @JavascriptInterface
    public void medicalCard() {
        if (AppContext.userSession != null) {
            Intent intent = new Intent(context, HealthCardListActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 医院简介
     * 
     */
    @JavascriptInterface
    public void hospitalIntroduction() {
        Intent intent = new Intent(context, HospitalInfoActivity.class);
        // Reads the hospital through hospital(), so this page opens without login. The remaining
        // extras are fixed literals passed as they stand.
        intent.putExtra("HOSPID", hospital().getHospitalNo());
        intent.putExtra("DEPTID", "0");
        intent.putExtra("JYM", "B003");
        intent.putExtra("YYJL", "1");
        intent.putExtra("TYPE", "yyjs");
        context.startActivity(intent);
    }

    /**
     * 导航
     * 
     */
    @JavascriptInterface
    public void hospitalNavigation() {
        if (AppContext.userSession != null) {
            // Only a logged-in user whose hospital has exactly this org number gets the Navigation
            // screen; every other case opens HospitalMapActivity.
            if ("47052555733030211A1001".equals(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())) {
                Navigation navi = new Navigation();
                // Initialize receives the session user's real name, id and phone plus a fixed key
                // string. It must run before setIsSimulate and ShowMainPage are called.
                navi.Initialize(((Activity) context), AppContext.userSession.getUserRealName(),
                        AppContext.userSession.getUserId(), AppContext.userSession.getMobilePhone(), "B000A11DA4");
                navi.setIsSimulate(true);
                navi.ShowMainPage();
            } else {
                Intent intent = new Intent(context, HospitalMapActivity.class);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, HospitalMapActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 缴费。
     */
    @JavascriptInterface
    public void payment() {
        if (AppContext.userSession != null) {// 避免已经失去当前会话，加上判断
            _patientCardList = AppContext.userSession.getPatientCardList();

            // 判断有无住院
            boolean haveInPatient = false;
            // Stops at the first card whose patient type is 2. An empty list leaves haveInPatient
            // false.
            for (PatientCardInfo _pci : _patientCardList) {
                if (_pci.getPatienttype() == 2) {
                    haveInPatient = true;
                    break;
                }
            }

            Intent intent = new Intent();
            // For listed hospitals, the inpatient page is chosen by adding whicepage. For example,
            // cards typed [1, 2] set haveInPatient, so whicepage=1 is sent; cards typed [1] send
            // no whicepage. Both branches send function "2" and refash true.
            if (ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())) {
                // 无住院显示门诊，有住院显示住院费缴。
                intent.setClass(context, Tab2Activity.class);
                intent.putExtra("function", "2");// 先缴费进入

                // 有住院时打开住院页
                if (haveInPatient) {
                    intent.putExtra("whicepage", 1);
                }
                intent.putExtra("refash", true);
                context.startActivity(intent);

            } else {
                intent.setClass(context, Tab2Activity.class);
                intent.putExtra("function", "2");// 缴费入口
                intent.putExtra("refash", true);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 医院楼层
     * 
     */
    @JavascriptInterface
    public void hospitalFloors() {
        Intent intent = new Intent();
        // Here the hospital number goes under JGDM and comes from hospital(), so guests can open
        // it too.
        intent.putExtra("JGDM", hospital().getHospitalNo());
        intent.setClass(context, HospitalFloorsActivity.class);
        context.startActivity(intent);

    }

    /**
     * 专家列表
     */
    @JavascriptInterface
    public void doctorList() {

        // Empty department name and id ask for the expert list without a department filter.
        Intent dptIntent = new Intent();
        dptIntent.putExtra("DEPTNAME", "");
        dptIntent.putExtra("DEPTID", "");
        // The hospital object id comes from hospital(), so the expert list works for guests too.
        dptIntent.putExtra("HospitalObjectId", hospital().getHospitalObjectId());
        dptIntent.putExtra("JYM", "B003");
        dptIntent.putExtra("YYJL", "1");
        dptIntent.setClass(context, DoctorListActivity.class);
        context.startActivity(dptIntent);

    }

    /**
     * 价格查询
     * 
     */
    @JavascriptInterface
    public void consumerPrices() {
        // Opens the same Tab2Activity as payment, but with function "3" and refash false, and
        // without a login check.
        Intent intent = new Intent(context, Tab2Activity.class);
        intent.putExtra("function", "3");
        intent.putExtra("refash", false);
        context.startActivity(intent);
    }

    /**
     * 药品查询
     * 
     */
    @JavascriptInterface
    public void drugList() {
        // Opens the same FindDrugActivity as takeMedicine, behind the same login gate.
        if (AppContext.userSession != null) {
            Intent intent = new Intent(context, FindDrugActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 服务收费标准
     * 
     */
    @JavascriptInterface
    public void serviceCharge() {
        Intent intent = new Intent();
        intent.setClass(context, ServiceChargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 医生评价
     * 
     */
    @JavascriptInterface
    public void doctorEvaluation() {
        Intent intentwdpj = new Intent(context, MyEvaluableDoctorListActivity.class);
        context.startActivity(intentwdpj);
    }

    /**
     * 门诊服务
     * 
     */
    @JavascriptInterface
    public void outpatientService() {
        Intent intent = new Intent(context, OutpatientServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 报告查询
     * 
     */
    @JavascriptInterface
    public void searchReport11Service() {
        if (AppContext.userSession != null) {
            _patientCardList = AppContext.userSession.getPatientCardList();

            Intent intent = new Intent();
            // Listed hospitals open ReportMenuActivity with no extras; all others add showmode 2.
            if (ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())) {
                intent.setClass(context, ReportMenuActivity.class);
                context.startActivity(intent);
            } else {
                intent.setClass(context, ReportMenuActivity.class);
                intent.putExtra("showmode", 2);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 剩余床位
     * 
     */
    @JavascriptInterface
    public void remainingBeds11Service() {
        Intent intent = new Intent(context, RemainingBedsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 正在建设中
     * 
     */
    @JavascriptInterface
    public void building() {
        // Shows only a fixed "not yet open" toast; no activity is started.
        ToastUtil.showToast(context, "该功能暂未开放", 0);
    }

}
