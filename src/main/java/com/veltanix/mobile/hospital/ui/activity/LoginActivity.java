/*
 * Signs the user in and turns the server reply into a new UserSession. That session is published
 * to AppContext and MyApplication and saved through the config and shared preferences. The login
 * button checks the fields and starts LoginTask. onPostExecute then either reports the error or
 * fills the session from the reply's "data" → "body" map and opens the requested next screen. The
 * remember and auto-login checkboxes are read at the moment the task runs, not when the button is
 * pressed.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.user.RegistFristActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.ResetPasswordActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Date;
import java.util.Map;

/**
 * 登录：成功后保存会话，并打开 nextactivity（或 nextActivity）指定的界面，带上本界面收到的 extras
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEdit;
    private EditText passwordEdit;
    private CheckBox rememberBox;
    private CheckBox autoLoginBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitle("登录");
        userNameEdit = (EditText) findViewById(R.id.login_userName_editText);
        passwordEdit = (EditText) findViewById(R.id.login_password_editText);
        rememberBox = (CheckBox) findViewById(R.id.login_remember_checkBox);
        autoLoginBox = (CheckBox) findViewById(R.id.login_autoLogin_checkBox);
        // Saved credentials are filled in only when remembering was turned on at the last login.
        if (AppContext.configs.isIfRemember()) {
            userNameEdit.setText(AppContext.configs.getUserName());
            passwordEdit.setText(AppContext.configs.getPassword());
            rememberBox.setChecked(true);
        }
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_regist_textView).setOnClickListener(this);
        findViewById(R.id.login_forgetPwd_textView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // The user name is trimmed but the password is not, so spaces in a password are
                // kept.
                String userName = userNameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (StringUtil.isBlank(userName) || StringUtil.isBlank(password)) {
                    ToastUtil.showToast(context, "请输入用户名和密码");
                    return;
                }
                new LoginTask(userName, password).execute();
                break;
            case R.id.login_regist_textView:
                startActivity(new Intent(context, RegistFristActivity.class));
                break;
            case R.id.login_forgetPwd_textView:
                startActivity(new Intent(context, ResetPasswordActivity.class)
                        .putExtra("ResetPasswordActivity", userNameEdit.getText().toString().trim()));
                break;
            default:
                break;
        }
    }

    class LoginTask extends AsyncTask<Void, String, Integer> {
        private String userName;
        private String password;
        private Map<String, Object> resultData;

        LoginTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The argument order is password, then user name, then the auto-login flag.
            String url = A.v2_1GetURLA002(password, userName, autoLoginBox.isChecked());
            resultData = new NetTool().getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            DialogManage.closeProgressDialog();
            // A non-zero code stops here. The progress dialog is already closed and no session
            // state is changed.
            if (isOk != 0) {
                handleExceptions(isOk, resultData.get("Error").toString());
                return;
            }
            // Every field below is read with toString(), so the body must contain every listed
            // key.
            Map<String, Object> userData = ((Map<String, Map<String, Object>>) resultData.get("data")).get("body");
            UserSession user = new UserSession();
            user.setUserId(userData.get("yhid").toString());
            user.setUserName(userData.get("yhm").toString());
            user.setUserRealName(userData.get("xm").toString());
            user.setIdCard(userData.get("sfzhm").toString());
            user.setSex(userData.get("xb").toString());
            user.setBirthTime(userData.get("csny").toString());
            user.setMobilePhone(userData.get("sjhm").toString());
            user.setAddress(userData.get("dz").toString());
            user.setwKey(userData.get("gzmy").toString());
            user.setSessionId(userData.get("sessionid").toString());
            user.setUserObjectId(userData.get("userobjectid").toString());
            user.getHospitalallinfo().setHospitalNo(userData.get("mainhospitalid").toString());
            user.getHospitalallinfo().setHospitalOrgNo(userData.get("mainjgdm").toString());
            user.getHospitalallinfo().setHospitalName(userData.get("mainhospitalname").toString());
            // The short name gets the full hospital name, because the reply has only
            // "mainhospitalname".
            user.getHospitalallinfo().setHospitalShortName(userData.get("mainhospitalname").toString());
            user.getHospitalallinfo().setHospitalObjectId(userData.get("mainhospitalobjectid").toString());
            // The check time is set to a date moved back from now, not to the current time.
            user.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
            // Only the exact string "1" counts as verified, and every other value is stored as
            // "0".
            user.setIfAuthentication("1".equals(userData.get("certification").toString()) ? "1" : "0");
            user.setHasCard("1".equals(userData.get("bindcardflag").toString()));
            user.setIfRememberPwd(rememberBox.isChecked());
            user.setIfAutoLogin(autoLoginBox.isChecked());
            // The password is kept only when remembering is checked. Otherwise an empty string
            // replaces it.
            user.setPwd(rememberBox.isChecked() ? password : "");
            // The "isLogin" flag goes to the Hospital preferences file with apply(), which writes
            // it asynchronously.
            SharedPreferences.Editor editor = SharedPreferenceManager.getEditor(SharedPreferenceManager.ShareName.Hospital);
            editor.putBoolean("isLogin", true);
            editor.apply();
            // The same object goes to both holders. BaseFragment.onResume picks it up from
            // MyApplication.
            AppContext.userSession = user;
            MyApplication.getInstance().setmUserInfo(user);
            AppContext.configs.updateConfig();
            AppContext.configs.loadConfig();
            AppContext.configs.setLoginstate(true);
            // The lower-case key "nextactivity" is checked first, and "nextActivity" only when the
            // first is missing.
            Class<?> next = (Class<?>) getIntent().getSerializableExtra("nextactivity");
            if (next == null) {
                next = (Class<?>) getIntent().getSerializableExtra("nextActivity");
            }
            if (next != null) {
                // CheckUserSessionActivity 传来的 bundle 交给要打开的界面
                startActivity(new Intent(context, next).putExtras(getIntent()));
            }
            // RESULT_OK is set even when no next screen was given, so a caller waiting for a
            // result learns that login succeeded.
            setResult(RESULT_OK);
            finish();
        }
    }
}
