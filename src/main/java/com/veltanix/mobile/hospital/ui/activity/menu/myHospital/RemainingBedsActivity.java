/*
 * Lists the remaining beds for each ward of the current hospital. onCreate binds a
 * RemainBedAdapter to an empty row list and starts LoadHospitalTask on the thread-pool executor.
 * The task shows a cancellable progress dialog and fetches with the signed-in user's hospital, or
 * the tourist's when there is no session. On success it turns each entry into an area/beds row.
 * Cancelling the dialog cancels the running task through the task field.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.veltanix.android.adapter.RemainBedAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.S;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemainingBedsActivity extends BaseActivity {
	private List<HashMap<String, Object>> map_list_hospital = null;
	private RemainBedAdapter adapter_bedlist;
	/**
	 * Kept so the dialog's cancel listener can reach the running task and cancel it.
	 */
	private LoadHospitalTask task;
	/**
	 * Written by doInBackground and read by onPostExecute; it lives on the activity rather than on
	 * the task.
	 */
	private Map<String, Object> resultData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);
		initTitle("住院床位");
		map_list_hospital = new ArrayList<HashMap<String, Object>>();
		ListView mListView = (ListView) findViewById(android.R.id.list);
		adapter_bedlist = new RemainBedAdapter(this, map_list_hospital);
		mListView.setAdapter(adapter_bedlist);
		task = new LoadHospitalTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Copies bqmc to area and sycw to beds as strings, using an empty string when a key is
	 * missing, and appends to resultList without clearing it.
	 */
	private void initConfigsListData(List<HashMap<String, Object>> resultList, List map_list) {
		for (Object item : map_list) {
			Map map = (Map) item;
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("area", map.get("bqmc") != null ? map.get("bqmc").toString() : "");
			row.put("beds", map.get("sycw") != null ? map.get("sycw").toString() : "");
			resultList.add(row);
		}
	}

	private class LoadHospitalTask extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;

		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Only a task that has not finished is cancelled. A cancelled AsyncTask gets
					// onCancelled instead of onPostExecute, so the list then stays empty.
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = null;
			if (AppContext.userSession != null) {
				url = S.getURLS11_03(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
			} else {
				url = S.getURLS11_03(tourist.getHospitalallinfo().getHospitalOrgNo());
			}

			// 1.网络请求实体
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			Integer isOk = (Integer) resultData.get("isOK");
			return isOk;
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			Log.e("PostExecute", "Isdoing Execute");
			if (isOk == 0) {
				Map result = (Map) resultData.get("data");
				List resultList = (List) ((Map) result.get("body")).get("list");
				initConfigsListData(map_list_hospital, resultList);
				adapter_bedlist.notifyDataSetChanged();
			} else {
				handleExceptions(isOk, resultData.get("Error").toString());
				// After the error is reported, the no_list drawable and a no-beds message are
				// passed to ApplicationUtil.showNothingLayout for this window.
				ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "没有找到床位信息");
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

}
