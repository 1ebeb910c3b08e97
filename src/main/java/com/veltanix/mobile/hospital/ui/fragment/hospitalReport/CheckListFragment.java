/*
 * Lists a patient's reports and opens the one the user taps. onCreateView reads "NoCard" and
 * "PatientCardInfo" from the fragment arguments. With no card it shows an empty-state layout;
 * otherwise it binds a ListView to an InspectionAdapter over _reportData and starts
 * InspectionReport. InspectionReport fetches the list from the URL given by S.getURLS11_04 and
 * fills _reportData. A tap starts ReportForCodeTask with the row's ReportId; that task fetches the
 * single report from S.getURLS11_05 and opens ReportInfoActivity with showtype 1. Each task shows
 * a progress dialog, and cancelling the dialog cancels that task.
 */
package com.veltanix.mobile.hospital.ui.fragment.hospitalReport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.adapter.InspectionAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.S;
import com.veltanix.android.domain.Indicator;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.Report;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.ReportInfoActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 检验列表
 */
public class CheckListFragment extends Fragment{
	/**
	 * The adapter holds this same list instance, so InspectionReport clears and refills it in
	 * place and then calls notifyDataSetChanged instead of assigning a new list. Each entry has
	 * the keys ReportTitle, ReportTime and ReportId.
	 */
	private List<HashMap<String, Object>> _reportData;
	private ListView _lvReportList;
	private InspectionAdapter _reportAdapter;
	/**
	 * Both tasks are kept in fields so that each progress dialog's cancel listener can reach the
	 * running task.
	 */
	private InspectionReport task1;
	private ReportForCodeTask task2;
	private PatientCardInfo patientCardInfo;
	private Context context;
	private View _view;
	
