/*
 * Shows outpatient queue positions for the current hospital and refreshes them once a minute.
 * onCreate binds a BroadListAdapter to adapterData, shows a progress dialog and schedules runnable
 * one second later. Each run starts a GetLineUpInfoTask and posts itself again 60 seconds on. The
 * task fetches the queue for the signed-in user's hospital, or for the tourist session's hospital
 * when there is no user session, and resultData2AdpterData rebuilds adapterData as HTML-formatted
 * strings for each LineUp. finish and onDestroy remove the pending callback, which ends the
 * refresh chain.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.veltanix.android.adapter.BroadListAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.domain.LineUp;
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
 * 门诊排队信息
 * 
 */
public class OutpatientServiceActivity extends BaseActivity {
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * reassigned.
	 */
	private List<HashMap<String, String>> adapterData = new ArrayList<HashMap<String, String>>();
	private BroadListAdapter broadListAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient_strategy);
		initTitle(R.string.title_outpatient_service);
		ListView listView = (ListView) findViewById(android.R.id.list);
		/* 数据适配器 */
		broadListAdapter = new BroadListAdapter(OutpatientServiceActivity.this, adapterData);
		listView.setAdapter(broadListAdapter);
		DialogManage.showProgressDialog(context, R.string.progress_loading_return);
		// Removing first leaves at most one pending run before the first one is scheduled.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Clears adapterData first, so each refresh replaces the previous rows; with null or empty
	 * input the list ends up empty.
	 */
	private void resultData2AdpterData(List<LineUp> lineUps) {
		adapterData.clear();
		if (lineUps != null && lineUps.size() > 0) {
			for (LineUp lineUp : lineUps) {
				HashMap<String, String> data = new HashMap<String, String>();
				// The hospital short name comes from the session, not from the LineUp, so every
				// row shows the same hospital.
				data.put("JZYY", (AppContext.userSession != null ? AppContext.userSession : tourist)
						.getHospitalallinfo().getHospitalShortName());
				String html = "<font color='#8FACB7'>就诊科室:</font><font color= '#656565'>" + lineUp.getKsmc() + "</font>";
				data.put("JZKS", html);
				String label = "就诊医生:";
				String doctor = lineUp.getDoctor();
				html = "<font color='#8FACB7'>" + label + "</font><font color= '#656565'>" + doctor + "</font>";
				data.put("JZYS", html);

				
				/* 前序号+就诊序号 */
				label = "就诊序号:";
				String number = lineUp.getPdhm() + "号";
				html = "<font color='#8FACB7'>" + label + "</font><font color= '#FE7701'>" + number + "</font>";
				data.put("JZXH", html);
				// Both wait counts are parsed as decimal integer strings; for example, a waitcount
				// of "3" and a specialwaitcount of "2" give pth 3, vip 2 and count 5.
				int pth =Integer.parseInt(lineUp.getWaitcount());
				int vip =Integer.parseInt(lineUp.getSpecialwaitcount());
				data.put("pth", pth+"");/*普通号个数*/
				data.put("vip", vip+"");/*专家号个数*/
				int count = pth+vip;
				/* 前面的病人数 */
				data.put("PDRS", "<font color='#FFFFFF'>前面还有:【 " + (count) + " 】个就诊病人在等待</font>");

				/* 大概等待分钟数 */
				String yjsj = lineUp.getYjjzsj();
				html = "<font color='#656565'>大概还有</font><font color='#FE7701'>【 " + yjsj + " 】</font><font color= '#656565'>分钟</font>";
				data.put("DDSJ", html);

				data.put("GHSJ", "<font color='#8FACB7'>挂号时间:</font><font color='#656565'></font>");
				data.put("QDSJ", "<font color='#8FACB7'>签到时间:</font><font color='#2979BE'>2014-4-12 10:21:10</font>");
				adapterData.add(data);
			}
		}
	}

	/**
	 * Created during construction on the main thread, so runnable runs there and can start
	 * AsyncTasks.
	 */
	private Handler handler = new Handler();
	/**
	 * Reschedules itself every 60 s; the chain stops when finish or onDestroy removes the callback.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 执行门诊排队查询
			new GetLineUpInfoTask().execute();
			// 每60s请求数据排队数据
			handler.postDelayed(this, 60 * 1000);
		}
	};

	/**
	 * 门诊排队服务业务逻辑线程
	 */
	private class GetLineUpInfoTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultStr;

		@Override
		protected Integer doInBackground(String... strings) {
			// A guest asks for the queue of the tourist session's hospital.
			String url = A.getURLA021((AppContext.userSession != null ? AppContext.userSession : tourist)
					.getHospitalallinfo().getHospitalOrgNo());
			NetTool netTool = new NetTool();
			resultStr = netTool.getPrivateMap(url);
			Integer isOk = (Integer) resultStr.get("isOK");
			return isOk;
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			// The entries under data, then body, then list are turned back into JSON and parsed
			// into LineUp objects.
			if (isOk == 0) {
				Map result = (Map) resultStr.get("data");
				try {
					String jsonString = JsonParser.map2Json(((Map) result.get("body")).get("list"));
					List<LineUp> lineUps = JsonParser.fromJson2Lineup(jsonString);

					resultData2AdpterData(lineUps);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Outpatient", "序列化门诊排队信息失败");
				}
				broadListAdapter.notifyDataSetChanged();
			} else {
				// Failures are only logged; the earlier rows stay on screen, and the next
				// scheduled run tries again.
				Log.e("Outpatient", resultStr.get("Error").toString());
			}
			// Runs after every refresh, including the periodic ones that never showed the dialog.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

	@Override
	public void finish() {
		// Stops further scheduled runs; a task that has already started is not cancelled and still
		// completes.
		handler.removeCallbacks(runnable);
		super.finish();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
