/*
 * Shows the evaluations of one doctor, whose code arrives as the YSDM extra. Rows load ten per
 * request, and the next page is fetched when the user scrolls to the footer. A worker thread in
 * init calls the F003 service, and initData turns the answer into a message code and sends it to
 * mHandler. The handler's callback then appends rows and updates the footer and empty view on the
 * main thread. The fields result, resultList and page are written on the worker thread and read by
 * the handler only after the message arrives.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.veltanix.android.adapter.DoctorEvaluationListAdapter;
import com.veltanix.android.createUrl.bodyUrl.F;
import com.veltanix.android.view.LoadMoreView;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一个医生所有对他的评论列表
 */
public class DoctorEvaluationListActivity extends BaseActivity{

	/**
	 * Counts initSearch calls so the load-more footer is added to the list only on the first one.
	 */
	private int STATE = 0;// 区分是否第一次加载页面
	/**
	 * Set by onPause and cleared by onResume; a request started while it is true returns without
	 * fetching and sends no message.
	 */
	private boolean paused = false;// 是否在后台挂起
	private ListView mListView = null;
	private ArrayList<HashMap<String, String>> map_list_evaluation = null;
	private DoctorEvaluationListAdapter adapter_evaluation;
	private Map<String, Map<String, Object>> result = null;
	private List resultList = null;
	private int page = 1;
	/**
	 * Rows asked per request; initData treats any non-empty page shorter than 8 as the last, so a
	 * page of 8 or 9 rows still leads to another request.
	 */
	private int pagerow = 10;
	private String url;
	private Map<String, Object> resultStr = null;
	private Handler mHandler = null;
	private LoadMoreView loadMoreView;
	private LinearLayout noinfo;
	private String ysdm;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctor_evaluation_list);
		initTitle(R.string.title_doctor_evaluations);
		
		// Doctor code sent with every page request; getExtras() must not be null, so the starting
		// intent has to carry extras.
		ysdm = getIntent().getExtras().getString("YSDM");
		noinfo = (LinearLayout) findViewById(R.id.noinfo_linly);
		map_list_evaluation = new ArrayList<HashMap<String, String>>();
		loadMoreView = new LoadMoreView(this,null);
		mListView = (ListView) this.findViewById(android.R.id.list);
		initSearch();
	}
	
	private void initSearch(){
		DialogManage.showProgressDialog(context, R.string.progress_loading_return);
		map_list_evaluation.clear();
		if (this.STATE == 0) {
			this.mListView.addFooterView(this.loadMoreView);
		}
		this.STATE++;
		adapter_evaluation = new DoctorEvaluationListAdapter(this, this.map_list_evaluation);
		mListView.setAdapter(this.adapter_evaluation);
		mListView.setOnItemClickListener(new OnItemListSelectedListener());
		mListView.setOnScrollListener(this.listener);
		// Created on the main thread here, so handleMessage and posted runnables run on the UI
		// thread even though initData sends from the worker thread.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				loadMoreView.toReadyState();
				switch (msg.what) {
					// Code 1, a short last page: rows are shown and the footer is removed, and
					// paging ends because the scroll listener is not reattached.
					case 1:
						initConfigsListData(map_list_evaluation, resultList);
						mListView.removeFooterView(loadMoreView);
						DialogManage.closeProgressDialog();
						/* 更新数据 */
						adapter_evaluation.notifyDataSetChanged();
						break;
					case 2:
						initConfigsListData(map_list_evaluation, resultList);
						mListView.removeFooterView(loadMoreView);
						DialogManage.closeProgressDialog();
						// An empty later page only ends the paging; the rows already loaded stay.
						if (map_list_evaluation.isEmpty()) {
							mListView.setVisibility(View.GONE);
							noinfo.setVisibility(View.VISIBLE);
						}
						break;
					// Code 3, the server head reported failure, and paging stops. page was already
					// incremented in initData, so after the first request it is 2, and the toast
					// appears only when a later page fails.
					case 3:
						Bundle data = msg.getData();
						String showResultMsg = data.getString("errorMsg");
						mListView.removeFooterView(loadMoreView);
						if (page > 2) {
							ToastUtil.showToast(DoctorEvaluationListActivity.this,"已经是最后一页了", Toast.LENGTH_SHORT);
						}

						break;
					// Code 0, a full page: the scroll listener, detached while the request ran, is
					// reattached so reaching the footer again fetches the next page.
					default:
						initConfigsListData(map_list_evaluation,resultList);
						DialogManage.closeProgressDialog();
						/* 更新数据 */
						adapter_evaluation.notifyDataSetChanged();
						mListView.setOnScrollListener(listener);
						loadMoreView.toReadyState();
						break;
				}
				return false;
			}
		});
		
		/* 调用查询方法 */
		init();
	}
	private void init(){
		// page advances in initData, which runs only when isOK is 0; otherwise the next request
		// repeats the same page.
		url = F.getURLF003(ysdm, page, pagerow, 0);
		new Thread() {
			@Override
			public void run() {
				if (!paused) {
					NetTool netTool = new NetTool();
					// Blocking network call; the returned map must hold an Integer under isOK,
					// which the next line unboxes.
					resultStr = netTool.getPublicMap(url);
					DialogManage.closeProgressDialog();
					if ((Integer) resultStr.get("isOK") == 0) {
						result = (Map<String, Map<String, Object>>) resultStr
								.get("data");
						initData();
					} else {
						final String resultMsg = (String) resultStr.get("Error");
						// The toast is shown on the main thread, which also readies the footer and
						// restores the scroll listener, so scrolling to the end asks again.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(DoctorEvaluationListActivity.this,resultMsg, Toast.LENGTH_SHORT);
								loadMoreView.toReadyState();
								mListView.setOnScrollListener(listener);
							}
						});
					}
				}
			}
		}.start();
	}
	
	@Override
	protected void onPause() {
		// A worker thread already past its paused check still finishes and sends its message after
		// the dialog is closed here.
		this.paused = true;
		DialogManage.closeProgressDialog();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	
	/**
	 * Reloads the page held in page: the footer switches to its loading state and init starts a
	 * new request.
	 */
	private class EvaluationListCallBack implements LoadMoreView.CallBack {

		@Override
		public void click() {
			loadMoreView.toLoadingState();
			init();
		}
	}
	
	private void initData(){
		// Advanced before the flag check, so a failed head (code 3) also moves to the next page;
		// the handler's page > 2 test relies on this.
		page ++;
		Object o = result.get("head").get("succflag");
		String succflag = o.toString();
		/* 取得信息 */
		Message msgInfo = mHandler.obtainMessage();
		if (succflag.equals("0")) {
			resultList = (ArrayList) result.get("body").get("list");
			// Example with pagerow 10: 7 rows give code 1 (last page), 0 rows give code 2, and 8,
			// 9 or 10 rows give code 0 (more may follow).
			if (resultList.size() < 8 && resultList.size() != 0) {
				// 成功返回,数据不足一页(说明是最后一页了)
				msgInfo.what = 1;
			} else if (resultList.size() == 0) {
				msgInfo.what = 2;
				
			} else {
				// 成功返回,有list数据
				msgInfo.what = 0;
			}
		} else {
			/* 失败 */
			/* 取得错误信息 */
			Object o2 = result.get("head").get("retmsg");
			String retmsg = o2.toString();
			Bundle params = new Bundle();
			params.putString("errorMsg", retmsg);
			msgInfo.setData(params);
			msgInfo.what = 3;

		}
		// Delivered to mHandler's callback on the main thread, which reads the resultList set
		// above.
		msgInfo.sendToTarget();
	}
	/**
	 * The first parameter is the destination list and the second is the raw server list. Each
	 * server map adds one row whose USER, TIME and COMMENT come from uname, evalTime and content;
	 * toString is called on each value, so all three keys need non-null values.
	 */
	private void initConfigsListData(List<HashMap<String, String>> resultList,
			List map_list) {
		Map map = null;
		for (Iterator iterator = map_list.iterator(); iterator.hasNext();) {
			map = (Map) iterator.next();
			HashMap<String, String> l = new HashMap<String, String>();
			l.put("USER", map.get("uname").toString());
			l.put("TIME", map.get("evalTime").toString());
			l.put("COMMENT", map.get("content").toString());
			resultList.add(l);
		}
	}
	
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this holds when the footer row is visible as
				// scrolling settles; removing the listener first stops further scroll events from
				// starting a second request for the same page.
				if(view.getLastVisiblePosition() == (view.getCount()-1)){
					loadMoreView.toLoadingState();
					mListView.setOnScrollListener(null);
					DoctorEvaluationListActivity.this.init();
				}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	/** 列表的点击事件监听 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		/**
		 * Row clicks are accepted and do nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}

}
