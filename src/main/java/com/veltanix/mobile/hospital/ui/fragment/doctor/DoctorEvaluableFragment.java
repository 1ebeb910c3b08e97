/*
 * Shows a doctor's evaluations as a paged list, one page per request. init shows a progress
 * dialog, creates a main-thread Handler and fetches the page for argument YSDM on a background
 * thread. On success, initData advances page, sorts the reply into a message code and sends it;
 * the handler then appends the rows and updates the list or the no-info view. Scrolling to the
 * last row calls init again, with the listener detached until a full page or an error puts it
 * back. The fields result, resultList and page are written on the worker thread and read by the
 * handler.
 */
package com.veltanix.mobile.hospital.ui.fragment.doctor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.veltanix.android.adapter.DoctorEvaluationListAdapter;
import com.veltanix.android.createUrl.bodyUrl.F;
import com.veltanix.android.view.LoadMoreView;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorEvaluableFragment extends Fragment{
	private Map<String, Map<String,Object>> result = null;
	private Map<String,Object> resultStr = null;
	private boolean paused = false;
	private String url;
	private Bundle bundle ;
	private LinearLayout noinfo;
	private ListView mListView = null;
	private ArrayList<HashMap<String, String>> map_list_evaluation = new ArrayList<HashMap<String, String>>();
	private DoctorEvaluationListAdapter adapter_evaluation;
	private List resultList = null;
	private int page = 1;
	private Handler doctorHandler = null;
	private LoadMoreView loadMoreView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = View.inflate(getActivity(), R.layout.fragment_doctor_evaluable, null);
		bundle = getArguments();
		noinfo = (LinearLayout) _view.findViewById(R.id.noinfo_linly);
		mListView = (ListView)_view.findViewById(android.R.id.list);
		loadMoreView = new LoadMoreView(getActivity(), null);
		adapter_evaluation = new DoctorEvaluationListAdapter(getActivity(), map_list_evaluation);
		mListView.setAdapter(adapter_evaluation);
		mListView.setOnScrollListener(listener);
		init();
		return _view;
	}
	
    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
          loadMoreView.toLoadingState();
          // Detaching the listener stops later scroll events from starting more requests; the
          // default handler branch and the error path reattach it.
          mListView.setOnScrollListener(null);
          init();
        }
      }
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }
    };
	private void init() {
		DialogManage.showProgressDialog(getActivity(), R.string.progress_loading_return);
        // The Handler binds to the looper of the thread calling init, the main thread here, so
        // handleMessage can touch views while the fetch runs elsewhere.
        doctorHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loadMoreView.toReadyState();
				switch (msg.what) {
				// Code 1 is a short last page: the rows are appended and the footer removed, and
				// the scroll listener stays detached, so no more pages are requested.
				case 1:
	                 initConfigsListData(map_list_evaluation, resultList);
	                 mListView.removeFooterView(loadMoreView);
	                 DialogManage.closeProgressDialog();
	                 adapter_evaluation.notifyDataSetChanged();
					break;
				// Case 2 is an empty page; with no rows loaded before it, the list is hidden and
				// the no-info view shown.
				case 2:
	                 initConfigsListData(map_list_evaluation, resultList);
	                 mListView.removeFooterView(loadMoreView);
	                 DialogManage.closeProgressDialog();
	                 if (map_list_evaluation.isEmpty()) {
	                     mListView.setVisibility(View.GONE);
	                     noinfo.setVisibility(View.VISIBLE);
	                 }
					break;
				// Code 3 is the server's failure flag; page was already incremented, so the
				// last-page toast appears only after at least two answered requests.
				case 3:
					mListView.removeFooterView(loadMoreView);
					if(page > 2){
						ToastUtil.showToast(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT);
					}
					break;
				// Code 0, which initData leaves in place for pages of 8 or more rows, treats the
				// page as full: the rows are appended and the listener reattached, so scrolling to
				// the end loads the next page.
				default:
				 initConfigsListData(map_list_evaluation, resultList);
                 DialogManage.closeProgressDialog();
                 adapter_evaluation.notifyDataSetChanged();
                 mListView.setOnScrollListener(listener);
                 loadMoreView.toReadyState();
					break;
				}
				// Returning false lets Handler fall through to its own handleMessage, which does
				// nothing by default.
				return false;
			}
        });
        // Ten rows are requested per page, but initData treats fewer than 8 as the last page, so a
        // page of 8 or 9 rows still counts as full.
        int pagerow = 10;
		url = F.getURLF003(bundle.getString("YSDM"),page,pagerow,0);
		new Thread(){
			public void run() {
				if(!paused){
					NetTool netTool = new NetTool();
					resultStr = netTool.getPublicMap(url);
					DialogManage.closeProgressDialog();
					int isokStr = (Integer) resultStr.get("isOK");
					if (isokStr==0){
						result = (Map<String, Map<String, Object>>) resultStr.get("data");
						
						try {
							initData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						final String resultMsg = (String) resultStr.get("Error");
						// The toast is shown on the main thread, which also readies the footer and
						// restores the scroll listener, so scrolling to the end asks again.
						doctorHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(getActivity(), resultMsg, Toast.LENGTH_SHORT);
								loadMoreView.toReadyState();
								mListView.setOnScrollListener(listener);
							}
						});
					}
				}
			};
		}.start();
	}

  /**
   * Appends the rows from map_list to the target list, so each page adds to the rows already
   * shown, renaming uname, evalTime and content to USER, TIME and COMMENT.
   */
  private void initConfigsListData(List<HashMap<String, String>> resultList,List<Map<String, String>> map_list) {
     for (Map<String,String> aMap_list : map_list) {
       HashMap<String,String> row = new HashMap<String,String>();
       row.put("USER", aMap_list.get("uname"));
       row.put("TIME", aMap_list.get("evalTime"));
       row.put("COMMENT", aMap_list.get("content"));
       resultList.add(row);
     }
  }
	private void initData(){
		// page advances on every parsed reply, before succflag is checked, so the next init asks
		// for the following page.
		page++;
		//接收显示提示
		Object o = result.get("head").get("succflag");
		String succflag = o.toString();
		Message msgInfo = doctorHandler.obtainMessage();
		if(succflag.equals("0")){
			resultList = (ArrayList) result.get("body").get("list");
			// With 10 rows this leaves what at 0; with 5 rows it is 1; with none it is 2.
			if(resultList.size()<8 && resultList.size()!=0){
				msgInfo.what = 1;
			}else if(resultList.size()==0){
				msgInfo.what = 2;
			}
		}else{
			Object o2 = result.get("head").get("retmsg");
			String retmsg = o2.toString();//错误信息返回
			Bundle params = new Bundle();
			params.putString("errorMsg", retmsg); 
			msgInfo.setData(params);
			msgInfo.what = 3;
		}
		msgInfo.sendToTarget();
	}
}
