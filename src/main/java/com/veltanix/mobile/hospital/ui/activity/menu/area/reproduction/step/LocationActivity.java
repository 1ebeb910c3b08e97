/*
 * Lists places fetched from the server and returns the user's pick to the calling activity. The
 * caller passes a Step extra and a CODE extra. Step "4" runs StationTask for CODE, and any other
 * Step runs LocationTask with Step and CODE. Each task parses its response into a domain list and
 * appends one row per entry to ListAdvanData. A row tap looks up the entry at the same index and
 * finishes with result extras chosen by Step.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SY;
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

public class LocationActivity extends BaseActivity
{
	private ListView lv;
	private SimpleAdapter adapterList;// 定义适配器
	/**
	 * These are the rows behind the adapter: each map holds a title under "Location" and an arrow
	 * drawable id under "ITEM_RIGHTIMG". Rows are only appended, so a row's index matches the
	 * index of its entry in countyLocations or stations.
	 */
	private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();
	private List<CountyLocation> countyLocations;
	private List<BrithStation> stations;
	private String step;
	LocationTask task;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		
		Intent intent = getIntent();
		// Only Step "4" loads stations; every other value, including a missing one, loads area
		// entries.
		if("4".equals(intent.getStringExtra("Step")))
		{
			new StationTask().execute(intent.getStringExtra("CODE"));
		}
		else
			new LocationTask().execute(intent.getStringExtra("Step"),intent.getStringExtra("CODE"));
		// The adapter wraps the still-empty list, and the tasks later fill that same list object
		// and call notifyDataSetChanged, so the list object must not be replaced.
		adapterList = new SimpleAdapter(this, ListAdvanData,
				R.layout.list_view_style_sections, new String[]{"Location", "ITEM_RIGHTIMG"
				}, new int[]{R.id.item_title, R.id.item_rightimg});
		lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapterList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("CommitPrefEdits") 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				TextView textView = (TextView) view.findViewById(R.id.item_title);
				Intent intent2 = getIntent();
				Intent intent = new Intent();
				// SimpleAdapter reports a row's position as its id, so id indexes the domain list.
				// Steps "1" to "3" return the area code under a key numbered by step; any other
				// step returns the station's area code, ID, ZXDH and BLDZ.
				if("1".equals(intent2.getStringExtra("Step")))
				{
					intent.putExtra("CODE1",countyLocations.get((int)id).getCode());	
					Log.i("test","CODE1"+countyLocations.get((int)id).getCode());	
				}
				else if("2".equals(intent2.getStringExtra("Step")))
					intent.putExtra("CODE2",countyLocations.get((int)id).getCode());
				else if("3".equals(intent2.getStringExtra("Step")))
					intent.putExtra("CODE3",countyLocations.get((int)id).getCode());
				else
				{
					intent.putExtra("CODE4",stations.get((int)id).getAreacode());
					intent.putExtra("ID",stations.get((int)id).getId());
					intent.putExtra("ZXDH",stations.get((int)id).getZxdh());
					intent.putExtra("BLDZ",stations.get((int)id).getBldz());
				}
				intent.putExtra("NAME", textView.getText());
				// -1 equals Activity.RESULT_OK, and the displayed title goes back as NAME for
				// every step.
				setResult(-1, intent);
				finish();
			}
		});
	}
	
	/**
	 * Loads the station entries for one area code and uses each entry's Bldw value as the row
	 * title.
	 */
	public class StationTask extends AsyncTask<String, String, Integer>
	{
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		/** 任务启动，可以在这里显示一个对话框，这里简单处理 */
		protected void onPreExecute()
		{
			dialog = DialogManage.showProgressDialog(context, this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (task != null && task.getStatus() != Status.FINISHED)
					{
						task.cancel(true); // 如果Task还在运行，则先取消它
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		/**
		 * 将要执行的操作，放在这里.
		 * params[0]为地区编码
		 */
		protected Integer doInBackground(String... params)
		{
			// The isOK value from NetTool's result map becomes the task result, which
			// onPostExecute compares with 0.
			String url = SY.getURLSY0302(params[0]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		/**
		 * 根据Task的返回结果，刷新列表
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			if (result == 0)
			{// 代表请求成功
				// The value under data, then body, then list is turned back into a JSON string for
				// JsonParser. A JSONException only prints a stack trace, and the adapter is still
				// refreshed.
				Map<String, Object> reponseMap = (Map<String, Object>) resultData.get("data");
				try
				{
					//得到服务端返回的Json数据
					String jsonString = JsonParser.map2Json(((Map<String, Object>) reponseMap.get("body")).get("list"));
					stations = JsonParser.fromJson2Station(jsonString);
					if(stations!=null)
					for(BrithStation station:stations)
					{
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("Location", station.getBldw());
						hashMap.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
						ListAdvanData.add(hashMap);
					}
					// When parsing yields null, no rows are added and a toast is shown instead.
					if(stations==null)
						ToastUtil.showToast(context, "该街道不存在登记机构");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				adapterList.notifyDataSetChanged();
			}
			// The progress dialog closes on success and on failure alike.
			DialogManage.closeProgressDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the child areas for a step and a parent code from a response laid out like
	 * StationTask's, and titles each row with the area's name.
	 */
	public class LocationTask extends AsyncTask<String, String, Integer>
	{
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		/** 任务启动，可以在这里显示一个对话框，这里简单处理 */
		protected void onPreExecute()
		{
			dialog = DialogManage.showProgressDialog(context, this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (task != null && task.getStatus() != Status.FINISHED)
					{
						task.cancel(true); // 如果Task还在运行，则先取消它
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		/**
		 * 将要执行的操作，放在这里.
		 * params[0]为步骤，params[1]为上级地区编码
		 */
		protected Integer doInBackground(String... params)
		{
			String url = SY.getURLSY0301(params[0], params[1]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		/**
		 * 根据Task的返回结果，刷新列表
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			if (result == 0)
			{// 代表请求成功
				Map<String, Object> reponseMap = (Map<String, Object>) resultData.get("data");
				try
				{
					//得到服务端返回的Json数据
					String jsonString = JsonParser.map2Json(((Map<String, Object>) reponseMap.get("body")).get("list"));
					countyLocations = JsonParser.fromJson2CountyLocation(jsonString);
					for(CountyLocation county:countyLocations)
					{
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("Location", county.getName());
						hashMap.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
						ListAdvanData.add(hashMap);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				adapterList.notifyDataSetChanged();
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(result);
		}
	}
}
