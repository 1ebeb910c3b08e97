/*
 * Activity base that, after each resume, sends the user to LoginActivity for a result whenever
 * AppContext holds no session. The subclass's own class and its optional bundle travel with the
 * login intent.
 */
package com.veltanix.mobile.hospital.ui.baseUi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.utils.baseutil.ToastUtil;

/**
 * 如果继承此类需要要跳转的页面需要实现接受Nextactivity的和bundle
 * @see LoginActivity
 */
public class CheckUserSessionActivity extends BaseActivity {

    /**
     * Request code used for startActivityForResult, so a subclass can pick out the login result in
     * onActivityResult.
     */
    protected static final int TOLOGIN = 1000;

    //要传递的bunlde
    protected Bundle bundle;

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning without logging in opens the login screen again.
        if (AppContext.userSession == null) {
            ToastUtil.showToast(context, R.string.user_error_nologin, Toast.LENGTH_SHORT);
            //未登录前往登陆
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("nextactivity", getClass());
            if (bundle != null)
                intent.putExtras(bundle);
            startActivityForResult(intent,TOLOGIN);
        }
    }
}
