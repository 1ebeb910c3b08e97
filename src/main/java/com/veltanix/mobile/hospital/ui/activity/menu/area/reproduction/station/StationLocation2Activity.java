/*
 * Second level of a region drill-down: it reads a region code and name from the launching intent,
 * fetches the level "2" regions under that code in the background, and lists their names, each row
 * with an arrow image. Tapping a row opens StationLocation4Activity with that region's code and
 * name. ListAdvanData is shared by the adapter and the fetch task. Its rows are added in the same
 * order as countyLocations, so one row position indexes both lists. A failed fetch closes the
 * progress dialog and passes the status and error text to the base class's handleExceptions.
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
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** 
* 类名称：StationLocation2Activity   站点定位二级目录    
*/
public class StationLocation2Activity extends BaseActivity {
	
	private String step;
	private ListView lv;
	private SimpleAdapter adapterList;
	/**
	 * Row maps behind the adapter. The keys "Location" and "ITEM_RIGHTIMG" must match the
	 * from-array given to SimpleAdapter, and the task appends to this same list instance.
	 */
	private List<HashMap<String, Object>> ListAdvanData = new ArrayList<>();
	/**
	 * Parsed child regions: null until a fetch succeeds, and read by row position on click.
	 */
	private List<CountyLocation> countyLocations;
	private List<BodyPart.SubpartEntity> subpartEntities = new ArrayList<BodyPart.SubpartEntity>();
	private List<BrithStation> stations;
	LocationTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_location2);
		Intent intent=getIntent();
		initTitle(intent.getStringExtra("NAME"));
		// The task is started before the adapter is built. This works because onPostExecute is
		// delivered on the main thread and cannot run until onCreate returns.
		new LocationTask().execute("2",intent.getStringExtra("CODE"));
		adapterList = new SimpleAdapter(this, ListAdvanData,
				R.layout.list_view_style_sections, new String[] {"Location","ITEM_RIGHTIMG"},
				new int[] { R.id.item_title,R.id.item_rightimg});
		 lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapterList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView title=(TextView) view.findViewById(R.id.item_title);
			Intent intent=new Intent(context, StationLocation4Activity.class);
			// SimpleAdapter reports a row's position as its id. Tapping the third row, for
			// example, gives id 2 and reads countyLocations.get(2).
			intent.putExtra("CODE", countyLocations.get((int) id).getCode());
			intent.putExtra("NAME", countyLocations.get((int) id).getName());
			startActivity(intent);
			}


		});


	}
	/**
	 * 按级别和上级编码查询地区列表
	 */
	public class LocationTask extends AsyncTask<String, String, Integer> {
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
			// params[0] is the level and params[1] the parent code, in execute order; the returned
			// string is the request URL.
			sb.append(SY.getURLSY0301(params[0], params[1]));
			NetTool nt = new NetTool();
			resultData = nt.getPublicMap(sb.toString());

			// The "isOK" entry becomes onPostExecute's argument.
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOk) {
			// Only a zero result fills the list; any other value only closes the progress dialog
			// and reports the error.
			if (isOk == 0) {
				Map<String, Object> mapData = (Map<String, Object>) resultData
						.get("data");


				try {
					// The nested data.body.list value is turned back into JSON text so the parser
					// can build CountyLocation objects from it.
					String content = JsonParser.map2Json(((Map<String, Object>) mapData
							.get("body")).get("list"));
					countyLocations = JsonParser.fromJson2CountyLocation(content);

					for(CountyLocation datum : countyLocations){
						HashMap<String, Object> map1 = new HashMap<>();
						map1.put("Location", datum.getName());
						map1.put("ITEM_RIGHTIMG",R.drawable.index_daozhen_jiantou);
						ListAdvanData.add(map1);
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the adapter is still refreshed and the
					// dialog closed.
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
