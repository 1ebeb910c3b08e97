/*
 * Base screen for the hospital app: every activity built on it registers with the application,
 * gets a translucent tinted status bar, a connectivity receiver while resumed, and helpers for the
 * shared title bar. In onCreate it checks whether the in-memory session is gone while the stored
 * login flag is still set; if so, it restores the session, clears the flag and relaunches the
 * app's launch activity. Subclasses call one of the initTitle overloads after setting their
 * layout, since each one looks up title-bar views by id. BackButtonOnClick and startAgain are the
 * hooks that subclasses override.
 */
package com.veltanix.mobile.hospital.ui.baseUi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.NetworkDialog;
import com.veltanix.utils.baseutil.SystemStatusManager;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.broadcast.NetReceiver;

public abstract class BaseActivity extends FragmentActivity implements NetworkDialog.StartAgainListener {

    /**
     * Passed as iRightImage to mean no right-hand view; initTitle only shows a right view when the
     * id is non-zero.
     */
    public static final int NOIMAGE = 0;

    /**
     * Intent extra key read by initTitle: a value of View.GONE hides the whole title_layout, and
     * any other value or no extra shows it.
     */
    public static final String SHOWTITLE = "ShowTitle";
    /**
     * LEFT_* ids choose the left button shown by initTitle, and RIGHT_* ids are passed as
     * iRightImage to make that view visible.
     */
    public static final int LEFT_HOME = R.id.back;
    public static final int LEFT_BACK = R.id.tback_button;
    public static final int RIGHT_ADD = R.id.add_imageButton;
    public static final int RIGHT_MAP = R.id.map_imageButton;
    public static final int RIGHT_SCAN = R.id.scan_imageButton;
    public static final int RIGHT_COLLECT = R.id.collect_imageButton;
    public static final int RIGHT_SUBMIT = R.id.submit_textView;
    public static final int RIGHT_LOCATION = R.id.location_imageButton;
    public static final int RIGHT_Hospital = R.id.hospital_select_imageButton;
    public static final int RIGHT_REFRESH = R.id.refresh_imageButton;
    public static final int RIGHT_SETTING = R.id.setting_imageButton;
    public static final int RIGHT_MORE = R.id.more_imageButton;

    protected UserSession tourist;
    /**
     * Both sessions are copied from the application in onCreate; only mUserInfo is fetched again
     * on each onResume.
     */
    protected UserSession mUserInfo;

    protected Context context;

    /**
     * Created on the first onResume and reused; it is registered in onResume and unregistered in
     * onPause, so the two calls stay paired.
     */
    private NetReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        context = this;
        mUserInfo = MyApplication.getInstance().getmUserInfo();
        tourist = MyApplication.getInstance().getTourist();
        MyApplication.getInstance().addActivity(this);
        AppContext.Singleton(context);
        SharedPreferences mShare = SharedPreferenceManager.getSharePreference(SharedPreferenceManager.ShareName.Hospital);
        // Runs when the in-memory session is gone but the stored flag still says logged in. The
        // flag is cleared even when the restore succeeds, so this branch runs at most once per
        // stored login.
        if (AppContext.userSession == null && mShare.getBoolean("isLogin", false)) {


            Log.i("do restat", "true");
            AppContext.Singleton(this);
            // If no session can be rebuilt from saved config, the whole application exits instead
            // of running without a user.
            AppContext.userSession = ConfigsParam.configsParam.resetUserData();
            if (AppContext.userSession == null) {
                MyApplication.getInstance().exit();
            }

            SharedPreferences.Editor mEditor = mShare.edit();
            mEditor.putBoolean("isLogin", false);
            mEditor.apply();
            // Restarts through the package's launch intent with CLEAR_TOP and then finishes this
            // instance.
            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);

            finish();

