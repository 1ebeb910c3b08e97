/*
 * Logs a user in through AppTest and drives AuthenticationActivity. Tapping the hospital field
 * must start HospitalSelectNewActivity with the FLAG extra. Filling in the form with the texted
 * code must lead to DiagnosisActivity, with the user marked authenticated both in
 * AppContext.userSession and in the server's users table.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectNewActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;

public class AuthenticationTest extends AppTest {

    @Test
    public void authenticationMarksTheUserAuthenticated() {
        // The row is changed on the server before login runs, so everything the app fetches from
        // here on sees the new value.
        HospitalServer.store().find("users", "yhid", "2").put("mainhospitalobjectid", "h0001");
        login("lisi", "654321");
        AuthenticationActivity auth = Robolectric.setupActivity(AuthenticationActivity.class);
        click(auth, R.id.auth_hospital_textView);
        // Only the picker's intent is checked; no picker is built, and the form is filled on the
        // same activity afterwards.
        Intent select = waitForNext(auth);
        assertEquals(HospitalSelectNewActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("AuthenticationActivity", select.getStringExtra("FLAG"));
        type(auth, R.id.auth_name_editText, "李四");
        type(auth, R.id.auth_idcard_editText, "330303199002022346");
        type(auth, R.id.auth_phone_editText, "13800000002");
        click(auth, R.id.auth_sendMsg_textView);
        // The code is read back from HospitalServer.lastSms, so waitFor polls until a message for
        // that number has reached the server before it is typed.
        waitFor(() -> HospitalServer.lastSms("13800000002") != null);
        type(auth, R.id.auth_code_editText, HospitalServer.lastSms("13800000002"));
        click(auth, R.id.auth_submit_button);
        assertEquals(DiagnosisActivity.class.getName(), waitForNext(auth).getComponent().getClassName());
        // "1" is the authenticated value on both sides: in the session and in the certification
        // column of the same users row.
        assertEquals("1", AppContext.userSession.getIfAuthentication());
        assertEquals("1", HospitalServer.store().find("users", "yhid", "2").get("certification"));
    }
}
