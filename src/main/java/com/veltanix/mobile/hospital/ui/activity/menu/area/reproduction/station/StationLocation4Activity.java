/*
 * Last step of the drill-down: it takes a code and title from the intent and fetches, in the
 * background, the station records for that code. Each record is listed with three text fields and
 * an arrow image. Tapping a row opens nothing further. A null parse result shows a toast over an
 * empty list, and a non-zero status closes the dialog and reports the error through
 * handleExceptions.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SY;
import com.veltanix.android.domain.BodyPart;
import com.veltanix.android.domain.BrithStation;
import com.veltanix.android.domain.CountyLocation;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** 
* 类名称：StationLocation4Activity  站点定位四级界面   
*/
public class StationLocation4Activity extends BaseActivity {
	private String step;
	private ListView lv;
	private SimpleAdapter adapterList;
	/**
	 * Backing rows for the adapter. The keys NAME, LOCATION, TIME and ITEM_RIGHTIMG map in order
	 * to item_title, item_title2, item_title3 and item_rightimg in list_view_station4.
	 */
	private List<HashMap<String, Object>> ListAdvanData = new ArrayList<>();
	private List<CountyLocation> countyLocations;
	private List<BodyPart.SubpartEntity> subpartEntities = new ArrayList<BodyPart.SubpartEntity>();
	private List<BrithStation> stations;
	StationTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_location4);
		Intent intent=getIntent();
		initTitle(intent.getStringExtra("NAME"));

		// Only one argument is passed here, unlike the region tasks. It is the code from the
		// intent and becomes params[0].
		new StationTask().execute(intent.getStringExtra("CODE"));
		// The adapter is created after the task starts. onPostExecute runs on the main thread only
		// after onCreate returns, so adapterList is set by then.
		adapterList = new SimpleAdapter(this, ListAdvanData,
				R.layout.list_view_station4, new String[] {"NAME","LOCATION","TIME","ITEM_RIGHTIMG"},
				new int[] { R.id.item_title,R.id.item_title2,R.id.item_title3,R.id.item_rightimg});
		 lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapterList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click only looks up the title view and starts no navigation.
				TextView title=(TextView) view.findViewById(R.id.item_title);
			}


		});


	}
	/**
	 * 按街道编码查询登记机构
	 */
	public class StationTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = DialogManage.showProgressDialog(context, this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
					}
				}
			});
			super.onPreExecute();
		}


		@Override
		protected Integer doInBackground(String... params) {
			StringBuilder sb = new StringBuilder();
			// The code alone goes to getURLSY0302, and the returned string is the request URL.
			sb.append(SY.getURLSY0302(params[0]));
			NetTool nt = new NetTool();
			resultData = nt.getPublicMap(sb.toString());

			// The "isOK" entry is passed to onPostExecute, where zero means success.
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOk) {
			// Only a zero result fills the list; other values close the progress dialog and show
			// an error.
			if (isOk == 0) {
				Map<String, Object> mapData = (Map<String, Object>) resultData
						.get("data");


				try {
					// The data.body.list value is reserialised to JSON for the station parser.
					String content = JsonParser.map2Json(((Map<String, Object>) mapData
							.get("body")).get("list"));
					// The parsed list is iterated only when present; a null result shows the toast.
					stations= JsonParser.fromJson2Station(content);

					if (stations != null)
					for(BrithStation datum :stations){
						HashMap<String, Object> map1 = new HashMap<>();
						// Each row shows getBldw, getBldz and getZxdh under the three text keys.
						map1.put("NAME", datum.getBldw());
						map1.put("LOCATION", datum.getBldz());
						map1.put("TIME", datum.getZxdh());
						map1.put("ITEM_RIGHTIMG",R.drawable.index_daozhen_jiantou);
						ListAdvanData.add(map1);
					}
					if(stations==null)
					{
						ToastUtil.showToast(context,"该街道不存在登记机构");
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the list is still refreshed and the dialog
					// closed.
					e.printStackTrace();
				}
				adapterList.notifyDataSetChanged();
				DialogManage.closeProgressDialog();
				super.onPostExecute(isOk);
			} else {
				DialogManage.closeProgressDialog();
				handleExceptions(isOk, resultData.get("Error").toString());
			}
		}

	}
}
