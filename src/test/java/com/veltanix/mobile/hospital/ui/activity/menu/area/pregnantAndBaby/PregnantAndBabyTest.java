/*
 * Robolectric tests that drive the maternal and child health area menu end to end against the data
 * held by HospitalServer: open the menu from MainActivity, fill a form, submit, then find the
 * result in the records screens. Each step waits for the intent the previous activity started and
 * builds that activity from it, so the steps only work in the order written. The list helpers read
 * rows as Maps by key and look in the visible fragment first, so they also work on tabbed screens.
 * Addresses are entered by walking SimpleListActivity levels, and the last intent is handed back
 * to the paused form as a new intent.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PregnantAndBabyTest extends AppTest {

    /** The 妇幼保健 menu, opened from the area tab of the main screen. */
    private static Activity menu() {
        // setupActivity runs the main screen through resume, so any redirect it starts has already
        // been queued by the time it returns.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) ; // a guest without a hospital is sent to choose one
        click(main, R.id.tab_area_textView);
        // The area tab builds its content asynchronously, so clicking before the view exists would
        // find nothing to click.
        waitFor(() -> main.findViewById(R.id.lineanrlayout_fybj) != null);
        click(main, R.id.lineanrlayout_fybj);
        return open(waitForNext(main));
    }

    private static Activity open(Intent intent) {
        // The controller is dropped, so use controller() instead when the test must pause, resume
        // or deliver a new intent.
        return controller(intent).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent intent) {
        try {
            // The class is taken from the intent's component name, so any target screen can be
            // built, and setup drives it through resume with this intent as getIntent(). The
            // generic cast is unchecked, which is why the annotation is there.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            // A target class that cannot be loaded fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** The list of the screen, or of the tab it shows. */
    private static ListView list(Activity a) {
        // The first visible fragment wins, because tabbed screens keep their lists inside
        // fragments where the activity's own lookup would miss them. The cast means a plain
        // Activity that is not a FragmentActivity throws ClassCastException here.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return (ListView) f.getView().findViewById(android.R.id.list);
        }
        // This fallback is used when no fragment is visible, as on a screen without tabs.
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static Object item(Activity a, int row, String key) {
        // Rows are Maps, so an absent key gives null rather than an error.
        return ((Map<?, ?>) list(a).getItemAtPosition(row)).get(key);
    }

    private static int rows(Activity a) {
        // A list whose data has not loaded has no adapter yet, and counting that as zero lets
        // waitFor polls start before the data arrives.
        return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
    }

    private static void tap(Activity a, int row) {
        ListView lv = list(a);
        // A fresh row view (null convertView) is passed with the row's own item id, so the list's
        // item-click listener fires exactly as it would for a user tap.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the address field and picks the named entry at each level; the single-task form gets the result.
     * "A|B" picks A, comes back to the level and picks B instead.
     */
    private static void pickAddress(ActivityController<Activity> form, int field, String... names) {
        click(form.get(), field);
        // The field tap starts the first address level, and each later level comes from the intent
        // of the previous pick.
        Intent next = waitForNext(form.get());
        for (String name : names) {
            SimpleListActivity level = (SimpleListActivity) open(next);
            // The pipe is escaped because split takes a regex. For example "瓯海区|鹿城区" makes two
            // picks on the same level activity, each followed by waiting for the intent it starts.
            for (String pick : name.split("\\|")) {
                int row = 0;
                while (!item(level, row, "dzmc").equals(pick)) row++;
                tap(level, row);
                next = waitForNext(level);
            }
        }
        // After the final pick, the intent must point back at the form's own class, which proves
        // the chain of levels ended.
        assertEquals(form.get().getClass().getName(), next.getComponent().getClassName());
        // Pausing, delivering the intent and resuming copies how a running single-task activity
        // receives a relaunch.
        form.pause().newIntent(next).resume();
    }

    @Test
    public void registersAPregnancyAndFindsItInTheRecords() {
        // Logging in first is what prefills the name field that the next assertion reads.
        login("13800000001", "123456");
        Activity m = menu();
        click(m, R.id.lineanrlayout_yfjd);
        ActivityController<Activity> form = controller(waitForNext(m));
        assertEquals("张三", text(form.get(), R.id.pregnant_name_editText));
        // The first level picks one district and then another, so the displayed address shows only
        // the later district, proving that a re-pick replaces the earlier choice.
        pickAddress(form, R.id.pregnant_address_textText, "瓯海区|鹿城区", "五马街道");
        assertEquals("鹿城区 五马街道", text(form.get(), R.id.pregnant_address_textText));
        type(form.get(), R.id.pregnant_xxaddress_editText, "五马街1号");
        click(form.get(), R.id.submit_pregnant_button);
        // The toast is checked only after the submit has started the next screen, which is when
        // the save has finished.
        Intent saved = waitForNext(form.get());
        assertEquals("建档成功", ShadowToast.getTextOfLatestToast());
        Activity tabs = open(saved);
        assertEquals(2, rows(tabs)); // the street's and the district's agency are recommended
        assertEquals("五马街道社区卫生服务中心", item(tabs, 0, "jgmc"));

        // The menu activity m is still alive, so the records screen can be opened from it after
        // the form flow.
        click(m, R.id.lineanrlayout_jdjl);
        Activity records = open(waitForNext(m));
        // Records load asynchronously, so tapping row 0 before any rows exist would fail.
        waitFor(() -> rows(records) > 0);
        tap(records, 0);
        Activity detail = open(waitForNext(records));
        assertEquals("张三", text(detail, R.id.pregnant_name_textView));
        assertEquals("330302198001011230", text(detail, R.id.pregnant_idcard_textView));
        assertEquals("五马街1号", text(detail, R.id.pregnant_hjaddressxx_textText));
    }

    @Test
    public void registersANewbornAndFindsItInTheRecords() {
        login("13800000001", "123456");
        Activity m = menu();
        click(m, R.id.lineanrlayout_etjd);
        ActivityController<Activity> form = controller(waitForNext(m));
        type(form.get(), R.id.pregnant_name_editText, "王芳");
        click(form.get(), R.id.pregnant_csrq_editText);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January, and 2020-0-9 shows as "2020 - 1
        // - 9" in the field.
        date.updateDate(2020, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(form.get(), R.id.pregnant_csrq_editText).equals("2020 - 1 - 9"));
        // Ticking this box copies the address later picked for pregnant_address_textText into
        // pregnant_jzaddress_textText, which is the field asserted below.
        click(form.get(), R.id.pregnant_sameplace_checkBox);
        pickAddress(form, R.id.pregnant_address_textText, "瓯海区", "景山街道");
        assertEquals("瓯海区 景山街道", text(form.get(), R.id.pregnant_jzaddress_textText));
        click(form.get(), R.id.submit_pregnant_button);
        // A successful newborn submit is shown by the start of Tab2Activity rather than by a
        // toast.
        assertEquals(Tab2Activity.class.getName(), waitForNext(form.get()).getComponent().getClassName());

        click(m, R.id.lineanrlayout_jdjl);
        Activity records = open(waitForNext(m));
        // Newborn records sit on the second tab. list() then returns that tab's list because its
        // fragment is the visible one.
        click(records, R.id.end_tab_textView);
        waitFor(() -> rows(records) > 0);
        tap(records, 0);
        Activity detail = open(waitForNext(records));
        assertEquals("王芳", text(detail, R.id.baby_name_textView));
        assertEquals("2020 - 1 - 9", text(detail, R.id.pregnant_csrq_textView));
        assertEquals("瓯海区 景山街道", text(detail, R.id.pregnant_xzaddress_textText));
    }

    @Test
    public void recordsOpenAfterLoggingIn() {
        // No login here, so the records entry starts the login screen first, and after login the
        // login screen starts the records screen itself.
        Activity m = menu();
        click(m, R.id.lineanrlayout_jdjl);
        Activity login = open(waitForNext(m));
        type(login, R.id.login_userName_editText, "13800000001");
        type(login, R.id.login_password_editText, "123456");
        click(login, R.id.login_button);
        Activity records = open(waitForNext(login));
        waitFor(() -> text(records, R.id.nothing_textView).equals("没有相关数据"));
    }

    @Test
    public void searchesAgenciesByNameAndPagesOn() {
        // 21 agencies are one full page of 20 plus one more, so the second page must hold exactly
        // one row.
        for (int i = 0; i < 21; i++) {
            Map<String, Object> agency = new HashMap<>();
            agency.put("jgmc", "龙湾第" + i + "服务站");
            agency.put("dizhi", "温州市龙湾区");
            stubserver.HospitalServer.store().add("agencies", agency);
        }
        Activity m = menu();
        click(m, R.id.lineanrlayout_jdjg);
        Activity search = open(waitForNext(m));
        waitFor(() -> rows(search) == 2); // 鹿城区 first
        click(search, R.id.searchButton);
        // An empty search only shows a toast, and the earlier two rows stay.
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_edit, "龙湾");
        click(search, R.id.searchButton);
        waitFor(() -> rows(search) == 20);
        ListView lv = list(search);
        // The last visible position has to reach 19, the last row of the page, before the scroll
        // listener will ask for more.
        lv.setSelection(19);
        waitFor(() -> lv.getLastVisiblePosition() == 19);
        // ListView has no public getter for its scroll listener, so AbsListView's private field is
        // read by reflection.
        android.widget.AbsListView.OnScrollListener more = ReflectionHelpers.getField(lv, "mOnScrollListener");
        // State 0 is SCROLL_STATE_IDLE, the state that makes the listener load the next page.
        more.onScrollStateChanged(lv, 0);
        waitFor(() -> rows(search) == 21);
        // The 21st agency, numbered 20, lands at index 20 as the only row of page two.
        assertEquals("龙湾第20服务站", item(search, 20, "jgmc"));
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormStopsMissingOrBadEntries() {
        // The form is opened directly, without the menu or a login, so only its own validation is
        // exercised.
        Activity form = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PregnantActivity.class));
        // Each case gives a name, phone, ID and the expected toast, and breaks exactly one field:
        // an empty name, a phone one digit short, and an ID that differs from the valid one only
        // in its last character.
        String[][] cases = {{"", "13800000001", "330302198001011230", "必选项不能为空"},
                {"张三", "1380000001", "330302198001011230", "请输入正确手机号码"},
                {"张三", "13800000001", "330302198001011231", "请输入正确的身份证号"}};
        ((TextView) form.findViewById(R.id.pregnant_address_textText)).setText("鹿城区 五马街道");
        // The same activity is reused for every case, and type overwrites all three fields, so one
        // case never carries into the next. The address was set directly beforehand so that it is
        // never the field reported.
        for (String[] c : cases) {
            type(form, R.id.pregnant_name_editText, c[0]);
            type(form, R.id.pregnant_phone_editText, c[1]);
            type(form, R.id.pregnant_idcard_editText, c[2]);
            click(form, R.id.submit_pregnant_button);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected submits may have started another screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
