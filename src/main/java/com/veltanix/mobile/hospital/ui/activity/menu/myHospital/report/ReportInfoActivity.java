/*
 * Shows one report's details from intent extras: a Parcelable "report" and two Parcelable lists
 * under "XJ" and "ZB". Plain fields are copied from the report's getters, and rows for hzbh, zdjg
 * and jysj are hidden when their value is empty or blank. ReportInfoView then receives the "XJ"
 * list as germs and the "ZB" list either as indicators or as drugs, chosen by the ShowType extra.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltanix.android.domain.Germ;
import com.veltanix.android.domain.Indicator;
import com.veltanix.android.domain.Report;
import com.veltanix.android.view.ReportInfoView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;

import java.util.List;

public class ReportInfoActivity extends BaseActivity {

    /**
     * Extra key and the three report-type codes; only CheckUp is compared in this class.
     */
    public static final String ShowType = "showtype";
    public static final int Inspection = 0x000;
    public static final int Checklist = 0x001;
    public static final int CheckUp = 0x002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        initTitle(R.string.report_detail);

        Intent intent = getIntent();
        Report report = intent.getParcelableExtra("report");
        List<Germ> germDatas = intent.getParcelableArrayListExtra("XJ");
        List<Indicator>  indicatorDatas = intent.getParcelableArrayListExtra("ZB");

        TextView tv = (TextView) findViewById(R.id.jgmc);
        tv.setText(report.getJgmc());


        tv = (TextView) findViewById(R.id.hzbh);
        // A value of only spaces also hides the row; getHzbh() must return non-null here because
        // trim is called on it directly.
        if("".equals(report.getHzbh().trim())){
            findViewById(R.id.hzbh_layout).setVisibility(View.GONE);
        }else{
            tv.setText(report.getHzbh());
        }

        if(StringUtil.isBlank(report.getZdjg())){
            findViewById(R.id.zdjg_layout).setVisibility(View.GONE);
        }else{
            tv = (TextView) findViewById(R.id.zdjg);
            tv.setText(report.getZdjg());
        }

        tv = (TextView) findViewById(R.id.sjmd);
        tv.setText(report.getSjmd());

        tv = (TextView) findViewById(R.id.bbmc);
        tv.setText(report.getBbmc());

        tv = (TextView) findViewById(R.id.sjr);
        tv.setText(report.getSjr());

        tv = (TextView) findViewById(R.id.jyr);
        tv.setText(report.getJyr());

        tv = (TextView) findViewById(R.id.shr);
        tv.setText(report.getShr());

        tv = (TextView) findViewById(R.id.cjsj);
        tv.setText(report.getCjsj());
        if(StringUtil.isBlank(report.getJysj())){
            // Unlike the rows above, only the jysj TextView itself is hidden rather than an
            // enclosing layout.
            findViewById(R.id.jysj).setVisibility(View.GONE);
        }else{
            tv =  (TextView) findViewById(R.id.jysj);
            tv.setText(report.getJysj());
        }

        ReportInfoView infoView = (ReportInfoView) findViewById(R.id.report_infos);
        infoView.addGerms(germDatas);
        // A missing ShowType defaults to CheckUp and shows the "ZB" list as indicators; Inspection
        // or Checklist passes the same list to addDrugs.
        if(intent.getIntExtra(ShowType,CheckUp) == CheckUp)
        infoView.addIndicators(indicatorDatas);
        else
        infoView.addDrugs(indicatorDatas);
    }


}
