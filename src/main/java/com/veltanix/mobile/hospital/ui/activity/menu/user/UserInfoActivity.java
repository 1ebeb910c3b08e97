/*
 * Shows the logged-in user's name, phone, ID card and address from AppContext.userSession,
 * refreshing them in onResume so changes show whenever the screen comes back to the front. Three
 * controls share clickUserInfoOperation: two open the edit-info and edit-password screens, and the
 * third logs out. Logging out turns off auto-login, keeps remember on, saves the config, drops the
 * session and the app's user info, marks isLogin false in shared preferences, and returns to
 * MainActivity.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

/**
 * 已登录患者的基本信息
 */
public class UserInfoActivity extends BaseActivity {
    @Bind(R.id.real_textView)
    TextView realName; //用户真实姓名
    @Bind(R.id.telephone_textView)
    TextView telephone; //用户手机号码
    @Bind(R.id.idcardinfo_textView)
    TextView idcard; //用户身份证号码
    @Bind(R.id.addressinfo_textView)
    TextView address; //用户地址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_userinfo);
        // Binding must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        initTitle(R.string.user_userinfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userSession is read each time the screen resumes, so it must be non-null while this
        // screen is shown.
        realName.setText(AppContext.userSession.getUserRealName());
        telephone.setText(AppContext.userSession.getMobilePhone());
        idcard.setText(AppContext.userSession.getIdCard());
        address.setText(AppContext.userSession.getAddress());
    }

    /*
     * 用户信息相关操作
     */
    @OnClick({R.id.editUserInfo_textView, R.id.editPassword_textView, R.id.loginOut_button})
    public void clickUserInfoOperation(View view) {
        switch (view.getId()) {
            case R.id.editUserInfo_textView: {  //修改用户信息
                startActivity(new Intent(context, EditUserInfoActivity.class));
                break;
            }
            case R.id.editPassword_textView: { //修改密码
                startActivity(new Intent(context, EditPasswordActivity.class));
                break;
            }
            case R.id.loginOut_button: {  //退出登录
                // Auto-login is turned off and remember turned on in both the session and the
                // config.
                AppContext.userSession.setIfAutoLogin(false);
                AppContext.configs.setIfAutoLogin(false);
                AppContext.configs.setIfRemember(true);
                AppContext.userSession.setIfRememberPwd(true);

                // The config is saved before the session is dropped.
                AppContext.configs.updateConfig();

                AppContext.userSession = null;
                MyApplication.getInstance().setmUserInfo(null);

                SharedPreferences.Editor editor = SharedPreferenceManager.getEditor(SharedPreferenceManager.ShareName.Hospital);
                editor.putBoolean("isLogin",false);
                // apply writes the isLogin flag in the background without blocking the click.
                editor.apply();
                // MainActivity is singleTask: starting it clears this screen and the others above it.
                startActivity(new Intent(context, MainActivity.class));
                break;
            }
        }
    }
}
