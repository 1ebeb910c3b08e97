/*
 * Lets a user ask for an SMS code for an account name or phone number, then checks that code
 * before moving on to a second reset screen. Tapping the send control starts a countdown on that
 * control and runs sendMsgTask, which asks the server for a code and, on success, keeps the phone
 * number the server returns. The confirm button runs verifyMessageTask, which sends that kept
 * phone number with the typed code, so a send must succeed before a check can use the right
 * number. On success the user name and code go to ResetPassword2Activity and this screen closes.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.createUrl.bodyUrl.T;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.MyCountTimer;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/*
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {
    private TextView _tvUserName;// 用户名或手机号
    private TextView _tvGetMsg;// 获取到的验证码
    private TextView _tvSendMsg;// 发送短信验证按钮
    /**
     * Written only by sendMsgTask after a successful send that returns a phone; verifyMessageTask
     * reads it, so before any send it keeps its initial value.
     */
    private String phoneNumber = "";
    private verifyMessageTask task;//短信验证任务

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_resetpassword);
        initTitle(R.string.title_user_resetPwd);

        Button resetButton = (Button) findViewById(R.id.resetpassword_confirm);
        _tvUserName = (TextView) findViewById(R.id.reset_userName);
        _tvGetMsg = (TextView) findViewById(R.id.reset_Msg);
        _tvSendMsg = (TextView) findViewById(R.id.resetPassword_sendMsg);

        Intent intent = getIntent();
        // The launching intent must carry an extras bundle; when it holds a name under the key
        // ResetPasswordActivity, that name prefills the user name field.
        if(intent.getExtras().getString("ResetPasswordActivity") != null){
            _tvUserName.setText(intent.getExtras().getString("ResetPasswordActivity"));
        }
        _tvSendMsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text is sent to the server as a user
                // name or phone number.
                if (TextUtils.isEmpty(_tvUserName.getText())) {
                    Toast.makeText(getApplicationContext(), "用户名或手机号不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // 设置验证码的倒计时时间
                    MyCountTimer myCountTimer = new MyCountTimer(_tvSendMsg, R.color.contents_text, R.color.text_color_grey);
                    // The countdown is set up on the send control in the same click, before the
                    // request starts.
                    myCountTimer.onTick(61000);
                    myCountTimer.start();
                    new sendMsgTask().execute();

                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    /*
     *重置密码
     */
    public void resetPassword() {
        // Only the user name is checked here; an empty code field is still sent for checking.
        if (TextUtils.isEmpty(_tvUserName.getText())) {
            Toast.makeText(getApplicationContext(), "用户名或手机号不能为空！", Toast.LENGTH_SHORT).show();
        } else {// 判断验证码是否正确
            new verifyMessageTask().execute();
        }

    }

    /*
     * 短信验证
     */
    class verifyMessageTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog cancels whatever task the activity's task field holds, and
            // only if it has not finished.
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
            // Sends the phone number from the last successful send, the trimmed typed code, and
            // the same constant 2 that sendMsgTask passes.
            String url = T.getURLT005Private(phoneNumber,// 发送短信的手机号码
                    _tvGetMsg.getText().toString().trim(),// 短信验证码
                    2);

            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // The status comes from the isOK entry of NetTool's map; onPostExecute treats 0 as
            // success and any other value as an error code.
            return (Integer) resultData.get("isOK");
        }

        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {//跳转页面
                // The trimmed code is read again on the UI thread and passed on with the user name
                // to the next screen.
                String smsauthcode = _tvGetMsg.getText().toString().trim();
                DialogManage.closeProgressDialog();
                Intent intent = new Intent(context, ResetPassword2Activity.class);
                Bundle bundle = new Bundle();//调用Bundle传值到activity
                bundle.putString("username", _tvUserName.getText().toString());
                bundle.putString("smsauthcode", smsauthcode);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes this screen, so going back from the next screen does not
                // return here.
                finish();
            } else {
                // On failure the server's Error text goes to handleExceptions with the status,
                // then the dialog closes and a failure toast shows.
                handleExceptions(isOk, resultData.get("Error").toString());
                DialogManage.closeProgressDialog();
                Toast.makeText(getApplicationContext(), "验证短信发送失败！", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(isOk);
        }
    }

    /*
	 * 发送短信网络异步请求
	 */
    class sendMsgTask extends AsyncTask<Void, String, Integer> {
        private Map<String, Object> resultData;// 设置从网络获取到的返回值数据

        protected Integer doInBackground(Void... params) {
            String phoneNumberOrUserName = _tvUserName.getText().toString().trim();
            String url = T.getURLT004Private(
                    phoneNumberOrUserName,// 用户名或手机号
                    2);

            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        protected void onPostExecute(Integer isOk) {
            // The data and body maps are read before isOK is checked; NetTool always gives a data
            // map, and body is used only on success.
            Map dataBoby = (Map) resultData.get("data");
            // body is taken from the data map's body entry; it is only read on the success path
            // below.
            Map body = (Map) dataBoby.get("body");

            if (isOk == 0) {
                Toast.makeText(getApplicationContext(), "验证码已经发送至绑定手机！", Toast.LENGTH_SHORT).show();
                // The phone number is replaced only when the response holds one; otherwise
                // phoneNumber keeps its earlier value.
                if (body.get("phone") != null) {
                    phoneNumber = body.get("phone").toString();
                }
            } else {
                // A failed send leaves phoneNumber unchanged and reports the Error text through
                // handleExceptions.
                handleExceptions(isOk, resultData.get("Error").toString());
                Toast.makeText(getApplicationContext(), "验证短信发送失败！", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(isOk);
        }

    }

}
