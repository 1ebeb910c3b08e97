/*
 * Lets a logged-in user verify a patient, given by name, phone, ID card number and outpatient or
 * inpatient type, before paying for them. Tapping the send label checks that the three fields are
 * filled, starts a countdown on that label and runs CheckUserTask, which sends the lookup and
 * stores the returned patient cards in AppContext.userSession. Tapping confirm checks the
 * four-character code and the label state. CheckMsgTask then verifies the code with the server,
 * and on success payment reads the stored cards and opens Tab2Activity. Confirming therefore
 * depends on the card list written by an earlier send.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.createUrl.bodyUrl.T;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.MyCountTimer;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CheckOtherActivity extends BaseActivity{
	private EditText et_MSG;// 验证码
	private EditText et_idcard;// 身份证号
	private EditText et_name;// 患者姓名
	private EditText et_phone;// 手机号
	private TextView send_MSG;// 获取验证码
	private Button btnCheck;// 验证是否存在患者
	/**
	 * 1 means outpatient and 2 means inpatient; the value is sent as a parameter of the patient
	 * lookup.
	 */
	private int brlx = 1;// 病人类型 默认为门诊
	private RadioButton rb_in;// 住院
	private RadioButton rb_out;// 门诊
	private CheckUserTask task;// 验证患者是否为本人
	private RadioGroup patientgroup;
	/**
	 * Refilled from the session in payment; CheckUserTask works on its own local list of the same
	 * name, not this field.
	 */
	private List<PatientCardInfo> _patientCardList=new ArrayList<PatientCardInfo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkother_layout);

		initTitle("为他人缴费");
		init();

		// Fills the form with the logged-in user's own details; every field stays editable so
		// another patient can be entered.
		et_idcard.setText(mUserInfo.getIdCard());
		et_phone.setText(mUserInfo.getMobilePhone());
		et_name.setText(mUserInfo.getUserRealName());
		// The group listener is registered later, so this check does not fire it and brlx keeps
		// its initial 1.
		rb_out.setChecked(true);
		// 监听发送验证码按钮
		send_MSG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_name.getText())) {
					ToastUtil.showToast(context, "姓名不能为空", 0);
				} else if (TextUtils.isEmpty(et_phone.getText())) {
					ToastUtil.showToast(context, "手机号不能为空",
							0);
				} else if (TextUtils.isEmpty(et_idcard.getText())) {
					ToastUtil.showToast(context, "身份证号不能为空",
							0);
				} else {
					MyCountTimer mCountTimer = new MyCountTimer(send_MSG, R.color.contents_text, R.color.text_color_grey);
					mCountTimer.onTick(61000);
					mCountTimer.start();
					// The request uses the field values and brlx as they stand when doInBackground
					// reads them, not as they were at the tap.
					new CheckUserTask().execute();
				}
			}
		});
		// 监听确定按钮
		btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppContext.userSession != null) {
					if (et_MSG.getText().length() != 4) {
						ToastUtil.showToast(context, "请输入正确的验证码",
								0);
					} else if (!send_MSG.getText().toString().split("新")[0]
							.equals("重")) {
						ToastUtil.showToast(context, "验证码已经失效，请重新获取验证码",
								0);
					} else if (TextUtils.isEmpty(et_phone.getText())) {
						ToastUtil.showToast(context, "手机号不能为空",
								0);
					} else {
						new CheckMsgTask().execute();
					}
				} else {
					ToastUtil.showToast(context, "未登录，请重新登录",
							0);
				}
			}
		});
		patientgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id, including the outpatient button, sets brlx back to 1.
				if (checkedId == rb_in.getId()) {
					Log.i("test", "else 2");
					brlx = 2;
				} else {
					brlx = 1;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		et_idcard = (EditText) findViewById(R.id.check_patient_idcard);
		et_name = (EditText) findViewById(R.id.check_patient_name);
		et_phone = (EditText) findViewById(R.id.check_patient_phonenumber);
		et_MSG = (EditText) findViewById(R.id.check_yzm);
		rb_in = (RadioButton) findViewById(R.id.rb_in);
		rb_out = (RadioButton) findViewById(R.id.rb_out);
		send_MSG = (TextView) findViewById(R.id.check_sendMsg);
		btnCheck = (Button) findViewById(R.id.real_start);
		patientgroup=(RadioGroup) findViewById(R.id.patient_group);
	}

	

	// 验证是否为本人
	class CheckUserTask extends AsyncTask<Void, String, Integer> {
		
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread. It builds the T002 request from phone, an empty string, brlx, ID
		 * card and name, then returns the server's isOK value, where 0 means success.
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {
			Log.i("uername", AppContext.userSession.getUserName());
			final String url = T.getURLT002(et_phone.getText().toString(), "", brlx, et_idcard.getText().toString(), et_name.getText().toString());
			final NetTool _NetTool = new NetTool();
			resultData = _NetTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// The card list sits at data.body.list; it is turned back into JSON text and
				// parsed into PatientCardInfo objects.
				Map<String, Object> data=(Map<String, Object>) resultData.get("data");
				//将患者卡信息存入
				try {
        			String lists = JsonParser.map2Json(((Map<String,Object>)data.get("body")).get("list"));// 患者医疗卡信息
        			List<PatientCardInfo> _patientCardList = JsonParser.fromJson2Card(lists);
        			if(_patientCardList!=null){
        				for(PatientCardInfo pi :_patientCardList){
        					// Each card gets a check time that DateUtil.getDateAdd derives from
        					// now with -1 and "M".
        					pi.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
        				}
        			}
        			// Both the card objects and the item form built from them replace what the
        			// session held; payment later reads the card list from here.
        			AppContext.userSession.setPatientCardList(_patientCardList);
        			AppContext.userSession.setPatientCardLists(PatientCardInfo.patientCardInfoToItems(_patientCardList));
        		} catch (JSONException e) {
        			e.printStackTrace();
        			Log.e("Fragment_MyHospital","序列化病人卡信息失败");
        		}
			} else {
				// For a non-zero isOK, the server's Error text goes to handleExceptions and the
				// session cards are left as they were.
				handleExceptions(result, resultData.get("Error").toString());
			}
			super.onPostExecute(result);
		}
	}

	// 验证是否填写的验证码
	class CheckMsgTask extends AsyncTask<Void, String, Integer> {

		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			// The dialog opened here is closed in onPostExecute whether verification succeeds or
			// fails.
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_noreturn);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Log.i("uername", AppContext.userSession.getUserName());
			// Sends the phone and the entered code as the T003 request; the returned isOK decides
			// between payment and handleExceptions.
			final String url = T.getURLT003Private(et_phone.getText().toString(), et_MSG.getText().toString());
			final NetTool _NetTool = new NetTool();
			resultData = _NetTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				payment();
			} else {
				handleExceptions(result, resultData.get("Error").toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(result);
		}
	}

	
	// 界面跳转
	public void payment() {
		// Without a session the user is sent to LoginActivity instead of the payment screen.
		if (AppContext.userSession != null) {
			_patientCardList = AppContext.userSession.getPatientCardList();
			// Set when any stored card has patient type 2; for example, types 1 and 2 give true,
			// while type 1 alone gives false.
			boolean flag=false;
			for(PatientCardInfo pi:_patientCardList){
				if(pi.getPatienttype()==2){
					flag=true;
					break;
				}
			}
			Intent intent = new Intent();
			// Only hospitals whose org number is in ConfigsTest.checkList get the whicepage extra,
			// and only when flag is set; every other path opens Tab2Activity with just function
			// "2" and refash true.
			if(ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())){
				intent.setClass(context, Tab2Activity.class);
				intent.putExtra("function", "2");
				if(flag){
					intent.putExtra("whicepage", 1);
				}
				intent.putExtra("refash", true);
				this.context.startActivity(intent);
				finish();
			}else{
				intent.setClass(context, Tab2Activity.class);
				intent.putExtra("function", "2");
				intent.putExtra("refash", true);
				this.context.startActivity(intent);
				finish();
			}
		} else {
			Intent IN = new Intent();
			IN.setClass(context, LoginActivity.class);
			this.context.startActivity(IN);
			finish();
		}
	}
	 
}
