/*
 * Displays the record list for one patient card passed in the intent under PATIENTCARDINFO.
 * onCreate binds CarddetailListAdapter to adapterData and starts CardQueryRecordListTask. That
 * task fetches the records in the background, then on the UI thread either fills adapterData or
 * hides the list and shows the no-detail text. A progress dialog stays open during the request,
 * and cancelling it cancels the task.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.veltanix.android.adapter.CarddetailListAdapter;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDetailListActivity extends BaseActivity {
	public static final String PATIENTCARDINFO = "PatientCardInfo";
	private ListView lvDetail;
	private PatientCardInfo patientCardInfo;
	private CardQueryRecordListTask task;
	private CarddetailListAdapter listAdapter = null;
	/**
	 * Backing list held by the adapter, so it is refilled in place and never replaced.
	 */
	private List<HashMap<String, String>> adapterData = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_card_detail);
		initTitle(R.string.title_card_detailList);
		patientCardInfo = (PatientCardInfo) getIntent().getSerializableExtra(PATIENTCARDINFO);
		lvDetail = (ListView) findViewById(android.R.id.list);
		listAdapter = new CarddetailListAdapter(context, adapterData);
		lvDetail.setAdapter(listAdapter);
		task = new CardQueryRecordListTask();
		task.execute();
	}

	/**
	 * 异步查询就诊卡明细记录
	 */
	class CardQueryRecordListTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;
		private Map<String, Map<String, Object>> resultMap = null;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Only a task that has not finished is cancelled; cancel(true) may also
					// interrupt the running network call.
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
					}
				}
			});
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			// The URL is built from the card passed in; the returned map carries an isOK code,
			// where 0 means success, plus either data or Error.
			String url = I.getURLI007(patientCardInfo, "1", "1", "1");
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected void onPostExecute(Integer isOk) {
			// The success path reads data, then body, then list; a missing or empty list is
			// handled the same as no records.
			if (isOk == 0) {
				resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
				Map<String, Object> mapBody = resultMap.get("body");
				List<HashMap<String, String>> detailList = (ArrayList<HashMap<String, String>>) mapBody.get("list");
				if (detailList == null || detailList.size() == 0) {
					lvDetail.setVisibility(View.GONE);
					findViewById(R.id.nodetail_textView).setVisibility(View.VISIBLE);
				} else {
					// Clearing before addAll makes a new result replace the rows instead of
					// appending to them.
					adapterData.clear();
					adapterData.addAll(detailList);
					listAdapter.notifyDataSetChanged();
				}
			} else {
				// Any non-zero code hides the list, shows the empty text and passes the code and
				// Error message to handleExceptions.
				lvDetail.setVisibility(View.GONE);
				findViewById(R.id.nodetail_textView).setVisibility(View.VISIBLE);
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			// Closed on both paths, after the views are updated.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

}
