/*
 * Covers doctor evaluations: writing one for a visited booking, seeing it in the user's own list
 * and deleting it with a swipe, paging a doctor's comment list past a failed load, and the login
 * redirect for a guest. It borrows the comment fixtures and scroll helper from BookingTest and the
 * intent helper from WikiTest. Results are checked in the stub HospitalServer store.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.service.WikiTest;
import com.veltanix.mobile.hospital.ui.activity.reservation.BookingTest;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluationTest extends AppTest {

    /**
     * Sends a touch gesture to the row at y 10. A down at from is followed by four moves 20 ms
     * apart, each a quarter of the way, and an up at to after 100 ms. For from 470 and to 10 the
     * moves land at 355, 240, 125 and 10.
     */
    private static void swipe(View row, float from, float to) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 4; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void aVisitedBookingIsEvaluatedListedInMyEvaluationsAndSwipedAway() {
        login("13800000001", "123456");
        // as the 评价医生 link of the visited booking 901 opens it
        DoctorEvaluationActivity evaluate = Robolectric.buildActivity(DoctorEvaluationActivity.class,
                new Intent().putExtra("YSMC", "王明").putExtra("YYLSH", "901")).setup().get();
        View submit = evaluate.findViewById(R.id.submit_comment);
        // Submit stays disabled while the comment is empty. Typing enables it and the counter
        // shows the character count, 5 for this five-character text. Clearing the text disables it
        // again.
        assertFalse(submit.isEnabled());
        assertEquals(View.GONE, evaluate.findViewById(R.id.testcancel).getVisibility()); // a test control
        type(evaluate, R.id.comment, "医生很耐心");
        assertTrue(submit.isEnabled());
        assertEquals("已输入5字", ((TextView) evaluate.findViewById(R.id.textCount)).getText().toString());
        type(evaluate, R.id.comment, "");
        assertFalse(submit.isEnabled());
        type(evaluate, R.id.comment, "医生很耐心");
        click(evaluate, R.id.submit_comment);
        waitFor(evaluate::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tab_me_textView);
        click(main, R.id.wdzh_wdpj);
        // WikiTest.next gives the intent the tapped row started, and the list screen is built from
        // it.
        MyEvaluableDoctorListActivity mine = Robolectric.buildActivity(MyEvaluableDoctorListActivity.class,
                WikiTest.next(main, MyEvaluableDoctorListActivity.class)).setup().get();
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("    医生很耐心", ((TextView) row.findViewById(R.id.my_comment)).getText().toString());
        assertEquals("就诊医生 ：王明", ((TextView) row.findViewById(R.id.diagnostic_doctor)).getText().toString());
        View content = ((ViewGroup) row.findViewById(R.id.evaluation_SwipeLayout)).getChildAt(1);
        // Swiping left from 10 px inside the right edge to x 10 opens the row. It is open when the
        // content, child 1 of the swipe layout, sits left by exactly the delete button's width.
        swipe(row, row.getWidth() - 10, 10);
        waitFor(() -> content.getTranslationX() == -row.findViewById(R.id.evaluable_delete_button).getWidth());
        row.findViewById(R.id.evaluable_delete_button).performClick();
        waitFor(() -> "您还没有评价医生".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        // Deleting the only row empties the list, shows the no-evaluations toast and removes the
        // store's evaluation for booking 901.
        assertNull(HospitalServer.store().find("evaluations", "orderobjectid", "o901"));
    }

    /** A doctor's comments page on: a page that fails can be asked again, and an empty last page keeps the rows. */
    @Test
    public void doctorCommentsPageOnAfterAFailure() {
        BookingTest.tenComments();
        DoctorEvaluationListActivity page = Robolectric.buildActivity(DoctorEvaluationListActivity.class, new Intent().putExtra("YSDM", "D001")).setup().get();
        ListView list = page.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 11); // and the load-more footer
        // The next page is asked for with the network off. Waiting for the scroll listener to be
        // set again shows the list can ask once more after the error toast.
        offline(() -> {
            BookingTest.scrollToEnd(list);
            waitFor(() -> shadowOf(list).getOnScrollListener() != null);
        });
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        BookingTest.scrollToEnd(list); // the second page is empty
        // The empty second page removes the footer but keeps the ten rows and leaves the list on
        // screen.
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(10, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void myEvaluationsWithoutASessionAskForLogin() {
        // Built with no session, the screen shows the login toast, starts LoginActivity and
        // finishes itself.
        MyEvaluableDoctorListActivity mine = Robolectric.setupActivity(MyEvaluableDoctorListActivity.class);
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), waitForNext(mine).getComponent().getClassName());
        assertTrue(mine.isFinishing());
    }
}
