/*
 * Shows the signed-in user's health cards as a list, with one header row per card group and one
 * sub-row per account in that group. Each time the screen resumes, onResume rebuilds cardList from
 * the user session and the adapter redraws from it. If the hospital's org number is in
 * ConfigsTest.checkList, both the card source and the add-card flow change. Each sub-row starts
 * its own CardQueryAccountTask, which fills in the balance when it finishes. The detail button
 * opens CardDetailListActivity for that account.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.PatientCardItems;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.CheckActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.OutPatientBind11Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的健康卡
 */
public class HealthCardListActivity extends BaseActivity {

	private LinearLayout llCardList;
	private ExpandableHospAdapter expandableHospAdapter;
	private PopupWindow popupWindow;
	private ImageButton ibMore;
	/**
	 * Only onResume writes this list and the adapter reads it directly, so getCount and getView
	 * always show what onResume last loaded.
	 */
	private List<PatientCardItems> cardList = new ArrayList<PatientCardItems>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_health_card_list);
		super.onCreate(savedInstanceState);
		// 初始化title
		initTitle(R.string.title_card_info,R.id.add_imageButton);
		llCardList = (LinearLayout) findViewById(R.id.cardListView_layout);
		ListView mListView = (ListView) findViewById(android.R.id.list);
			// 点击增加健康卡按钮 
		ImageButton _ibAdd = (ImageButton)findViewById(R.id.add_imageButton);
		_ibAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For hospitals in checkList, CheckActivity opens with patient type 1, show mode 1
				// and OutPatientBind11Activity as the next screen. All other hospitals go straight
				// to CardBindingActivity.
				if(ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())){
					Intent intent = new Intent(context,CheckActivity.class);
					intent.putExtra("patienttype", 1);
					intent.putExtra("showmode", 1);
					intent.putExtra("nextactivity", OutPatientBind11Activity.class);
					startActivity(intent);
				}else {
					startActivity(new Intent(context,
					CardBindingActivity.class));
				}
			}
		});

		// The adapter is built once with no data. Rows appear only after onResume fills cardList
		// and calls notifyDataSetChanged.
		expandableHospAdapter = new ExpandableHospAdapter(this);
		mListView.setAdapter(expandableHospAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared first so that coming back from a binding screen does not append the
		// same cards a second time.
		cardList.clear();
		// The same checkList test as the add button picks the source. Either the raw card list is
		// grouped by cardListToItems with argument 1, or the session's grouped lists are used as
		// they are.
		if(ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())){
		     cardList.addAll(PatientCardInfo.cardListToItems(AppContext.userSession.getPatientCardList(), 1));
		}else {
			cardList.addAll(AppContext.userSession.getPatientCardLists());
		}
		// 如果健康卡数量为0 ，提示没有绑定健康卡
		if (cardList.size() == 0) {
			ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card,
					"没有健康卡，请点击右上角去绑定");
			llCardList.setVisibility(View.GONE);
		} else {
			ApplicationUtil.dismissNothingLayout(getWindow());
			llCardList.setVisibility(View.VISIBLE);
		}
		// Each redraw runs getView again, which starts a fresh balance query for every visible
		// sub-row.
		expandableHospAdapter.notifyDataSetChanged();
	}

	/**
	 * 内部类<br/>
	 * 查询卡余额<br/>
	 * 输入参数：卡编号<br/>type [门诊账户1 ；住院账户2]
	 */
	public class CardQueryAccountTask extends AsyncTask<Void, String, Integer> {

		private TextView tvMoney;
		private String kh;
		private int type;//门诊账户1 ；住院账户2
		/**
		 * doInBackground fills this map and onPostExecute reads it. AsyncTask runs onPostExecute
		 * on the UI thread only after doInBackground has returned.
		 */
		private Map<String, Object> resultData;
		private String jgdm;

		public CardQueryAccountTask(String kh, TextView tvMoney,int type,String jgdm) {
			this.tvMoney = tvMoney;
			this.kh = kh;
			this.type = type;
			this.jgdm =jgdm;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 获取请求url地址
			String url = I.getURLI002(kh,type,jgdm);
			// 网络通用交互类；
			NetTool netTool = new NetTool();
			// 网络服务交互，返回数据形式是map结构
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOK) {

			// Status 0 means success, and the balance comes from data.body.ye. For example,
			// "12.50" shows as "￥12.50", while a null or empty value shows "0.00" with no currency
			// sign. Any other status shows a not-supported message: type 1 gives the outpatient
			// text and every other type gives the inpatient text.
			if (isOK == 0) { // 成功获取
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) resultData.get("data");
				Object ye = ((Map<?, ?>) data.get("body")).get("ye");
				String money = ye == null ? null : ye.toString();
				if(money != null && !money.isEmpty()){
					tvMoney.setText("￥"+money);
				}else {
					tvMoney.setText("0.00");
				}
			}else {
				if(1==type){//门诊查询
					tvMoney.setText("不支持门诊查询");
				}else {
					tvMoney.setText("不支持住院查询");
				}
			}
			// The progress dialog closes on every completion, whether the query succeeded or not.
			DialogManage.closeProgressDialog();

			super.onPostExecute(isOK);
		}

	}
	/**
	 * 健康卡列表适配器<br/>
	 *
	 */
	private class ExpandableHospAdapter extends BaseAdapter {
		private Context context;

		public ExpandableHospAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cardList.size();
		}

		@Override
		public final Object getItem(int arg0) {
			// getView reads rows straight from cardList, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no view to recycle. Its child views are
			// cached in the tag so recycled rows can skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_hosp_group, null);

				holder.tvCardType = (TextView) convertView
						.findViewById(R.id.cardInfo_type_textView);
				holder.tvCardNum = (TextView) convertView
						.findViewById(R.id.cardInfo_cardNum_textView);
				holder.tvPatientName = (TextView) convertView
						.findViewById(R.id.patientName_textView);
				holder.tvIdCard = (TextView) convertView
						.findViewById(R.id.idCard_textView);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.itemLayout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 获取每个父级item项
			final PatientCardItems patientCardItems = cardList.get(position);
			List<PatientCardInfo> listCard = patientCardItems.getCards();
			// The header takes its values from the group's first card, so every group must hold at
			// least one card.
			PatientCardInfo patientCardInfo = listCard.get(0);
			holder.tvCardNum.setText(patientCardInfo.getPatientcardid());
			holder.tvCardType.setText(patientCardInfo.getCardType());
			holder.tvPatientName
					.setText(TextUtil.encryptName(patientCardInfo.getPatientname()));
			holder.tvIdCard
					.setText(TextUtil.encryptIdCard(patientCardInfo.getPatientcardno()));
			
			//把linearlayout中的所有view全部remove掉
			holder.itemLayout.removeAllViews();
			//显示下级items
			for(int i=0; listCard.size()>i; i++) {
				// A recycled row may still hold another group's sub-rows, which is why they are
				// all removed first. One sub-row is then added per card: for example, an
				// outpatient card (type 1) and an inpatient card (type 2) give two sub-rows.
				final PatientCardInfo patientCardInfo1 = listCard.get(i);
				View itemview = LayoutInflater.from(context).inflate(
						R.layout.activity_card_item, null);
				itemview.setPadding(0, 15, 0, 0);
				holder.itemLayout.addView(itemview);

				TextView patientType = (TextView) itemview.findViewById(R.id.patientType_textView);
				TextView moneyView = (TextView) itemview.findViewById(R.id.money_textView);
				TextView tvCharge = (TextView) itemview.findViewById(R.id.charge_button);
				TextView tvDital = (TextView) itemview.findViewById(R.id.dital_button);
				TextView tvShowMessage = (TextView) itemview.findViewById(R.id.inpatient_message_textView);

				patientType.setText(patientCardInfo1.getPatienttype()==1?"门诊账户余额":"住院账户余额");
				// Only type 2 shows the inpatient message. Each sub-row is freshly inflated, so
				// other types keep the layout's default visibility.
				if(patientCardInfo1.getPatienttype()==2){
					tvShowMessage.setVisibility(View.VISIBLE);
				}
				// This placeholder stays until that sub-row's task finishes.
				moneyView.setText("正在查询...");
				//详情按钮跳转，去缴费按钮隐藏
				tvDital.setOnClickListener(new DitalOnClickListener(patientCardInfo1));
				tvCharge.setVisibility(View.GONE);

				// The task receives the patient id as kh, the account type and the hospital code
				// as jgdm. It writes its result into this sub-row's moneyView.
				new CardQueryAccountTask(patientCardInfo1.getPatientid(),moneyView, patientCardInfo1.getPatienttype(),patientCardInfo1.getHospitalcode()).execute();
			}
			return convertView;
		}

		class ViewHolder {

			public TextView tvCardType;// 卡类型
			public TextView tvCardNum;// 健康卡号
			public TextView tvPatientName;// 姓名
			public TextView tvIdCard;// 身份证号
			public LinearLayout itemLayout;// 下级账户列表
		}
	}

	class DitalOnClickListener implements View.OnClickListener{
		/**
		 * Each listener keeps its own sub-row's card, so the detail screen gets the account that
		 * was tapped.
		 */
		private PatientCardInfo patientCardInfo;

		public DitalOnClickListener(PatientCardInfo patientCardInfo){
			this.patientCardInfo = patientCardInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CardDetailListActivity.class);
			// The card is passed as a Serializable extra under "PatientCardInfo".
			intent.putExtra("PatientCardInfo",patientCardInfo);
			startActivity(intent);
		}
	}
}
