package com.veltanix.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.HospitalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs on a free loopback port, ConfigsParam is
 * pointed at it through the hospital.server property, and each test starts from a fresh store
 * and no app state, as after a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        try {
            System.setProperty("hospital.server", "http://127.0.0.1:" + HospitalServer.start(0) + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshApp() throws Exception {
        HospitalServer.reset();
        restartProcess();
    }

    /** Lets the background tasks of a test finish in it, not in the next one. */
    @After
    public void finishTasks() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops what lives only in memory, as when Android kills and restarts the process. */
    protected static void restartProcess() {
        AppContext.appContext = null;
        AppContext.baseDAO = null;
        AppContext.configs = null;
        AppContext.userSession = null;
        com.veltanix.android.application.MyApplication.getInstance().setmUserInfo(null);
        try { // the loading dialog a screen of the old process left open, and the broadcast manager it made
            java.lang.reflect.Field dialog = com.veltanix.android.view.dialog.DialogManage.class.getDeclaredField("progressDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login screen, as a user does (seeded: 13800000001 / 123456, lisi / 654321). */
    protected static void login(String user, String password) {
        login(user, password, false);
    }

    /** Logs in, ticking 自动登录 first when asked, so that the next start signs in by A032. */
    protected static void login(String user, String password, boolean autoLogin) {
        login(new Intent(), user, password, autoLogin);
    }

    /** Logs in at the login screen that intent opens, as a screen's login gate does; returns that screen. */
    protected static Activity login(Intent intent, String user, String password, boolean autoLogin) {
        Activity login = org.robolectric.Robolectric.buildActivity(com.veltanix.mobile.hospital.ui.activity.LoginActivity.class, intent).setup().get();
        type(login, com.veltanix.mobile.hospital.ui.R.id.login_userName_editText, user);
        type(login, com.veltanix.mobile.hospital.ui.R.id.login_password_editText, password);
        if (autoLogin) {
            click(login, com.veltanix.mobile.hospital.ui.R.id.login_autoLogin_checkBox);
        }
        click(login, com.veltanix.mobile.hospital.ui.R.id.login_button);
        waitFor(login::isFinishing);
        return login;
    }

    /** Runs the main looper (and so the results of background tasks) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the steps with the backend out of reach, as when the network is down. */
    protected static void offline(Runnable steps) {
        String server = com.veltanix.android.core.ConfigsParam.ServerUrlPrefix;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            com.veltanix.android.core.ConfigsParam.ServerUrlPrefix = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            steps.run();
        } finally {
            com.veltanix.android.core.ConfigsParam.ServerUrlPrefix = server;
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // ButterKnife's click guard re-arms on the next main-looper turn
        shadowOf(Looper.getMainLooper()).idle();
    }
}
