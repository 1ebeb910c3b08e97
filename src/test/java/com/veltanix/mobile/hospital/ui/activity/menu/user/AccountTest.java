/*
 * Drives the account screens under Robolectric: registration, password reset and change, profile
 * edit, log-out, feedback, and the input checks that stop a request. Each flow fills fields with
 * type and click. It then uses next to assert which screen the last one started and to build that
 * screen from the same intent. Results are read from state shared with the app: the stub
 * HospitalServer store, which the screens' requests change, and the AppContext session and
 * preferences.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.SplashActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Looks up a user row in the stub store by its yhid. The account signed in by profile is yhid
     * 1, so its edits can be read back here.
     */
    private static Map<String, Object> user(String yhid) {
        return HospitalServer.store().find("users", "yhid", yhid);
    }

    /** Starts the activity that the given one opened, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent's component names the started class, which must match type. The activity is
        // then built from that same intent, so it gets the extras the app put in it.
        Intent intent = waitForNext(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a ButterKnife view; its debouncing listener blocks all clicks until the main looper runs. */
    private static void tap(Activity activity, int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen on its 个人中心 tab, as a user reaches the account rows. */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tap(main, R.id.tab_me_textView);
        return main;
    }

    /** The profile screen opened from the signed-in header of the 个人中心 tab. */
    private static UserInfoActivity profile() {
        login("13800000001", "123456", true);
        MainActivity main = meTab();
        // Checking the header's real name before the tap shows the 个人中心 tab already reflects the
        // session, so a failure here points at sign-in rather than at the profile screen.
        assertEquals("张三", ((TextView) main.findViewById(R.id.wdzh_realName)).getText().toString());
        tap(main, R.id.wdzh_userinfo);
        return next(main, UserInfoActivity.class);
    }

    private static void waitForToast(String text) {
        // The latest toast is compared each time the condition is checked, so an earlier toast
        // with other text does not satisfy it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerThenLogInWithTheNewPassword() {
        // Registration takes two screens: the first verifies the phone and SMS code, the second
        // takes password, name and ID card, and then it returns to login.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_regist_textView);
        RegistFristActivity first = next(login, RegistFristActivity.class);
        type(first, R.id.sjhm_editText, "13900000009");
        click(first, R.id.sendMsg1_textView);
        // A button text starting with 重新 is what the test waits for before asking the stub server
        // for the code it sent to this number.
        waitFor(() -> ((TextView) first.findViewById(R.id.sendMsg1_textView)).getText().toString().startsWith("重新"));
        type(first, R.id.dxyzm_editText, HospitalServer.lastSms("13900000009"));
        click(first, R.id.getVCode);
        RegistSecondActivity second = next(first, RegistSecondActivity.class);
        type(second, R.id.pwd_editText, "abc123");
        type(second, R.id.realName_editText, "王五");
        type(second, R.id.idCard_editText, "330302199505051230");
        click(second, R.id.getVCode);
        next(second, LoginActivity.class);
        assertEquals("", new ConfigsParam().getPassword()); // not kept: 记住密码 was not ticked
        login("13900000009", "abc123");
        assertEquals("王五", AppContext.userSession.getUserRealName());
        // The birth date matches digits 7 to 14 of the ID card number typed above, 19950505,
        // written with dashes.
        assertEquals("1995-05-05", AppContext.userSession.getBirthTime());
    }

    @Test
    public void resetPasswordWithTheIssuedCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_userName_editText, "lisi");
        click(login, R.id.login_forgetPwd_textView);
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        click(reset, R.id.resetPassword_sendMsg);
        // The code is read only after this toast shows the SMS request went out.
        waitForToast("验证码已经发送至绑定手机！");
        // The code is read for a phone number that was never typed: the stub sent it to the number
        // bound to the account entered on the login screen.
        type(reset, R.id.reset_Msg, HospitalServer.lastSms("13800000002"));
        click(reset, R.id.resetpassword_confirm);
        ResetPassword2Activity reset2 = next(reset, ResetPassword2Activity.class);
        type(reset2, R.id.set_password, "newpass");
        type(reset2, R.id.confirm_password, "newpass");
        click(reset2, R.id.bottom_button2);
        next(reset2, LoginActivity.class);
        login("lisi", "newpass");
        assertEquals("李四", AppContext.userSession.getUserRealName());
    }

    @Test
    public void editProfile() {
        UserInfoActivity info = profile();
        assertEquals("张三", ((TextView) info.findViewById(R.id.real_textView)).getText().toString());
        tap(info, R.id.editUserInfo_textView);
        EditUserInfoActivity edit = next(info, EditUserInfoActivity.class);
        // On the edit screen the field with id dxyzm_editText takes the address, as the store
        // column dz checked below shows.
        type(edit, R.id.dxyzm_editText, "温州市新地址2号");
        click(edit, R.id.edit_commit);
        next(edit, MainActivity.class);
        assertEquals("温州市新地址2号", user("1").get("dz"));
        assertEquals("温州市新地址2号", AppContext.userSession.getAddress());
    }

    @Test
    public void changePassword() {
        UserInfoActivity info = profile();
        tap(info, R.id.editPassword_textView);
        EditPasswordActivity edit = next(info, EditPasswordActivity.class);
        type(edit, R.id.old_password, "123456");
        type(edit, R.id.set_password, "654321x");
        type(edit, R.id.confirm_password, "654321x");
        click(edit, R.id.bottom_button2);
        next(edit, MainActivity.class);
        // Changing the password ends the session, and the stored password column mm now holds the
        // new value.
        assertNull(AppContext.userSession);
        assertEquals("654321x", user("1").get("mm"));
        // After a restart the splash screen finishes without restoring anyone, unlike in
        // restartedProcessKeepsTheUser, so no sign-in is kept once the password changes.
        restartProcess();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);
        assertNull(AppContext.userSession);
    }

    /** A killed process comes back with the stored user on every screen. */
    @Test
    public void restartedProcessKeepsTheUser() {
        login("13800000001", "123456");
        restartProcess();
        // After the restart MainActivity first hands over to SplashActivity; once that is built,
        // the tab header again shows the name of the user signed in before the restart.
        next(Robolectric.setupActivity(MainActivity.class), SplashActivity.class);
        assertEquals("张三", ((TextView) meTab().findViewById(R.id.wdzh_realName)).getText().toString());
    }

    @Test
    public void logOut() {
        UserInfoActivity info = profile();
        tap(info, R.id.loginOut_button);
        assertEquals(MainActivity.class.getName(), waitForNext(info).getComponent().getClassName());
        assertNull(AppContext.userSession);
        // The default passed is true, so this holds only if isLogin was written as false, not if
        // the key is missing.
        assertFalse(SharedPreferenceManager.getSharePreference(SharedPreferenceManager.ShareName.Hospital).getBoolean("isLogin", true));
        assertFalse(AppContext.configs.isIfAutoLogin());
    }

    @Test
    public void sendFeedback() {
        MainActivity main = meTab();
        tap(main, R.id.wdzh_yjfk);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        tap(feedback, R.id.submit_textView);
        assertTrue(ShadowToast.showedToast("请输入意见内容。"));
        type(feedback, R.id.content_editText, "挂号很方便");
        tap(feedback, R.id.submit_textView);
        waitFor(feedback::isFinishing);
        Map<String, Object> row = HospitalServer.store().table("feedback").get(0);
        assertEquals("挂号很方便", row.get("content"));
        // No one is signed in during this test, and the stored telephone is the text 空.
        assertEquals("空", row.get("telephone"));
    }

    /** An empty field, a bad mobile number and a bad or 15-digit ID card number are stopped before any request. */
    @Test
    public void screenChecksStopBadInput() {
        RegistFristActivity first = Robolectric.setupActivity(RegistFristActivity.class);
        click(first, R.id.getVCode);
        assertEquals("请输入手机号码或验证码", ShadowToast.getTextOfLatestToast());
        // A ten-digit number is rejected when the code is requested, and lastSms stays null
        // because no SMS request was made.
        type(first, R.id.sjhm_editText, "1380000000");
        click(first, R.id.sendMsg1_textView);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(HospitalServer.lastSms("1380000000"));

        // Built directly with the PhoneNum and CheckCode extras, so the second screen's checks run
        // without going through the first screen.
        RegistSecondActivity second = Robolectric.buildActivity(RegistSecondActivity.class,
                new Intent().putExtra("PhoneNum", "13900000009").putExtra("CheckCode", "1234")).setup().get();
        type(second, R.id.pwd_editText, "abc123");
        type(second, R.id.realName_editText, "王五");
        // This number differs from the accepted 330302199505051230 only in its last character, so
        // the screen checks more than length and digits.
        type(second, R.id.idCard_editText, "330302199505051231");
        click(second, R.id.getVCode);
        assertEquals("身份证号不正确,请重新填写", ShadowToast.getTextOfLatestToast());
        type(second, R.id.idCard_editText, "330302950505123");
        click(second, R.id.getVCode);
        assertEquals("身份证号不正确,请重新填写", ShadowToast.getTextOfLatestToast());
        // No user row for the phone and no started activity show that neither bad ID card number
        // reached the server.
        assertTrue(HospitalServer.store().select("users", "sjhm", "13900000009").isEmpty());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
