/*
 * Full-screen splash screen that fades in its image and then decides where the app starts. Every
 * fade end calls initSplash, which checks connectivity and either shows the network dialog or
 * posts a delayed runnable on the handler; startAgain runs the same check again. After the delay
 * the runnable opens MainActivity directly or, when auto-login is on, runs SplashTask to fetch the
 * saved user's profile. A successful reply fills a UserSession, publishes it and opens
 * MainActivity; a failure turns auto-login off and opens LoginActivity. Once splashTask is set, no
 * further delayed start is scheduled.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.NetworkDialog;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Date;
import java.util.Map;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity implements NetworkDialog.StartAgainListener {
    /**
     * Filled by ButterKnife.bind in onCreate, so it is usable from onResume onward.
     */
    @Bind(R.id.splash_imageView)
    ImageView ivSplash;

    /**
     * Created when the activity is constructed, so posted runnables run on the main thread, where
     * starting activities and AsyncTasks is allowed.
     */
    private Handler mHandler = new Handler();
    /**
     * Null until the delayed runnable starts the auto-login request; once set, initSplash returns
     * at once and onBackPressed cancels this task instead of the runnable.
     */
    private SplashTask splashTask;

    /**
     * Kept so the pending delayed start can be removed before a new one is posted, and on back
     * press.
     */
    private Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Hides the status bar so the splash image fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fade starts again on every onResume, and each end calls initSplash, so returning to
        // this screen replaces the pending delayed start with a new one.
        AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
        anima.setDuration(500);// 设置动画显示时间
        ivSplash.startAnimation(anima);
        anima.setAnimationListener(new AnimationImpl());
    }

    @Override
    public void onBackPressed() {
        // Only one of the two can be pending: the runnable creates the task when it runs, so a
        // non-null task means the runnable has already fired.
        if (splashTask != null) {
            splashTask.cancel(true);
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
        // Leaves the app entirely instead of returning to a previous screen.
        MyApplication.getInstance().exit();
    }

    @Override
    public void startAgain() {
        initSplash();
    }

    private void initSplash() {
        // Stops a second fade end or a startAgain call from starting another login request while
        // one has already begun.
        if (splashTask != null) {
            return;
        }
        // Removing any earlier runnable means repeated calls keep at most one delayed start
        // pending.
        mHandler.removeCallbacks(mRunnable);
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // With no active or usable network, nothing is scheduled and only the dialog appears; the
        // flow continues only if initSplash runs again, for example through startAgain.
        if (info != null && info.isAvailable()) {
            final int SPLASH_DISPLAY_LENGHT = 2000;
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    // Auto-login set means a user id is stored from an earlier login, so the
                    // profile is fetched again; otherwise the app opens logged out.
                    if (AppContext.configs.isIfAutoLogin()) {
                        splashTask = new SplashTask();
                        splashTask.execute();
                    } else {
                        AppContext.configs.setLoginstate(false);
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }
                }
            };
            mHandler.postDelayed(mRunnable, SPLASH_DISPLAY_LENGHT);
        } else {
            DialogManage.onCreateDialog(DialogManage.DialogId.NETWORK);
        }
    }

    class SplashTask extends AsyncTask<Void, String, Integer> {
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(Void... params) {
            String url = A.v2_GetURLA032(AppContext.configs.getUserobjectid());
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // The code is unboxed here, so isOK must be present in the reply map.
            if (isOk == 0) {
                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
                UserSession user = new UserSession();
                // Most profile fields come from data.body, and each is converted with toString, so
                // those keys must be present; only jzkh is read from the data map itself and
                // becomes an empty string when absent.
                Map<String, Object> userData = resultMap.get("body");
                user.setUserId(userData.get("yhid").toString());
                user.setUserName(userData.get("yhm").toString());
                user.setUserRealName(userData.get("xm").toString());
                user.setIdCard(userData.get("sfzhm").toString());
                user.setSex(userData.get("xb").toString());
                user.setBirthTime(userData.get("csny").toString());
                user.setHospitalCard(resultMap.get("jzkh") == null ? "" : resultMap.get("jzkh").toString());
                user.getHospitalallinfo().setHospitalNo(userData.get("mainhospitalid") == null ? "" : userData.get("mainhospitalid").toString());
                user.getHospitalallinfo().setHospitalOrgNo(userData.get("mainjgdm") == null ? "" : userData.get("mainjgdm").toString());
                user.setMobilePhone(userData.get("sjhm").toString());
                user.getHospitalallinfo().setHospitalName(userData.get("mainhospitalname").toString());
                user.getHospitalallinfo().setHospitalShortName(userData.get("mainhospitalname").toString());
                user.setAddress(userData.get("dz").toString());
                user.setwKey(userData.get("gzmy").toString());
                user.setSessionId(userData.get("sessionid").toString());
                user.setUserObjectId(userData.get("userobjectid").toString());
                user.getHospitalallinfo().setHospitalObjectId(userData.get("mainhospitalobjectid").toString());
                user.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                user.setIfAutoLogin(true);
                user.setIfRememberPwd(true);
                // The certification flag is kept as a string: exactly "1" stays "1", any other
                // value becomes "0".
                if (userData.get("certification").toString().equals("1")) {
                    user.setIfAuthentication("1");
                } else {
                    user.setIfAuthentication("0");
                }
                // bindcardflag must parse as an integer; 1 marks a bound card and any other number
                // does not.
                if (Integer.parseInt(userData.get("bindcardflag").toString()) == 1) {
                    user.setHasCard(true);
                } else {
                    user.setHasCard(false);
                }
                // Stores the logged-in flag in the hospital preferences before the session is
                // published.
                SharedPreferences.Editor editor = SharedPreferenceManager.getEditor(SharedPreferenceManager.ShareName.Hospital);
                editor.putBoolean("isLogin", true);
                editor.apply();
                // The same session object goes to both AppContext and the application instance,
                // and updateConfig is then called on the configs.
                AppContext.userSession = user;
                MyApplication.getInstance().setmUserInfo(user);
                AppContext.configs.updateConfig();
                AppContext.configs.setLoginstate(false);
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            } else {
                // Failure path: the server's Error text is passed to handleExceptions and shown as
                // a toast, then auto-login is turned off so the next launch skips this request.
                handleExceptions(isOk, resultData.get("Error").toString());
                ToastUtil.showToast(SplashActivity.this, resultData.get("Error").toString(), 0);
                AppContext.configs.setLoginstate(false);
                AppContext.configs.setIfAutoLogin(false);
                Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                // Passes this class as the screen to open after login.
                mainIntent.putExtra("nextactivity", SplashActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
            super.onPostExecute(isOk);
        }
    }

    /**
     * Shows the splash drawable as the fade starts and hands control to initSplash when it ends;
     * repeats are not handled.
     */
    private class AnimationImpl implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            ivSplash.setBackgroundResource(R.drawable.splash);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            initSplash();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
