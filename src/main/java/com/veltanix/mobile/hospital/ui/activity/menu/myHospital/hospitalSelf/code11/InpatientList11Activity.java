/*
 * Lists the patient cards passed in the patientlist extra, the same key CheckActivity uses for
 * PATIENTLIST, and opens the report screen for a tapped card. A tap starts CardBindingTask for
 * that card and immediately opens HospitalReportActivity with it, without waiting for the binding
 * to finish. When binding succeeds, GetPatientTask fetches the card list again, stamps each card's
 * check time, and stores both the list and its item-map form in the user session.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanix.android.adapter.CardSelectAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.HospitalReportActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择用户卡列表
 */
public class InpatientList11Activity extends BaseActivity {
	public static final String CARDLIST = "patientlist";
	private List<PatientCardInfo> _cardList = new ArrayList<PatientCardInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_select);
		initTitle("选择住院卡");

		final ListView _lvCardList = (ListView) findViewById(android.R.id.list);
		// The adapter is built over the empty _cardList before that list is filled, so the list is
		// filled in place below and notifyDataSetChanged is called afterwards.
		final CardSelectAdapter _cardSelectAdapter = new CardSelectAdapter(
				context, _cardList, null);
		_lvCardList.setAdapter(_cardSelectAdapter);
		_lvCardList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 选择卡列表中的当前卡 -- PatientCardInfo
						PatientCardInfo patientCardInfo = _cardList
								.get(position);
						// Binding and navigation are not ordered: the report screen starts while
						// the task is still running, and the task's result only affects the
						// session reload.
						new CardBindingTask(patientCardInfo).execute();
						Intent intent = new Intent(context,
								HospitalReportActivity.class);
						// 跳转到检验报告界面 --- 要携带当前卡 -- PatientCardInfo
						intent.putExtra("PatientCardInfo", patientCardInfo);
						startActivity(intent);
					}
				});

		// 加载数据
		_cardList.addAll((List<PatientCardInfo>) getIntent().getSerializableExtra(CARDLIST));
		// An empty list shows the no-card placeholder; otherwise the list view is made visible.
		if (_cardList.size() == 0) {
			ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card,
					"没有相关卡信息");
		} else {
			_lvCardList.setVisibility(View.VISIBLE);
			_cardSelectAdapter.notifyDataSetChanged();
		}

	}

	class GetPatientTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(String... params) {
			// Requests the cards for the hospital org number held in the session.
			String url = I.getURLI008(AppContext.userSession
					.getHospitalallinfo().getHospitalOrgNo());
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) resultData
						.get("data");
				@SuppressWarnings("unchecked")
				Map<String, Object> body = (Map<String, Object>) data
						.get("body");
				Object list = body.get("list");
				// A JSONException raised in this block only prints the trace, so the session
				// updates that follow are skipped.
				try {
					String listToJson = JsonParser.map2Json(list);
					List<PatientCardInfo> _patientCardList = JsonParser
							.fromJson2Card(listToJson);
					if (_patientCardList != null) {
						for (PatientCardInfo patientCardInfo : _patientCardList) {
							// Each card's check time comes from DateUtil.getDateAdd(new Date(),
							// -1, "M"), which is the current date moved by -1 in unit M.
							patientCardInfo.setCheckTime(DateUtil
									.getDateAdd(new Date(), -1, "M"));
						}
					}
					// 从新获取_patientCardList
					AppContext.userSession.setPatientCardList(_patientCardList);
					// 转成 list map
					AppContext.userSession
							.setPatientCardLists(PatientCardInfo
									.patientCardInfoToItems((_patientCardList)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 否则就是报个错
				ApplicationUtil.handleExceptions(
						InpatientList11Activity.this, isOk,
						resultData.get("Error").toString());
			}
			super.onPostExecute(isOk);
		}

	}

	/**
	 * 绑定就诊卡
	 */
	class CardBindingTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;
		private PatientCardInfo _patientCardInfo;

		public CardBindingTask(PatientCardInfo patientCardInfo) {
			this._patientCardInfo = patientCardInfo;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The bind request is built from the card that was tapped.
			String url = I.getURLI001(this._patientCardInfo);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			// 绑定成功后重新获取卡列表
			if (isOk == 0) {
				new GetPatientTask().execute();
			}
			super.onPostExecute(isOk);
		}
	}
}
