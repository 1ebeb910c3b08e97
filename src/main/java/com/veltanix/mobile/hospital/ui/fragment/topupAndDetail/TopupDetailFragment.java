/*
 * Shows a patient card's top-up history in a list. onCreateView reads the PatientCardInfo
 * argument, binds a TopupdetailAdapter to the adapterData list and starts CardQueryRecordListTask,
 * which fetches the records while a progress dialog is shown. When the reply holds a non-empty
 * list, the adapter's data is replaced. An empty list or a failed request hides the list and shows
 * the no-records layout instead.
 */
package com.veltanix.mobile.hospital.ui.fragment.topupAndDetail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltanix.android.adapter.TopupdetailAdapter;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopupDetailFragment extends Fragment {
	private Context context;
	private View _view;
	private PatientCardInfo patientCardInfo;
	private TopupdetailAdapter listAdapter = null;
	private ListView lvDetail;
	/**
	 * The adapter is built on this same list object, so the task changes it in place and notifies
	 * the adapter; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<HashMap<String, String>> adapterData = new ArrayList<HashMap<String, String>>();



	private CardQueryRecordListTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = View.inflate(getActivity(),
				R.layout.fragment_topupanddetail_topupdetail, null);
		context = getActivity();
		patientCardInfo = (PatientCardInfo) getArguments().getSerializable("PatientCardInfo");

		lvDetail = (ListView) _view.findViewById(android.R.id.list);

		listAdapter = new TopupdetailAdapter(context, adapterData);
		lvDetail.setAdapter(listAdapter);


		new CardQueryRecordListTask().execute();

		return _view;
	}

	/*
	 * 查询充值记录
	 */
	class CardQueryRecordListTask extends AsyncTask<String, String, Integer> {
		private Dialog dialog;
		private Map<String, Object> resultData;
		private Map<String, Map<String, Object>> resultMap = null;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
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
			// The query is built from the card info plus fixed string arguments, and onPostExecute
			// reads the reply from resultData.
			String url = I.getURLI005(patientCardInfo, "2", "1",
					"1", "1");
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			Integer isOK = (Integer) resultData.get("isOK");
			return isOK;
		}

		@Override
		protected void onPostExecute(Integer isOk) {

			if (isOk == 0) {
				resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
				// Records sit under data, then body, then list; each record is a map of string
				// fields that the adapter displays.
				List<HashMap<String, String>> detailList = (ArrayList<HashMap<String, String>>) resultMap.get("body").get("list");
				// A null or empty list is handled the same way as a failed request.
				if(detailList != null && detailList.size() != 0) {
					// Clearing first stops a repeated load from appending duplicate rows.
					adapterData.clear();
					adapterData.addAll(detailList);
					listAdapter.notifyDataSetChanged();
				} else {
					lvDetail.setVisibility(View.GONE);
					ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "暂无充值记录");
				}
			} else {
				lvDetail.setVisibility(View.GONE);
				ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "暂无充值记录");
			}
			// The dialog opened in onPreExecute is closed whatever the outcome.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

}
