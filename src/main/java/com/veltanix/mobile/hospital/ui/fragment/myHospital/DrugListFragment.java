/*
 * Searches a paged price list by keyword and shows the rows in a ListView, ten per request. The
 * search button resets paging and calls initSearch, which clears the shared row list, installs a
 * fresh adapter and starts a DrugListTask. The task fetches page `page` in the background, then on
 * the UI thread converts and appends rows, advances `page` and decides whether more pages may
 * follow. Paging by scrolling exists only for a blank keyword: only then is the LoadMoreView
 * footer added and the scroll listener installed. The listener detaches itself before each load so
 * that only one request starts per scroll to the bottom.
 */
package com.veltanix.mobile.hospital.ui.fragment.myHospital;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltanix.android.adapter.DrugListAdapter;
import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.view.LoadMoreView;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrugListFragment extends Fragment {

	private LinearLayout noinfo;
	private DrugListTask task;
	private EditText keywords;
	/**
	 * Counts initSearch calls since the last reset; the footer is added only when it is 0, so it
	 * is never attached twice.
	 */
	private int STATE = 0;
	private ListView mListView = null;
	private LoadMoreView loadMoreView;
	private DrugListAdapter adapter_drug;
	private ArrayList<HashMap<String, String>> map_list_drug = new ArrayList<HashMap<String, String>>();
	/**
	 * 1-based number of the next page to request; it is advanced only after a successful response.
	 */
	private int page = 1;
	/**
	 * Current trimmed keyword; a blank value means browsing everything, with paging.
	 */
	private String pym = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = View.inflate(getActivity(), R.layout.fragment_drug_list,
				null);
		noinfo = (LinearLayout) _view.findViewById(R.id.noinfo_linly);
		keywords = (EditText) _view.findViewById(R.id.search_edit);
		loadMoreView = new LoadMoreView(getActivity(), null);
		mListView = (ListView) _view.findViewById(android.R.id.list);
		keywords.setHint("药品名称或拼音简码");
		Button searchButton = (Button) _view.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noinfo.setVisibility(View.GONE);
				pym = keywords.getText().toString().trim();
				// The footer is removed and the counters are reset before initSearch, so
				// initSearch re-adds the footer only if the new keyword is blank.
				mListView.removeFooterView(loadMoreView);
				STATE = 0;
				page = 1;
				initSearch();
			}
		});
		initSearch();
		return _view;
	}

	private void initSearch() {
		map_list_drug.clear();
		if (STATE == 0 && StringUtil.isBlank(pym)) {
			// Adds the footer before setAdapter below, an order that older ListView versions
			// require.
			mListView.addFooterView(loadMoreView);
		}
		STATE++;
		// A new adapter wraps the same list object that the task appends to, so
		// notifyDataSetChanged shows the new rows.
		adapter_drug = new DrugListAdapter(getActivity(), map_list_drug);
		mListView.setAdapter(adapter_drug);
		new DrugListTask().execute();
	}

	/**
	 * Converts each raw map into a display row. The price is rounded to two places HALF_UP, so
	 * "12.345" gives "￥12.35" and "3" gives "￥3.00"; a missing price gives "￥0". Any other missing
	 * field throws NullPointerException from toString.
	 */
	private void initConfigsListData(ArrayList<HashMap<String, String>> resultList,
			List map_list) {
		Map map;
		BigDecimal ypjgDecimal;
		for (Object map_object : map_list) {// 循环点
			map = (Map) map_object;
			// 处理药品价格
			ypjgDecimal = new BigDecimal(0);
			if (map.get("ypjg") != null) {
				ypjgDecimal = new BigDecimal(map.get("ypjg").toString());
				ypjgDecimal = ypjgDecimal.setScale(2, RoundingMode.HALF_UP);
			}
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("YPLX", map.get("yplx").toString());
			row.put("YPMC", map.get("ypmc").toString());
			row.put("YPGG", map.get("ypgg").toString());
			row.put("YPDW", map.get("ypdw").toString());
			row.put("YPCD", map.get("ypcd").toString());
			row.put("YPJG", "￥" + ypjgDecimal.toString());

			resultList.add(row);
		}
	}

	class DrugListTask extends AsyncTask<Void, String, Integer> {
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(getActivity());
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (task != null
							&& task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Page size 10; onPostExecute treats fewer than 10 rows as the last page.
			int pagerow = 10;
			MyApplication applicaiton = MyApplication.getInstance();
			UserSession Tourist = applicaiton.getTourist();
			String url = "";
			// Uses the logged-in session's hospital number when there is one, otherwise the
			// tourist session's.
			if (AppContext.userSession != null) {
				url = A.getURLA013(pym, page, pagerow, AppContext.userSession
						.getHospitalallinfo().getHospitalOrgNo());
			} else {
				url = A.getURLA013(pym, page, pagerow, Tourist
						.getHospitalallinfo().getHospitalOrgNo());
			}
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);

			// Assumes "isOK" holds an Integer; onPostExecute treats 0 as success and passes any
			// other code to handleExceptions.
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				page++;
				// Rows are read from data.body.list; any missing level throws here.
				List resultList = (ArrayList) ((Map) ((Map) resultData.get(
						"data")).get("body")).get("list");
				// Short page, 1 to 9 rows: this is the last page, so the footer goes. page was
				// already incremented, so page > 2 means at least one earlier page loaded. For
				// example, 7 rows on page 1 leave page at 2 and show no toast.
				if (resultList.size() < 10 && resultList.size() != 0) {
					initConfigsListData(map_list_drug, resultList);
					mListView.removeFooterView(loadMoreView);
					adapter_drug.notifyDataSetChanged();
					if (page > 2) {
						ToastUtil.showToast(getActivity(), "已经是最后一页了", 0);
					}
				} else if (resultList.size() == 0) {
					initConfigsListData(map_list_drug, resultList);
					mListView.removeFooterView(loadMoreView);
					noinfo.setVisibility(View.VISIBLE);
					ToastUtil.showToast(getActivity(), "暂时没有数据，请谅解", 0);
				} else {
					// A full page means more may follow; only a blank-keyword search gets the
					// scroll listener, so a keyword search shows just its first page.
					initConfigsListData(map_list_drug, resultList);
					adapter_drug.notifyDataSetChanged();
					if (StringUtil.isBlank(pym)) {
						mListView.setOnScrollListener(listener);
						loadMoreView.toReadyState();
					} else {
						mListView.setOnScrollListener(null);
					}
				}
			} else {
				// The failure path expects an "Error" entry; without one, toString throws.
				ApplicationUtil.handleExceptions(getActivity(), isOk, resultData.get("Error")
						.toString());
				mListView.removeFooterView(loadMoreView);
			}
			// Runs after every branch, so the progress dialog closes on success, empty and error
			// alike.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this fires once the footer row is visible. The
			// listener is removed before starting the task so further scroll-state changes cannot
			// start parallel loads; the next full page re-attaches it.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 到底加载
				loadMoreView.toLoadingState();
				mListView.setOnScrollListener(null);
				new DrugListTask().execute();
			}
		}

		@SuppressWarnings("static-access")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

}
