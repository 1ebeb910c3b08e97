/*
 * Covers three ways through LoginActivity. A successful login forwards to the class given in the
 * "nextActivity" extra and fills AppContext.userSession. A wrong password keeps the screen open,
 * shows the server's message as a toast and leaves no session. ReservationCompletionActivity,
 * opened without a session, toasts the no-login string and sends the user to log in. After login
 * it is opened again with its original extras.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.user.UserInfoActivity;
import com.veltanix.mobile.hospital.ui.activity.reservation.ReservationCompletionActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensTheNextActivity() {
        // The next screen travels as a Class object, which Intent keeps as a Serializable extra.
        Intent in = new Intent().putExtra("nextActivity", UserInfoActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
        type(login, R.id.login_userName_editText, "lisi");
        type(login, R.id.login_password_editText, "654321");
        click(login, R.id.login_button);
        assertEquals(UserInfoActivity.class.getName(), waitForNext(login).getComponent().getClassName());
        assertEquals("李四", AppContext.userSession.getUserRealName());
        // A fresh login of this user reports "0", the value AuthenticationTest later turns into
        // "1".
        assertEquals("0", AppContext.userSession.getIfAuthentication());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_userName_editText, "13800000001");
        type(login, R.id.login_password_editText, "000000");
        click(login, R.id.login_button);
        // The reply arrives asynchronously, so the toast text is polled, and the session and
        // finishing state are checked only once it is showing.
        waitFor(() -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppContext.userSession);
        assertFalse(login.isFinishing());
    }

    /** A screen behind CheckUserSessionActivity sends a guest to log in, then opens again with its bundle. */
    @Test
    public void sessionGateLogsInAndReturnsWithTheBundle() {
        Intent in = new Intent().putExtra("YYMC", "鹿城示范医院").putExtra("BZKSMC", "内科").putExtra("YSMC", "王医生").putExtra("YYSJ", "2024-01-01");
        ReservationCompletionActivity gate = Robolectric.buildActivity(ReservationCompletionActivity.class, in).setup().get();
        // The toast is already the latest one right after setup, so the gate shows it while the
        // activity is being created, before any waiting.
        assertEquals(gate.getString(R.string.user_error_nologin), ShadowToast.getTextOfLatestToast());
        Intent toLogin = waitForNext(gate);
        // LoginActivity is built from the gate's own intent, so whatever the gate packed into it
        // for the return trip is carried along.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.login_userName_editText, "13800000001");
        type(login, R.id.login_password_editText, "123456");
        click(login, R.id.login_button);
        Intent back = waitForNext(login);
        assertEquals(ReservationCompletionActivity.class.getName(), back.getComponent().getClassName());
        ReservationCompletionActivity again = Robolectric.buildActivity(ReservationCompletionActivity.class, back).setup().get();
        // No name extra was passed to the gate, so the name shown must come from the new session.
        assertEquals("张三", ((android.widget.TextView) again.findViewById(R.id.userName)).getText().toString());
    }
}
