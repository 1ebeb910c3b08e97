package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltanix.android.view.VisitsTimeView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.ReservationHistoryActivity;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.veltanix.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class BookingTest extends AppTest {

    /** Robolectric's ActivityThread has no system context, which the SDK-sandbox check of an embedded (LocalActivityManager) launch reads: that check is turned off. */
    @Before
    public void noSandboxCheck() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Waits for the screen's list to show a row whose text contains text, and taps it. */
    static void tapRow(Activity a, String text) {
        ListView list = list(a.getWindow().getDecorView());
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).toString().contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], 0);
    }

    static <T extends Activity> T open(Class<T> c, Intent next) {
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    @Test
    public void bookThroughTheSessionHospital() {
        login("13800000001", "123456");
        OrderActivity order = Robolectric.setupActivity(OrderActivity.class);
        Activity sections = order.getLocalActivityManager().getCurrentActivity();
        tapRow(sections, "内科");
        tapRow(sections, "心血管内科");
        DoctorListActivity doctors = open(DoctorListActivity.class, waitForNext(sections));
        tapRow(doctors, "王明");
        DoctorInfoActivity info = open(DoctorInfoActivity.class, waitForNext(doctors));
        VisitsTimeView grid = info.findViewById(R.id.worktimeview_detaildoctor);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, grid.getWidth() / 2f, grid.getHeight() * 3 / 14f, 0));
        SimpleListActivity times = open(SimpleListActivity.class, waitForNext(info));
        tapRow(times, "08:30");
        ReservationCompletionActivity done = open(ReservationCompletionActivity.class, waitForNext(times));
        click(done, R.id.sure);
        ReservationHistoryActivity history = open(ReservationHistoryActivity.class, waitForNext(done));
        assertEquals("预约成功，点击确定前往预约信息列表!", ShadowToast.getTextOfLatestToast());
        ListView mine = history.findViewById(android.R.id.list);
        waitFor(() -> mine.getCount() == 1);
    }
}
