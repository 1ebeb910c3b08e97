/*
 * Lets the user top up a patient card through Alipay or UnionPay, and shows the card number taken
 * from the PatientCardInfo argument. onCreateView wires the views, starts a balance query and sets
 * up the top-up button. A click fills the shared IRecord and runs TransferTask, which asks the
 * server to create an order. For Alipay, a worker thread runs the SDK payment, posts the result to
 * mHandler for a toast and then runs resultTask to report the outcome; for UnionPay, the order's
 * tn is handed to the host activity to start its plugin. The fields type, record, orderId,
 * payStatus and payDate carry state between these steps.
 */
package com.veltanix.mobile.hospital.ui.fragment.topupAndDetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.createUrl.domain.IRecord;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.utils.alipay.PayResult;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

public class TopupActionFragment extends Fragment {
	private TopupAndDetailActivity activity;
	private EditText tvMoney;
	private View _view;
	private Button btnTopup;
	private CheckBox checkBoxYingLian,checkBoxZhiFuBao;
	private LinearLayout llyinlian, llzhifubao;
	/**
	 * Payment method sent to the server by TransferTask and resultTask; only "alipay" and
	 * "unionpay" are ever assigned, by the hospital check and the checkbox listeners below.
	 */
	private String type = "alipay";// 以判断用户选择了哪一个
	/**
	 * What codes for mHandler; a SDK_PAY_FLAG message carries the raw Alipay result string in
	 * msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private PatientCardInfo patientCardInfo;
	private TransferTask task;
	/**
	 * Rebuilt on every valid top-up click and read later by both TransferTask and resultTask.
	 */
	private IRecord record;
	private String payDate = "";
	private String tn = "";
	private String payStatus = "";
	private String orderId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = View.inflate(getActivity(),
				R.layout.fragment_topupanddetail_topupaction, null);
		// The cast requires the host to be TopupAndDetailActivity, whose orderId, tn, btnTopup and
		// doStartUnionPayPlugin are used later.
		activity = (TopupAndDetailActivity) getActivity();
		patientCardInfo = (PatientCardInfo) getArguments().getSerializable(
				"PatientCardInfo");

		TextView tvCardNum = (TextView) _view.findViewById(R.id.transfer_cardNum);
		tvMoney = (EditText) _view.findViewById(R.id.transfer_money_textView);
		btnTopup = (Button) _view.findViewById(R.id.topup_button);
		checkBoxYingLian = (CheckBox) _view.findViewById(R.id.cb_yinglian);
		checkBoxZhiFuBao = (CheckBox) _view.findViewById(R.id.cb_zhifubao);
		llyinlian = (LinearLayout) _view.findViewById(R.id.llyinlian);
		llzhifubao = (LinearLayout) _view.findViewById(R.id.llzhifubao);
		// The Alipay row is shown only when the current hospital's org number is in
		// ConfigsTest.alipayList; otherwise UnionPay is the method.
		if (ConfigsTest.alipayList.contains(AppContext.userSession.getHospitalallinfo()
				.getHospitalOrgNo())) {
			llzhifubao.setVisibility(View.VISIBLE);
		} else {
			type = "unionpay";
		}

