/*
 * Shows the reports stored in the local TBL_RP_LIST table that belong to the org code passed in as
 * "JGDM", with the latest test time first. initData rereads the table on every onResumeFragments,
 * so reports saved while another screen was open appear on return. The scan button opens
 * SearchReport6Activity for that org, or the hospital picker if no org code was given. Tapping a
 * row opens ReportInfoActivity with that Report.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.adapter.ReportListItemAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.Report;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectSimpleActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class GetReportActivity extends BaseActivity {

	private List<Report> reports;
	private ReportListItemAdapter reportList_adapter;

	/**
	 * A null or empty org code adds no rows, so the screen shows only the no-report text.
	 */
	private String jgdm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_report);
		initTitle(R.string.title_clinicService_getReport,R.id.scan_imageButton);

		jgdm = getIntent().getStringExtra("JGDM");
		ImageButton btnScan = (ImageButton) findViewById(R.id.scan_imageButton);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jgdm != null) {
					Intent intent = new Intent(GetReportActivity.this,
							SearchReport6Activity.class);
					intent.putExtra("JGDM", jgdm);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GetReportActivity.this,
							HospitalSelectSimpleActivity.class);
					startActivity(intent);
				}

			}
		});
		// The adapter is given this list object, and initData clears and refills it in place so
		// that notifyDataSetChanged shows the new rows.
		reports = new ArrayList<>();

		ListView reportList = (ListView) findViewById(R.id.reportList);
		reportList_adapter = new ReportListItemAdapter(context, reports);
		reportList.setAdapter(reportList_adapter);
		reportList.setOnItemClickListener(new OnReportClickListener());
	}

	public void initData(){
		reports.clear();
		List<Report> cacheReports = getReportList();
		if (jgdm != null && !jgdm.equals("")) {
			for (Report report : cacheReports) {
				// The cached rows are matched on the ORG_CODE column, which is the second Report
				// constructor argument.
				if(report.getJgdm().equals(jgdm)){
					reports.add(report);
				}
			}
		}
		Collections.sort(reports,new ReportComparator());

		TextView tv = (TextView) findViewById(R.id.no_report);
		if(reports.isEmpty()){
			tv.setVisibility(View.VISIBLE);
		}else {
			tv.setVisibility(View.GONE);
		}
		reportList_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResumeFragments() {
		// The list is rebuilt before the parent handles resume, so the rows are current whenever
		// the screen returns to the foreground.
		initData();
		super.onResumeFragments();
	}

	private List<Report> getReportList(){
		List<Report> tmp = new ArrayList<>();
		// The column order here must match the Report constructor's argument order, because the
		// rows below are read by position 0 to 16.
		Cursor cursor = AppContext.baseDAO.query("TBL_RP_LIST",
				new String[] { "REPORT_ID",
						"ORG_CODE", "ORG_NAME",
						"CLINIC_SIGN",
						"MEDICAL_CARD",
						"BED_NUMBER",
						"PATIENT_NUMBER", "RESULT",
						"TEST_REASON", "SAMPLE_NAME",
						"SENDER", "TESTER",
						"REVIEWER", "COLLECT_TIME",
						"TEST_TIME", "COMMENT",
						"READ_LVL" });
		// moveToFirst is false for an empty table, giving an empty list; the cursor is closed
		// before returning.
		if (cursor.moveToFirst()) {
			do {
				Report r = new Report(cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getString(8),
						cursor.getString(9), cursor.getString(10),
						cursor.getString(11), cursor.getString(12),
						cursor.getString(13), cursor.getString(14),
						cursor.getString(15), cursor.getString(16));
				tmp.add(r);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tmp;
	}

	//排序器(检验时间降序)
	class ReportComparator implements Comparator<Report> {
		@Override
		public int compare(Report lhs, Report rhs) {
			// Swapping rhs and lhs gives descending order, and the times are compared as strings.
			// This matches time order only when every value uses the same fixed-width format.
			return rhs.getJysj().compareTo(lhs.getJysj());
		}
	}

	class OnReportClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the same list the adapter displays, so it points to the sorted
			// and filtered report that was tapped.
			Report r = reports.get(position);
			Intent intent = new Intent(GetReportActivity.this, ReportInfoActivity.class);
			intent.putExtra("report", r);
			startActivity(intent);
		}
	}
}
