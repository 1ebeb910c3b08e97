/*
 * Loads and shows the blood test result for one donation card. onCreateView reads the card number
 * and type from the arguments, using BloodInfoFragment's keys, and starts CardNum2List. The task
 * shows a cancelable progress dialog and fetches a result map over the network off the UI thread.
 * Back on the UI thread, it fills the text views and reveals the result layout when isOK is 0, and
 * shows an empty-state layout for any other value. In both cases it then closes the progress
 * dialog.
 */
package com.veltanix.mobile.hospital.ui.fragment.area.bloodStation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanix.android.createUrl.bodyUrl.BS;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.AndroidUtils;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 检验结果
 */
public class BloodInspectionFragment extends Fragment {
	private View _view;
	private Context context;

	private String _cardNum;
	private String _cardType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		_view = View.inflate(getActivity(), R.layout.fragment_blood_inspection, null	);
		context = getActivity();

		// 获取需要的参数
		Bundle arguments = getArguments();
		_cardNum = arguments.getString( BloodInfoFragment.cardNum );
		_cardType = arguments.getString( BloodInfoFragment.cardType );

		// 执行任务加载数据
		task = new CardNum2List();
		task.execute();

		return _view ;
	}

	/**
	 * 加载数据 并填充信息
	 */
	class CardNum2List extends AsyncTask<String , String , Integer>{

		private Dialog dialog ;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order
		 * and makes the value visible on the UI thread.
		 */
		private Map<String , Object> resultData ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return );
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(task != null && task.getStatus() != Status.FINISHED){
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... uris) {
			String url = BS.getURLBS003( _cardType , _cardNum);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			// onPostExecute treats 0 as success and any other value as no data. A missing isOK
			// entry returns null here and then throws when onPostExecute unboxes it.
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOK) {
			if( isOK.intValue() == 0 ){
				// The result fields sit under data and then body, as a map from string to string.
				HashMap<String , String> data = (HashMap<String,String>) ((Map<String, Object>)resultData.get("data")).get("body");

				AndroidUtils.setTextViewValue( _view , R.id.org_name_textview , data.get("org_name"));
				AndroidUtils.setTextViewValue( _view , R.id.dor_id_textview , data.get("dor_id"));
				AndroidUtils.setTextViewValue( _view , R.id.don_id_textview , data.get("don_id"));
				AndroidUtils.setTextViewValue( _view , R.id.initial_test_results_textview , data.get("initial_test_results"));
				AndroidUtils.setTextViewValue( _view , R.id.review_test_results_textview , data.get("review_test_results"));
				// Keeps only the text before the first space of test_date; a value with no space
				// is shown whole.
				AndroidUtils.setTextViewValue( _view , R.id.test_time_textview , data.get("test_date").split(" ")[0]);
				AndroidUtils.setTextViewValue( _view , R.id.final_test_results_textview , data.get("final_test_results"));

				// The result layout is made visible only after every field has been set.
				_view.findViewById( R.id.blood_inspection_layout ).setVisibility(View.VISIBLE);

			}else{
				ApplicationUtil.showNothingLayout( _view , R.drawable.no_list , "没有检验信息");
			}
			// Closes the dialog through DialogManage, not through the local dialog field.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOK);
		}

	}
	/**
	 * Referenced by the cancel listener in onPreExecute.
	 */
	private CardNum2List task;
}