		// Tapping a row only checks its box; the checkbox listeners uncheck the other box and set
		// type, which keeps the two choices exclusive.
		llyinlian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBoxYingLian.setChecked(true);
			}
		});

		llzhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBoxZhiFuBao.setChecked(true);
			}
		});

		checkBoxYingLian
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.i("oncheck", "checkBoxYingLian" + isChecked);
						// Unchecking a box leaves type unchanged; only a box becoming checked
						// selects a method.
						if (isChecked) {
							checkBoxZhiFuBao.setChecked(false);
							Log.i("oncheck", "checkBoxYingLian" + isChecked);
							type = "unionpay";
						}
					}
				});
		checkBoxZhiFuBao
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkBoxYingLian.setChecked(false);
							type = "alipay";
						}
					}
				});

		tvCardNum.setText(patientCardInfo.getPatientcardid());

		// The balance query starts as soon as the view is built, and its reply is read in
		// CardQueryAccountTask.onPostExecute.
		CardQueryAccountTask task = new CardQueryAccountTask();
		task.execute();

		// The host activity gets a reference to this same button.
		activity.btnTopup = btnTopup;
		btnTopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled at once to block repeat submits. It is enabled again on empty input,
				// when TransferTask fails, or after the Alipay flow finishes.
				btnTopup.setClickable(false);
				if (tvMoney.getText() != null
						&& !tvMoney.getText().toString().trim().isEmpty()) {

					record = new IRecord();
					record.setKh(patientCardInfo.getPatientcardid());
					// The amount is sent as the trimmed text, already limited by the watcher below
					// to two decimals.
					record.setJe(tvMoney.getText().toString().trim());
					record.setYhdm("10050");
					record.setJgdm(patientCardInfo.getHospitalcode());
					record.setType(patientCardInfo.getPatientcardtype());
					record.setBrlx(patientCardInfo.getPatienttype() + "");
					record.setBrid(patientCardInfo.getPatientid());
			        record.setUserobjectid(AppContext.userSession.getUserObjectId());
			        record.setHospitalobjectid(AppContext.userSession.getHospitalallinfo().getHospitalObjectId());

					new TransferTask().execute();

				} else {
					btnTopup.setClickable(true);
					ToastUtil.showToast(activity,"请输入充值金额",1);
				}

			}
		});

		tvMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				/** 保留小数点后两位 **/
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						// setText fires this watcher again with the corrected text, which then
						// passes these checks; the caret is moved to the end because setText
						// resets it.
						tvMoney.setText(s);
						tvMoney.setSelection(s.length());
					}
				}
				/** 只输入点时前面补0 **/
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					tvMoney.setText(s);
					tvMoney.setSelection(2);
				}

				/** 如果第一个数字为0，第二个数字不为点，就不允许输入 **/
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						tvMoney.setText(s.subSequence(0, 1));
						tvMoney.setSelection(1);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {
					int a = 0 ;
					try{
						// Only a plain integer parses. Text such as "12.5" throws, leaves a at 0
						// and keeps the button enabled. Example: "5001" disables the button and
						// greys it, while "5000" enables it.
						a = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}

					if(a > 5000) {
						btnTopup.setClickable(false);
						btnTopup.setBackground(getResources().getDrawable(R.drawable.btn_common_blue_unpressed));
					} else {
						btnTopup.setClickable(true);
						btnTopup.setBackground(getResources().getDrawable(R.drawable.btn_comon_blue_normal));
					}
				}
			}
		});

		return _view;
	}

	/**
	 * Reports the payment outcome to the server using record, type, tn, payStatus and orderId, and
	 * finishes the host activity when the reply has isOK 0.
	 */
	class resultTask extends AsyncTask<Void, String, Integer> {
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(Void... params) {
			String url = I.v2_getURLI004(record, type, tn,
					payStatus, orderId);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			Integer isOK = (Integer) resultData.get("isOK");
			return isOK;
		}

		@Override
		protected void onPostExecute(Integer isOK) {
			super.onPostExecute(isOK);
			if (isOK == 0) {
				getActivity().finish();
				Map<String, String> map = (Map<String, String>) resultData
						.get("data");
			}
		}
	}

	/**
	 * Creates the top-up order on the server from record, the card info and type, then starts the
	 * chosen payment. A progress dialog is shown in onPreExecute and closed in onPostExecute.
	 */
	class TransferTask extends AsyncTask<Void, String, Integer> {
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
			String url = I.v2_getURLI003(record, patientCardInfo,
					type);
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			Integer isOK = (Integer) resultData.get("isOK");
			return isOK;
		}

		@Override
		protected void onPostExecute(Integer isOK) {
			// isOK 0 means the order was created; any other value is reported to the user as the
			// card not supporting top-up.
			if (isOK == 0) {
				Map<String, Map<String, String>> listResultMap = (Map<String, Map<String, String>>) resultData
						.get("data");
				if ("alipay".equals(type)) {
					// The reply is nested as data, then body; orderid is read in both branches,
					// together with alipaydata or tn depending on type.
					activity.orderId = listResultMap.get("body").get("orderid");
					orderId = listResultMap.get("body").get("orderid");
					payDate = listResultMap.get("body").get("alipaydata");
					Log.i("tn", tn);
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// PayTask.pay blocks until the user leaves the Alipay flow, which is
							// why it runs on its own thread instead of in onPostExecute.
							PayTask alipay = new PayTask(getActivity());
							String result = alipay.pay(payDate);
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							// Posting to mHandler makes the result toast run on the handler's
							// thread instead of this worker thread.
							mHandler.sendMessage(msg);

							Message msg1 = new Message();
							msg1.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("tn", tn);
							bundle.putString("result", result);
							msg1.setData(bundle);
							mHandler.sendMessage(msg1);

							PayResult payResult = new PayResult(result);
							String tmpSta = payResult.getResultStatus();
							// Maps the SDK status to the value reported to the server: "9000" or
							// "8000" gives "1", "6001" gives "3", and anything else gives "2".
							if (TextUtils.equals(tmpSta, "9000")
									|| TextUtils.equals(tmpSta, "8000")) {
								payStatus = "1";
							} else if (TextUtils.equals(tmpSta, "6001")) {
								payStatus = "3";
							} else {
								payStatus = "2";
							}
							Log.i("ResultStatus", "Status" + tmpSta);
							// Started only after payStatus is set, because resultTask reads that
							// field.
							resultTask resultTask = new resultTask();
							resultTask.execute();
							btnTopup.setClickable(true);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					activity.orderId = listResultMap.get("body").get("orderid");
					// The order's tn is stored on the activity, which launches the UnionPay plugin
					// itself.
					String tn = listResultMap.get("body").get("tn");
					activity.tn = tn;
					Log.e("showTN", tn.matches("^\\d+$") + "");
					String mMode;
					if ("8088".equals("5088")) {
						mMode = "01"; // "00"－启动银联正式环境 "01"-连接银联测试环境
					} else {
						mMode = "00";
					}
					Log.e("mMode", mMode);
					activity.doStartUnionPayPlugin(mMode);
				}
			} else {
				ToastUtil.showToast(activity,"该卡不支持充值",0);
				btnTopup.setClickable(true);
			}
			// The progress dialog is closed on every path, whether or not the order was created.
			DialogManage.closeProgressDialog();
			mHandler.sendEmptyMessage(0);
			super.onPostExecute(isOK);
		}
	}

	/**
	 * 查询余额
	 *
	 */
	private class CardQueryAccountTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(Void... params) {
			// The request uses the patient id, patient type and hospital code from the card info;
			// in the reply, the data then body map holds the balance under "ye".
			Integer isOk = 0;
			String url = I.getURLI002(
					patientCardInfo.getPatientid(),
					patientCardInfo.getPatienttype(),
					patientCardInfo.getHospitalcode());
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			isOk = (Integer) resultData.get("isOK");

			return isOk;
		}

		@Override
		protected void onPostExecute(Integer isOK) {
			if (isOK == 0) {
				Map<String, Map> map = (Map<String, Map>) resultData.get("data");
				Map resultMap = map.get("body");// 得到body数据
				String money = resultMap.get("ye").toString();// 得到余额
				if (money != null && !money.isEmpty()) {

				}
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOK);
		}
	}

	/*
	 * 处理支付宝本地获取的返回值
	 */
	private Handler mHandler = new Handler() {
		// Built with the no-argument constructor, so it handles messages on the looper of the
		// thread that constructs the fragment. The Alipay worker thread posts here to reach that
		// thread.
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value, including the 0 that TransferTask sends, match
			// no case and have no effect.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
                Log.i("111",""+resultStatus);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();
				}else if(TextUtils.equals(resultStatus, "8000")){
                    // 8000 means the result is still being confirmed, so it is shown as pending
                    // and not as a failure.
                    Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT)
                            .show();}
                 else {
					Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(getActivity(), "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
				}
		}
	};
}
