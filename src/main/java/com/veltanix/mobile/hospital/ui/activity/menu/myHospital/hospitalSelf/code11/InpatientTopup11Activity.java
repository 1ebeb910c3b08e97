/*
 * Lists the patient's cards that have an inpatient account (patienttype 2), one row per card
 * group, and starts an asynchronous balance query for every card each time a row is bound.
 * mapListCard is filled once in onCreate and only read afterwards by ExpandableCardAdapter. The
 * top-up and detail buttons both start a CardBindingTask and open the next screen at once. When
 * the binding call succeeds it chains a GetPatientTask, which reloads the hospital card list into
 * AppContext.userSession. Each task reads the "isOK" code from NetTool.getPrivateMap and treats 0
 * as success.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.PatientCardItems;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardDetailListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.HealthCardListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 住院充值
 */
public class InpatientTopup11Activity extends BaseActivity {
	public static final String PATIENTCARDLIST = "patientlist";// 卡信息集合

	/**
	 * Holds only the groups that kept at least one type-2 card, with each group's card list
	 * already cut down to those cards, so every entry has a non-empty card list.
	 */
	private List<PatientCardItems> mapListCard = new ArrayList<PatientCardItems>();

	private ExpandableCardAdapter expandableCardAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inpatient_cardlist);
		initTitle("住院列表");
		ListView lvPaymentList = (ListView) findViewById(android.R.id.list);
		LinearLayout llPaymentListView = (LinearLayout) findViewById(R.id.cardListView_layout);
		// Unchecked cast: the caller must put a serializable list of PatientCardInfo under the
		// PATIENTCARDLIST key.
		List<PatientCardInfo> patientCardList = (List<PatientCardInfo>) getIntent()
				.getSerializableExtra(PATIENTCARDLIST);
		List<PatientCardItems> patientCardItemsList = PatientCardInfo
				.patientCardInfoToItems(patientCardList);
		for (PatientCardItems patientCardItems : patientCardItemsList) {
			List<PatientCardInfo> listPatientInfo = new ArrayList<PatientCardInfo>();
			for (PatientCardInfo temp : patientCardItems.getCards()) {
				// Example: a group holding a type-1 and a type-2 card keeps only the type-2 card;
				// a group with only type-1 cards gives an empty list and is dropped below.
				if (temp.getPatienttype() == 2) {
					listPatientInfo.add(temp);
				}
			}
			 if (listPatientInfo.size() != 0) {
				 // setCards replaces the group's card list in place, so the same PatientCardItems
				 // object now carries only the filtered cards.
				 patientCardItems.setCards(listPatientInfo);
				 mapListCard.add(patientCardItems);
			 }
		}
		// With no inpatient cards, the placeholder layout's button opens HealthCardListActivity
		// and finishes this screen, so Back does not return to the empty list.
		if (mapListCard.size() != 0) {
			llPaymentListView.setVisibility(LinearLayout.VISIBLE);
		} else {
			// 卡信息为空
			ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card,
					"没找到相关卡信息");
			findViewById(R.id.nothing_btnText_textView).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(context,
									HealthCardListActivity.class));
							finish();
						}
					});
		}
		// The adapter is attached even when the list is empty; getCount then returns 0 and no rows
		// are drawn.
		expandableCardAdapter = new ExpandableCardAdapter(context);
		lvPaymentList.setAdapter(expandableCardAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Notifying rebinds the visible rows, and each rebind starts new balance queries, so
		// balances are fetched again whenever the screen resumes.
		expandableCardAdapter.notifyDataSetChanged();
	}

	/** 关于已卡查询信息Adapter **/
	private class ExpandableCardAdapter extends BaseAdapter {
		private Context context;

		public ExpandableCardAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// getView reads rows by position straight from mapListCard rather than through getItem
			// or getItemId.
			return mapListCard.size();
		}

		@Override
		public final Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_card_info_detail, null);
				holder.tvCardType = (TextView) convertView
						.findViewById(R.id.cardInfo_type_textView);
				holder.tvCardNum = (TextView) convertView
						.findViewById(R.id.cardInfo_cardNum_textView);
				holder.tvPatientName = (TextView) convertView
						.findViewById(R.id.patientName_textView);
				holder.tvIdCard = (TextView) convertView
						.findViewById(R.id.idCard_textView);
				holder.llDetail = (LinearLayout) convertView
						.findViewById(R.id.card_detail_layout);
				holder.llItem = (LinearLayout) convertView
						.findViewById(R.id.itemLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PatientCardItems patientCardItems = mapListCard.get(position);
			List<PatientCardInfo> listCard = patientCardItems.getCards();
			// Index 0 is always present because onCreate keeps only groups with at least one card,
			// and this first card supplies the header fields.
			PatientCardInfo patientCardInfo = listCard.get(0);
			holder.tvCardNum.setText(patientCardInfo.getPatientcardid());
			holder.tvCardType.setText(patientCardInfo.getCardType());
			holder.tvPatientName.setText(TextUtil.encryptName(patientCardInfo
					.getPatientname()));
			holder.tvIdCard.setText(TextUtil.encryptIdCard(patientCardInfo
					.getPatientcardno()));
			// Clearing the card rows first stops a recycled row from keeping the card rows of the
			// group it showed before.
			holder.llItem.removeAllViews();
			for (int i = 0; i < listCard.size(); i++) {
				patientCardInfo = listCard.get(i);
				View itemview = LayoutInflater.from(context).inflate(
						R.layout.activity_card_item, null);
				// Each card row gets its index within the group as its view id.
				itemview.setId(i);
				itemview.setPadding(0, 15, 0, 0);
				holder.llItem.addView(itemview);
				TextView patientType = (TextView) itemview
						.findViewById(R.id.patientType_textView);
				TextView moneyView = (TextView) itemview
						.findViewById(R.id.money_textView);
				TextView tvCharge = (TextView) itemview
						.findViewById(R.id.charge_button);
				TextView tvDital = (TextView) itemview
						.findViewById(R.id.dital_button);
				TextView tvShowMessage = (TextView) itemview
						.findViewById(R.id.inpatient_message_textView);
				// Only type-2 cards reach this list, so the inpatient label is the one shown here;
				// the type-1 branch is never taken.
				patientType.setText(patientCardInfo.getPatienttype() == 1 ? "门诊账户余额"
						: "住院账户余额");
				tvShowMessage.setVisibility(TextView.GONE);
				// The placeholder stays until the matching CardQueryAccountTask writes the balance
				// into this same moneyView.
				moneyView.setText("正在查询...");
				tvDital.setOnClickListener(new DitalOnClickListener(
						patientCardInfo));
				tvCharge.setVisibility(TextView.VISIBLE);
				tvCharge.setOnClickListener(new BtnOnClickListener(
						patientCardInfo));
				// One task per card is started on every bind, passing the card's patient id as the
				// card number along with its type and hospital code.
				new CardQueryAccountTask(patientCardInfo.getPatientid(),
						moneyView, patientCardInfo.getPatienttype(),
						patientCardInfo.getHospitalcode()).execute();
			}
			// After the loop patientCardInfo holds the group's last card, so every detail line
			// below comes from that card, not the header card.
			holder.llDetail.removeAllViewsInLayout();
			// The admission time line needs both a non-blank value and an inpatient card; the
			// other lines need only a non-blank value.
			if (!StringUtil.isBlank(patientCardInfo.getJlsj())
					&& patientCardInfo.getPatienttype() == 2) {// 入院时间
				TextView tvTemp = new TextView(context);
				tvTemp.setText("入院时间:" + patientCardInfo.getJlsj());
				holder.llDetail.addView(tvTemp);
			}
			if (!StringUtil.isBlank(patientCardInfo.getJtdz())) {// 家庭地址
				TextView tvTemp = new TextView(context);
				tvTemp.setText("家庭地址:" + patientCardInfo.getJtdz());
				holder.llDetail.addView(tvTemp);
			}
			if (!StringUtil.isBlank(patientCardInfo.getLxdh())) {// 联系电话
				TextView tvTemp = new TextView(context);
				tvTemp.setText("联系电话:" + patientCardInfo.getLxdh());
				holder.llDetail.addView(tvTemp);
			}
			if (!StringUtil.isBlank(patientCardInfo.getSzbq())) {// 住院病区
				TextView tvTemp = new TextView(context);
				tvTemp.setText("住院病区:" + patientCardInfo.getSzbq());
				holder.llDetail.addView(tvTemp);
			}
			if (!StringUtil.isBlank(patientCardInfo.getZyh())) {// 住院号
				TextView tvTemp = new TextView(context);
				tvTemp.setText("住院号:" + patientCardInfo.getZyh());
				holder.llDetail.addView(tvTemp);
			}
			if (!StringUtil.isBlank(patientCardInfo.getSzcw())) {// 床位号
				TextView tvTemp = new TextView(context);
				tvTemp.setText("床位号:" + patientCardInfo.getSzcw());
				holder.llDetail.addView(tvTemp);
			}
			if (!StringUtil.isBlank(patientCardInfo.getMzh())) {// 门诊号
				TextView tvTemp = new TextView(context);
				tvTemp.setText("门诊号:" + patientCardInfo.getMzh());
				holder.llDetail.addView(tvTemp);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvCardType, tvCardNum, tvPatientName, tvIdCard;
			public LinearLayout llDetail;
			public LinearLayout llItem;
		}
	}

	/** 从服务器查询卡余额异步任务 **/
	public class CardQueryAccountTask extends AsyncTask<Void, String, Integer> {
		/**
		 * Card number and institution code, passed with the account type to getURLI002 to build
		 * the request.
		 */
		private String kh, jgdm; // 卡号, 机构代码
		private int type; // 账户类型
		/**
		 * The row view that receives the result; it is captured when the task is created.
		 */
		private TextView tvMoney;
		private Map<String, Object> resultData;

		public CardQueryAccountTask(String kh, TextView tvMoney, int type,
				String jgdm) {
			this.tvMoney = tvMoney;
			this.kh = kh;
			this.type = type;
			this.jgdm = jgdm;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			String url = I.getURLI002(kh, type, jgdm);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			// The response map carries an integer status under "isOK" and the payload under
			// "data".
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOK) {
			// Example: body.ye of 120.5 shows "￥120.5"; a missing or empty ye shows "0.00"; a
			// non-zero status shows the unsupported-query message for type 1 or for any other
			// type.
			if (isOK.intValue() == 0) {
				Map map = (Map<String, Object>) resultData.get("data");
				Object ye = ((Map) map.get("body")).get("ye");
				String money = ye != null ? ye.toString() : null;
				if (money != null && !money.isEmpty()) {
					tvMoney.setText("￥" + money);
				} else
					tvMoney.setText("0.00");
			} else {
				if (1 == type)
					tvMoney.setText("不支持门诊查询");
				else
					tvMoney.setText("不支持住院查询");
			}
			// The progress dialog is closed here even though this task never opens one.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOK);
		}
	}

	class BtnOnClickListener implements View.OnClickListener {
		private PatientCardInfo patientCardInfo;

		public BtnOnClickListener(PatientCardInfo patientCardInfo) {
			this.patientCardInfo = patientCardInfo;
		}

		@Override
		public void onClick(View v) {
			// The binding request runs in the background while TopupAndDetailActivity opens at
			// once, without waiting for its result.
			new CardBindingTask(patientCardInfo).execute();
			Intent intent = new Intent(context, TopupAndDetailActivity.class);
			intent.putExtra("PatientCardInfo", patientCardInfo);
			startActivity(intent);
		}
	}

	class DitalOnClickListener implements View.OnClickListener {
		private PatientCardInfo patientCardInfo;

		public DitalOnClickListener(PatientCardInfo patientCardInfo) {
			this.patientCardInfo = patientCardInfo;
		}

		@Override
		public void onClick(View v) {
			// Same order as the top-up button: start binding, then open CardDetailListActivity
			// with the card.
			new CardBindingTask(patientCardInfo).execute();
			Intent intent = new Intent(context, CardDetailListActivity.class);
			intent.putExtra("PatientCardInfo", patientCardInfo);
			startActivity(intent);
		}
	}

	/**
	 * 绑定卡
	 */
	class CardBindingTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;
		private PatientCardInfo _patientCardInfo;

		public CardBindingTask(PatientCardInfo patientCardInfo) {
			this._patientCardInfo = patientCardInfo;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Only the card object is passed to getURLI001 to build the binding request.
			String url = I.getURLI001(_patientCardInfo);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			DialogManage.closeProgressDialog();
			// Only a successful binding (status 0) chains the card-list refresh; on failure
			// nothing else happens.
			if (isOk.intValue() == 0) {
				new GetPatientTask().execute();
			}
			super.onPostExecute(isOk);
		}
	}

	/** 获取卡列表(医院) **/
	class GetPatientTask extends AsyncTask<String, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(String... params) {
			// The card list is requested for the hospital organisation number held in the current
			// user session.
			String url = I.getURLI008(AppContext.userSession
					.getHospitalallinfo().getHospitalOrgNo());
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk.intValue() == 0) {
				Map<String, Object> map = (Map<String, Object>) resultData
						.get("data");
				try {
					// The body.list value is turned back into a JSON string so that
					// JsonParser.fromJson2Card can parse it into cards.
					String jsonString = JsonParser.map2Json(((Map) map
							.get("body")).get("list"));
					List<PatientCardInfo> _patientCardList = JsonParser
							.fromJson2Card(jsonString);
					if (_patientCardList != null) {
						for (PatientCardInfo patientCardInfo : _patientCardList) {
							// Every parsed card gets a check time computed from the current date
							// with getDateAdd and the arguments -1 and "M".
							patientCardInfo.setCheckTime(DateUtil.getDateAdd(
									new Date(), -1, "M"));
						}
					}
					// The session stores both the flat card list and the grouped items made from
					// it; if parsing returned null, null is passed to both setters.
					AppContext.userSession.setPatientCardList(_patientCardList);
					AppContext.userSession
							.setPatientCardLists(PatientCardInfo
									.patientCardInfoToItems(_patientCardList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On a non-zero status the activity, the code and the "Error" text from the
				// response are passed to handleExceptions.
				ApplicationUtil.handleExceptions(InpatientTopup11Activity.this,
						isOk, resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}
}
