/*
 * Shows a paged list of doctors in a pull-to-refresh list, either for one department or, when no
 * department code or id is given, as a search by doctor name or pinyin code. onCreate reads the
 * launch extras, builds the list through init and starts the first load. Each load runs
 * DoctorListTask, which fetches one page on a background thread and appends its rows to
 * map_list_doctor, the list the adapter reads. The page and pym fields carry the paging and search
 * state from one task to the next. Pulling up at the bottom fetches the next page, and tapping a
 * row opens DoctorInfoActivity for that doctor.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltanix.android.adapter.DListAdapter;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.createUrl.domain.B006;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;
import com.veltanix.utils.pullrefresh.PullToRefreshBase;
import com.veltanix.utils.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorListActivity extends BaseActivity {

	private ListView mListView = null;

    private LinearLayout addListView;

	private EditText keywords;

	/**
	 * Backing rows for adapter_doctor; tasks append to it and a new search clears it.
	 */
	private List<HashMap<String, String>> map_list_doctor = null;

	/**
	 * Next page to request; starts at 1 and goes up by one after each successful load, so two
	 * loaded pages leave it at 3.
	 */
	private int page = 1;

	private String bzksdm;

	private String deptid;
	
	private String type;

	private Bundle bundle;
	
	private Class<?> beforeActivity;

	/**
	 * Search text sent with every page request; it stays empty until the search button sets it, so
	 * the first load in onCreate sends an empty value.
	 */
	private String pym = "";

	private DListAdapter adapter_doctor;

	private PullToRefreshListView mPullListView;
	
	/**
	 * When Hospitalobjid is set, requests use the v2 URL and rows take their hospital id from
	 * hospitalcode instead of hospitalid.
	 */
	private String  Hospitalobjid,Departmentcode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);

		// Two launch modes: a HospitalObjectId extra selects the v2 fields; otherwise the
		// department code, department id, caller class and TYPE are read instead.
		Intent i = getIntent();
		bundle = i.getExtras();
		if(bundle!=null){
			if(bundle.getString("HospitalObjectId")!=null){
				this.Hospitalobjid=bundle.getString("HospitalObjectId");
				this.Departmentcode=bundle.getString("Departmentcode");
			}else{
				bzksdm = bundle.getString("BZKSDM");
				deptid = bundle.getString("DEPTID");
				beforeActivity = (Class<?>) bundle.get("beforeActivity");
				type = bundle.getString("TYPE");
			}
		}
		addListView = (LinearLayout) findViewById(R.id.addlistview_layout);
		keywords = (EditText) findViewById(R.id.search_edit);

		LinearLayout search = (LinearLayout) findViewById(R.id.search_button);
		// With no extras, show is View.VISIBLE and the layout stays visible.
		int show = bundle != null ? bundle.getInt("show") : View.VISIBLE;
		LinearLayout doctor_layout = (LinearLayout) findViewById(R.id.doctor_layout);
		// The tab host passes View.GONE to hide this layout.
		if(show==View.GONE){
			doctor_layout.setVisibility(View.GONE);
		}else{
			doctor_layout.setVisibility(View.VISIBLE);
		}

		// The adapter wraps the same list object that the tasks fill, so notifyDataSetChanged is
		// enough to show new rows.
		this.map_list_doctor = new ArrayList<HashMap<String, String>>();
		this.adapter_doctor = new DListAdapter(this, this.map_list_doctor);
        // init must run before setAdapter, because mListView is null until init takes it from the
        // new PullToRefreshListView; init in turn needs addListView to be found already.
        init();
		mListView.setAdapter(adapter_doctor);
		mListView.setOnItemClickListener(new DoctorListActivity.OnItemListSelectedListener());

		// With neither a department code nor an id the screen becomes a doctor search with the
		// search bar; otherwise it is titled with the department name from BZKSMC and the search
		// bar is hidden.
		if (StringUtil.isBlank(bzksdm)&&StringUtil.isBlank(deptid)) {
			bzksdm = "";
			initTitle(R.string.doctor_list_title);
			keywords.setHint("医生姓名或拼音简码");
			Button searchButton = (Button) findViewById(R.id.searchButton);

			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pym = keywords.getText().toString().trim();

					if (StringUtil.isBlank(pym)) {
						ToastUtil.showToast(context, "请输入搜索内容");
						return;
					}

					// A new search starts again from page 1 and drops the old rows; otherwise the
					// results would be appended after them. The list shows again in place of the
					// "nothing" layout that an empty search left.
					page = 1;
					map_list_doctor.clear();
					adapter_doctor.notifyDataSetChanged();
					addListView.setVisibility(View.VISIBLE);
					ApplicationUtil.dismissNothingLayout(getWindow());
					mPullListView.setPullLoadEnabled(true);

					initSearch();
				}
			});

		} else {
			initTitle(bundle.getString("BZKSMC"));
			search.setVisibility(View.GONE);
		}
		// Loads page 1 once at start in either mode.
		initSearch();
	}

    /**
     * Builds the list view in code and places it inside addListView; only pull-up loading is on,
     * so pulling at the bottom is how further pages are fetched.
     */
    private void init(){
        mPullListView = new PullToRefreshListView(context);
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPullListView.setBackgroundColor(getResources().getColor(
                R.color.global_activity_list_contant_bg));
        mListView = mPullListView.getRefreshableView();

        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down refresh is disabled above; this just ends the gesture without
                        // loading anything.
                        mPullListView.onPullDownRefreshComplete();


                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Fetches the next page without a progress dialog; the task's
                        // onPostExecute ends the pull-up state.
                        new DoctorListTask().execute();

                    }
                });
        addListView.addView(mPullListView);
        // Re-measures the loading views on every layout pass of the container so that they fit its
        // current size.
        addListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mPullListView.refreshLoadingViewsSize();
                    }
                });
    }


	/**
	 * Shows the progress dialog, which DoctorListTask closes in onPostExecute, and then starts the
	 * load.
	 */
	private void initSearch(){
		DialogManage.showProgressDialog(context, R.string.progress_loading_return);
		new DoctorListTask().execute();
    }



	/**
	 * Copies each server row into a String map under the keys that DListAdapter and the click
	 * listener read, renaming hospitalname to yymc and bzksmc to ysks. Every listed key must be
	 * present with a non-null value, since toString is called on each one directly.
	 */
	private void initConfigsListData(
			List<HashMap<String, String>> resultList, List map_list) {
		for (int i = 0; i < map_list.size(); i++) {
			Map map = (Map) map_list.get(i);
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("ysmc", map.get("ysmc").toString());
			item.put("ysdm", map.get("ysdm").toString());
			item.put("yszc", map.get("yszc").toString());
			item.put("yymc", map.get("hospitalname").toString());
			item.put("scjb", map.get("scjb").toString());
			item.put("yszp", map.get("yszp").toString());
			// The v2 response carries the hospital id under hospitalcode, and the other response
			// carries it under hospitalid.
			if(Hospitalobjid!=null){
				item.put("hospid", map.get("hospitalcode").toString());
			}else{
				item.put("hospid", map.get("hospitalid").toString());
			}

			item.put("ysks", map.get("bzksmc").toString());
			resultList.add(item);
		}

	}

	class DoctorListTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(Void... params) {

			// Builds the B006 URL from the launch extras first, then replaces it with the v2 URL
			// when Hospitalobjid is set.
			B006 pageQuery = new B006();
			pageQuery.setPym(pym);
			pageQuery.setPage(page);
			String url = B.getURLB006(bundle.getString("HOSPID"), bundle.getString("DEPTID")
					, bundle.getString("BZKSDM"), bundle.getString("BZKSMC"), pageQuery);
			//开关
			if(Hospitalobjid!=null){
				url=B.v2_getURLB006(Hospitalobjid, Departmentcode,"", pym, page);
			}

			pym = pageQuery.getPym();

			NetTool netTool = new NetTool();
			// The returned map holds isOK, the rows under data.body.list and an Error message, as
			// onPostExecute reads them.
			resultData = netTool.getPublicMap(url);

			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {

			// Runs on the UI thread, so page, the list and the views change only here. A page of
			// fewer than 8 rows is taken as the last one and turns pull-up loading off. For
			// example, pages of 8 and then 3 rows leave 11 rows, page at 3 and no further loading;
			// a first page of 0 rows hides the list and shows the empty-state layout.
			if (isOk == 0) {
				page = page + 1;
				Map body = (Map) ((Map) resultData.get("data")).get("body");
				List resultList = (ArrayList) body.get("list");
				if (resultList.size() < 8) {
					Log.i("resultList", resultList.toString());
					initConfigsListData(map_list_doctor, resultList);
					adapter_doctor.notifyDataSetChanged();
					mPullListView.setPullLoadEnabled(false);
					if (map_list_doctor.size() == 0) {
						addListView.setVisibility(View.GONE);
						ApplicationUtil.showNothingLayout(getWindow(),
								R.drawable.no_list, "没有医生信息");
					}
				} else {
					initConfigsListData(map_list_doctor, resultList);
					Log.i("resultList", resultList.toString());
					adapter_doctor.notifyDataSetChanged();
				}
				mPullListView.onPullUpRefreshComplete();
			} else {
				String excMess = resultData.get("Error").toString();
				handleExceptions(isOk, excMess);
				mPullListView.onPullUpRefreshComplete();
			}
			// Closes the dialog after both the initial load and pull-up loads, though only
			// initSearch opens one.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads ysdm, yymc and hospid, the keys that initConfigsListData writes, and passes
			// them to DoctorInfoActivity as YSDM, HOSPID and YYMC.
			Map m = (Map) mListView.getItemAtPosition(position);

			String doctor_id = (String) m.get("ysdm");
			String hospital_name = (String) m.get("yymc");
			String hospid = (String) m.get("hospid");
			Intent intent = new Intent();
			if(beforeActivity == null&&!(StringUtil.isNotBlank(type))){
				intent.setClass(DoctorListActivity.this, DoctorInfoActivity.class);
			}else{
				intent.setClass(DoctorListActivity.this, DoctorInfoActivity.class);
			}
			intent.putExtra("YSDM", doctor_id);
			intent.putExtra("HOSPID", hospid);
			intent.putExtra("YYMC", hospital_name);
			startActivity(intent);
		}

	}
}
