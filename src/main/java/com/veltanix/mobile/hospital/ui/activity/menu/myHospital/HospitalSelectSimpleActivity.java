/*
 * Shows a list of hospitals fetched from the network and opens SearchReport6Activity for the
 * tapped one. init binds a SimpleAdapter to an empty row list, shows a progress dialog and starts
 * GetUsefulHospitalTask. The task fetches in the background, then on the main thread appends one
 * row per returned entry and refreshes the adapter. The click listener reads the JGDM value from
 * the same row list by position.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.SearchReport6Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalSelectSimpleActivity extends BaseActivity {
	/**
	 * Shared by the adapter, the task that fills it and the click listener that reads it, so it is
	 * filled in place and never reassigned after init.
	 */
	private List<HashMap<String, String>> map_list_hospital = null;
	private SimpleAdapter adapter_hospitallist;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);
		initTitle(R.string.title_hospital_sectionsList);
		init();
	}

	private void init() {
		map_list_hospital = new ArrayList<HashMap<String, String>>();
		// Only the YYMC key is bound, to item_title; the other keys stored in each row are not
		// displayed and are there for the click handler.
		adapter_hospitallist = new SimpleAdapter(this, map_list_hospital, R.layout.list_view_style_sections, new String[] { "YYMC" },
				new int[] { R.id.item_title });

		ListView mListView = (ListView) findViewById(android.R.id.list);
		mListView.setAdapter(adapter_hospitallist);
		// 设置列表项的点击监听

		mListView.setOnItemClickListener(new OnItemListSelectedListener());

		// Closed in onPostExecute on both the success and the failure branch.
		DialogManage.showProgressDialog(context, getResources().getString(R.string.progress_loading_return));
		// 注册 GetUsefulHospital类 的执行序列，非主线程序及UI操作
		GetUsefulHospitalTask executeTask = new GetUsefulHospitalTask();
		executeTask.execute();
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The orgno value of the tapped entry, stored under JGDM, is forwarded unchanged as
			// the JGDM extra.
			String JGDM = map_list_hospital.get(position).get("JGDM");
			Intent intent = new Intent(HospitalSelectSimpleActivity.this, SearchReport6Activity.class);
			intent.putExtra("JGDM", JGDM);
			startActivity(intent);
		}
	}

	class GetUsefulHospitalTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;
		private Map<String, Map<String, Object>> resultMap;

		@Override
		protected void onPostExecute(Integer isOk) {
			// A status of 0 means success; the response then holds data, then body, then list, a
			// list of maps with the keys hospitalname, jzkh, smkh and orgno.
			if (isOk == 0) {
				// 开始解析数据实体
				resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
				List<HashMap<String, String>> resultList = (List<HashMap<String, String>>) resultMap.get("body").get("list");
				for (HashMap<String, String> map : resultList) {
					HashMap<String, String> row = new HashMap<String, String>();
					String jgmc = map.get("hospitalname");
					
					row.put("ITEM_RIGHTIMG", "2130837767");/* 右边按钮 */
					// The hospital name is passed through StringUtil.subStringCN with the limit 28
					// before display.
					row.put("YYMC", StringUtil.subStringCN(jgmc,28));/* 医院名称 */
					// A missing jzkh or smkh becomes an empty string, so every row carries both
					// keys.
					row.put("JZKH",(map.get("jzkh")!=null)?(map.get("jzkh")):"");/* jzkh */
					row.put("SMKH",(map.get("smkh")!=null)?(map.get("smkh")):"");/* smkh */	
					row.put("JGDM", map.get("orgno"));/* 机构代码 */

					map_list_hospital.add(row);
				}
				// Rows are appended to whatever the list already holds; nothing clears it first.
				adapter_hospitallist.notifyDataSetChanged();
			} else {
				// On failure, the status code and the text of the Error entry both go to
				// handleExceptions.
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// 0.组装URL
			String url = B.getURLB001();
			// 1.网络请求实体
			NetTool netTool = new NetTool();
			// The map carries isOK, plus data on success or Error on failure; it is kept in a
			// field so onPostExecute can read it later on the main thread.
			resultData = netTool.getPublicMap(url);
			Integer isOk = (Integer) resultData.get("isOK");
			return isOk;
		}
	};

}
