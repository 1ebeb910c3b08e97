/*
 * Second step of a password reset: the user types a new password twice, and the account name and
 * SMS code come from the launching Intent's "username" and "smsauthcode" extras. Local checks gate
 * ChangePwdTask, which sends the new password through a public request. On success the session is
 * cleared, auto-login and remember-password are switched off, and LoginActivity is opened so the
 * user signs in again.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 重置密码2
 */
public class ResetPassword2Activity extends BaseActivity {
    private TextView newPass;
    private TextView confPass;
    /**
     * Read by the progress dialog's cancel listener; a ChangePwdTask started from the click is not
     * stored here.
     */
    private ChangePwdTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password2);
        initTitle(R.string.title_user_editPassword);

        newPass = (TextView) findViewById(R.id.set_password);
        confPass = (TextView) findViewById(R.id.confirm_password);
        Button change = (Button) findViewById(R.id.bottom_button2);
        change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newpass = newPass.getText().toString();
                String confpass = confPass.getText().toString();
                // Length is checked on the confirmation field, and the task starts only when both
                // fields are equal, so the sent password has at least 6 characters.
                if (confpass.length() < 6) {
                    ToastUtil.showToast(ResetPassword2Activity.this, "密码长度不得少于6位", Toast.LENGTH_SHORT);
                } else if (confpass.isEmpty()) {
                    ToastUtil.showToast(ResetPassword2Activity.this, "新密码输入不能为空!", Toast.LENGTH_SHORT);
                } else {
                    // For example, "abc123" and "abc124" pass the length check but stop here, and
                    // no request is made.
                    if (!newpass.equals(confpass)) {
                        ToastUtil.showToast(ResetPassword2Activity.this, "两次密码输入不一致，请重新输入!", Toast.LENGTH_SHORT);
                    } else {
                        new ChangePwdTask().execute();
                    }
                }
            }

        });

    }

    class ChangePwdTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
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
        protected Integer doInBackground(Void... params) {
            Intent intent = getIntent();
            // The launching Intent must carry extras, or getExtras returns null and this line
            // throws.
            String username = intent.getExtras().getString("username");
            String smsauthcode = intent.getExtras().getString("smsauthcode");
            // The password is read from the first field, which the click handler has already
            // checked equals the confirmation.
            String url = A.v2_GetURLA033(username, newPass.getText().toString(), smsauthcode);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                ToastUtil.showToast(context, "密码修改成功，请重新登陆", Toast.LENGTH_SHORT);
                // Clearing the session and both login flags means the next login uses the new
                // password rather than stored credentials.
                AppContext.userSession = null;
                AppContext.configs.setIfAutoLogin(false);
                AppContext.configs.setIfRemember(false);

                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // A nonzero code is passed with the server's "Error" text to handleExceptions, and
                // the user stays on this screen.
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

}