            return;
        }

    }


    @Override
    protected void onPause() {
        // Must follow a matching onResume registration, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mUserInfo = MyApplication.getInstance().getmUserInfo();
        AppContext.Singleton(context);
        // Re-initialised on every resume, so dialogs are bound to whichever activity came to the
        // front last.
        DialogManage.Init(this);
        IntentFilter mFilter = new IntentFilter();
        // Connectivity broadcasts reach NetReceiver only between onResume and onPause.
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (mReceiver == null)
            mReceiver = new NetReceiver();
        registerReceiver(mReceiver, mFilter);
        super.onResume();
    }


    /**
     * 4.4 及以上版本设置状态栏透明
     */
    private void setTranslucentStatus() {
        // The translucent-status flag exists only from API 19, so older devices skip it and only
        // get the tint manager below.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);

    }

    /**
     * 显示标题，不显示右侧图标
     */
    public void initTitle(String strTitle) {
        initTitle(strTitle, NOIMAGE);
    }

    /**
     * 显示标题，不显示右侧图标
     */
    public void initTitle(int strTitle) {
        initTitle(strTitle, NOIMAGE);
    }

    /**
     * 显示标题和右侧图标
     */
    public void initTitle(int integer, int iRightImage) {
        initTitle(integer, iRightImage, LEFT_BACK);
    }

    /**
     * 显示标题和右侧图标
     */
    public void initTitle(String text, int iRightImage) {
        initTitle(text, iRightImage, LEFT_BACK);
    }

    /**
     * Resolves the string resource through the overridden getResources and then uses the String
     * version.
     */
    public void initTitle(int integer, int iRightImage, int leftId) {
        //转换成text
        String textTitle = getResources().getString(integer);
        initTitle(textTitle, iRightImage, leftId);
    }

    /**
     * Returns the right-hand view it made visible, or null when the title is hidden, iRightImage
     * is NOIMAGE, or no view has that id. For example, initTitle("A") goes to ("A", NOIMAGE,
     * LEFT_BACK): it sets the text, shows the back button and returns null. A leftId that is
     * neither LEFT_BACK nor LEFT_HOME shows no left button.
     */
    public View initTitle(String textTitle, int iRightImage, int leftId) {
        View tragetView = null;
        int showTitle = getIntent().getIntExtra(SHOWTITLE, View.VISIBLE);
        if (showTitle == View.GONE) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        } else {
            // 设置标题
            TextView tbar_title = (TextView) findViewById(R.id.title_textView);
            if (tbar_title != null) {
                tbar_title.setText(textTitle);
            }
            switch (leftId) {
                case LEFT_BACK: {
                    //设置返回
                    ImageButton btnBack = (ImageButton) findViewById(LEFT_BACK);
                    if (btnBack != null) {
                        btnBack.setVisibility(View.VISIBLE);
                        btnBack.setOnClickListener(new BackButtonOnclickListener());
                    }
                }
                break;
                case LEFT_HOME: {
                    Button btnHome = (Button) findViewById(LEFT_HOME);
                    if (btnHome != null) {
                        btnHome.setVisibility(View.VISIBLE);
                        btnHome.setOnClickListener(new HomeButtonOnclickListener());
                    }
                }
                break;
            }
            //右边的图标显示
            if (iRightImage != 0) {
                tragetView = findViewById(iRightImage);
                if (tragetView != null) {
                    tragetView.setVisibility(View.VISIBLE);
                }
            }
        }
        return tragetView;
    }

    /**
     * 初始化头部按钮功能<br>
     * 按钮名称皆为标准命名<br>
     * 列如：<br>
     * 返回按钮：tback_button<br>
     * 首页按钮 ：back
     */
    public void initTitle() {
        // 首页按钮
        Button btn_home = (Button) findViewById(R.id.back);
        if (btn_home != null) {
            btn_home.setOnClickListener(new HomeButtonOnclickListener());
        }

        // 后退按钮
        ImageButton btn_back = (ImageButton) findViewById(R.id.tback_button);
        if (btn_back == null) {
            return;
        }

        btn_back.setOnClickListener(new BackButtonOnclickListener());

    }

    /**
     * The int version goes through setText(int), so iValue is read as a string resource id, not
     * printed as a number.
     */
    public void setTextViewValue(int vId, int iValue) {
        TextView tv = (TextView) findViewById(vId);
        tv.setText(iValue);
    }

    public void setTextViewValue(int vId, String strValue) {
        TextView tv = (TextView) findViewById(vId);
        tv.setText(strValue);
    }

    /**
     * 带配色的Html
     *
     * @param vId  Layout中组件的id
     * @param html 一个Html的Spanned对象
     */
    public void setTextViewValue(int vId, Spanned html) {
        TextView tv = (TextView) findViewById(vId);
        tv.setText(html);
    }

    /**
     * 按钮监听器,默认为回退
     */
    class BackButtonOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BackButtonOnClick();
        }
    }

    /**
     * Home 按钮监听器
     */
    public class HomeButtonOnclickListener implements View.OnClickListener {
        /**
         * Starts MainActivity with no flags and leaves this activity open on the back stack.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 按钮点击事件处理，默认为回退操作
     */
    protected void BackButtonOnClick() {
        finish();
    }

    /**
     * 处理异常
     *
     * @param errCode 异常代码
     *                1=普通错误
     *                2=程序异常
     *                3=登录失败
     *                4=无法关闭服务端
     *                5=无法关闭客户端，必须终止所有线程，进行系统的关闭
     * @param errMsg  异常信息
     */
    protected void handleExceptions(int errCode, String errMsg) {
        // Codes outside 1 to 5 are ignored. Code 5 ends the process with System.exit, so nothing
        // after it runs.
        switch (errCode) {
            case 1:
                ToastUtil.showToast(context, errMsg, Toast.LENGTH_SHORT);
                break;
            case 2:
                Log.e("ERROR", "LOGFAIL:" + errMsg);
                break;
            case 3:
                Log.e("ERROR", "LOGINFAIL:" + errMsg);
                // Auto-login is turned off and the config is saved while the session object still
                // exists; only then is it nulled in both AppContext and the application.
                AppContext.userSession.setIfAutoLogin(false);
                AppContext.configs.updateConfig();
                AppContext.userSession = null;
                MyApplication.getInstance().setmUserInfo(null);
                Intent intent = new Intent(context, LoginActivity.class);
                // The login screen gets MainActivity as its next destination, and this activity
                // finishes so that Back cannot return to it.
                intent.putExtra("nextActivity", MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case 4:
                Log.e("ERROR", "CLOSEFAIL:" + errMsg);
                finish();
                break;
            case 5:
                System.exit(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void startAgain() {

    }

    /**
     * 屏蔽掉系统的its not allowed to modify screen's fontScale font进行比例的缩放
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


}
