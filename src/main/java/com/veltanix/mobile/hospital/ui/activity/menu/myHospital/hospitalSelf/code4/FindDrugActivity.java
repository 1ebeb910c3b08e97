/*
 * Looks up drugs waiting to be collected for a name and phone number at the session's hospital,
 * and lists them. onCreate fills both fields from the user session and starts a lookup at once,
 * and findDrugClick starts another one from the current field text. Each FindDrugAsyncTask shows a
 * progress dialog and fetches a result map on a background thread. Back on the UI thread, it reads
 * data → body → list when isOK is 0; otherwise it passes the error to handleExceptions.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veltanix.android.adapter.FindDrugListAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindDrugActivity extends BaseActivity {

	private EditText etName,etNumber;
	private ListView drugList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traditional_finddrug);
		initTitle(R.string.title_traditional_findDrug);

		etName = (EditText)findViewById(R.id.name_editText);
		etName.setText(AppContext.userSession.getUserRealName());
		etNumber = (EditText)findViewById(R.id.number_editText);
		etNumber.setText(AppContext.userSession.getMobilePhone());

		drugList = (ListView)findViewById(R.id.drug_list);

		// The first lookup runs as soon as the screen opens, using the name and phone number
		// prefilled from the session.
		new FindDrugAsyncTask().execute();
	}

	public void findDrugClick(View v){
		// A new task is created on each click because an AsyncTask instance can be executed only
		// once.
		new FindDrugAsyncTask().execute();
	}

	private FindDrugAsyncTask task;
	class FindDrugAsyncTask extends AsyncTask<Void,String, Integer> {
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context,R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if(task!=null&&task.getStatus()!= Status.FINISHED){
						task.cancel(true);
						Log.e("dialog","is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		private Map<String, Object> resultData;
		@Override
		protected Integer doInBackground(Void... params) {
			// The EditText contents are read here on the background thread, so the query uses
			// whatever the fields hold when the task runs, not when it was queued.
			String url = A.getURLA020(etName.getText().toString(),etNumber.getText().toString(),AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);

			// onPostExecute treats 0 as success and any other value as an error code.
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk==0) {
				// The drug rows sit three levels deep in the response (data, then body, then
				// list), and each row is a string-to-string map handed to the adapter.
				List<HashMap<String,String>> userData = (List<HashMap<String,String>>) ((Map<String, Object>)((Map<String, Object>)resultData.get("data")).get("body")).get("list");
				// An empty list only shows a toast and leaves any earlier adapter and rows on
				// screen, while a non-empty list replaces the adapter with a new one.
				if(userData.size()==0){
					ToastUtil.showToast(context, "没有可取的药物", 1);
				}
				else{
					findDrugListAdapter= new FindDrugListAdapter(context, userData);
					drugList.setAdapter(findDrugListAdapter);
					findDrugListAdapter.notifyDataSetChanged();
				}
			}else {
				ToastUtil.showToast(context, "没有相关的取药信息", 0);
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			// The progress dialog is closed on both the success and error branches.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
		private FindDrugListAdapter findDrugListAdapter;
	}
}
