/*
 * Lets a patient confirm identity with an SMS code before moving on to a screen named in the
 * intent. onCreate reads patient type, name, ID number and phone from the extras, and uses
 * SHOWMODE to choose which of the three fields are editable and which are shown read-only, either
 * masked or plain. Tapping the send label validates the inputs, starts a countdown, snapshots name
 * and ID, and runs GetCodeTask, which requests the code and keeps the returned card list. Tapping
 * the confirm button validates again, requires the same name and ID as the snapshot, and runs
 * CheckUserTask. On success that task forwards the extras, the current inputs and the card list to
 * the next activity, then finishes.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.T;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardSelectActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.MyCountTimer;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 有医院卡的 验证码校验
 */
public class CheckActivity extends BaseActivity {
	/**
	 * Intent extra keys shared with callers and with the next screen; NEXTACTIVITY and
	 * SECONDACTIVITY carry Class objects as serializable extras.
	 */
	public static final String NEXTACTIVITY = "nextactivity";
	public static final String SECONDACTIVITY = "secondactivity";
	public static final String SHOWMODE = "showmode";
	public static final String PATIENTTYPE = "patienttype";
	public static final String PATIENTNAME = "patientname";
	public static final String PATIENTIDCARD = "patientidcard";
	public static final String PATIENTPHONE = "patientphone";
	public static final String PATIENTLIST = "patientlist";
	public static final int INPATIENTLIST = 3;

	/**
	 * Values of the SHOWMODE extra. The switch in onCreate matches them as the literals 1 to 4,
	 * and haveall also decides whether the check time is recorded after a successful check.
	 */
	public static final int nothing = 1;// 全部都能编辑
	public static final int noencrypt = 2;// 姓名和身份证号不加密
	public static final int encrypt = 3;// 姓名身份证号加密，但是不能编辑
	public static final int haveall = 4;// 三个不能编辑 ,电话全部显示

	/**
	 * Each field has an editable layout and a read-only layout, and the SHOWMODE switch hides one
	 * layout of each pair.
	 */
	private LinearLayout _llRealName, _llIdCard, _llPhoneNum;
	private LinearLayout _llReaNameUnedit, _llIdCardUnedit, _llPhoneUnedit;
	private TextView _tvRealNameUnedit, _tvIdCardUnedit, _tvPhoneNumUnedit;
	private EditText _etRealName, _etIdCard, _etPhoneNum, _etDxyzm;
	private TextView _tvSendMsg, _tvInpatient, _tvOutpatient;

	private CheckUserTask task;

	/**
	 * Patient type sent with the code request and forwarded as PATIENTTYPE; BrlxClick sets it to 2
	 * or 1.
	 */
	private int _brlx;
	private String _brxm;
	private String _brid;
	private String _brdh;
	// Name and ID number as they were when the code was last requested.
	private String _codeName, _codeIdCard;

