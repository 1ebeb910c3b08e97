/*
 * Exercises the blood station menu. Its entries send a logged-out user to LoginActivity, and the
 * screen reached after login is checked. A known donor sees profile, donation records and tests; a
 * user with no donor data sees empty messages. Inventory shows levels per station, and the
 * publicity tabs show one month's tables. open() chains menu, login and target screen, and shown()
 * reads the publicity tab's nested expandable lists into one string. publicityOfAChosenMonth first
 * copies the server's donation and supply rows into last month so that month has data.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BloodStationTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds ids anywhere in the window, including views inside
        // fragments.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a blood menu entry logged out, logs in as user at the login gate and opens the screen it hands on to. */
    private static <T extends Activity> T open(String user, String password, int entry, Class<T> screen) {
        BloodMenuActivity menu = Robolectric.setupActivity(BloodMenuActivity.class);
        click(menu, entry);
        Activity login = login(waitForNext(menu), user, password, false);
        return Robolectric.buildActivity(screen, waitForNext(login)).setup().get();
    }

    @Test
    public void menuSendsLoggedOutUserToLogin() {
        BloodMenuActivity menu = Robolectric.setupActivity(BloodMenuActivity.class);
        android.content.Intent login = null;
        // All three entries are clicked on the same menu and each must start LoginActivity; the
        // loop keeps the last intent, from the publicity entry.
        for (int entry : new int[] {R.id.lineanrlayout_wdxx, R.id.lineanrlayout_xykc, R.id.lineanrlayout_cgxgs}) {
            click(menu, entry);
            login = waitForNext(menu);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        }
        assertEquals("6", login.getStringExtra("function")); // the publicity page the login hands on to
        click(menu, R.id.lineanrlayout_jgjs);
        // This entry starts nothing and only shows a toast.
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownDonorSeesProfileRecordsAndTests() {
        Activity tabs = open("13800000001", "123456", R.id.lineanrlayout_wdxx, BloodUserMeunActivity.class);
        // The profile loads asynchronously; once the name is shown, the other fields are read
        // without further waiting.
        waitFor(() -> text(tabs, R.id.dor_name_textview).equals("张三"));
        assertEquals("2次", text(tabs, R.id.don_blood_num_textview));
        assertEquals("2.0U", text(tabs, R.id.don_aphe_amount_textview));
        assertEquals("2025-06-01", text(tabs, R.id.don_last_date_textview));
        assertEquals("2025-10-12", text(tabs, R.id.bld_don_date_textview));

        click(tabs, R.id.center_tab_textView);
        // The records tab replaces the content, so the list is looked up again and must be visible
        // before its adapter is read.
        waitFor(() -> tabs.findViewById(android.R.id.list) != null && tabs.findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
        ListView list = tabs.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Only the row for that station is opened: its record layout must hold two entries, and
        // the second (index 1) is clicked, which starts BloodRecordActivity.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.blood_department_textview).equals("温州市中心血站")) {
                ViewGroup items = row.findViewById(R.id.item_blood_record_layout);
                assertEquals(2, items.getChildCount());
                items.getChildAt(1).performClick();
            }
        }
        Activity record = Robolectric.buildActivity(BloodRecordActivity.class, waitForNext(tabs)).setup().get();
        assertEquals("2.0U", text(record, R.id.blood_amount_textview));
        assertEquals("2025-06-01", text(record, R.id.don_date_textview));

        // The tab activity is still in use after the record screen was built, so the last tab can
        // be switched to directly.
        click(tabs, R.id.end_tab_textView);
        waitFor(() -> tabs.findViewById(R.id.blood_inspection_layout) != null
                && tabs.findViewById(R.id.blood_inspection_layout).getVisibility() == View.VISIBLE);
        assertEquals("X20250601", text(tabs, R.id.don_id_textview));
        assertEquals("2025-06-02", text(tabs, R.id.test_time_textview));
    }

    @Test
    public void unknownDonorSeesEmptyMessages() {
        Activity tabs = open("lisi", "654321", R.id.lineanrlayout_wdxx, BloodUserMeunActivity.class);
        // All three tabs use one nothing_textView whose text changes with the tab, so each click
        // waits for that tab's own message.
        waitFor(() -> text(tabs, R.id.nothing_textView).equals("没有个人信息"));
        click(tabs, R.id.center_tab_textView);
        waitFor(() -> text(tabs, R.id.nothing_textView).equals("没有献血记录"));
        click(tabs, R.id.end_tab_textView);
        waitFor(() -> text(tabs, R.id.nothing_textView).equals("没有检验信息"));
    }

    @Test
    public void inventoryShowsLevelsPerStation() {
        Activity inventory = open("13800000001", "123456", R.id.lineanrlayout_xykc, BloodInventoryActivity.class);
        ListView list = inventory.findViewById(android.R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("温州市中心血站", text(row, R.id.org_name_textview));
        assertEquals("紧缺", text(row, R.id.blood_A_textview));
        assertEquals("偏多", text(row, R.id.blood_O_textview));
        // For blood group A at the first station, the level is shown by which progress bar is
        // visible: bar 0 is shown and bar 1 is gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.blood_A_0_progressbar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.blood_A_1_progressbar).getVisibility());
        assertEquals("缺少", text(list.getAdapter().getView(1, null, list), R.id.blood_O_textview));
    }

    /** The last organisation of the publicity tab on show, as "title / its last kind / the group before the total / that kind's total amount". */
    private static String shown(Tab2Activity tab) {
        Fragment shown = tab.getSupportFragmentManager().findFragmentById(R.id.container_layout);
        ExpandableListView list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.list);
        ExpandableListAdapter a = list == null ? null : list.getExpandableListAdapter();
        if (a == null || a.getGroupCount() == 0) return "";
        int g = a.getGroupCount() - 1, c = a.getChildrenCount(g) - 1;
        ExpandableListView second = (ExpandableListView) a.getChildView(g, c, true, null, list);
        ExpandableListAdapter b = second.getExpandableListAdapter();
        return ((TextView) a.getGroupView(g, true, null, list)).getText() + " / "
                + ((TextView) b.getGroupView(0, true, null, second)).getText() + " / "
                + text(b.getChildView(0, b.getChildrenCount(0) - 2, true, null, second), R.id.tv_blood_list1) + " / "
                + text(b.getChildView(0, b.getChildrenCount(0) - 1, true, null, second), R.id.tv_blood_list6);
    }

    @Test
    public void publicityOfAChosenMonth() {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from zero, so m adds 1 for the texts and the picker is given m - 1
        // back.
        int y = last.get(Calendar.YEAR), m = last.get(Calendar.MONTH) + 1;
        // The month is not zero-padded: month 3 gives y + "-3-05 10:00:00".
        String when = y + "-" + m + "-05 10:00:00";
        for (String table : new String[] {"blood_donations", "blood_supplies"}) {
            // The table is iterated through a copy because add writes new rows into the same table
            // during the loop.
            for (Map<String, Object> row : new ArrayList<>(HospitalServer.store().table(table))) {
                // Each copy keeps every column but the date, so last month gets the same rows as
                // the originals with only the date moved.
                Map<String, Object> copy = new HashMap<>(row);
                copy.put(table.equals("blood_donations") ? "don_date" : "supply_date", when);
                HospitalServer.store().add(table, copy);
            }
        }
        Tab2Activity tab = open("13800000001", "123456", R.id.lineanrlayout_cgxgs, Tab2Activity.class);
        click(tab, R.id.end_tab_textView);
        click(tab, R.id.btn_bloodDate);
        // The button's date picker is taken as the latest dialog; updateDate sets day 1, and
        // onClick with BUTTON_POSITIVE confirms it without any UI.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m - 1, 1);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // This month suffix is appended to each organisation's title in the tables.
        String month = "(" + y + "年" + m + "月)";
        // Polls until the last organisation of the shown table is the expected one, so the whole
        // string is asserted only after the chosen month has loaded.
        waitFor(() -> shown(tab).startsWith("鹿城"));
        assertEquals("鹿城示范医院" + month + " / 血小板 / O型血 / 2", shown(tab));

        // Switching to the first tab loads the other table, still for the chosen month.
        click(tab, R.id.first_tab_textView);
        waitFor(() -> shown(tab).startsWith("瑞安"));
        assertEquals("瑞安市血站" + month + " / 全血 / O型血 / 300", shown(tab));
    }
}
