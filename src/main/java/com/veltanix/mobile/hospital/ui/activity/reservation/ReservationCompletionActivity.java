/*
 * Collects and checks the patient's ID card number and name to complete a reservation, then
 * submits them along with the reservation extras the activity was started with. On resume, the
 * fields are filled from the logged-in session and the hospital, section, doctor and time labels
 * from the extras. Tapping confirm validates the input and starts UpdateRegisterInfoTask. Before
 * the request runs, the task derives gender and birth date from the ID number and writes them,
 * with the name and ID, into the shared bundle. On success it opens the reservation history list;
 * otherwise the server error goes to handleExceptions.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.C;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.user.ReservationHistoryActivity;
import com.veltanix.mobile.hospital.ui.baseUi.CheckUserSessionActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

public class ReservationCompletionActivity extends CheckUserSessionActivity {

    private EditText etSFZHM;
    private EditText etUserName;
    private UpdateRegisterInfoTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resvation_sure);
        initTitle(R.string.title_registered_completionInfo);
        // The bundle holds the reservation extras, which are displayed later and then extended
        // with patient fields before submission.
        bundle = this.getIntent().getExtras();
        etSFZHM = (EditText) this.findViewById(R.id.IdCardNo);
        etUserName = (EditText) this.findViewById(R.id.userName);
        final Button btnSure = (Button) this.findViewById(R.id.sure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            // The ID number is checked first, so a blank name is reported only once the ID passes;
            // nothing is sent until both checks pass.
            @Override
            public void onClick(View v) {
                // 验证数据
                if (!ValidationUtil.isIdcard(etSFZHM.getText().toString())) {
                    ToastUtil.showToast(context, "身份证号不正确,请重新填写", 0);
                } else if (StringUtil.isBlank(etUserName.getText().toString())) {
                    ToastUtil.showToast(context, "请输入姓名", 0);
                } else {
                    // 更新用户信息
                    task = new UpdateRegisterInfoTask();
                    // The task is stored in a field so the progress dialog's cancel listener can
                    // reach and cancel it.
                    task.execute();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so any text the user has typed is overwritten with the
        // session's name and ID.
        if (AppContext.userSession != null) {
            initRegisterInfo();
        }
    }

    /**
     * @Title: initRegisterInfo
     * @Description: <用登录用户信息和预约信息填充页面>
     */
    public void initRegisterInfo() {
        etUserName.setText(AppContext.userSession.getUserRealName());
        etSFZHM.setText(AppContext.userSession.getIdCard());

        // Each of the keys YYMC, BZKSMC, YSMC and YYSJ is expected in the starting extras, because
        // get(...).toString() is called on them directly.
        setTextViewValue(R.id.hospital, bundle.get("YYMC").toString());
        setTextViewValue(R.id.section, bundle.get("BZKSMC").toString());
        setTextViewValue(R.id.doctor, bundle.get("YSMC").toString());
        setTextViewValue(R.id.time, bundle.get("YYSJ").toString());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("data", "" + data);
        // For request 1000, a returned Intent refreshes the name and ID views from the session; a
        // null Intent closes this screen.
        if (requestCode == 1000) {
            if (data != null) {
                setTextViewValue(R.id.userName, AppContext.userSession.getUserRealName());
                setTextViewValue(R.id.IdCardNo, AppContext.userSession.getIdCard());
            } else {
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class UpdateRegisterInfoTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            // Cancelling the dialog calls cancel(true) on a task that has not finished, which asks
            // the background request to stop.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            // 准备数据：从身份证号取性别和出生日期
            String sexId = etSFZHM.getText().toString().substring(16, 17);
            // The birth date is read from characters 6–13 of the ID; for example, digits 19900215
            // at those positions give csny "1990-02-15".
            String yy = etSFZHM.getText().toString().substring(6, 10);
            String mm = etSFZHM.getText().toString().substring(10, 12);
            String dd = etSFZHM.getText().toString().substring(12, 14);
            String csny = yy + "-" + mm + "-" + dd;
            // The gender code comes from the 17th character (index 16): an odd digit such as 3
            // gives "1", and an even digit such as 4 gives "2".
            String gender = Integer.parseInt(sexId) % 2 != 0 ? "1" : "2";
            // These four values go into the same bundle that getURLC001 reads in doInBackground,
            // so they must be written here before the request starts.
            bundle.putString("brxb", gender);
            bundle.putString("csny", csny);
            bundle.putString("brxm", etUserName.getText().toString());
            bundle.putString("sfzhm", etSFZHM.getText().toString());
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The URL is built from the whole bundle, so it carries both the reservation extras
            // and the fields added above.
            String url = C.getURLC001(bundle);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // A result code of 0 counts as success and leads to the history list with YYJL "2";
            // any other code passes the server's Error text to handleExceptions.
            if (isOk == 0) {
                Intent intent2 = new Intent(context, ReservationHistoryActivity.class);
                intent2.putExtra("YYJL", "2");
                startActivity(intent2);
                ToastUtil.showToast(context, "预约成功，点击确定前往预约信息列表!", 0);
            } else {
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // The progress dialog is closed whether the request succeeded or failed.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }

    }
}
