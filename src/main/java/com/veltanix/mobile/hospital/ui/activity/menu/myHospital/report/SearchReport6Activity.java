/*
 * Looks up a lab report by barcode, typed or scanned, and opens it in ReportInfoActivity. The
 * search button and a successful scan result both call getReportByBarcode, which starts a
 * SearchReportTask. The task shows a progress dialog and fetches the report map over the network
 * in the background, using the JGDM extra from the launching intent. Back on the UI thread it
 * builds Report, Germ, Indicator and Drug objects, saves the report summary to the local
 * TBL_RP_LIST table once per report id, and passes everything on as extras. The shared task field
 * lets the dialog's cancel listener stop the running lookup.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.D;
import com.veltanix.android.domain.Drug;
import com.veltanix.android.domain.Germ;
import com.veltanix.android.domain.Indicator;
import com.veltanix.android.domain.Report;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.barcode.CaptureActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.dao.DbValue;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public class SearchReport6Activity extends BaseActivity {
	/**
	 * Launching intent, kept so the background task can read its JGDM extra.
	 */
	private Intent intent;
	/**
	 * Request code that ties onActivityResult to the scan started from the scan text.
	 */
	private final int SCAN_REQUEST_CODE = 1239;
	private EditText etBarcodeNum;
	/**
	 * Most recent lookup. Each new search replaces it, and the progress dialog's cancel listener
	 * cancels whichever task it points to.
	 */
	private SearchReportTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_report_6);
		initTitle(R.string.search_report);
		intent = getIntent();
		etBarcodeNum = (EditText) findViewById(R.id.barcodeNum);
		TextView tvSearch = (TextView) findViewById(R.id.search_button);
		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String barcodeNum=etBarcodeNum.getText().toString();
				// Empty input never reaches the network; a toast asks for the barcode instead.
				if(!TextUtils.isEmpty(barcodeNum)){
					getReportByBarcode(barcodeNum);
				}else{
					ToastUtil.showToast(context, "请输入条码", Toast.LENGTH_SHORT);
				}
			}
		});
		TextView tvScan = (TextView) findViewById(R.id.scanText);
		tvScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SearchReport6Activity.this,
						CaptureActivity.class), SCAN_REQUEST_CODE);
			}
		});
	}
	/**
	 * Starts a fresh task for each lookup, since an AsyncTask instance can only be executed once.
	 */
	private void getReportByBarcode(String barCodeNum){
		task = new SearchReportTask();
		task.execute(barCodeNum);
	}
	/**
	 * Fetches one report: the dialog in onPreExecute, the network call in doInBackground, and
	 * parsing and navigation in onPostExecute. The Integer result is the response's isOK code,
	 * where 0 means success.
	 */
	class SearchReportTask extends AsyncTask<String, String, Integer> {
		/**
		 * Whole response map from the network call. It is written in the background and read in
		 * onPostExecute for either data or Error.
		 */
		private Map<String, Object> resultData;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// 显示进度对话框
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_return);
			// Cancelling the dialog, for example with the back key, cancels the task if it has not
			// finished, so onPostExecute does not run for it.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialogInterface) {
					if (task != null
							&& task.getStatus() != Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String barCodeNum=params[0];
			// Organisation code passed in by the caller. One specific code needs the barcode
			// rewritten by refactoringCode before the URL is built.
			String jgdm = intent.getStringExtra("JGDM");
			if(jgdm.equals("47052552233030211A2101")){
				barCodeNum=refactoringCode(barCodeNum);;
			}
			String url = D.getURLD004(
					barCodeNum,jgdm);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			// Status code read from the response; onPostExecute branches on it.
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void onPostExecute(Integer isOk) {
			// 0 is success. Any other code goes to handleExceptions with the response's Error
			// text.
			if (isOk == 0) {
				Map<String, Map<String, String>> resultMap = (Map<String, Map<String, String>>) resultData.get("data");
				ArrayList<Drug> drugDatas = new ArrayList<Drug>();
				ArrayList<Germ> germDatas = new ArrayList<Germ>();
				ArrayList<Indicator> indicatorDatas = new ArrayList<Indicator>();
				// Report fields and item lists live under data.body. A missing or empty body means
				// no report exists for that barcode.
				Map reportInfo = (Map) resultMap.get("body");
				if (reportInfo != null && !reportInfo.isEmpty()) {
					// Each key is read through toString, so each listed key must be present in the
					// body.
					Report r = new Report(reportInfo.get("bgdh").toString(),
							reportInfo.get("jgdm").toString(), 
							reportInfo.get("jgmc").toString(), 
							reportInfo.get("mzbz").toString(), 
							reportInfo.get("jzkh").toString(), 
							reportInfo.get("jzch").toString(), 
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
					// Saved before the item lists are parsed, so the summary row exists even if a
					// later parse throws.
					addReportToDB(r);
					Map<String, List> reportItems = (Map<String, List>) reportInfo
							.get("items");

					// Each xj entry becomes a Germ. Its dyjb is parsed with Integer.parseInt, so
					// it must be a decimal number string.
					List xjList = (List) reportItems.get("xj");
					for (Object obj : xjList) {
						Map<String, String> mobj = (Map<String, String>) obj;
						Germ g = new Germ(mobj.get("mc"),
								mobj.get("jl"), 
								mobj.get("jg"),
								Integer.parseInt(mobj.get("dyjb")));
						germDatas.add(g);
					}
					// Each zb entry becomes an Indicator, and below each ym entry becomes a Drug;
					// dyjb is parsed the same way in both.
					List zbList = (List) reportItems.get("zb");
					for (Object obj : zbList) {
						Map<String, String> mobj = (Map<String, String>) obj;
						Indicator indicator = new Indicator(mobj.get("mc"),
								mobj.get("jg"),
								mobj.get("ckjg"),
								mobj.get("dw"), 
								mobj.get("ts"),
								Integer.parseInt(mobj.get("dyjb")));
						indicatorDatas.add(indicator);
					}

					List ymList = (List) reportItems.get("ym");
					for (Object obj : ymList) {
						Map<String, String> mobj = (Map<String, String>) obj;
						Drug d = new Drug(mobj.get("mc"), mobj.get("jg"),
								Integer.parseInt(mobj.get("dyjb")));
						drugDatas.add(d);
					}
					// 创建intent对象
					Intent intent = new Intent(SearchReport6Activity.this,
							ReportInfoActivity.class);
					intent.putExtra("YM", drugDatas);
					intent.putExtra("ZB", indicatorDatas);
					intent.putExtra("XJ", germDatas);
					intent.putExtra("report", r);
					// Clears the box so the next lookup starts empty.
					etBarcodeNum.setText("");
					DialogManage.closeProgressDialog();
					
					startActivity(intent);
				} else {
					ToastUtil.showToast(SearchReport6Activity.this, getResources().getString(R.string.report_not_exist),
							Toast.LENGTH_SHORT);
				}
			} else {
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from this activity's own scan request starts a lookup.
		if (requestCode == SCAN_REQUEST_CODE&&resultCode==RESULT_OK) {
			try {
				// The scanner returns the code under the result extra. Any exception here, such as
				// a null data intent, is printed and the lookup is skipped.
				String content = data.getExtras().getString("result");
				getReportByBarcode(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Inserts the report summary into TBL_RP_LIST keyed by REPORT_ID, the bgdh value. If a row
	 * with that id already exists nothing is written, so looking up the same report twice keeps a
	 * single row.
	 */
	private void addReportToDB(Report r) {
		Cursor cursor = AppContext.baseDAO.query("TBL_RP_LIST",
				new String[] { "REPORT_ID" }, "REPORT_ID=?",
				new String[] { r.getBgdh() });
		// The cursor is closed at the end of this method.
		if (cursor.getCount() == 0) {
			DbValue values = new DbValue();
			values.put("REPORT_ID", r.getBgdh());
			values.put("ORG_CODE", r.getJgdm());
			values.put("ORG_NAME", r.getJgmc());
			values.put("CLINIC_SIGN", r.getMzbz());
			values.put("MEDICAL_CARD", r.getJzkh());
			values.put("BED_NUMBER", r.getJzch());
			values.put("PATIENT_NUMBER", r.getHzbh());
			values.put("RESULT", r.getZdjg());
			values.put("TEST_REASON", r.getSjmd());
			values.put("SAMPLE_NAME", r.getBbmc());
			values.put("SENDER", r.getSjr());
			values.put("TESTER", r.getJyr());
			values.put("REVIEWER", r.getShr());
			values.put("COLLECT_TIME", r.getCjsj());
			values.put("TEST_TIME", r.getJysj());
			values.put("COMMENT", r.getBz());
			values.put("READ_LVL", r.getDyjb());
			AppContext.baseDAO.insert("TBL_RP_LIST", values);
		}
		cursor.close();
	}
	// Appends a mod-43 check character to the barcode and prefixes it with "201"
	private String refactoringCode(String barCodeNum){
		String lastNum = "";
		int len = barCodeNum.length();
		int sum = 0;
		for (int i = 0; i < len; i++) {
			// Subtracting '0' turns each digit character into its value. For example, "12345" sums
			// to 1+2+3+4+5 = 15.
			sum += barCodeNum.charAt(i) - '0';
		}
		// Continuing the example, 15 % 43 is 15, which falls in 10..35 and maps to 'A'+5 = 'F',
		// giving "20112345F".
		sum = sum % 43;
		// Values 10..35 map to A..Z, 36..42 map to the symbols in the switch, and lower values
		// stay as their decimal text.
		if (9 < sum && sum < 36) {
			char temp = (char) ('A' + sum - 10);
			lastNum = String.valueOf(temp);
		} else if (sum >= 36) {
			switch (sum) {
			case 36:
				lastNum = String.valueOf('-');
				break;
			case 37:
				lastNum = String.valueOf('.');
				break;
			case 38:
				lastNum = String.valueOf(' ');
				break;
			case 39:
				lastNum = String.valueOf('$');
				break;
			case 40:
				lastNum = String.valueOf('/');
				break;
			case 41:
				lastNum = String.valueOf('+');
				break;
			case 42:
				lastNum = String.valueOf('%');
				break;
			}
		} else {
			lastNum = String.valueOf(sum);
		}
		return "201" + barCodeNum + lastNum;
	}
}
