/*
 * Tests topping up a patient card through Alipay and UnionPay against the stub hospital server,
 * and checks that the stored balance changes only when the payment stub is set to paid. openTopup
 * signs in, copies the user's cards from the stub store into the session, opens the payment centre
 * and follows the first card's charge button to the top-up screen. pay types an amount and presses
 * top up. The paid flags on PayTask and PayActivity are static switches shared by all tests, so
 * @After resets both, and balances are read straight from the stub store's cards table.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.unionpay.uppay.PayActivity;
import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.test.AppTest;
import com.veltanix.utils.baseutil.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.HospitalServer;

import static com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopupTest extends AppTest {

    /**
     * This runs after every test. Without it, a paid flag set by one test would turn the next
     * test's payment into a success.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
        PayActivity.setPaid(false);
    }

    private static String balance() {
        // Reads the ye column of patient p0001's card row in the stub store as text, such as
        // 200.00.
        return (String) HospitalServer.store().find("cards", "patientid", "p0001").get("ye");
    }

    /** Logs in with user 1's cards in the session, as the home screen leaves them, and opens 充值 in the payment centre. */
    private static TopupAndDetailActivity openTopup() throws Exception {
        login("13800000001", "123456");
        // The payment centre lists cards from the session. The rows stored for user id 1 are
        // therefore serialized with Gson and parsed back into the session's card list before the
        // screen opens.
        AppContext.userSession.setPatientCardList(JsonParser.fromJson2Card(new Gson().toJson(HospitalServer.store().select("cards", "yhid", "1"))));
        Tab2Activity centre = Robolectric.buildActivity(Tab2Activity.class, new Intent().putExtra("function", "2")).setup().get();
        ListView list = centre.findViewById(android.R.id.list);
        waitFor(() -> shows(list, "￥200.00"));
        // The first row's charge button can be clicked only once the list shows the balance, which
        // is why the wait above comes first.
        list.getChildAt(0).findViewById(R.id.charge_button).performClick();
        return Robolectric.buildActivity(TopupAndDetailActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
    }

    private static void pay(Activity topup, String amount) {
        type(topup, R.id.transfer_money_textView, amount);
        click(topup, R.id.topup_button);
    }

    @Test
    public void alipayTopUpChangesTheBalanceOnlyWhenPaid() throws Exception {
        TopupAndDetailActivity topup = openTopup();
        pay(topup, "100");
        // Without the paid flag, the screen finishes on the 支付失败 toast and the balance stays at
        // its starting 200.00.
        waitFor(topup::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("200.00", balance());

        PayTask.setPaid(true);
        topup = openTopup();
        pay(topup, "100");
        waitFor(topup::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The starting 200.00 plus the 100 topped up gives 300.00.
        assertEquals("300.00", balance());

        // The top-up screen is rebuilt from the same intent so its history tab can be opened. That
        // tab lists the recorded Alipay top-up of 100.
        TopupAndDetailActivity history = Robolectric.buildActivity(TopupAndDetailActivity.class, topup.getIntent()).setup().get();
        click(history, R.id.end_tab_textView);
        View records = history.findViewById(R.id.container_layout);
        waitFor(() -> shows(records, "支付宝充值") && shows(records, "￥100.00"));
    }

    /** Runs the UnionPay plugin that the screen started and hands its answer back. */
    private static void answerUnionPay(TopupAndDetailActivity topup) {
        // Takes the plugin intent the screen started, runs the plugin activity, and hands its
        // result code and data back through receiveResult, as the system would when the plugin
        // returns.
        Intent plugin = waitForNext(topup);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
        shadowOf(topup).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    @Test
    public void unionPayTopUpChangesTheBalanceOnlyWhenPaid() throws Exception {
        TopupAndDetailActivity topup = openTopup();
        click(topup, R.id.llyinlian);
        pay(topup, "50.5");
        answerUnionPay(topup);
        // Polls the order row keyed by this screen's orderId until its status column reads 3. The
        // checks that follow therefore run only after the unpaid answer has been processed.
        waitFor(() -> "3".equals(HospitalServer.store().find("orders", "orderid", topup.orderId).get("status")));
        // After the failed payment the button is clickable again, so the same screen can retry
        // without being reopened.
        assertTrue(topup.findViewById(R.id.topup_button).isClickable());
        assertEquals("200.00", balance());

        PayActivity.setPaid(true);
        pay(topup, "50.5");
        answerUnionPay(topup);
        // On success the screen finishes at once, but the balance update is polled: 200.00 plus
        // 50.5 gives 250.50.
        assertTrue(topup.isFinishing());
        waitFor(() -> "250.50".equals(balance()));
    }

    @Test
    public void amountChecks() throws Exception {
        TopupAndDetailActivity topup = openTopup();
        pay(topup, "");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        // The amount 6000 is only typed, never submitted. The screen disables the top-up button
        // for that amount as soon as it is entered.
        type(topup, R.id.transfer_money_textView, "6000");
        assertFalse(topup.findViewById(R.id.topup_button).isClickable());
    }
}
