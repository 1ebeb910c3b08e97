/*
 * Collects the identity details for real-name verification, sends an SMS code and submits
 * everything. Both the hospital label and the submit check read the hospital from the shared
 * mUserInfo session, not from local state. MessageSendTask sends the code for the typed phone
 * number and starts a countdown on the send label when it succeeds. AuthenticationTask posts the
 * form in the background, then marks the session as verified, opens DiagnosisActivity and closes
 * this screen. Both tasks read the EditTexts from the background thread when they build their
 * URLs.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.createUrl.bodyUrl.T;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectNewActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.MyCountTimer;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 实名认证：选择医院，填写姓名、身份证号、手机号和短信验证码后提交 A030，成功后进入签约诊疗
 */
public class AuthenticationActivity extends BaseActivity {
	private TextView _tvHospital;
	private EditText _etName;
	private EditText _etIdCard;
	private EditText _etPhone;
	private EditText _etCode;
	private TextView _tvSendMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		initTitle("实名认证");
		_tvHospital = (TextView) findViewById(R.id.auth_hospital_textView);
		_etName = (EditText) findViewById(R.id.auth_name_editText);
		_etIdCard = (EditText) findViewById(R.id.auth_idcard_editText);
		_etPhone = (EditText) findViewById(R.id.auth_phone_editText);
		_etCode = (EditText) findViewById(R.id.auth_code_editText);
		_tvSendMsg = (TextView) findViewById(R.id.auth_sendMsg_textView);
		// The session's current hospital is shown first. An empty name means no hospital has been
		// chosen yet.
		_tvHospital.setText(mUserInfo.getHospitalallinfo().getHospitalShortName());

		// 选择医院：HospitalSelectNewActivity 在 FLAG 为 AuthenticationActivity 时过滤部分机构，并把所选医院写入会话
		_tvHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HospitalSelectNewActivity.class);
				intent.putExtra("FLAG", "AuthenticationActivity");
				// Request code 0 is the only one used, so onActivityResult ignores requestCode.
				startActivityForResult(intent, 0);
			}
		});
		_tvSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is checked before sending. The code request does not need
				// the other fields.
				if (ValidationUtil.isMobile(_etPhone.getText().toString())) {
					new MessageSendTask().execute();
				} else {
					ToastUtil.showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
				}
			}
		});
		findViewById(R.id.auth_submit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and only the first failure shows a toast.
				if (StringUtil.isBlank(mUserInfo.getHospitalallinfo().getHospitalOrgNo())) {
					ToastUtil.showToast(context, "请选择医院", Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(_etName.getText())) {
					ToastUtil.showToast(context, "请输入姓名", Toast.LENGTH_SHORT);
				} else if (!ValidationUtil.isIdcard(_etIdCard.getText().toString())) {
					ToastUtil.showToast(context, "请输入正确的身份证号码", Toast.LENGTH_SHORT);
				} else if (!ValidationUtil.isMobile(_etPhone.getText().toString())) {
					ToastUtil.showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
				} else if (_etCode.getText().length() != 4) {
					ToastUtil.showToast(context, "请输入正确的验证码", Toast.LENGTH_SHORT);
				} else {
					new AuthenticationTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The result Intent is not read, because the label is refreshed from the session.
			_tvHospital.setText(mUserInfo.getHospitalallinfo().getHospitalShortName());
		}
	}

	// 异步发送短信验证码
	class MessageSendTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(Void... params) {
			// The URL carries the typed phone number and the fixed "A030" value passed by this
			// screen.
			String url = T.getURLT001(_etPhone.getText().toString(), "A030");
			resultData = new NetTool().getPublicMap(url);
			// An "isOK" of 0 means success. Any other value is handled in onPostExecute together
			// with the "Error" entry of the result.
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk == 0) {
				MyCountTimer myCountTimer = new MyCountTimer(_tvSendMsg, R.color.contents_text, R.color.text_color_grey);
				myCountTimer.onTick(61000);
				myCountTimer.start();
			} else {
				ToastUtil.showToast(context, "短信验证码发送失败！", Toast.LENGTH_SHORT);
				// The failure toast is shown first, and handleExceptions then gets the same code
				// plus the server's error text.
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			super.onPostExecute(isOk);
		}
	}

	// 异步提交实名认证
	class AuthenticationTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown through DialogManage, so closeProgressDialog in
			// onPostExecute closes this same dialog.
			DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url = A.v2_GetURLA030(mUserInfo.getHospitalallinfo().getHospitalOrgNo(),
					_etName.getText().toString(), _etIdCard.getText().toString(),
					_etPhone.getText().toString(), _etCode.getText().toString());
			// This uses the private request, unlike the public one used for the SMS code.
			resultData = new NetTool().getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			// The dialog is closed before branching, so it goes away on both success and failure.
			DialogManage.closeProgressDialog();
			if (isOk == 0) {
				// The verified flag is written to the global session before the next screen opens,
				// so that screen sees the user as verified.
				AppContext.userSession.setIfAuthentication("1");
				ToastUtil.showToast(context, "认证成功", Toast.LENGTH_SHORT);
				startActivity(new Intent(context, DiagnosisActivity.class));
				// finish() takes this screen off the back stack, so going back from
				// DiagnosisActivity skips it.
				finish();
			} else {
				handleExceptions(isOk, resultData.get("Error").toString());
			}
			super.onPostExecute(isOk);
		}
	}
}
