/*
 * Lists patient cards so the user can pick one and open either the hospital report screen or the
 * top-up and detail screen. onCreate reads brxm, brlx, sfzh and a card list from the intent, binds
 * that list to CardSelectAdapter, and shows either the list or a no-card layout. The GOTO extra
 * decides where a tapped card goes. PatientCardListTask queries cards for the session hospital
 * with the same brxm, brlx and sfzh values. It appends the parsed cards to the list the adapter
 * already shows.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanix.android.adapter.CardSelectAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.HospitalReportActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CardReportSelectActivity extends BaseActivity {
	private ListView _lvCardList;
	private CardSelectAdapter _cardSelectAdapter;
	private List<PatientCardInfo> _cardList = new ArrayList<PatientCardInfo>();
	public static final String PATIENTCARDINFO = "patientlist";
	public static final String BRXM = "brxm";
	public static final String SFZH = "sfzh";
	public static final String BRLX = "brlx";
	private String brxm;
	private int brlx;
	private String sfzh;
	private PatientCardListTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_card_select);
		initTitle("选择健康卡");
		brxm = getIntent().getStringExtra(BRXM);
		// brlx falls back to 1 when the caller sets no BRLX extra.
		brlx = getIntent().getIntExtra(BRLX, 1);
		sfzh = getIntent().getStringExtra(SFZH);
		// Replaces the field's initial empty list with the caller's list. The adapter below is
		// given this same object, so later additions to _cardList appear after
		// notifyDataSetChanged.
		_cardList = (List<PatientCardInfo>) getIntent().getSerializableExtra(PATIENTCARDINFO);
		_lvCardList = (ListView) findViewById(android.R.id.list);
		_cardSelectAdapter = new CardSelectAdapter(context, _cardList, null);
		_lvCardList.setAdapter(_cardSelectAdapter);
		_lvCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PatientCardInfo card = _cardList.get(position);
				// GOTO equal to 1, or absent, opens HospitalReportActivity; any other value opens
				// TopupAndDetailActivity. Both receive the tapped card under the key
				// PatientCardInfo.
				if (getIntent().getIntExtra("GOTO", 1) == 1) {
					Intent intent = new Intent(context, HospitalReportActivity.class);
					intent.putExtra("PatientCardInfo", card);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, TopupAndDetailActivity.class);
					intent.putExtra("PatientCardInfo", card);
					startActivity(intent);
				}
			}
		});
		// With cards present the list view is made visible; with none, a placeholder layout with
		// the no_card image is shown instead.
		if (_cardList.size() != 0) {
			_lvCardList.setVisibility(View.VISIBLE);
			_cardSelectAdapter.notifyDataSetChanged();
		} else {
			ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有查询到相关卡信息");//查询不到就诊卡信息
		}
	}

	/**
	 * 异步查询就诊卡列表
	 */
	class PatientCardListTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {// 设置取消监听让该异步任务同时取消
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Only an unfinished task is cancelled; cancel(true) may also interrupt the
					// network call in progress.
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			// The query combines the hospital org number from the current user session with brxm,
			// brlx and sfzh.
			String url = I.getURLI006(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo(),
					brxm, brlx, sfzh, "");
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			// isOK is 0 on success; any other value comes with an Error entry that onPostExecute
			// hands on.
			return (Integer) resultData.get("isOK");
		}

		/**
		 * 对返回的解析放在onPostExecute执行，避免在doInBackground不能操作UI的问题
		 *
		 * @param isOk 是否有异常
		 */
		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) resultData.get("data");
				@SuppressWarnings("unchecked")
				Map<String, Object> mapBody = (Map<String, Object>) mapData.get("body");
				try {
					// The raw list is serialised back to JSON and parsed into PatientCardInfo
					// objects. A JSONException is only printed and leaves _cardList unchanged.
					String patientlist = JsonParser.map2Json(mapBody.get("list"));
					// addAll appends to the adapter's list, so cards already passed in the intent
					// stay and the fetched ones follow them.
					_cardList.addAll(JsonParser.fromJson2Card(patientlist));
					if (_cardList.size() != 0) {
						_lvCardList.setVisibility(View.VISIBLE);
						_cardSelectAdapter.notifyDataSetChanged();
					} else {
						ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有查询到相关卡信息");//查询不到您的就诊卡信息
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有查询到相关卡信息");//查询不到您的就诊卡信息
				// handleExceptions receives the non-zero code and the server's Error text.
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			// The dialog is closed on every path, including after a parse error.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}
}
