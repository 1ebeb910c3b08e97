/*
 * Lists service charges from a paged, keyword-searchable source in a ListView, reusing the
 * drug-list layout with a different hint. A search resets page and STATE and calls initSearch,
 * which empties the shared row list, binds a new ChargeListAdapter to it and starts a
 * ServiceChargeTask. The task downloads one page of ten in the background, then appends converted
 * rows, advances page and either stops paging or arms the scroll listener. That listener exists
 * only for blank-keyword browsing: it detaches itself and starts the next task when the list
 * reaches its end.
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

import com.veltanix.android.adapter.ChargeListAdapter;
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

public class ServiceChargeFragment extends Fragment {
	
	private EditText keywords;
	private ServiceChargeTask task;
	private LoadMoreView loadMoreView;
	/**
	 * Number of initSearch runs since the last reset; only the run with value 0 may add the
	 * footer.
	 */
	private int STATE = 0;
	private ListView mListView = null;
	private ChargeListAdapter adapter_charge;
	private List<HashMap<String, String>> map_list_charge = new ArrayList<HashMap<String, String>>();
	/**
	 * Next page to fetch, starting at 1; a failed request leaves it unchanged, so the same page is
	 * requested again.
	 */
	private int page = 1;
	/**
	 * Trimmed search text; when blank, paging via the footer and the scroll listener is enabled.
	 */
	private String pym = "";
	private LinearLayout noinfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = View.inflate(getActivity(), R.layout.fragment_drug_list, null);
		noinfo = (LinearLayout)_view.findViewById(R.id.noinfo_linly);
		keywords =(EditText) _view.findViewById(R.id.search_edit);
		mListView = (ListView) _view.findViewById(android.R.id.list);
		Button searchButton = (Button)_view.findViewById(R.id.searchButton);
		loadMoreView = new LoadMoreView(getActivity(), null);
		keywords.setHint("费用名称或拼音简码");
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noinfo.setVisibility(View.GONE);
				pym =keywords.getText().toString().trim();
				// Detaching the footer and zeroing STATE and page first lets initSearch decide
				// afresh whether the new keyword needs the footer.
				mListView.removeFooterView(loadMoreView);
				STATE=0;
				page =1;
				initSearch();
			}
		});
		initSearch();
		return _view;
	}
	private void initSearch() {
		map_list_charge.clear();
		if (STATE == 0&&StringUtil.isBlank(pym)) {
			// The footer goes in before setAdapter, the order older ListView versions require for
			// footers.
			mListView.addFooterView(loadMoreView);
		}
		STATE++;
		// The adapter is bound to map_list_charge itself; rows the task adds to that list appear
		// after notifyDataSetChanged.
		adapter_charge = new ChargeListAdapter(getActivity(), map_list_charge);
		mListView.setAdapter(adapter_charge);
	    new ServiceChargeTask().execute();
	}
	/**
	 * Turns each raw map into a display row with type, name, unit and price. The price is rounded
	 * half-up to two decimals, so "8.005" gives "￥8.01" and "20" gives "￥20.00"; a missing price
	 * gives "￥0". A missing fylx, fymc or fydw throws NullPointerException.
	 */
	private void initConfigsListData( List<HashMap<String, String>> resultList,
			List map_list) {
		Map map;
		BigDecimal fyjgDecimal;
		for (Object map_object : map_list) {// 循环点
			map = (Map) map_object;
			// 处理费用价格
			fyjgDecimal = new BigDecimal(0);
			if (map.get("fyjg") != null) {
				fyjgDecimal = new BigDecimal(map.get("fyjg").toString());
				fyjgDecimal = fyjgDecimal.setScale(2, RoundingMode.HALF_UP);
			}
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("FYLX", map.get("fylx").toString());
			row.put("FYMC", map.get("fymc").toString());
			row.put("FYDW", map.get("fydw").toString());
			row.put("FYJG", "￥"+fyjgDecimal.toString());
			
			resultList.add(row);
		}
	}
	class ServiceChargeTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(getActivity());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Requests ten rows per page, the same size the short-page check in onPostExecute
            // relies on.
            int pagerow =10;
            MyApplication applicaiton = MyApplication.getInstance();
			UserSession Tourist = applicaiton.getTourist();
			String url = "";
			// Prefers the logged-in user's hospital number and falls back to the tourist
			// session's.
			if(AppContext.userSession!=null){
				url = A.getURLA014(pym, page, pagerow, AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
			}else{
				url = A.getURLA014(pym, page, pagerow, Tourist.getHospitalallinfo().getHospitalOrgNo());
			}
            NetTool netTool = new NetTool();
            resultData= netTool.getPublicMap(url);

            // The "isOK" value must be an Integer: 0 is success, anything else goes to
            // handleExceptions.
            return (Integer) resultData.get("isOK");
        }
        @Override
        protected void onPostExecute(Integer isOk) {

            if (isOk == 0) {
            	  page++;
            	  // Unwraps data.body.list; a missing level throws before any branch runs.
            	  List resultList =  (ArrayList) ((Map) ((Map) resultData.get("data")).get("body")).get("list");
                  // Fewer than ten rows ends paging: rows are appended and the footer removed. The
                  // toast needs page > 2 after the increment, so it appears only when this was not
                  // the first page, e.g. 4 rows on page 3 leave page at 4 and show it.
                  if(resultList.size()<10&&resultList.size()!=0){
                	  initConfigsListData(map_list_charge, resultList);
                	  mListView.removeFooterView(loadMoreView);
                	  adapter_charge.notifyDataSetChanged();
                	  if(page>2){
                		  ToastUtil.showToast(getActivity(), "已经是最后一页了", 0); 
                	  }
                  }else if(resultList.size()==0){ 
                	  initConfigsListData(map_list_charge, resultList);
                	  mListView.removeFooterView(loadMoreView);
                	  noinfo.setVisibility(View.VISIBLE);
                	  ToastUtil.showToast(getActivity(), "暂时没有数据，请谅解", 0); 
                  }else{
                	  initConfigsListData(map_list_charge, resultList);
                	  DialogManage.closeProgressDialog();
                	  adapter_charge.notifyDataSetChanged();
                	  if(StringUtil.isBlank(pym)){
	                       mListView.setOnScrollListener(listener);
	                       loadMoreView.toReadyState();
                	  }else{
                		 mListView.setOnScrollListener(null);
                	  }
                  }
            } else {
            	// Needs an "Error" entry in resultData. Unlike the empty and short-page branches,
            	// this path leaves the footer attached.
            	ApplicationUtil.handleExceptions(getActivity(), isOk,resultData.get("Error").toString()); 
            }
            // Closes the progress dialog on every outcome once the branches finish.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
	}
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The count includes the footer, so reaching it triggers the load. Removing the
            // listener first means repeated scroll-state events start only one ServiceChargeTask,
            // and the next full page restores the listener.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                //到底加载
                loadMoreView.toLoadingState();
                mListView.setOnScrollListener(null);
                new ServiceChargeTask().execute();
            }
        }

        @SuppressWarnings("static-access")
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

}
