/*
 * Presents the report-query menu and starts the screen that matches the tapped entry. The ShowMode
 * extra (default distinguish) decides whether the outpatient and inpatient titles and the
 * inpatient section stay visible, and it also picks the card-report target in onClick. Tapping an
 * entry opens barcode lookup, a check screen that continues through card selection to
 * HospitalReportActivity, a card list drawn from AppContext.userSession, or a tab screen for
 * inpatient reports.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardSelectActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.CheckActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.InpatientList11Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.OutpatientList11Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportMenuActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key with two values; only distinguish is compared, so same or any other value takes
     * the non-distinguish path.
     */
    public static final String ShowMode = "showmode";
    public static final int distinguish = 0X001;
    public static final int same = 0X002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_menu);
        initTitle("报告单查询");
        TextView tvOutpatientTitle = (TextView)findViewById(R.id.outpatient_title_textview);
        TextView tvInpatientTitle = (TextView)findViewById(R.id.inpatient_title_textview);
        LinearLayout llInpatientContent = (LinearLayout)findViewById(R.id.inpatient_content_layout);
        TextView tvCodeReprot = (TextView)findViewById(R.id.code_reprot_textView);
        TextView tvInfoReprot = (TextView)findViewById(R.id.info_reprot_textView);
        TextView tvCardReprot = (TextView)findViewById(R.id.card_reprot_textView);
        TextView tvInpatientReport = (TextView)findViewById(R.id.inpatient_info_report_textView);
        // In the non-distinguish mode only the titles and the inpatient section are hidden; the
        // listener calls after this branch attach to all four entries in either mode.
        if (getIntent().getIntExtra(ShowMode,distinguish) == distinguish) {
            tvCodeReprot.setOnClickListener(this);
            tvInfoReprot.setOnClickListener(this);
            tvCardReprot.setOnClickListener(this);
            tvInpatientReport.setOnClickListener(this);
        } else {
            tvOutpatientTitle.setVisibility(View.GONE);
            tvInpatientTitle.setVisibility(View.GONE);
            llInpatientContent.setVisibility(View.GONE);
        }
        tvCodeReprot.setOnClickListener(this);
        tvInfoReprot.setOnClickListener(this);
        tvCardReprot.setOnClickListener(this);
        tvInpatientReport.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_reprot_textView:
                // Opened with no card extras, unlike the popup path in HospitalReportActivity,
                // which adds "jgdm" when a card exists.
                Intent intent = new Intent(context, BarcodeForReportActivity.class);
                startActivity(intent);
                break;
            case R.id.info_reprot_textView:
                 intent = new Intent(context, CheckActivity.class);
                // Same CheckActivity setup as HospitalReportActivity's popup, plus a patienttype
                // of 1.
                intent.putExtra("patienttype", 1);
                intent.putExtra("nextactivity", CardSelectActivity.class);
                intent.putExtra("showmode", 1);
                intent.putExtra("secondactivity",HospitalReportActivity.class);
                startActivity(intent);
                break;
            case R.id.card_reprot_textView:
                // Built fresh for each tap. In distinguish mode only patient-type-1 cards are sent
                // to OutpatientList11Activity; otherwise the whole session list goes to
                // CardSelectActivity with IsSimple set. Example: session cards of types 1, 2, 1
                // yield two cards in distinguish mode and three otherwise.
                List<PatientCardInfo> cardInfos = new ArrayList<>();
                if (getIntent().getIntExtra(ShowMode,distinguish) == distinguish) {
                    intent = new Intent(context, OutpatientList11Activity.class);
                    for (PatientCardInfo patientCardInfo : AppContext.userSession.getPatientCardList()) {
                        if(patientCardInfo.getPatienttype() == 1)
                            cardInfos.add(patientCardInfo);
                    }
                } else {
                    intent = new Intent(context, CardSelectActivity.class);
                    intent.putExtra("nextactivity",HospitalReportActivity.class);
                    intent.putExtra("IsSimple",true);
                    cardInfos.addAll(AppContext.userSession.getPatientCardList());
                }

                // The cast works because ArrayList is Serializable.
                intent.putExtra("patientlist",(Serializable)cardInfos);
                startActivity(intent);
                break;
            case R.id.inpatient_info_report_textView:
                // Opens Tab2Activity with function "2", and InpatientList11Activity as the screen
                // that follows.
                intent = new Intent(context,Tab2Activity.class);
                intent.putExtra("function", "2");
                intent.putExtra("nextactivity", InpatientList11Activity.class);
                intent.putExtra("refash",true);
                boolean haveInPatient = false;
                // Stops at the first patient-type-2 card; if no such card is found, the
                // "whicepage" extra is left out entirely.
                for (PatientCardInfo patientCardInfo : AppContext.userSession.getPatientCardList()) {
                    if(patientCardInfo.getPatienttype() == 2) {
                        haveInPatient = true;
                        break;
                    }
                }
                if(haveInPatient)
                intent.putExtra("whicepage", 1);
                intent.putExtra("refash",true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
