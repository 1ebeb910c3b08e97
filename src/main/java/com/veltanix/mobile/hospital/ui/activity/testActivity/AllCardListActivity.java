/*
 * Lists the patient's bound cards, grouped by card number, with a balance and an unbind button for
 * each card. On every resume GetPatientCardsTask fetches the cards, groups those that share a
 * patientcardid into PatientCardItems and refills cardList, which ExpandableHospAdapter renders.
 * Each rendered card starts a CardQueryAccountTask that fills in its balance text. Its unbind
 * button runs UnbindingTask, which on success removes the card from cardList and refreshes the
 * adapter. cardList is the shared state, and the tasks touch it and the views only in
 * onPostExecute, on the main thread.
 */
package com.veltanix.mobile.hospital.ui.activity.testActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.PatientCardItems;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class AllCardListActivity extends BaseActivity {
	private ExpandableHospAdapter expandableHospAdapter;
	/**
	 * One entry per distinct card number. Grouping never makes an empty group, and unbinding drops
	 * a group once its last card is gone, so each entry keeps at least one card; getView relies on
	 * this when it reads index 0.
	 */
	private List<PatientCardItems> cardList = new ArrayList<PatientCardItems>();
	private LinearLayout llCardList;
	private UnbindingTask task;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_health_card_list);
		super.onCreate(savedInstanceState);
		initTitle(R.string.title_card_info);
		llCardList = (LinearLayout) findViewById(R.id.cardListView_layout);
		ListView mListView = (ListView) findViewById(android.R.id.list);		
		expandableHospAdapter = new ExpandableHospAdapter(
				AllCardListActivity.this);
		mListView.setAdapter(expandableHospAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the list each time the screen returns to
		// the foreground.
		new GetPatientCardsTask().execute();
	}
	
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
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Item views are recycled, and the holder caches the header views so findViewById runs
			// only when a view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_hosp_group, null);
				holder.tvCardType = (TextView) convertView
						.findViewById(R.id.cardInfo_type_textView);
				holder.tvCardNum = (TextView) convertView
						.findViewById(R.id.cardInfo_cardNum_textView);
				holder.tvPatientName= (TextView) convertView
						.findViewById(R.id.patientName_textView);
				holder.tvIdCard = (TextView) convertView
						.findViewById(R.id.idCard_textView);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.itemLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PatientCardItems patientCardItems = cardList
					.get(position);
			List<PatientCardInfo> listCard = patientCardItems.getCards();
			// The header comes from the group's first card; every card in a group shares the same
			// patientcardid, so the card number shown is the same for any of them.
			PatientCardInfo patientCardInfo = listCard.get(0);
			holder.tvCardNum.setText(patientCardInfo.getPatientcardid());
			holder.tvCardType.setText(patientCardInfo.getCardType());
			holder.tvPatientName.setText(TextUtil.encryptName(patientCardInfo.getPatientname()));
			holder.tvIdCard
					.setText(TextUtil.encryptIdCard(patientCardInfo.getPatientcardno()));
			// Emptied first because a recycled view still holds the card rows of the group it
			// showed before.
			holder.itemLayout.removeAllViews();
			// One inflated row per card in the group, e.g. a group with a type 1 card and a type 2
			// card gets two rows.
			for (int i = 0; listCard.size() > i; i++) {
				PatientCardInfo patientCardInfo1 = listCard.get(i);
				View itemview = LayoutInflater.from(context).inflate(
						R.layout.activity_card_item, null);
				itemview.setPadding(0, 15, 0, 0);
				holder.itemLayout.addView(itemview);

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
				
				// Type 1 gets the outpatient balance label and any other type the inpatient one;
				// only type 2 also shows the extra message view.
				patientType
						.setText(patientCardInfo1.getPatienttype() == 1 ? "门诊账户余额"
								: "住院账户余额");
				if (patientCardInfo1.getPatienttype()==2) {
					tvShowMessage.setVisibility(View.VISIBLE);
				}
				// Placeholder text until this row's balance task finishes.
				moneyView.setText("正在查询...");
				tvDital.setOnClickListener(new DitalOnClickListener(
						patientCardInfo1));
				tvDital.setText("解绑");
				tvCharge.setVisibility(View.GONE);
				// A balance query starts for each card row on every getView call, so scrolling or
				// notifyDataSetChanged queries the shown balances again.
				new CardQueryAccountTask(patientCardInfo1.getPatientid(),
						moneyView, patientCardInfo1.getPatienttype(),
						patientCardInfo1.getHospitalcode())
						.execute();
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvCardType, tvCardNum, tvPatientName,tvIdCard;
			public LinearLayout itemLayout;
		}
	}
	
	/**
	 * 账户信息查询
	 * 
	 */
	public class CardQueryAccountTask extends
			AsyncTask<Void, String, Integer> {
		/**
		 * Holds the values getView passes in: kh the patient id, type the patient type, jgdm the
		 * hospital code, all used to build the I.getURLI002 request.
		 */
		private String kh;
		private TextView tvMoney;
		private int type;
		private String jgdm;
		private Map<String, Object> resultData;

		public CardQueryAccountTask(String kh, TextView tvMoney,
				int type, String jgdm) {
			this.tvMoney = tvMoney;
			this.kh = kh;
			this.type = type;
			this.jgdm = jgdm;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url = I.getURLI002(kh, type,
					jgdm);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOK) {
			// 0 means success, and the balance is read from data.body.ye. A missing or empty ye
			// shows "0.00"; any other value is prefixed with "￥", e.g. ye "12.5" shows "￥12.5".
			if (isOK == 0) {
				// 反序列化
				Object ye = ((Map<String, Object>) ((Map<String, Object>) resultData
						.get("data")).get("body")).get("ye");
				String money = ye == null ? null : ye.toString();
				if (money == null || money.isEmpty()) {
					tvMoney.setText("0.00");
				} else {
					tvMoney.setText("￥" + money);
				}
			} else {
				// On failure the message depends on the type: 1 reports outpatient queries as
				// unsupported, any other value inpatient ones.
				if (1 == type) {
					tvMoney.setText("不支持门诊查询");
				} else {
					tvMoney.setText("不支持住院查询");
				}
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOK);
		}
	}
	
	/**
	 * Each listener is bound to one card, so a row's unbind button acts on that card only.
	 */
	class DitalOnClickListener implements View.OnClickListener {

		private PatientCardInfo patientCardInfo;

		public DitalOnClickListener(PatientCardInfo patientCardInfo1) {
			this.patientCardInfo = patientCardInfo1;
		}

		@Override
		public void onClick(View v) {
			new UnbindingTask(patientCardInfo).execute();
		}
	}
	
	public class UnbindingTask extends AsyncTask<String, String, Integer> {
		private PatientCardInfo patientCardInfo;
		private Dialog dialog;
		private Map<String, Object> resultData;
		
		public UnbindingTask(PatientCardInfo patientCardInfo){
			this.patientCardInfo = patientCardInfo;
		}
		
		/* 连接网络前,在主线程(UI线程)中执行 可以在此处显示进度对话框 */
		@Override
		protected void onPreExecute() {
			// A progress dialog covers the unbind request and is closed in onPostExecute.
			dialog = DialogManage
					.showProgressDialog(context,
							R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (task != null
							&& task.getStatus() != Status.FINISHED) {
						task.cancel(true); // 如果Task还在运行，则先取消它
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		/* 实现后台任务,完成异步操作,在后台线程执行 */
		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			// The unbind request names the card by hospital code, card number, patient type and
			// patient id.
			String url = I.getURLI009(patientCardInfo.getHospitalcode(),
					patientCardInfo.getPatientcardno(),patientCardInfo.getPatienttype(),patientCardInfo.getPatientid());
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		/*
		 * 在主线程中执行,返回值由doInBackground()返回 ,doInBackground方法执行完毕通知主线程更新UI
		 * 可在此方法中更新UI
		 */
		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk==0) {
				ToastUtil.showToast(context,"解卡成功", 0);
				PatientCardItems patientCardItems1 = null;
				// Finds the group whose card number matches this card and removes the card object
				// from it. An emptied group is only recorded here and removed after the loop,
				// because removing from cardList while iterating it with for-each would throw
				// ConcurrentModificationException.
				for (PatientCardItems patientCardItems : cardList) {
					if (patientCardItems.getCardNo().equals(patientCardInfo.getPatientcardid())) {
						patientCardItems.getCards().remove(patientCardInfo);
						if (patientCardItems.getCards().size()==0) {
							patientCardItems1 = patientCardItems;
						}
					}
				}
				// Only a group left with no cards is dropped, e.g. a two-card group stays with one
				// card after an unbind, while a one-card group disappears.
				if (patientCardItems1 !=null) {
					cardList.remove(patientCardItems1);
				}
				expandableHospAdapter.notifyDataSetChanged();
			}else{
				ToastUtil.showToast(context,"解卡失败", 0);
				// On failure the "Error" entry of the NetTool result is logged.
				Log.e("Fragment_MyHospital", resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}
	
	public class GetPatientCardsTask extends
			AsyncTask<String, String, Integer> {

		private Map<String, Object> resultData;

		/* 实现后台任务,完成异步操作,在后台线程执行 */
		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			String url = I.getURLI020();
			 NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				// 反序列化
				Map<String, Object> map = (Map<String, Object>) resultData
						.get("data");
				try {
					List<PatientCardInfo> _patientCardList = null;

					// The list arrives as nested maps under data.body.list; map2Json turns it back
					// into JSON so fromJson2Card can build PatientCardInfo objects.
					String json = JsonParser.map2Json(((Map<String,Object>) map.get("body")).get("list"));

					_patientCardList = JsonParser.fromJson2Card(json);
					// Clear then addAll keeps the same list object the adapter reads, so
					// notifyDataSetChanged shows the new contents.
					cardList.clear();
					cardList.addAll(patientCardInfoToItems(_patientCardList));
					// If the list is empty, the placeholder layout is shown and the list hidden;
					// otherwise the placeholder is dismissed and the list shown.
					if (cardList.size() != 0) {
						ApplicationUtil.dismissNothingLayout(getWindow());
						llCardList.setVisibility(View.VISIBLE);

					} else {
						ApplicationUtil.showNothingLayout(getWindow(),
								R.drawable.no_card, "没有健康卡，请点击右上角去绑定");
						llCardList.setVisibility(View.GONE);
					}
					expandableHospAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Fragment_MyHospital", "序列化病人卡信息失败");
				}
			} else {
				Log.e("Fragment_MyHospital", resultData.get("Error")
						.toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}

		/**
		 * Groups cards by patientcardid in two passes: first collect the distinct ids, then for
		 * each id gather the matching cards in input order. E.g. ids A, B, A give two groups, A
		 * with two cards and B with one. Group order follows HashSet iteration, not input order,
		 * and an empty input gives an empty list.
		 */
		private List<PatientCardItems> patientCardInfoToItems(
				List<PatientCardInfo> list) {
			List<PatientCardItems> ites = new ArrayList<PatientCardItems>();
			// Collects the distinct patientcardid values, so repeated ids appear once.
			Set<String> jgdms = new HashSet<String>();
			for (PatientCardInfo patientCardInfo : list) {
				jgdms.add(patientCardInfo.getPatientcardid());
			}
			for (String jgdm : jgdms) {
				PatientCardItems patientCardItems = new PatientCardItems();
				patientCardItems.setCardNo(jgdm);
				List<PatientCardInfo> listItemsInfo = new ArrayList<PatientCardInfo>();
				for (PatientCardInfo patientCardInfo : list) {
					if (patientCardInfo.getPatientcardid().equals(jgdm)) {
						listItemsInfo.add(patientCardInfo);
					}
				}
				patientCardItems.setCards(listItemsInfo);
				ites.add(patientCardItems);
			}
			return ites;
		}
	}
	
}
