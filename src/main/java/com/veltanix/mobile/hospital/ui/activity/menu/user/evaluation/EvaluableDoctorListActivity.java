/*
 * Lists doctor entries from the F005 service, each with an evaluation text, user, time, hospital
 * and department, fetched ten per request and paged as the user scrolls to the footer. Each
 * request runs as an EvaluableListTask: doInBackground fetches the page, and onPostExecute on the
 * main thread appends the rows. It removes the footer on a short or empty page and reattaches the
 * scroll listener only after a full one. Tapping a row opens DoctorInfoActivity for that doctor,
 * using the codes kept in the row map.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.veltanix.android.adapter.EvaluableListAdapter;
import com.veltanix.android.createUrl.bodyUrl.F;
import com.veltanix.android.view.LoadMoreView;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.reservation.DoctorInfoActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 可评价的医生列表 */
public class EvaluableDoctorListActivity extends BaseActivity {

	/**
	 * Guards the footer so it is added only on the first initSearch call.
	 */
	private int STATE = 0;// 区分是否第一次加载页面

	private ListView mListView = null;
	private ArrayList<HashMap<String, String>> map_list_evaluable = null;
	private EvaluableListAdapter adapter_evaluable;
	/**
	 * Next page to request; onPostExecute advances it only when isOK is 0, so after a failed
	 * request the next task repeats the same page.
	 */
	private int page = 1;
	private LoadMoreView loadMoreView;
	private LinearLayout noinfo;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctorevaluable_list);
		initTitle(this.getResources().getString(R.string.title_doctor_evaluation));
		
		noinfo = (LinearLayout) findViewById(R.id.noinfo_linly);
		map_list_evaluable = new ArrayList<HashMap<String, String>>();
		loadMoreView = new LoadMoreView(this,null);
		mListView = (ListView) this.findViewById(android.R.id.list);
		initSearch();
	}

	
	private void initSearch(){
		DialogManage.showProgressDialog(context, R.string.progress_loading_return);
		map_list_evaluable.clear();
		if (this.STATE == 0) {
			this.mListView.addFooterView(this.loadMoreView); // 重点、关键是add一个FootView
		}
		this.STATE++;
		adapter_evaluable = new EvaluableListAdapter(this, this.map_list_evaluable);
		mListView.setAdapter(this.adapter_evaluable);
		mListView.setOnItemClickListener(new OnItemListSelectedListener());
		mListView.setOnScrollListener(listener);
		new EvaluableListTask().execute();
	}
	
	class EvaluableListTask extends AsyncTask<Void, String, Integer>{
		
		private Map<String, Object> resultData;
		
		@Override
		protected Integer doInBackground(Void... params) {
			int pagerow = 10;
			String url = F.getURLF005(page, pagerow);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			// The isOK code is returned as is and compared to 0 on the main thread in
			// onPostExecute.
			return (Integer) resultData.get("isOK");
		}
		@Override
		protected void onPostExecute(Integer result) {

			if (result == 0) {
				page = page + 1;
				Map map = (Map<String, Map<String, Object>>) resultData.get("data");
				// Reads body.list straight from data, with no check of a head flag.
				List resultList = (ArrayList) ((Map<String, Map<String, Object>>) map).get("body").get("list");
				// Example with pagerow 10: 1 to 7 rows end the paging, 0 rows show the empty view,
				// and 8 or more keep it going. After the first page, page is 2, so the last-page
				// toast shows only for later pages.
				if (resultList.size() < 8 && resultList.size() != 0) {
					initConfigsListData(map_list_evaluable, resultList);
					mListView.removeFooterView(loadMoreView);
					DialogManage.closeProgressDialog();
					adapter_evaluable.notifyDataSetChanged();
					if (page>2) {
						ToastUtil.showToast(context, "已经是最后一页了", Toast.LENGTH_SHORT);
					}
				} else if (resultList.size() == 0) {
					initConfigsListData(map_list_evaluable, resultList);
					mListView.removeFooterView(loadMoreView);
					DialogManage.closeProgressDialog();
					// The no-info view is shown but the list is not hidden, so rows from earlier
					// pages stay visible.
					noinfo.setVisibility(View.VISIBLE);
					ToastUtil.showToast(context, "暂时没有数据，请谅解", Toast.LENGTH_SHORT);
				} else {
					initConfigsListData(map_list_evaluable, resultList);
					DialogManage.closeProgressDialog();
					adapter_evaluable.notifyDataSetChanged();
					// Reattached only here, because the scroll listener detaches itself before
					// starting a task.
					mListView.setOnScrollListener(listener);
					loadMoreView.toReadyState();
				}						
			}else {
				/* 取得错误信息 */
				handleExceptions(result,resultData.get("Error").toString());
			}			
				
			// Also covers the error branch, where no earlier close ran.
			DialogManage.closeProgressDialog();
			super.onPostExecute(result);
		}
			
	}
	
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount counts the footer, so this fires when the footer is visible as scrolling
			// settles; detaching the listener first keeps one task per page.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				loadMoreView.toLoadingState();
				mListView.setOnScrollListener(null);
				(new EvaluableListTask()).execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Copies each server map into a row with upper-case keys; DCODE, YYID and YYMC are the values
	 * the click listener later reads. toString is called on each value, so all these keys must be
	 * present and non-null.
	 */
	private void initConfigsListData(ArrayList<HashMap<String, String>> l,
			List map_list) {
		Map map = null;
		for (Iterator iterator = map_list.iterator(); iterator.hasNext();) {
			map = (Map) iterator.next();
			HashMap<String, String> ll = new HashMap<String, String>();
			ll.put("CONTENT", map.get("content").toString());
			ll.put("UNAME", map.get("uname").toString());
			ll.put("DNAME", map.get("dname").toString());
			ll.put("DCODE", map.get("dcode").toString());
			ll.put("EVALTIME", map.get("evalTime").toString());
			ll.put("YYMC", map.get("yymc").toString());
			ll.put("YYID", map.get("yyid").toString());
			ll.put("YYMC", map.get("yymc").toString());
			ll.put("BZKSMC", map.get("bzksmc").toString());
			l.add(ll);
		}
	}

	/** 列表的点击事件监听 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Null for a row without data, such as the footer added by addFooterView, so the tap
			// is ignored.
			Map m = (Map) mListView.getItemAtPosition(position);
			if (m == null) {
				return;
			}
			Intent intent = new Intent(EvaluableDoctorListActivity.this.context,
					 DoctorInfoActivity.class);
			// Passes the doctor code under YSDM, the same extra name DoctorEvaluationListActivity
			// reads, together with the hospital id and name.
			intent.putExtra("YSDM", m.get("DCODE").toString());
			intent.putExtra("HOSPID", m.get("YYID").toString());
			intent.putExtra("YYMC", m.get("YYMC").toString());
			EvaluableDoctorListActivity.this.startActivity(intent);
		}
	}

}