	/**
	 * Cards parsed from the code response. It stays null if no code response has been parsed, and
	 * it is forwarded as PATIENTLIST either way.
	 */
	private List<PatientCardInfo> _patientCardList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_patientinfo);
		Intent intentData = getIntent();
		// Defaults to 1, the value BrlxClick assigns for the mzbr view, so a caller that omits the
		// type gets that choice.
		_brlx = intentData.getIntExtra(PATIENTTYPE, 1);
		_brxm = intentData.getStringExtra(PATIENTNAME);
		_brid = intentData.getStringExtra(PATIENTIDCARD);
		_brdh = intentData.getStringExtra(PATIENTPHONE);

		_tvInpatient = (TextView) findViewById(R.id.zybr_textView);
		_tvOutpatient = (TextView) findViewById(R.id.mzbr_textView);

		_etRealName = (EditText) findViewById(R.id.realName_editText);
		_etIdCard = (EditText) findViewById(R.id.idCard_editText);
		_etPhoneNum = (EditText) findViewById(R.id.sjhm_editText);
		_tvRealNameUnedit = (TextView) findViewById(R.id.realName_unedit_textview);
		_tvIdCardUnedit = (TextView) findViewById(R.id.idCard_unedit_textview);
		_tvPhoneNumUnedit = (TextView) findViewById(R.id.phone_unedit_textview);

		_llRealName = (LinearLayout) findViewById(R.id.realName_layout);
		_llReaNameUnedit = (LinearLayout) findViewById(R.id.realName_unedit_layout);
		_llIdCard = (LinearLayout) findViewById(R.id.idcard_layout);
		_llIdCardUnedit = (LinearLayout) findViewById(R.id.idcard_unedit_layout);
		_llPhoneNum = (LinearLayout) findViewById(R.id.phone_layout);
		_llPhoneUnedit = (LinearLayout) findViewById(R.id.phone_unedit_layout);

		_etDxyzm = (EditText) findViewById(R.id.dxyzm_editText);
		_tvSendMsg = (TextView) findViewById(R.id.sendMsg2_textView);
		Button _getVCode = (Button) findViewById(R.id.getVCode);

		// A supplied name marks the quick-verify path: it gets a different title here and a
		// different button label below, and GetCodeTask sends the intent's name and ID instead of
		// the typed ones.
		if (getIntent().getStringExtra(PATIENTNAME) != null) {
			initTitle("快捷验证");
		} else {
			initTitle("信息核对");
		}

		// The type selector appears only when the caller did not fix the type.
		if (intentData.hasExtra(PATIENTTYPE)) {
			findViewById(R.id.select_type_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.select_type_layout).setVisibility(View.VISIBLE);
		}
		// 设置病人类型选择
		_tvInpatient.setOnClickListener(new BrlxClick());
		_tvOutpatient.setOnClickListener(new BrlxClick());
		// 根据showmode设置输入框的状态
		switch (intentData.getIntExtra(SHOWMODE, 1)) {
		// Mode 1 keeps all three inputs editable. Modes 2 and 3 show name and ID read-only (mode 3
		// masks them through TextUtil) but still copy the real values into the hidden edit texts,
		// because validation and the requests read only the edit texts. Mode 4 does the same for
		// the phone as well. Any other value hides nothing, so both layouts of each pair stay
		// visible.
		case 1:
			_llReaNameUnedit.setVisibility(View.GONE);
			_llIdCardUnedit.setVisibility(View.GONE);
			_llPhoneUnedit.setVisibility(View.GONE);
			break;
		case 2:
			_llRealName.setVisibility(View.GONE);
			_llIdCard.setVisibility(View.GONE);
			_llPhoneUnedit.setVisibility(View.GONE);
			_tvRealNameUnedit.setText(_brxm);
			_tvIdCardUnedit.setText(_brid);
			_etRealName.setText(_brxm);
			_etIdCard.setText(_brid);
			break;
		case 3:
			_llRealName.setVisibility(View.GONE);
			_llIdCard.setVisibility(View.GONE);
			_llPhoneUnedit.setVisibility(View.GONE);
			_tvRealNameUnedit.setText(TextUtil.encryptName(_brxm));
			_tvIdCardUnedit.setText(TextUtil.encryptIdCard(_brid));
			_etRealName.setText(_brxm);
			_etIdCard.setText(_brid);
			break;
		case 4:
			_llRealName.setVisibility(View.GONE);
			_llIdCard.setVisibility(View.GONE);
			_llPhoneNum.setVisibility(View.GONE);
			_tvRealNameUnedit.setText(TextUtil.encryptName(_brxm));
			_tvIdCardUnedit.setText(TextUtil.encryptIdCard(_brid));
			_tvPhoneNumUnedit.setText(_brdh);
			_etRealName.setText(_brxm);
			_etIdCard.setText(_brid);
			_etPhoneNum.setText(_brdh);
			break;

		default:
			break;
		}

		if (getIntent().getStringExtra(PATIENTNAME) != null) {
			_getVCode.setText("信息验证");
		}

		_getVCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, and the first failure shows a toast and stops: all three
				// fields filled, phone format, ID format, name without spaces, a four-character
				// code, a live code, and unchanged name and ID. An ID or name containing '*' skips
				// its format or space check.
				if (!TextUtils.isEmpty(_etPhoneNum.getText())
						&& !TextUtils.isEmpty(_etRealName.getText())
						&& !TextUtils.isEmpty(_etIdCard.getText())) {
					if (!ValidationUtil
							.isMobile(_etPhoneNum.getText().toString())) {
						ToastUtil.showToast(context, "手机号不正确,请重新填写",
								Toast.LENGTH_SHORT);
					} else if (!_etIdCard.getText().toString().contains("*")
							&& !ValidationUtil.isIdcard(_etIdCard.getText()
									.toString())) {
						ToastUtil.showToast(context, "身份证号不正确,请重新填写",
								Toast.LENGTH_SHORT);
					} else if (!_etRealName.getText().toString()
							.contains("*")
							&& _etRealName.getText().toString().contains(" ")) {
						ToastUtil.showToast(context, "真实姓名不能含有特殊字符,请重新填写",
								Toast.LENGTH_SHORT);
					} else if (_etDxyzm.getText().length() != 4) {
						ToastUtil.showToast(context, "请输入正确的验证码",
								Toast.LENGTH_SHORT);
					} else if (!_tvSendMsg.getText().toString().split("新")[0]
							.equals("重")) {
						// Reached when the send label's text, cut at the first 新, does not leave
						// exactly 重. For example, 重新获取 splits into 重 and 获取 and passes, while any
						// text not starting with 重新 fails here.
						ToastUtil.showToast(context, "验证码已经失效，请重新获取验证码",
								Toast.LENGTH_SHORT);
					} else if (!_etRealName.getText().toString().equals(_codeName)
							|| !_etIdCard.getText().toString().equals(_codeIdCard)) {
						// Compares the inputs with the snapshot taken when the code was requested.
						// If no code was ever requested, the snapshot is null, equals returns
						// false and this branch fires.
						ToastUtil.showToast(context, "姓名或身份证号已修改，请重新获取验证码",
								Toast.LENGTH_SHORT);
					} else {
						// Runs the server check of the code; navigation happens only in its
						// onPostExecute.
						new CheckUserTask().execute();
					}
				} else {
					ToastUtil.showToast(context, "任何一项都不能为空",
							Toast.LENGTH_SHORT);
				}
			}
		});
		acitonToNoCard();
	}

	/**
	 * Wires the send label. It repeats the first four checks of the confirm button but not the
	 * code checks, since no code exists yet at this point.
	 */
	private void acitonToNoCard() {
		_tvSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(_etPhoneNum.getText())
						&& !TextUtils.isEmpty(_etRealName.getText())
						&& !TextUtils.isEmpty(_etIdCard.getText())) {
					if (!ValidationUtil
							.isMobile(_etPhoneNum.getText().toString())) {
						ToastUtil.showToast(context, "手机号不正确,请重新填写",
								Toast.LENGTH_SHORT);
					} else if (!_etIdCard.getText().toString().contains("*")
							&& !ValidationUtil.isIdcard(_etIdCard.getText()
									.toString())) {
						ToastUtil.showToast(context, "身份证号不正确,请重新填写",
								Toast.LENGTH_SHORT);
					} else if (!_etRealName.getText().toString()
							.contains("*")
							&& _etRealName.getText().toString().contains(" ")) {
						ToastUtil.showToast(context, "真实姓名不能含有特殊字符,请重新填写",
								Toast.LENGTH_SHORT);
					} else {
						if (ValidationUtil.isMobile(_etPhoneNum.getText()
								.toString())) {
							// GetCodeTask re-enables the label in onPostExecute whether or not the
							// request succeeded, which blocks a second tap while a request is
							// running.
							_tvSendMsg.setEnabled(false);
							MyCountTimer timer = new MyCountTimer(_tvSendMsg,
									R.color.contents_text,
									R.color.text_color_grey);
							timer.onTick(61000L);
							timer.start();
							// The snapshot is taken before the request so that the confirm button
							// can reject any edits made afterwards.
							_codeName = _etRealName.getText().toString();
							_codeIdCard = _etIdCard.getText().toString();
							new GetCodeTask().execute("T002");
						}
					}
				} else {
					ToastUtil.showToast(context, "任何一项都不能为空",
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	class GetCodeTask extends AsyncTask<String, String, Integer> {
		/**
		 * Response map from NetTool: isOK holds the status, with 0 meaning success, data holds the
		 * payload, and Error holds the message.
		 */
		private Map<String, Object> resultData;

		@Override
		protected Integer doInBackground(String... params) {
			String url;
			// Without a name extra, the typed name and ID are sent; otherwise the intent's values
			// are sent, so on the quick-verify path edits to those fields do not reach this
			// request. Both paths send the phone, the current code field and _brlx.
			if (getIntent().getStringExtra(PATIENTNAME) == null) {
				url = T.getURLT002(_etPhoneNum.getText()
						.toString().trim(), _etDxyzm.getText().toString()
						.trim(), _brlx, _etIdCard.getText().toString().trim(),
						_etRealName.getText().toString().trim());
			} else {
				url = T.getURLT002(_etPhoneNum.getText()
						.toString().trim(), _etDxyzm.getText().toString()
						.trim(), _brlx, getIntent().getStringExtra(
						PATIENTIDCARD), getIntent().getStringExtra(PATIENTNAME));
			}
			NetTool netTool = new NetTool();
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOK) {
			// 成功 则返回数据 否则提示错误信息
			if (isOK == 0) {
				// The card list sits at data.body.list. It is turned back into JSON and parsed
				// into PatientCardInfo objects; any exception along that path only prints the
				// trace and leaves the earlier list in place.
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) resultData
						.get("data");
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> body = (Map<String, Object>) data
							.get("body");
					Object list = body.get("list");
					String listToJson = JsonParser.map2Json(list);
					_patientCardList = JsonParser.fromJson2Card(listToJson);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A non-zero status goes to the base activity's handler along with the server's
				// Error text.
				handleExceptions(isOK, resultData.get("Error")
						.toString());
			}
			// Runs on both success and failure.
			_tvSendMsg.setEnabled(true);
			super.onPostExecute(isOK);
		}

	}

	/**
	 * 注册验证
	 */
	class CheckUserTask extends AsyncTask<Void, String, Integer> {
		private Map<String, Object> resultData;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed in onPostExecute on both branches.
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_noreturn);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (null != task
							&& task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Only phone and code are sent, because name and ID were already checked locally
			// against the snapshot before this task started.
			String url = T.getURLT003Public(_etPhoneNum
					.getText().toString().trim(), _etDxyzm.getText().toString()
					.trim());
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			// 成功 则返回数据 否则提示错误信息
			if (isOk == 0) {
				// The session check time is recorded only in mode haveall.
				if (getIntent().getIntExtra(SHOWMODE, 1) == haveall)
					AppContext.userSession.setCheckTime(DateUtil.getDate());
				// The target class comes from NEXTACTIVITY, and all incoming extras are copied so
				// that the next screen receives everything this one received.
				Intent intent = new Intent(context, (Class<?>) getIntent()
						.getSerializableExtra(NEXTACTIVITY));
				intent.putExtras(getIntent().getExtras());
				// 如果走的是选择卡页面，要带上后续界面
				if (getIntent().getSerializableExtra(NEXTACTIVITY) == CardSelectActivity.class) {
					intent.putExtra(NEXTACTIVITY,
							getIntent().getSerializableExtra(SECONDACTIVITY));
				}
				// These overwrite the copied extras with the current type and inputs.
				intent.putExtra(PATIENTTYPE, _brlx);
				intent.putExtra(PATIENTNAME, _etRealName.getText().toString());
				intent.putExtra(PATIENTIDCARD, _etIdCard.getText().toString());
				intent.putExtra(PATIENTPHONE, _etPhoneNum.getText().toString());
				// May be null when no card list was parsed.
				intent.putExtra(PATIENTLIST,
						(Serializable) _patientCardList);
				CheckActivity.this.startActivity(intent);
				Log.i("test", "intent2");
				// Finishing removes this screen, so pressing back on the next screen does not
				// return to code entry.
				CheckActivity.this.finish();
			} else {
				handleExceptions(isOk, resultData.get("Error")
						.toString());
			}
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

	/**
	 * Toggles the two type buttons as a pair. The tapped one gets white text and a checked
	 * background, the other gets the normal colour and an unchecked background, and _brlx becomes
	 * 2 for zybr or 1 for mzbr.
	 */
	class BrlxClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zybr_textView:
				_tvOutpatient.setTextColor(getResources().getColor(
						R.color.system_btn_action_normal));
				_tvOutpatient
						.setBackgroundResource(R.drawable.btn_comon_left_unchecked_bg);
				_tvInpatient.setTextColor(Color.WHITE);
				_tvInpatient
						.setBackgroundResource(R.drawable.btn_comon_checked_bg);
				_brlx = 2;
				break;
			case R.id.mzbr_textView:
				_tvInpatient.setTextColor(getResources().getColor(
						R.color.system_btn_action_normal));
				_tvInpatient
						.setBackgroundResource(R.drawable.btn_comon_unchecked_bg);
				_tvOutpatient.setTextColor(Color.WHITE);
				_tvOutpatient
						.setBackgroundResource(R.drawable.btn_comon_left_checked_bg);
				_brlx = 1;
				break;
			}
		}
	}
}
