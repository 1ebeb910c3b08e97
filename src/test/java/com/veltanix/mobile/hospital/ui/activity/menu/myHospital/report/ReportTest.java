/*
 * Tests the report features: card-based report queries with an identity check, the inpatient
 * report entry, lab and exam report lists and details, barcode search typed or scanned, and
 * reports kept on the device after a barcode search. signIn logs in and opens the home screen
 * before every test, then waits until the session holds the user's card, because several screens
 * read cards from the session. Each step builds the next activity from the intent the previous one
 * started. Lists are driven through tapRow, which makes each row view with the adapter so no
 * layout pass is needed.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.Report;
import com.veltanix.android.htmlObject.MyHospitalObject;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardSelectActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.CheckActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.OutpatientList11Activity;
import com.veltanix.test.AppTest;
import com.veltanix.utils.barcode.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTest {

    /**
     * Holds the home screen opened in signIn, so a test can reach its web view's JavaScript
     * bridge.
     */
    private MainActivity home;

    /** Logs in; the home screen puts the user's cards (I008) into the session. */
    @Before
    public void signIn() {
        login("13800000001", "123456");
        home = Robolectric.setupActivity(MainActivity.class);
        // Waits until one card is in the session, since screens opened later read the cards from
        // there.
        waitFor(() -> AppContext.userSession.getPatientCardList().size() == 1);
    }

    private static String target(Intent intent) {
        // Returns the class name of the intent's target component, used to check which screen
        // comes next.
        return intent.getComponent().getClassName();
    }

    /** Taps row position of the list (its view made by the list's adapter). */
    private static void tapRow(ListView list, int position) {
        // getView with a null convertView makes a fresh row view for the listener to receive. The
        // position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void cardQueryChecksIdentityOnceThenOpensTheCardsReports() {
        Activity menu = Robolectric.setupActivity(ReportMenuActivity.class);
        click(menu, R.id.card_reprot_textView);
        Intent toList = waitForNext(menu);
        // The menu passes the session's cards in the intent. With one card in the session, the
        // list has one entry.
        List<?> cards = (List<?>) toList.getSerializableExtra("patientlist");
        assertEquals(1, cards.size());
        Activity list = Robolectric.buildActivity(OutpatientList11Activity.class, toList).setup().get();
        tapRow((ListView) list.findViewById(android.R.id.list), 0);
        Intent check = waitForNext(list);
        assertEquals(CheckActivity.class.getName(), target(check));
        // Without a recent check, tapping the card goes through CheckActivity, which is told to
        // continue to the report screen afterwards.
        assertEquals(HospitalReportActivity.class, check.getSerializableExtra("nextactivity"));
        AppContext.userSession.setCheckTime(new Date()); // as CheckActivity stamps it in showmode 4
        // The same row tapped again after the check time is set skips the check and opens the
        // report screen directly.
        tapRow((ListView) list.findViewById(android.R.id.list), 0);
        Intent report = waitForNext(list);
        assertEquals(HospitalReportActivity.class.getName(), target(report));
        // The card passed on is the user's own, patient p0001.
        assertEquals("p0001", ((PatientCardInfo) report.getSerializableExtra(HospitalReportActivity.PATIENTCARDINFO)).getPatientid());
    }

    /** 住院报告查询 at a hospital without the check list opens the payment centre's top-up tabs. */
    @Test
    public void inpatientReportsOpenTheTopUpTabs() {
        Activity menu = Robolectric.setupActivity(ReportMenuActivity.class);
        click(menu, R.id.inpatient_info_report_textView);
        Tab2Activity tabs = Robolectric.buildActivity(Tab2Activity.class, waitForNext(menu)).setup().get();
        // The last tab's label shows that the payment centre's top-up tabs opened, not a report
        // list.
        assertEquals("住院充值", ((TextView) tabs.findViewById(R.id.end_tab_textView)).getText().toString());
    }

    /** Home page 报告查询 -> 卡号查询 -> the user's own card: its lab reports (血常规, 尿培养) and its exam report (胸部CT). */
    @Test
    public void labAndExamReportsOfTheUsersCardAreListedAndOpened() {
        ((MyHospitalObject) shadowOf((WebView) home.findViewById(R.id.html5_webView)).getJavascriptInterface("hospital_control")).searchReport11Service();
        // The bridge call on the home screen's web view started the report menu, which is built
        // here from that intent.
        Activity menu = Robolectric.buildActivity(ReportMenuActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(menu, R.id.card_reprot_textView);
        Activity cards = Robolectric.buildActivity(CardSelectActivity.class, waitForNext(menu)).setup().get();
        tapRow((ListView) cards.findViewById(android.R.id.list), 0);
        Activity tabs = Robolectric.buildActivity(HospitalReportActivity.class, waitForNext(cards)).setup().get();
        ListView list = (ListView) tabs.findViewById(android.R.id.list);
        // The lab tab loads its two reports asynchronously, so both must be there before any row
        // is tapped.
        waitFor(() -> list.getAdapter().getCount() == 2);
        tapRow(list, 0);
        Intent detail = waitForNext(tabs);
        assertEquals("JY0001", ((Report) detail.getParcelableExtra("report")).getBgdh());
        Activity info = Robolectric.buildActivity(ReportInfoActivity.class, detail).setup().get();
        assertEquals("血常规", ((TextView) info.findViewById(R.id.sjmd)).getText().toString());
        // The detail intent carries the lab report's two ZB entries alongside the report itself.
        assertEquals(2, detail.getParcelableArrayListExtra("ZB").size());
        tapRow(list, 1);
        assertEquals("尿培养", ((Report) waitForNext(tabs).getParcelableExtra("report")).getSjmd());

        // Switching to the center tab replaces the list view. The wait compares it with the lab
        // list so the old list's count is never read by mistake.
        click(tabs, R.id.center_tab_textView);
        waitFor(() -> {
            ListView exams = (ListView) tabs.findViewById(android.R.id.list);
            return exams != list && exams.getAdapter().getCount() == 1;
        });
        tapRow((ListView) tabs.findViewById(android.R.id.list), 0);
        detail = waitForNext(tabs);
        assertEquals("JC0001", ((Report) detail.getParcelableExtra("report")).getBgdh());
        // The exam report opens with the ShowType extra set to 1.
        assertEquals(1, detail.getIntExtra(ReportInfoActivity.ShowType, 0));
    }

    @Test
    public void barcodeTypedOrScannedOpensTheReport() {
        Activity search = Robolectric.setupActivity(BarcodeForReportActivity.class);
        type(search, R.id.barcodeNum, "880001");
        click(search, R.id.search_button);
        assertEquals("JY0001", ((Report) waitForNext(search).getParcelableExtra("report")).getBgdh());

        click(search, R.id.scanText);
        // The scan screen is started for a result. Here the capture screen also accepts a typed
        // barcode, and its result is handed back through receiveResult, so the search runs just as
        // it would after a real scan.
        Intent scan = shadowOf(search).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        type(capture, R.id.capture_barcode_editText, "880002");
        click(capture, R.id.capture_confirm_button);
        shadowOf(search).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("JY0002", ((Report) waitForNext(search).getParcelableExtra("report")).getBgdh());
    }

    @Test
    public void emptyBarcodeIsStoppedAndUnknownOneIsNotFound() {
        Activity search = Robolectric.setupActivity(BarcodeForReportActivity.class);
        // With no barcode typed, the search stops with a toast that is already showing when the
        // click returns.
        click(search, R.id.search_button);
        assertEquals("请输入条码号", ShadowToast.getTextOfLatestToast());
        type(search, R.id.barcodeNum, "999999");
        click(search, R.id.search_button);
        // The answer for an unknown barcode arrives asynchronously, hence the wait, and no report
        // screen is started.
        waitFor(() -> "报告不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void reportFoundByBarcodeIsKeptListedAndDeleted() {
        // The stored-reports screen is keyed by the hospital's org number, taken from the session.
        Intent intent = new Intent().putExtra("JGDM", AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
        Activity stored = Robolectric.buildActivity(GetReportActivity.class, intent).setup().get();
        click(stored, R.id.scan_imageButton);
        Activity search = Robolectric.buildActivity(SearchReport6Activity.class, waitForNext(stored)).setup().get();
        type(search, R.id.barcodeNum, "880002");
        click(search, R.id.search_button);
        Intent detail = waitForNext(search);
        assertEquals(1, detail.getParcelableArrayListExtra("XJ").size());
        // The test expects that setting up the detail screen keeps the report, because the list
        // reopened below then has one row.
        Robolectric.buildActivity(ReportInfoActivity.class, detail).setup();

        stored = Robolectric.buildActivity(GetReportActivity.class, intent).setup().get();
        ListView list = (ListView) stored.findViewById(R.id.reportList);
        assertEquals(1, list.getAdapter().getCount());
        // The trash button asks for confirmation. As the empty list shows, the dialog's negative
        // button confirms the deletion here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // Reopening the screen shows that the deletion was stored, not only removed from the
        // adapter.
        stored = Robolectric.buildActivity(GetReportActivity.class, intent).setup().get();
        assertEquals(0, ((ListView) stored.findViewById(R.id.reportList)).getAdapter().getCount());
    }
}
