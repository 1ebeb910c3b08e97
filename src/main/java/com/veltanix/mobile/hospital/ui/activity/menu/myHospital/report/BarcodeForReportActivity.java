/*
 * Finds a lab report by a barcode that is typed or scanned, then opens ReportInfoActivity with the
 * report and its indicator rows. Hospitals whose org number is in ConfigsTest.checkList keep the
 * patient-name field, and a scan there only fills in the barcode. Other hospitals hide the name
 * layout, and a scan starts the search at once. ReportForCodeTask sends the barcode, the patient
 * name and the org number, then builds a Report and a list of Indicator objects from the response
 * body.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.createUrl.bodyUrl.S;
import com.veltanix.android.domain.Indicator;
import com.veltanix.android.domain.Report;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.barcode.CaptureActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarcodeForReportActivity extends BaseActivity {
	/**
	 * These two request codes tell onActivityResult which scan mode started the scanner.
	 */
	private final int SCAN_REQUEST_CODE_11 = 0x4d7;
	private final int SCAN_REQUEST_CODE = 0x4d8;
	private EditText _etBarcodeNum;
	private EditText _etPatientName;
	private ReportForCodeTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_report_11);
		initTitle("条码查询");
		TextView tvScan = (TextView) findViewById(R.id.scanText);
		// 设置可以扫码检验报告的特定医院
		if (ConfigsTest.checkList.contains(mUserInfo.getHospitalallinfo().getHospitalOrgNo())) {
			tvScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(context, CaptureActivity.class), SCAN_REQUEST_CODE_11);
				}
			});
		} else {
			// Only the layout is hidden, and the name field is still filled from the session
			// below, so its text is still sent with every search.
			findViewById(R.id.paitentName_layout).setVisibility(View.GONE);
			tvScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(context, CaptureActivity.class), SCAN_REQUEST_CODE);
				}
			});
		}

		_etBarcodeNum = (EditText) findViewById(R.id.barcodeNum);
		Button tvSearch = (Button) findViewById(R.id.search_button);
		
		_etPatientName = (EditText) findViewById(R.id.patientName_editText);
		_etPatientName.setText(mUserInfo.getUserRealName());
		
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ConfigsTest.checkList.contains(mUserInfo.getHospitalallinfo().getHospitalOrgNo())){
					// The name is trimmed before the check, so a name made only of spaces counts
					// as empty.
					if(_etPatientName.getText().toString().trim().equals("")){
						ToastUtil.showToast(context, "请输入姓名", 0);
					}
				}
				// The search runs only with a non-empty barcode, which is passed as params[0],
				// with the name as params[1].
				if (TextUtils.isEmpty(_etBarcodeNum.getText().toString())) {
					ToastUtil.showToast(context, "请输入条码号", 0);
				} else {
					new ReportForCodeTask().execute(_etBarcodeNum.getText().toString(),_etPatientName.getText().toString());
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			// In the name-field mode with RESULT_OK, the scanned text only fills the barcode
			// field, so the user can check the name before searching. Any other result that
			// carries data fills the field and searches right away.
			if (requestCode == SCAN_REQUEST_CODE_11 && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				_etBarcodeNum.setText(result);
			} else {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				_etBarcodeNum.setText(result);
				new ReportForCodeTask().execute(result,_etPatientName.getText().toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class ReportForCodeTask extends AsyncTask<String, String, Integer> {
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (task != null
							&& task.getStatus() != Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(String... params) {
			// The task builds the query URL from the barcode, the fixed value 2, the patient name
			// and the session hospital's org number.
			String url = S.getURLS11_02(params[0], 2,params[1],mUserInfo.getHospitalallinfo().getHospitalOrgNo());
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				// The "data" map's "body" holds the report fields, read with toString, and a "zb"
				// list of indicator maps.
				Map<String, Map<String, String>> resultMap = (Map<String, Map<String, String>>) resultData
						.get("data");
				List<Indicator> datas = new ArrayList<Indicator>();
				List<String> indicatorName = new ArrayList<String>();
				ArrayList<Indicator> indicatorDatas = new ArrayList<Indicator>();

				Map reportInfo = resultMap.get("body");
				// A missing or empty body means no report matched the barcode, and the user sees
				// the report-not-exist toast.
				if (reportInfo != null && !reportInfo.isEmpty()) {
					// The second and fifth Report fields are left empty, and the hospital name
					// comes from the session instead of the response. Every other key read here
					// must be present, because toString is called on each value.
					Report r = new Report(reportInfo.get("bgdh").toString(),
							"", mUserInfo.getHospitalallinfo().getHospitalName(),
							reportInfo.get("mzbz").toString(),
							"", reportInfo.get("jzch").toString(),
							reportInfo.get("hzbh").toString(),
							reportInfo.get("zdjg").toString(),
							reportInfo.get("sjmd").toString(),
							reportInfo.get("bbmc").toString(),
							reportInfo.get("sjr").toString(),
							reportInfo.get("jyr").toString(),
							reportInfo.get("shr").toString(),
							reportInfo.get("cjsj").toString(),
							reportInfo.get("jysj").toString(),
							reportInfo.get("bz").toString(),
							reportInfo.get("dyjb").toString());

					// Each "zb" entry becomes one Indicator, built from its mc, jg, ckjg, dw and
					// ts values with the constant 1.
					List tmp = (List<Map>)reportInfo.get("zb");
					for (Object obj:tmp) {
						Map<String, String> map = (Map<String, String>)obj;
						Indicator indicator = new Indicator(map.get("mc"),
								map.get("jg"),
								map.get("ckjg"),
								map.get("dw"),
								map.get("ts"),
									1);
						indicatorDatas.add(indicator);
					}

					Intent intent = new Intent(context, ReportInfoActivity.class);
					// showtype 2, the indicator list under "ZB" and the Report under "report" are
					// the extras ReportInfoActivity receives from this screen.
					intent.putExtra("showtype", 2);
					intent.putExtra("ZB", indicatorDatas);
					intent.putExtra("report", r);
					// The barcode field is cleared so the screen is empty for the next lookup when
					// the user comes back.
					_etBarcodeNum.setText("");
					DialogManage.closeProgressDialog();
					startActivity(intent);
				} else {
					ToastUtil.showToast(
							context,
							getResources().getString(R.string.report_not_exist),
							0);
				}

			} else {
				// A non-zero isOK goes to handleExceptions with the response's "Error" text.
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}

	}
}
