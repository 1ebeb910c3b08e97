/*
 * Lists service charges for the current hospital, ten per page, with an optional search by name or
 * pinyin code. initSearch clears the rows, installs a fresh ChargeListAdapter and starts a
 * ServiceChargeTask for the current page and the keyword in pym. On success the task appends rows
 * and increments page. After a full page with no keyword it attaches the scroll listener, which
 * requests the next page once the last item is visible. The search button resets STATE and page
 * before calling initSearch.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltanix.android.adapter.ChargeListAdapter;
import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.view.LoadMoreView;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceChargeActivity extends BaseActivity {
	/**
	 * Counts initSearch calls since the last reset; the footer is added only while it is 0, so
	 * repeated calls do not add it twice.
	 */
	private int STATE = 0;
	private ListView mListView = null;
	private List<HashMap<String, String>> map_list_charge = null;
	private EditText keywords;
	private ChargeListAdapter adapter_charge;
	/**
	 * The next page to request, starting at 1; it grows after each successful reply, so the scroll
	 * listener asks for the following page.
	 */
	private int page = 1;
	private LoadMoreView loadMoreView;
	private LinearLayout noinfo;
	/**
	 * The current search keyword; a blank value means browsing everything, which is the only mode
	 * where paging is enabled.
	 */
	private String pym = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_drug_list);
		initTitle(R.string.servicecharge_list_title);
		noinfo = (LinearLayout) findViewById(R.id.noinfo_linly);
		keywords = (EditText) findViewById(R.id.search_edit);
		map_list_charge = new ArrayList<HashMap<String, String>>();
		loadMoreView = new LoadMoreView(this, null);
		mListView = (ListView) findViewById(android.R.id.list);
		keywords.setHint("费用名称或拼音简码");
		Button searchButton = (Button) findViewById(R.id.searchButton);
		// 点击查询按钮
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noinfo.setVisibility(View.GONE);
				pym = keywords.getText().toString().trim();
				// The footer is removed before the reset, so initSearch can add it again for a
				// blank keyword without duplicating it.
				mListView.removeFooterView(loadMoreView);
				STATE = 0;
				page = 1;
				initSearch();
			}
		});
		initSearch();
	}

	private void initSearch() {
		DialogManage.showProgressDialog(context, R.string.progress_loading_return);
		map_list_charge.clear();
		if (STATE == 0 && StringUtil.isBlank(pym)) {
			mListView.addFooterView(loadMoreView);
		}
		STATE += 1;
		// Each search installs a new adapter over the same, now cleared, row list.
		adapter_charge = new ChargeListAdapter(this, map_list_charge);
		mListView.setAdapter(adapter_charge);
		new ServiceChargeTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initConfigsListData(List<HashMap<String, String>> resultList, List map_list) {
		for (Object item : map_list) {
			Map map = (Map) item;
			// A missing fyjg shows as ￥0. Otherwise the price is rounded half up to two decimals:
			// 12.345 becomes 12.35 and 5 becomes 5.00.
			BigDecimal fyjg = new BigDecimal(0);
			if (map.get("fyjg") != null) {
				fyjg = new BigDecimal(map.get("fyjg").toString());
				fyjg = fyjg.setScale(2, RoundingMode.HALF_UP);
			}
			HashMap<String, String> row = new HashMap<String, String>();
			// Unlike fyjg, fylx, fymc and fydw have no null check, so every entry must contain
			// them.
			row.put("FYLX", map.get("fylx").toString());
			row.put("FYMC", map.get("fymc").toString());
			row.put("FYDW", map.get("fydw").toString());
			row.put("FYJG", "￥" + fyjg.toString());
			resultList.add(row);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	class ServiceChargeTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(Void... params) {
			// The page size of 10 matches the value of 10 that the end-of-list checks in
			// onPostExecute compare against.
			int pagerow = 10;
			UserSession Tourist = MyApplication.getInstance().getTourist();
			String url = null;
			if (AppContext.userSession != null) {
				url = A.getURLA014(pym, page, pagerow, AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
			} else {
				url = A.getURLA014(pym, page, pagerow, Tourist.getHospitalallinfo().getHospitalOrgNo());
			}
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			Integer isOk = (Integer) resultData.get("isOK");
			return isOk;
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				// page advances before the size checks, so page > 2 means at least two pages have
				// loaded. A 4-row reply to the first request leaves page at 2 and shows no toast;
				// the same reply to the second request leaves it at 3 and shows the toast.
				page += 1;
				Map result = (Map) resultData.get("data");
				List resultList = (ArrayList) ((Map) result.get("body")).get("list");
				// 少于10条代表没有下一页了，但仍要添加剩余的数据
				// 刚好10条时下一次获取的条数为0
				if (resultList.size() < 10 && resultList.size() != 0) {
					initConfigsListData(map_list_charge, resultList);
					mListView.removeFooterView(loadMoreView);
					adapter_charge.notifyDataSetChanged();
					if(page > 2){
						ToastUtil.showToast(context,"已经是最后一页了", 0);
					}
				} else if (resultList.size() == 0) {
					initConfigsListData(map_list_charge, resultList);
					mListView.removeFooterView(loadMoreView);
					noinfo.setVisibility(View.VISIBLE);
					ToastUtil.showToast(context,"暂时没有数据，请谅解", 0);
				} else {
					// A full page arms the scroll listener only when there is no keyword, so a
					// keyword search shows just its first ten results.
					initConfigsListData(map_list_charge, resultList);
					DialogManage.closeProgressDialog();
					adapter_charge.notifyDataSetChanged();
					if (StringUtil.isBlank(pym)) {// 不是在搜索状态下才能用下拉事件
						mListView.setOnScrollListener(listener);
						loadMoreView.toReadyState();
					} else {
						mListView.setOnScrollListener(null);
					}
				}

			} else {
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on any scroll-state change once the last position, the footer included, is
			// visible. The listener is detached before the task starts, so only one request runs
			// per page; the task attaches it again after a full page.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				loadMoreView.toLoadingState();
				mListView.setOnScrollListener(null);

				ServiceChargeTask task = new ServiceChargeTask();
				task.execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
}
