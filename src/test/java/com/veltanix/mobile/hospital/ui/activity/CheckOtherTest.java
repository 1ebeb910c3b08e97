/*
 * Follows the pay-for-another-patient path. From Tab2Activity with function "2", the more button
 * opens CheckOtherActivity, whose form requests an SMS. With the code typed back, it starts
 * Tab2Activity again with function "2". That screen's last tab must list the other patient's card
 * with its balance, and its charge button must open TopupAndDetailActivity. CardTest.shows is
 * reused to search the list's text.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

import stubserver.HospitalServer;

import static com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckOtherTest extends AppTest {

    /** "为他人缴费": the other patient's inpatient card, found by T002 and checked by its SMS code, can be topped up. */
    @Test
    public void paysForAnotherPatient() {
        login("13800000001", "123456");
        // The screen is started with "function" = "2", the same value the check later hands on in
        // its own intent.
        Tab2Activity centre = Robolectric.buildActivity(Tab2Activity.class, new Intent().putExtra("function", "2")).setup().get();
        click(centre, R.id.more_imageButton);
        // CheckOtherActivity is built with exactly the intent the more button started, so it gets
        // that intent's extras.
        CheckOtherActivity other = Robolectric.buildActivity(CheckOtherActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        type(other, R.id.check_patient_name, "李四");
        type(other, R.id.check_patient_idcard, "330303199002022346");
        type(other, R.id.check_patient_phonenumber, "13800000002");
        click(other, R.id.rb_in);
        click(other, R.id.check_sendMsg);
        // T002's answer (the patient's cards) must be in before the code is checked
        waitFor(() -> HospitalServer.lastSms("13800000002") != null && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        type(other, R.id.check_yzm, HospitalServer.lastSms("13800000002"));
        click(other, R.id.real_start);
        Intent next = waitForNext(other);
        assertEquals("2", next.getStringExtra("function"));

        Tab2Activity payment = Robolectric.buildActivity(Tab2Activity.class, next).setup().get();
        click(payment, R.id.end_tab_textView);
        View list = payment.findViewById(R.id.container_layout);
        // The rows load asynchronously, so both the card number and the balance are waited for
        // before the card kind is asserted once.
        waitFor(() -> shows(list, "0001230003") && shows(list, "￥1000.00"));
        assertTrue(shows(list, "医保卡"));
        // The button is clicked directly and the started intent is read straight after with no
        // wait, so the test expects the start to happen inside the click handler.
        payment.findViewById(R.id.charge_button).performClick();
        Intent topup = shadowOf(payment).getNextStartedActivity();
        assertEquals(TopupAndDetailActivity.class.getName(), topup.getComponent().getClassName());
    }
}
