/*
 * Loads the list of hospitals from the server once, when the screen opens, and shows them in a
 * list. LoadHospitalTask fetches the response on a background thread into the shared resultData
 * field. initConfigsListData then copies each row into map_list_hospital, which the adapter
 * displays. Tapping a row opens either an activity named by the caller or HospitalInfoActivity for
 * that hospital.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltanix.android.adapter.BandHospitalAdapter;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalInfoActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalListActivity extends BaseActivity {

	private List<HashMap<String, Object>> map_list_hospital = null;

	private BandHospitalAdapter adapter_hospitallist;

	/**
	 * Server response of the last load; LoadHospitalTask writes it in the background and reads it
	 * in onPostExecute.
	 */
	private Map<String, Object> resultData;

	private LoadHospitalTask task;
	
	private String type;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);
		initTitle(R.string.title_hospital_sectionsList);

		this.map_list_hospital = new ArrayList<HashMap<String, Object>>();

		ListView mListView = (ListView) findViewById(android.R.id.list);

		adapter_hospitallist = new BandHospitalAdapter(this,
				map_list_hospital);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, since show and TYPE are read from them directly.
		int show = bundle.getInt("show");
		type = bundle.getString("TYPE");

		LinearLayout hospital_layout = (LinearLayout) findViewById(R.id.hospital_layout);
		// show is compared with 0, the value of View.VISIBLE; OrderActivity passes View.GONE,
		// which hides this layout.
		if (show == 0) {
			hospital_layout.setVisibility(View.VISIBLE);
		} else {
			hospital_layout.setVisibility(View.GONE);
		}
		mListView.setAdapter(adapter_hospitallist);
		mListView.setOnItemClickListener(new OnItemListSelectedListener());

		new LoadHospitalTask().execute();
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			String HOSPID = "";
			// HOSPID stays empty if the row has none.
			if (map_list_hospital.get(position).get("HOSPID") != null) {
				HOSPID = map_list_hospital.get(position).get("HOSPID")
						.toString();
			}
			Intent it = getIntent();// 取得发起器Intent
			Class<?> ctn = null;
			if (it.getExtras() != null) {
				if (it.getExtras().containsKey("nextactivity")) {
					ctn = (Class<?>) it.getExtras().get("nextactivity");
				}
			}
			// A nextactivity class in the launching extras takes priority and is started with no
			// extras; otherwise the hospital details open with its HOSPID and the TYPE this screen
			// received.
			if (ctn != null) {
				Intent intent = new Intent(context, ctn);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, HospitalInfoActivity.class);
				intent.putExtra("HOSPID", HOSPID);
				intent.putExtra("TYPE", type);
				startActivity(intent);
			}
		}
	}

	/**
	 * hospitalid must be present, since toString is called on it directly. The name, logo, yydz
	 * and yydh values fall back to empty strings when absent and are stored as hospitalname,
	 * hospImg, hospAddr and hospPhone.
	 */
	private void initConfigsListData(
			List<HashMap<String, Object>> List_HospList, List map_list) {

		for (int i = 0; i < map_list.size(); i++) {
			Map map = (Map) map_list.get(i);
			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put("HOSPID", map.get("hospitalid").toString());
			item.put(
					"hospitalname",
					(map.get("hospitalname") == null ? "" : map
							.get("hospitalname").toString()));

			item.put("hospImg",
					(map.get("logo") == null ? "" : map.get("logo").toString()));

			item.put("hospAddr",
					(map.get("yydz") == null ? "" : map.get("yydz").toString()));

			item.put("hospPhone",
					(map.get("yydh") == null ? "" : map.get("yydh").toString()));

			List_HospList.add(item);
		}
	}

	/**
	 * 加载服务器医院信息队列
	 */
	private class LoadHospitalTask extends AsyncTask<String, Void, Integer> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						if (task.getStatus() != Status.FINISHED) {
							task.cancel(true);
						}
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			String url = B.getURLB001();

			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);

			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOk) {
			
			DialogManage.closeProgressDialog();
			
			// An isOK of 0 means the rows are in data.body.list; any other value goes to
			// handleExceptions with the Error text.
			if (isOk == 0) {
				Map body = (Map) ((Map) resultData.get("data")).get("body");
				List resultList = (List) body.get("list");
				initConfigsListData(map_list_hospital, resultList);
				
				adapter_hospitallist.notifyDataSetChanged();
			} else {
				String excMess = resultData.get("Error").toString();
				handleExceptions(isOk, excMess);
			}
			
			DialogManage.closeProgressDialog();
			
			super.onPostExecute(isOk);
		}

		@Override
		protected void onCancelled() {
			DialogManage.closeProgressDialog();
			super.onCancelled();
		}
	}

}
