/*
 * Tests SMS identity checks at a hospital that uses a check list, reached both from the payment
 * centre and from the report menu. paymentCentre walks from the home screen through the hospital
 * picker to the third area's payment centre. sendCode asks the stub server to text a code, then
 * waits until that new code exists and the screen's background work has finished. The first test
 * checks the patient, binds his inpatient account by starting a top-up, then returns to that
 * account and passes its quick check, first with a wrong code and then with the right one. The
 * second test shows that a code is refused once the identity fields change after it was sent.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectNewActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.ReportMenuActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CheckTest extends AppTest {

    /** Home 缴费结算 -> the hospital picker -> the check-list hospital (龙湾, the third area): its payment centre. */
    private static Tab2Activity paymentCentre() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> AppContext.userSession.getPatientCardList().size() == 1); // the home hospital's cards are in
        click(main, R.id.linearLayout_jfjs);
        HospitalSelectNewActivity pick = Robolectric.buildActivity(HospitalSelectNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView groups = pick.findViewById(R.id.firstListView);
        // The picker loads its groups asynchronously, so all three must be present before position
        // 2 can be clicked.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        // Position 2 selects the third group, which fills the second list. That list's first entry
        // is then clicked to choose the hospital.
        groups.performItemClick(null, 2, 2);
        ((ListView) pick.findViewById(R.id.secondListView)).performItemClick(null, 0, 0);
        // The payment centre is built from the intent the picker started, so it opens for the
        // chosen hospital.
        return Robolectric.buildActivity(Tab2Activity.class, waitForNext(pick)).setup().get();
    }

    /** Has a code texted to 张三's phone from the check form of the screen, and returns it. */
    private static String sendCode(Activity screen) {
        // Remembers the code texted earlier, if there was one, so the wait below can tell a fresh
        // code from an old one. The comparison is by reference, so a new code object counts even
        // if its text happens to repeat.
        String earlier = HospitalServer.lastSms("13800000001");
        type(screen, R.id.sjhm_editText, "13800000001");
        click(screen, R.id.sendMsg2_textView);
        // The screen's request runs on AsyncTask's shared pool. Waiting until that pool is idle
        // and the button label has changed ensures the response was handled before the code is
        // used.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TextView send = screen.findViewById(R.id.sendMsg2_textView);
        // the code object that this request had issued, not an earlier one
        waitFor(() -> HospitalServer.lastSms("13800000001") != earlier
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && send.getText().toString().startsWith("重"));
        // The code is read again after the wait, so the one returned is the code produced by this
        // screen's request.
        return HospitalServer.lastSms("13800000001");
    }

    /**
     * At the check-list hospital 新的充值 checks the patient by SMS and lists his inpatient account, which topping up binds;
     * the payment centre then opens on 历史充值 with it, whose quick check (CheckActivity) leads to its top-up.
     */
    @Test
    public void paymentCentreChecksThePatientAndBindsHisInpatientAccount() {
        login("13800000001", "123456");
        Tab2Activity centre = paymentCentre();
        // The first tab's label confirms that the payment centre opened on its 新的充值 form for this
        // hospital.
        assertEquals("新的充值", ((TextView) centre.findViewById(R.id.first_tab_textView)).getText().toString());
        type(centre, R.id.realName_editText, "张三");
        type(centre, R.id.idCard_editText, "330302198001011230");
        type(centre, R.id.dxyzm_editText, sendCode(centre));
        click(centre, R.id.getVCode);
        // A matching name, ID number and fresh code lead to the inpatient account list, built from
        // the intent the centre started.
        Activity accounts = Robolectric.buildActivity(InpatientTopup11Activity.class, waitForNext(centre)).setup().get();
        ListView list = accounts.findViewById(android.R.id.list);
        // Building row 0 through the adapter gives a view whose charge button can be clicked
        // without a layout pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.charge_button).performClick();
        assertEquals(TopupAndDetailActivity.class.getName(), waitForNext(accounts).getComponent().getClassName());
        // The binding happens through the top-up request, so the test waits until the account's
        // card row in the stub store carries user id 1.
        waitFor(() -> "1".equals(HospitalServer.store().find("cards", "patientcardid", "0003230002").get("yhid")));

        // Reopening the payment centre now lists the one bound account, which the next wait
        // confirms.
        centre = paymentCentre();
        ListView cards = centre.findViewById(android.R.id.list);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        cards.performItemClick(null, 0, 0);
        Intent start = waitForNext(centre);
        // The started intent names the screen that CheckActivity opens once the check passes.
        assertEquals(InpatientTopup11Activity.class, start.getSerializableExtra("nextactivity"));
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, start).setup().get();
        String code = sendCode(check);
        // A wrong code is refused with a toast. The real code typed next then passes.
        type(check, R.id.dxyzm_editText, "123");
        click(check, R.id.getVCode);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(check, R.id.dxyzm_editText, code);
        click(check, R.id.getVCode);
        Intent next = waitForNext(check);
        assertEquals(InpatientTopup11Activity.class.getName(), next.getComponent().getClassName());
        // The next screen receives the checked patient's name as an extra.
        assertEquals("张三", next.getStringExtra("patientname"));
    }

    /** 信息查询 checks the identity typed in; a name changed after the code was sent is not passed on as checked. */
    @Test
    public void anIdentityChangedAfterTheCodeIsRefused() {
        login("13800000001", "123456");
        // Reached from the report menu, the same CheckActivity handles the identity check for
        // information queries.
        Activity menu = Robolectric.setupActivity(ReportMenuActivity.class);
        click(menu, R.id.info_reprot_textView);
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, waitForNext(menu)).setup().get();
        type(check, R.id.realName_editText, "张三");
        type(check, R.id.idCard_editText, "330302198001011230");
        String code = sendCode(check);
        // The name is changed only after the code was sent. The right code alone is therefore not
        // enough, because the identity it was sent for no longer matches.
        type(check, R.id.realName_editText, "张四");
        type(check, R.id.dxyzm_editText, code);
        click(check, R.id.getVCode);
        assertEquals("姓名或身份证号已修改，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the changed identity never reaches a next screen.
        assertNull(shadowOf(check).getNextStartedActivity());
    }
}
