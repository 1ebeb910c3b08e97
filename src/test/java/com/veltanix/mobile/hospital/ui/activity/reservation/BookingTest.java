/*
 * Walks the booking screens under Robolectric. It covers choosing department, doctor, slot and
 * time to make a booking, area mode, the completion form's checks, doctor search, the hospital
 * page's doctor list, favourites and comments on a doctor's profile, and cancelling or filtering
 * bookings. Screens are chained by taking the intent one activity started and building the next
 * from it with open. tapRow and list find and tap rows in whatever list a screen holds. Results
 * are read from the stub HospitalServer store and the local database. tenComments and scrollToEnd
 * are public so EvaluationTest can reuse them.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.Reservation;
import com.veltanix.android.htmlObject.MyHospitalObject;
import com.veltanix.android.view.VisitsTimeView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.service.WikiTest;
import com.veltanix.mobile.hospital.ui.activity.menu.user.ReservationHistoryActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation.DoctorEvaluationActivity;
import com.veltanix.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTest {

    /** Robolectric's ActivityThread has no system context, which the SDK-sandbox check of an embedded (LocalActivityManager) launch reads: that check is turned off. */
    @Before
    public void noSandboxCheck() {
        // Wraps the real flag implementation in a fake and turns off only the sandbox context
        // flag. The fake is swapped into the static FEATURE_FLAGS field before every test, since
        // OrderActivity hosts its screens through LocalActivityManager.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** Gives the doctor a full page of ten comments (the store has one). */
    public static void tenComments() {
        // Adds nine rows, i from 2 to 10, each with the day padded to two digits in evalTime. With
        // the store's one comment, doctor D001 then has ten.
        for (int i = 2; i <= 10; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("ysdm", "D001");
            row.put("uname", "用户" + i);
            row.put("evalTime", String.format("2020-02-%02d 10:00:00", i));
            row.put("content", "评价" + i);
            HospitalServer.store().add("evaluations", row);
        }
    }

    /** Scrolls the list to its last row and lets it stop there, as a user does to load the next page. */
    public static void scrollToEnd(ListView list) {
        // Selects the last position and waits until it is on screen. It then calls the list's
        // scroll listener with SCROLL_STATE_IDLE by hand so the screen's next-page check runs. The
        // listener must already be set, or the call fails on null.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static ListView list(View v) {
        // Depth-first search from v: returns v itself if it is a ListView, else the first ListView
        // found among its children in order, or null when there is none.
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
        // A one-element array holds the index because the lambda can only capture effectively
        // final locals. The loop does not stop at a match, so with several matching rows the last
        // one is tapped.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).toString().contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        // The item click goes through the list with a null view and row id 0.
        list.performItemClick(null, at[0], 0);
    }

    static <T extends Activity> T open(Class<T> c, Intent next) {
        // Asserts the intent targets c before building the activity from it, so the activity gets
        // the extras its caller put in.
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** Session hospital's departments → doctor → free slot of tomorrow morning → time → booking, found in my bookings. */
    @Test
    public void bookThroughTheSessionHospital() {
        login("13800000001", "123456");
        OrderActivity order = Robolectric.setupActivity(OrderActivity.class);
        // OrderActivity shows its tabs as embedded activities. The current one is the department
        // list, where 内科 is tapped before its 心血管内科 row.
        Activity sections = order.getLocalActivityManager().getCurrentActivity();
        tapRow(sections, "内科");
        tapRow(sections, "心血管内科");
        DoctorListActivity doctors = open(DoctorListActivity.class, waitForNext(sections));
        tapRow(doctors, "王明");
        DoctorInfoActivity info = open(DoctorInfoActivity.class, waitForNext(doctors));
        VisitsTimeView grid = info.findViewById(R.id.worktimeview_detaildoctor);
        // The grid must be visible and laid out before a point can be picked on it.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at half the width and 3/14 of the height, which is 150 px on
        // a 700 px grid.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, grid.getWidth() / 2f, grid.getHeight() * 3 / 14f, 0));
        SimpleListActivity times = open(SimpleListActivity.class, waitForNext(info));
        tapRow(times, "08:30");
        ReservationCompletionActivity done = open(ReservationCompletionActivity.class, waitForNext(times));
        click(done, R.id.sure);
        ReservationHistoryActivity history = open(ReservationHistoryActivity.class, waitForNext(done));
        assertEquals("预约成功，点击确定前往预约信息列表!", ShadowToast.getTextOfLatestToast());
        ListView mine = history.findViewById(android.R.id.list);
        waitFor(() -> mine.getCount() == 1);
        Reservation booked = (Reservation) mine.getItemAtPosition(0);
        assertEquals("王明 张三", booked.getYsmc() + " " + booked.getBrxm());
        // The booking took slot P001's second row, whose yylsh now equals the new booking's
        // serial.
        assertEquals(booked.getYylsh(), HospitalServer.store().select("slots", "pbid", "P001").get(1).get("yylsh"));
    }

    /** In area mode the department tab lists each department once over all hospitals, and their doctors. */
    @Test
    public void areaDepartmentTab() {
        // The AREA value under WHEREFROME starts the screen on the hospital list. The center tab
        // switches to the departments, where tapping 内科 gives four rows and its sub-department
        // lists three doctors.
        Intent area = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra(OrderActivity.WHEREFROME, OrderActivity.AREA);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, area).setup().get();
        assertEquals(HospitalListActivity.class, order.getLocalActivityManager().getCurrentActivity().getClass());
        click(order, R.id.center_tab_textView);
        Activity sections = order.getLocalActivityManager().getCurrentActivity();
        tapRow(sections, "内科");
        waitFor(() -> list(sections.getWindow().getDecorView()).getCount() == 4);
        tapRow(sections, "心血管内科");
        DoctorListActivity doctors = open(DoctorListActivity.class, waitForNext(sections));
        waitFor(() -> list(doctors.findViewById(R.id.addlistview_layout)).getCount() == 3);
    }

    /** The completion screen sends a guest to log in, and stops a bad ID card number or a blank name before any booking. */
    @Test
    public void completionChecksTheForm() {
        Intent slot = new Intent(RuntimeEnvironment.getApplication(), ReservationCompletionActivity.class);
        // Seven extras set to 1 are enough for the completion screen to build. Without a session
        // it starts LoginActivity with the login toast.
        for (String k : new String[] {"YYMC", "BZKSMC", "YSMC", "YYSJ", "PBID", "FZXH", "HOSPID"}) slot.putExtra(k, "1");
        open(LoginActivity.class, waitForNext(Robolectric.buildActivity(ReservationCompletionActivity.class, slot).setup().get()));
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        login("13800000001", "123456");
        ReservationCompletionActivity done = Robolectric.buildActivity(ReservationCompletionActivity.class, slot).setup().get();
        // A 17-digit number is rejected. Once a valid 18-digit one is typed, a name of a single
        // space is treated as missing.
        type(done, R.id.IdCardNo, "33030219800101123");
        click(done, R.id.sure);
        assertEquals("身份证号不正确,请重新填写", ShadowToast.getTextOfLatestToast());
        type(done, R.id.IdCardNo, "330302198001011230");
        type(done, R.id.userName, " ");
        click(done, R.id.sure);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(done).getNextStartedActivity());
        // No activity was started and the reservations table still holds two rows, so neither bad
        // form made a booking.
        assertEquals(2, HospitalServer.store().table("reservations").size());
    }

    /** A doctor search with no keyword is stopped; a pinyin code finds its doctor. */
    @Test
    public void doctorSearch() {
        // An empty DEPTID lists all seven doctors of hospital 1.
        Intent all = new Intent(RuntimeEnvironment.getApplication(), DoctorListActivity.class).putExtra("HOSPID", "1").putExtra("DEPTID", "");
        DoctorListActivity doctors = Robolectric.buildActivity(DoctorListActivity.class, all).setup().get();
        ListView list = list(doctors.findViewById(R.id.addlistview_layout));
        waitFor(() -> list.getCount() == 7);
        click(doctors, R.id.searchButton);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The keyword cf matches by pinyin code and narrows the list to one doctor.
        type(doctors, R.id.search_edit, "cf");
        click(doctors, R.id.searchButton);
        waitFor(() -> list.getCount() == 1 && list.getItemAtPosition(0).toString().contains("陈芳"));
        // a search that finds no one, then one that finds her again
        type(doctors, R.id.search_edit, "zzz");
        click(doctors, R.id.searchButton);
        // A keyword with no match shows nothing_layout. The next successful search must show the
        // list again and hide that placeholder.
        waitFor(() -> doctors.findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE);
        type(doctors, R.id.search_edit, "cf");
        click(doctors, R.id.searchButton);
        waitFor(() -> list.getCount() == 1);
        assertEquals(View.VISIBLE, doctors.findViewById(R.id.addlistview_layout).getVisibility());
        assertEquals(View.GONE, doctors.findViewById(R.id.nothing_layout).getVisibility());
    }

    /** The hospital page's doctor list asks B006 V2.0 for the session hospital's doctors. */
    @Test
    public void hospitalDoctorList() {
        login("13800000001", "123456");
        // A bare Activity is enough as the context from which MyHospitalObject starts
        // DoctorListActivity.
        Activity main = Robolectric.setupActivity(Activity.class);
        new MyHospitalObject(main).doctorList();
        DoctorListActivity doctors = open(DoctorListActivity.class, waitForNext(main));
        ListView list = list(doctors.findViewById(R.id.addlistview_layout));
        waitFor(() -> list.getCount() == 7);
        tapRow(doctors, "林强");
        // The tapped doctor is opened with HOSPID 1, the session hospital the list came from.
        assertEquals("1", waitForNext(doctors).getStringExtra("HOSPID"));
    }

    /** The favourite icon adds the doctor to the local table and takes him out again; the comments tab shows F003. */
    @Test
    public void doctorProfileFavouriteAndComments() {
        // my collections, opened before any doctor is saved, shows its placeholder; the user leaves it open
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tab_me_textView);
        click(main, R.id.wdzh_wdsc);
        // The controller is kept so the collections screen can be paused and resumed around the
        // favourite changes. This checks that it refreshes its placeholder on resume.
        ActivityController<Tab2Activity> mine = Robolectric.buildActivity(Tab2Activity.class, WikiTest.next(main, Tab2Activity.class)).setup();
        View none = mine.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.nothing_layout);
        assertEquals(View.VISIBLE, none.getVisibility());
        mine.pause();
        Intent d = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class).putExtra("YSDM", "D001").putExtra("HOSPID", "1").putExtra("YYMC", "鹿城示范医院");
        DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, d).setup().get();
        TextView name = info.findViewById(R.id.doctor_name);
        waitFor(() -> name.getText().toString().equals("王明"));
        click(info, R.id.collect_imageButton);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite is stored in the local TBL_DOCTOR_COLLECTION table under DOCTOR_CODE,
        // queried here directly through baseDAO.
        assertEquals(1, AppContext.baseDAO.query("TBL_DOCTOR_COLLECTION", new String[] {"DOCTOR_NAME"}, "DOCTOR_CODE=?", new String[] {"D001"}).getCount());
        mine.resume(); // back in the collections left open
        assertEquals(View.GONE, none.getVisibility());
        mine.pause();
        click(info, R.id.collect_imageButton);
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppContext.baseDAO.query("TBL_DOCTOR_COLLECTION", new String[] {"DOCTOR_NAME"}, "DOCTOR_CODE=?", new String[] {"D001"}).getCount());
        // The same doctor code at another hospital is another favourite.
        DoctorInfoActivity other = Robolectric.buildActivity(DoctorInfoActivity.class, new Intent(d).putExtra("HOSPID", "2")).setup().get();
        click(other, R.id.collect_imageButton);
        click(info, R.id.collect_imageButton);
        // Two rows for D001, one per hospital, show a favourite is kept by doctor and hospital
        // together.
        waitFor(() -> AppContext.baseDAO.query("TBL_DOCTOR_COLLECTION", new String[] {"DOCTOR_NAME"}, "DOCTOR_CODE=?", new String[] {"D001"}).getCount() == 2);
        click(info, R.id.end_tab_textView);
        // The comments tab fills container_layout only after the click, so the list is looked up
        // once it exists.
        waitFor(() -> list(info.findViewById(R.id.container_layout)) != null);
        ListView comments = list(info.findViewById(R.id.container_layout));
        waitFor(() -> comments.getCount() >= 1 && comments.getItemAtPosition(0).toString().contains("医生很耐心"));
    }

    /** The comments tab pages on: a page that fails can be asked again, and an empty last page keeps the rows. */
    @Test
    public void doctorCommentsPageOnAfterAFailure() {
        tenComments();
        Intent d = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class).putExtra("YSDM", "D001").putExtra("HOSPID", "1").putExtra("YYMC", "鹿城示范医院");
        DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, d).setup().get();
        click(info, R.id.end_tab_textView);
        waitFor(() -> list(info.findViewById(R.id.container_layout)) != null);
        ListView comments = list(info.findViewById(R.id.container_layout));
        waitFor(() -> comments.getCount() == 10);
        // The second page is asked for with the network off. The listener being set again shows
        // the list can ask once more.
        offline(() -> {
            scrollToEnd(comments);
            waitFor(() -> shadowOf(comments).getOnScrollListener() != null);
        });
        scrollToEnd(comments); // the second page is empty
        // The latest dialog is the loading one shown for the empty page. Once it is hidden, the
        // main looper is run so the list's update is applied before counting.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(10, comments.getCount());
        assertEquals(View.VISIBLE, comments.getVisibility());
    }

    /** Picks an entry of the my-bookings filter popup and returns the only row, once it shows state. */
    static View filter(ReservationHistoryActivity h, int entry, String state) {
        // Opens the filter popup from more_imageButton, clicks entry in its list and waits until
        // the list holds one row whose state text contains state. Entries 1, 2 and 3 give the
        // visited, missed and cancelled lists used below.
        click(h, R.id.more_imageButton);
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_list);
        menu.performItemClick(null, entry, 0);
        ListView list = h.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.register_state)).getText().toString().contains(state));
        return list.getChildAt(0);
    }

    /** Cancelling a booking frees its slot and moves it to the cancelled list. */
    @Test
    public void cancelABooking() {
        // A copy of booking 900 under serial 950 with a far-future time is added, and slot P002 is
        // marked as held by it. That gives one cancellable booking whose slot the cancel must
        // free.
        Map<String, Object> booking = new HashMap<>(HospitalServer.store().find("reservations", "yylsh", "900"));
        booking.put("yylsh", "950");
        booking.put("yysj", "2099-01-01 13:30:00");
        HospitalServer.store().add("reservations", booking);
        Map<String, Object> slot = HospitalServer.store().find("slots", "pbid", "P002");
        slot.put("yylsh", "950");
        login("13800000001", "123456");
        ReservationHistoryActivity h = Robolectric.setupActivity(ReservationHistoryActivity.class);
        ListView list = h.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        // The cancel link opens the CancelReservation dialog fragment, and its dialog_negative
        // button is what leads to the cancelled toast.
        list.getChildAt(0).findViewById(R.id.cancel_reservation_textView).performClick();
        waitFor(() -> h.getFragmentManager().findFragmentByTag("CancelReservation") != null);
        ((DialogFragment) h.getFragmentManager().findFragmentByTag("CancelReservation")).getDialog().findViewById(R.id.dialog_negative).performClick();
        waitFor(() -> "预约已成功取消".equals(ShadowToast.getTextOfLatestToast()));
        // The slot map fetched above now has an empty yylsh, so the cancel released the slot in
        // the store.
        assertEquals("", slot.get("yylsh"));
        waitFor(() -> list.getChildCount() == 0);
        // The booking leaves the current list and shows under filter entry 3 as cancelled.
        filter(h, 3, "取消此预约");
    }

    /** A past booking is listed as missed with no cancel link; a visit can be evaluated. */
    @Test
    public void pastBookingCannotBeCancelled() {
        login("13800000001", "123456");
        ReservationHistoryActivity h = Robolectric.setupActivity(ReservationHistoryActivity.class);
        // With no current bookings the placeholder shows first. Filter entry 2 then lists the
        // missed booking without a cancel link.
        waitFor(() -> h.findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, filter(h, 2, "已失约").findViewById(R.id.cancel_reservation_textView).getVisibility());
        // Entry 1 lists the visited booking, whose evaluate link passes its serial 901 to
        // DoctorEvaluationActivity.
        filter(h, 1, "已就诊").findViewById(R.id.evaluation_doctor_textView).performClick();
        assertEquals("901", open(DoctorEvaluationActivity.class, waitForNext(h)).getIntent().getStringExtra("YYLSH"));
    }
}
