/*
 * Loads data for one donation card and shows it in a list. onCreateView binds a SimpleAdapter over
 * bloodsDatas, reads the card type and number from the fragment arguments, and starts a
 * CardNum2List task. In onPreExecute the task builds its request URL from those two values and
 * shows a cancelable progress dialog. If the user cancels that dialog, its listener stops the task
 * unless the task has already finished.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.android.createUrl.bodyUrl.BS;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 献血证信息
 * 包含有证的献血者的献血信息
 */
public class BloodInfoFragment extends Fragment {
	private View _view;
	private Context context;
	private ListView lvUserBloods;
	private List<HashMap<String, Object>> bloodsDatas = new ArrayList<HashMap<String, Object>>();

	/**
	 * Argument keys shared by the blood-station fragments, which also read the card number and
	 * type under these keys.
	 */
	public final static String cardType = "cardType";
	public final static String cardNum = "cardnum";
	
	private String _cardType;
	private String _cardNum;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		_view = View.inflate(getActivity(), R.layout.fragment_blood_userlist, null);
		context = getActivity();
		lvUserBloods = (ListView) _view.findViewById( android.R.id.list );
		
		// Each row copies the name, idcard and departname values of a map into the three text
		// views, matched by position in the two arrays.
		SimpleAdapter simpleAdapter = new SimpleAdapter( context,
															bloodsDatas,
															R.layout.list_code11_card_list,
															new String[]{"name","idcard","departname"},
															new int[]{R.id.cardType_textView,R.id.patientName_textView,R.id.patientIdCard_textView});
		lvUserBloods.setAdapter(simpleAdapter);
		// The arguments must be present before the task starts, because onPreExecute builds the
		// URL from these two fields.
		_cardType = getArguments().getString(cardType);
		_cardNum = getArguments().getString(cardNum);
		task = new CardNum2List();
		task.execute();
		return _view ;
	}
	
	/**
	 * 加载数据 并显示
	 */
	class CardNum2List extends BaseAsyncTask<String , String , Integer>{

		private Dialog dialog ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigns the inherited url field from the card type and number read in onCreateView.
			url = BS.getURLBS001(_cardType,_cardNum);
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return );
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling with true allows the running background work to be interrupted,
					// and a task that has already finished is left alone.
					if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
		}

		@Override
		protected void isSuccess(Map<String, Map<String, Object>> isOK) {
			// The response is expected as a map whose body entry holds a list under the key list;
			// a missing body entry throws here.
			@SuppressWarnings("unchecked")
			List<HashMap<String,Object>> infoList = (List<HashMap<String, Object>>) isOK.get("body").get("list");
		}

		@Override
		protected void isFaile() {
			
		}
	}
	/**
	 * Kept so the dialog's cancel listener can reach the running task.
	 */
	private CardNum2List task;
}
