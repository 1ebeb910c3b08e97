/*
 * Verifies a patient by phone number, real name and ID number through an SMS code, then opens a
 * follow-up screen with the patient's cards. Tapping the send label runs GetCodeTask, which sends
 * all four form fields, starts a countdown on the label and stores the card list parsed from the
 * response in _patientCardList. The confirm button runs CheckUserTask, which sends the phone
 * number and code. On success it forwards that stored list to the activity named by the
 * "nextactivity" argument, or to InpatientTopup11Activity when that argument is absent. The check
 * reuses the timer and list created by an earlier successful code request, so the two tasks are
 * meant to run in that order.
 */
package com.veltanix.mobile.hospital.ui.fragment.myHospital.hospitalcheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.createUrl.bodyUrl.T;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardSelectActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.InpatientTopup11Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.HospitalReportActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.MyCountTimer;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PatientCheckFragment extends Fragment {

    private View _view;
    private EditText _etPhoneNum;
    private EditText _etRealName;
    private EditText _etIdCard;
    private EditText _etDxyzm;
    private TextView _tvSendMsg;
    /**
     * Countdown bound to the send label; it is created only when a code request succeeds and is
     * cancelled after a successful check.
     */
    private MyCountTimer myCountTimer;
    private Activity context;
    /**
     * Cards parsed from the code request response. This is null until a code request parses
     * successfully, and it is forwarded unchanged to the next screen.
     */
    private List<PatientCardInfo> _patientCardList;
    /**
     * Held in a field so that the progress dialog's cancel listener can reach the running check.
     */
    private CheckUserTask task;

    /* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        _view = View.inflate(getActivity(), R.layout.fragment_check_patientinfo, null);
        context = getActivity();
        acitonToNoCard();
        return _view;
    }

    /**
     * Binds the patient verification form: sending the SMS code and checking it
     */
    private void acitonToNoCard() {
        _etPhoneNum = (EditText) _view.findViewById(R.id.sjhm_editText);
        _etRealName = (EditText) _view.findViewById(R.id.realName_editText);
        _etIdCard = (EditText) _view.findViewById(R.id.idCard_editText);
        _etDxyzm = (EditText) _view.findViewById(R.id.dxyzm_editText);

        _tvSendMsg = (TextView) _view.findViewById(R.id.sendMsg2_textView);

        _tvSendMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the same checks, in the same order, as the confirm button, except the
                // code-length and label checks; the first failing check shows its toast and stops.
                if (TextUtils.isEmpty(_etPhoneNum.getText()) || TextUtils.isEmpty(_etRealName.getText()) || TextUtils.isEmpty(_etIdCard.getText())) {
                    ToastUtil.showToast(context, "任何一项都不能为空", Toast.LENGTH_SHORT);
                } else {
                    if (!ValidationUtil.isMobile(_etPhoneNum.getText().toString())) {
                        ToastUtil.showToast(context, "手机号不正确,请重新填写", Toast.LENGTH_SHORT);
                    } else if (!ValidationUtil.isIdcard(_etIdCard.getText().toString())) {
                        ToastUtil.showToast(context, "身份证号不正确,请重新填写", Toast.LENGTH_SHORT);
                    } else if (_etRealName.getText().toString().contains(" ")) {
                        ToastUtil.showToast(context, "真实姓名不能含有特殊字符,请重新填写", Toast.LENGTH_SHORT);
                    } else {
                        if (ValidationUtil.isMobile(_etPhoneNum.getText().toString())) {
                            // Disabled so that repeated taps cannot start parallel requests;
                            // onPostExecute re-enables it whatever the result.
                            _tvSendMsg.setEnabled(false);
                            new GetCodeTask().execute("T002");
                        }
                    }
                }
            }
        });

        Button _getVCode = (Button) _view.findViewById(R.id.getVCode);

        _getVCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(_etPhoneNum.getText()) || TextUtils.isEmpty(_etRealName.getText()) || TextUtils.isEmpty(_etIdCard.getText())) {
                    ToastUtil.showToast(context, "任何一项都不能为空", Toast.LENGTH_SHORT);
                } else {
                    if (!ValidationUtil.isMobile(_etPhoneNum.getText().toString())) {
                        ToastUtil.showToast(context, "手机号不正确,请重新填写", Toast.LENGTH_SHORT);
                    } else if (!ValidationUtil.isIdcard(_etIdCard.getText().toString())) {
                        ToastUtil.showToast(context, "身份证号不正确,请重新填写", Toast.LENGTH_SHORT);
                    } else if (_etRealName.getText().toString().contains(" ")) {
                        ToastUtil.showToast(context, "真实姓名不能含有特殊字符,请重新填写", Toast.LENGTH_SHORT);
                    } else if (_etDxyzm.getText().length() != 4) {
                        ToastUtil.showToast(context, "请输入正确的验证码", Toast.LENGTH_SHORT);
                    } else if (!_tvSendMsg.getText().toString().split("新")[0].equals("重")) {
                        ToastUtil.showToast(context, "验证码已经失效，请重新获取验证码", Toast.LENGTH_SHORT);
                    } else {
                        // Stored before execute so that the cancel listener registered in
                        // onPreExecute acts on this instance.
                        task = new CheckUserTask();
                        task.execute();
                    }
                }
            }
        });
    }

    /**
     * get message code
     */
    class GetCodeTask extends AsyncTask<String, String, Integer> {

        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... params) {
            int _brlx = 2;
            String url = T.getURLT002(
                    _etPhoneNum.getText().toString().trim(), _etDxyzm.getText().toString().trim(), _brlx, _etIdCard.getText().toString().trim(), _etRealName.getText().toString().trim());
            NetTool netTool = new NetTool();
            // The result map carries an "isOK" status, where 0 means success; "data" is read on
            // success and "Error" otherwise.
            resultData = netTool.getPrivateMap(url);

            return (Integer) resultData.get("isOK");

        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
                // The timer is given the label and two color resources, and is then ticked once
                // and started, so the countdown begins immediately.
                myCountTimer = new MyCountTimer(_tvSendMsg, R.color.contents_text, R.color.text_color_grey);
                myCountTimer.onTick(61000);
                myCountTimer.start();
                // A parse failure is only printed, so the countdown still runs and
                // _patientCardList keeps its previous value.
                try {
                    String jsonString = JsonParser.map2Json(resultMap.get("body").get("list"));
                    _patientCardList = JsonParser.fromJson2Card(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ApplicationUtil.handleExceptions(context, isOK, resultData.get("Error").toString());
            }
            // Re-enabled on both success and failure, so the user can request another code.
            _tvSendMsg.setEnabled(true);
            super.onPostExecute(isOK);
        }
    }

    class CheckUserTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            // Shown before the request and closed in onPostExecute on both outcomes.
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so
                    // dismissing the dialog stops any navigation.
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
            // Only the phone number and code are sent, and through the public request rather than
            // the private one.
            String url = T.getURLT003Public(
                    _etPhoneNum.getText().toString().trim(), _etDxyzm.getText().toString().trim());
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);

            return (Integer) resultData.get("isOK");

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk != 0) {
                ApplicationUtil.handleExceptions(context, isOk, resultData.get("Error").toString());
            } else {
                // The fragment must have an arguments Bundle set; only the "nextactivity" key is
                // optional.
                if (PatientCheckFragment.this.getArguments().get("nextactivity") == null) {
                    Intent intent = new Intent(context, InpatientTopup11Activity.class);
                    intent.putExtra("patientlist", (Serializable) _patientCardList);
                    startActivity(intent);
                } else {
                    // The argument holds a Class object, which is used directly as the intent
                    // target.
                    Class nextclass = (Class) PatientCheckFragment.this.getArguments().get("nextactivity");
                    Intent intent;
                    if (nextclass.equals(CardSelectActivity.class)) {
                        intent = new Intent(context, CardSelectActivity.class);
                    } else {

                        intent = new Intent(context, nextclass);
                    }

                    intent.putExtra("patientlist", (Serializable) _patientCardList);
                    // Whatever the target, the next screen is always told to continue to
                    // HospitalReportActivity.
                    intent.putExtra("nextactivity", HospitalReportActivity.class);
                    startActivity(intent);
                }
                // After a success, the countdown stops, the label returns to 获取验证码 and the code
                // field is cleared. Because the label no longer passes the 重 check, a second
                // confirm needs a fresh code.
                myCountTimer.cancel();
                _tvSendMsg.setText("获取验证码");
                _tvSendMsg.setTextColor(getResources().getColor(android.R.color.black));
                _tvSendMsg.setEnabled(true);
                _etDxyzm.setText("");
            }
            // Closed on both outcomes of the check.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }

    }
}
