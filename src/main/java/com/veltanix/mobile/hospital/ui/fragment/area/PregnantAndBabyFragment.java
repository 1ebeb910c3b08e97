/*
 * Loads and lists records of one of two kinds, chosen by the boolean "index" argument: true runs
 * getPregnantInfoTask and false runs getBabyInfoTask. Each task fetches a map in the background,
 * then on the UI thread refills mapListCard, the list the adapter reads, and notifies the adapter.
 * An empty or failed result hides the list and shows the nothing layout instead. Tapping a row
 * opens Tab2Activity with that row's map as "data".
 */
package com.veltanix.mobile.hospital.ui.fragment.area;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.android.createUrl.bodyUrl.WC;
import com.veltanix.android.domain.area.BabyInfo;
import com.veltanix.android.domain.area.PregnantInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 孕产妇/新生儿档案列表
 */
public class PregnantAndBabyFragment extends Fragment {
	
	private View _view;
	
	private Context context;

	private SimpleAdapter simpleAdapter;
	
	/**
	 * The adapter holds this list by reference, and the tasks refill it in place before
	 * notifyDataSetChanged. It must not be reassigned, or the adapter would keep showing the old
	 * list.
	 */
	private List<HashMap<String,String>> mapListCard = new ArrayList<HashMap<String,String>>();
	
	/**
	 * The tasks are kept as fields so each progress dialog's cancel listener can reach the running
	 * task.
	 */
	private getPregnantInfoTask task2;
	
	private getBabyInfoTask task1;

	private ListView lvDocument;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = View.inflate(getActivity(), R.layout.fragment_area_pregnantandbaby, null);
		context = _view.getContext();
		
		Bundle bundle = getArguments();
		boolean index =  bundle.getBoolean("index");
		
		lvDocument = (ListView) _view.findViewById(android.R.id.list);
		