	public CheckListFragment(){
		// Built in the constructor so the list already exists when onCreateView passes it to the
		// adapter.
		_reportData = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 设置根视图
		_view = View.inflate(getActivity(),R.layout.fragment_hospitalreport_inspection, null);
		// This context is used for the adapter, the dialogs, the toasts and the detail Intent.
		context = _view.getContext();
		// 得到病人信息，
		Bundle bundle = getArguments();
		// The arguments bundle must be present. When NoCard is true, no list view, adapter or task
		// is set up, and _lvReportList and _reportAdapter stay null.
		boolean noCard = bundle.getBoolean("NoCard");

		// Read in both branches; both tasks build their URLs from it, and InspectionReport shows
		// its patient name.
		patientCardInfo = (PatientCardInfo) bundle.getSerializable("PatientCardInfo");

		if (noCard) {
			ApplicationUtil.showNothingLayout(_view, R.drawable.no_card,
					"您还没有绑定健康卡");
		} else {
			// 显示报告列表
			_lvReportList = (ListView) _view.findViewById(android.R.id.list);
			_reportAdapter = new InspectionAdapter(context, _reportData);
			_lvReportList.setAdapter(_reportAdapter);
			// 点击项
			_lvReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// The row is one of the maps built in InspectionReport.onPostExecute,
							// so ReportId holds that item's bgdh value.
							HashMap<String, Object> userData = (HashMap<String, Object>) parent.getItemAtPosition(position);
							// A new task is created on every tap because an AsyncTask instance can
							// be executed only once. Reassigning task2 makes the dialog's cancel
							// listener target the most recent request.
							task2 = new ReportForCodeTask();
							task2.execute(userData.get("ReportId").toString());
						}
					});
			// 异步加载检验报告
			task1 = new InspectionReport();
			task1.execute();
		}
		return _view;

	}
	
	
	
	// 查询具体报告
	class ReportForCodeTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task2 != null
							&& (task2.getStatus() != AsyncTask.Status.FINISHED)) {
						// cancel(true) interrupts the background work, and AsyncTask then skips
						// onPostExecute for this task, so no detail screen opens.
						task2.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});

			super.onPreExecute();
		}

		protected Integer doInBackground(String... param) {
			String url = S.getURLS11_05(param[0], 1,
					patientCardInfo);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			// The response map's isOK code; onPostExecute treats 0 as success.
			int resultCode = (Integer) resultData.get("isOK");
			return resultCode;
		}

		protected void onPostExecute(Integer isOk) {
			// Any non-zero code skips the detail and falls through to closing the dialog, with no
			// message shown.
			if (isOk == 0) {
				Map<String, Map<String, String>> resultMap = (Map<String, Map<String, String>>) resultData
						.get("data");
				ArrayList<Indicator> indicatorDatas = new ArrayList<Indicator>();
				// The report's fields sit under data, then body; a missing or empty body produces
				// the report_not_exist toast.
				Map reportInfo = resultMap.get("body");
				// 报告不存在
				if ((reportInfo == null) || (reportInfo.isEmpty())) {
					// 选择报告不存在
					ToastUtil.showToast(context,
							getResources().getString(R.string.report_not_exist), Toast.LENGTH_SHORT);
				} else {
					// 报告信息存入对象
					Report r = new Report(reportInfo.get("bgdh").toString(),
							"", AppContext.userSession.getHospitalallinfo().getHospitalShortName(),
							reportInfo.get("mzbz").toString(), "",
							reportInfo.get("jzch").toString(), reportInfo.get(
									"hzbh").toString(), reportInfo.get("zdjg")
									.toString(), reportInfo.get("sjmd")
									.toString(), reportInfo.get("bbmc")
									.toString(), reportInfo.get("sjr")
									.toString(), reportInfo.get("jyr")
									.toString(), reportInfo.get("shr")
									.toString(), reportInfo.get("cjsj")
									.toString(), reportInfo.get("jysj")
									.toString(), reportInfo.get("bz").toString(),
									reportInfo.get("dyjb").toString());

					// 报告指标存入对象
					List<Map<String, String>> tmp = (List<Map<String, String>>) reportInfo
							.get("zb");
					// Each map in the zb list becomes one Indicator built from its mc, jg, ckjg,
					// dw and ts values plus the constant 1, in list order.
					for (Map<String, String> map : tmp) {
						Indicator indicator = new Indicator(map.get("mc"),
								map.get("jg"), map.get("ckjg"), map.get("dw"),
								map.get("ts"), 1);
						indicatorDatas.add(indicator);
					}
					// 转入报告详情
					Intent intent = new Intent(context,
							ReportInfoActivity.class);
					// InspectionFragment opens the same activity with showtype 2; this value tells
					// the two callers apart.
					intent.putExtra("showtype", 1);
					// The ArrayList goes through the Serializable putExtra overload, so every
					// Indicator in it must be serializable.
					intent.putExtra("ZB", indicatorDatas);
					intent.putExtra("report", r);
					DialogManage.closeProgressDialog();
					startActivity(intent);
				}
			}

			// Reached on every outcome (success, report not found or non-zero code), so the
			// progress dialog is dismissed in each case.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}
	
	
	// 查询报告
	class InspectionReport extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task1 != null
							&& (task1.getStatus() != AsyncTask.Status.FINISHED)) {
						task1.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});

			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		protected Integer doInBackground(String... param) {
			String url = S
					.getURLS11_04(patientCardInfo);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			Integer isOK = (Integer) resultData.get("isOK");
			return isOK;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(Integer isOk) {
			// 显示病人基本信息
			_view.findViewById(R.id.inspection_hascard_layout).setVisibility(
					View.VISIBLE);
			TextView name = (TextView) _view
					.findViewById(R.id.inspection_name_textView);
			name.setText(patientCardInfo.getPatientname());
			TextView sex = (TextView) _view
					.findViewById(R.id.inspection_sex_textView);
			// Despite the view's id, this field shows the report type: patienttype 1 gives the
			// outpatient label and any other value gives the inpatient label.
			sex.setText(patientCardInfo.getPatienttype() == 1 ? "门诊报告单" : "住院报告单");
			TextView age = (TextView) _view
					.findViewById(R.id.inspection_age_textView);
			age.setText("");
			if (isOk == 0) {
				// Cleared before the refill so that a rerun does not duplicate rows.
				_reportData.clear();
				Map<String, Object> data = (Map<String, Object>) resultData
						.get("data");
				Map<String, Object> body = (Map<String, Object>) data
						.get("body");
				// Each map in body.list yields one row; only its sjmd, jysj and bgdh values are
				// copied, under the adapter's keys.
				List<Map> reprotList = (ArrayList<Map>) body.get("list");
				// 建立显示HashMap
				for (Map item : reprotList) {
					HashMap<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("ReportTitle", item.get("sjmd"));
					tempMap.put("ReportTime", item.get("jysj"));
					tempMap.put("ReportId", item.get("bgdh"));
					_reportData.add(tempMap);
				}

				_reportAdapter.notifyDataSetChanged();
				// The list becomes visible only on success; any other code shows noReport_layout
				// instead.
				_lvReportList.setVisibility(View.VISIBLE);
			} else {
				// 报告不存在
				_view.findViewById(R.id.noReport_layout).setVisibility(
						View.VISIBLE);
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

}
