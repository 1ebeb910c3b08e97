package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.content.Intent;
import android.widget.ListView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CheckTest extends AppTest {

    /** The check that the card list's "+" opens for a check-list hospital, passed with the code texted by T002, leads to binding, where a bound card is refused. */
    @Test
    public void smsCheckOpensBindingWhereABoundCardIsRefused() {
        login("13800000001", "123456");
        Intent start = new Intent().putExtra("patienttype", 1).putExtra("showmode", 1).putExtra("nextactivity", OutPatientBind11Activity.class);
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, start).setup().get();
        type(check, R.id.realName_editText, "张三");
        type(check, R.id.idCard_editText, "330302198001011230");
        type(check, R.id.sjhm_editText, "13800000001");
        click(check, R.id.sendMsg2_textView);
        waitFor(() -> HospitalServer.lastSms("13800000001") != null);
        type(check, R.id.dxyzm_editText, "123");
        click(check, R.id.getVCode);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(check, R.id.dxyzm_editText, HospitalServer.lastSms("13800000001"));
        click(check, R.id.getVCode);
        Intent next = waitForNext(check);
        assertEquals("张三", next.getStringExtra("patientname"));

        OutPatientBind11Activity bind = Robolectric.buildActivity(OutPatientBind11Activity.class, next).setup().get();
        ListView list = bind.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertEquals("该卡已经被绑定,请确认", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());
    }
}