		// The two adapters differ only in the name key: "xm" when index is true, "mqxm" otherwise.
		// In both, rukusj, jgmc and dizhi fill the phone, hjaddress and idcard views.
		if(index){
			simpleAdapter = new SimpleAdapter(context, mapListCard, R.layout.list_area_pregnant,
					new String[]{"xm","rukusj","jgmc","dizhi"},
					new int[]{R.id.pregnant_name_textView,R.id.pregnant_phone_textView,R.id.pregnant_hjaddress_textText,R.id.pregnant_idcard_textView});
		}else {
			simpleAdapter = new SimpleAdapter(context, mapListCard, R.layout.list_area_pregnant,
					new String[]{"mqxm","rukusj","jgmc","dizhi"},
					new int[]{R.id.pregnant_name_textView,R.id.pregnant_phone_textView,R.id.pregnant_hjaddress_textText,R.id.pregnant_idcard_textView});
		}
		lvDocument.setAdapter(simpleAdapter);
		lvDocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);

				Intent intent = new Intent(context, Tab2Activity.class);

				// The type comes from the row itself, not from the index argument. A non-null "xm"
				// value gives PregnantInfo's name, and anything else gives BabyInfo's name.
				if(data.get("xm") != null){
					intent.putExtra("ShowType",  PregnantInfo.class.getName());
				}else {
					intent.putExtra("ShowType",  BabyInfo.class.getName());
				}
				intent.putExtra("data",    data);
				intent.putExtra("function","5");
				intent.putExtra("refash",  false);
				startActivity(intent);
			}
		});
		
		if(index){
			task2 = new getPregnantInfoTask();
			task2.execute();
		}else {
			task1 = new getBabyInfoTask();
			task1.execute();
		}
		
		return _view;
	}

	//获取孕产妇信息
	class getPregnantInfoTask extends AsyncTask<String ,String ,Integer>{
		/**
		 * resultData carries the fetched map from doInBackground to onPostExecute, which AsyncTask
		 * runs on the UI thread after the background step returns.
		 */
		private Dialog dialog;
		private Map<String, Object> resultData;
		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			// Cancelling the dialog cancels task2, with interruption, only if it has not finished;
			// a cancelled AsyncTask runs onCancelled instead of onPostExecute.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if(task2 != null && task2.getStatus() != Status.FINISHED) {
						task2.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... params) {
			String url = WC.getURLWC005();

			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);

			// The result map must hold an Integer under "isOK"; onPostExecute treats 0 as success.
			return (Integer) resultData.get("isOK");
		}
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {
        	if(isOk == 0) {// 连接成功
        		// On success the rows are read from data, then body, then list.
        		List<HashMap<String, String>> list = (List<HashMap<String, String>>) ((Map<String,Object>)((Map<String,Object>) resultData.get("data")).get("body")).get("list");

        		if(list.size() == 0){
        			lvDocument.setVisibility(View.GONE);
        			ApplicationUtil.showNothingLayout(_view,R.drawable.no_list,"没有相关数据");
        		}else {
        			ApplicationUtil.dismissNothingLayout(_view);
        			mapListCard.clear();
        			mapListCard.addAll(list);
        			// A row with a non-empty nested "list" gets that list's first map merged in,
        			// and same-named keys are overwritten. For example, {xm=A, jgmc=X,
        			// list=[{jgmc=B},{jgmc=C}]} becomes jgmc=B and keeps its list entry.
        			for(HashMap<String,String> hashMap:mapListCard){
        				if(hashMap.get("list") != null){
        					Object object = hashMap.get("list");
        					List<HashMap<String,String>> tempList = (List<HashMap<String,String>>) object;
        					if(tempList.size() != 0){
        						hashMap.putAll(tempList.get(0));
        					}
        				}
        			}
        			//通知更新ListView
        			simpleAdapter.notifyDataSetChanged();
        		}
        	}else { // 连接失败
        		// A non-zero isOK is handled like an empty result: the list is hidden and the
        		// nothing layout is shown.
        		lvDocument.setVisibility(View.GONE);
    			ApplicationUtil.showNothingLayout(_view,R.drawable.no_list,"没有相关数据");
        	}
        	// Closes the dialog through DialogManage rather than the local dialog field, on both
        	// the success and the failure path.
        	DialogManage.closeProgressDialog();
        	super.onPostExecute(isOk);
        }
	}
	
	//获取新生儿信息
	class getBabyInfoTask extends AsyncTask<String ,String ,Integer>{
		/**
		 * Mirrors getPregnantInfoTask step for step; only the URL getter and task1, the task its
		 * cancel listener checks, differ.
		 */
		private Dialog dialog;
		private Map<String, Object> resultData;
		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if(task1 != null && task1.getStatus() != Status.FINISHED) {
						task1.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... params) {
			String url = WC.getURLWC006();

			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);

			return (Integer) resultData.get("isOK");
		}
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {
        	if(isOk == 0) {// 连接成功
        		List<HashMap<String, String>> list = (List<HashMap<String, String>>) ((Map<String,Object>)((Map<String,Object>) resultData.get("data")).get("body")).get("list");

        		if(list.size() == 0){
        			lvDocument.setVisibility(View.GONE);
        			ApplicationUtil.showNothingLayout(_view,R.drawable.no_list,"没有相关数据");
        		}else {
        			ApplicationUtil.dismissNothingLayout(_view);
        			mapListCard.clear();
        			mapListCard.addAll(list);
        			//将子列表的第一项合并到当前项
        			for(HashMap<String,String> hashMap:mapListCard){
        				if(hashMap.get("list") != null){
        					Object object = hashMap.get("list");
        					List<HashMap<String,String>> tempList = (List<HashMap<String,String>>) object;
        					if(tempList.size() != 0){
        						hashMap.putAll(tempList.get(0));
        					}
        				}
        			}
        			//通知更新ListView
        			simpleAdapter.notifyDataSetChanged();
        		}
        	}else { // 连接失败
        		lvDocument.setVisibility(View.GONE);
    			ApplicationUtil.showNothingLayout(_view,R.drawable.no_list,"没有相关数据");
        	}
        	DialogManage.closeProgressDialog();
        	super.onPostExecute(isOk);
        }
	}
	
	
	
}
