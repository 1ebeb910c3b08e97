/*
 * Covers the home tab, which shows the chosen hospital's page in a WebView and exposes
 * MyHospitalObject to it as hospital_control. The tests cover loading the session hospital and its
 * cards, every bridge method the served page calls, switching hospital through the picker, a
 * guest's first-start pick, logging in from the page, the pay entry that picks a hospital first,
 * and Back in the picker. The picker is always built from the intent the home screen started.
 * Pausing and resuming the home controller is what makes it reload after a pick or a login.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.htmlObject.MyHospitalObject;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectNewActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.HospitalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyHospitalTest extends AppTest {

    /** Lets the screens' background tasks end here rather than in the next test. */

    private static WebView web(MainActivity main) {
        return (WebView) main.findViewById(R.id.html5_webView);
    }

    @Test
    public void homeTabLoadsTheChosenHospital() {
        login("13800000001", "123456");
        synchronized (HospitalServer.store()) { // the server answers once the user has left for 个人中心
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            assertTrue(shadowOf(web(main)).getLastLoadedUrl().endsWith("/wzzhjk/health/wiki/hospitals/1.html"));
            click(main, R.id.tab_me_textView);
        }
        // The hospital details, the one patient card and the hospital's location arrive
        // asynchronously, so they are waited for before being read.
        waitFor(() -> "鹿城医院".equals(AppContext.userSession.getHospitalallinfo().getHospitalShortName())
                && AppContext.userSession.getPatientCardList().size() == 1);
        assertEquals("0001230001", AppContext.userSession.getPatientCardList().get(0).getPatientcardid());
        assertEquals(28.016, AppContext.locations.get(0).getLatitude(), 1e-6);
    }

    /** Every button of the served home page calls a bridge method, and each opens its screen. */
    @Test
    public void homePageButtonsOpenTheirScreens() throws Exception {
        login("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String page;
        // Reads the HTML from the URL the WebView loaded, so the test sees the same page the stub
        // server serves.
        try (InputStream in = new URL(shadowOf(web(main)).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object bridge = shadowOf(web(main)).getJavascriptInterface("hospital_control");
        Set<String> called = new HashSet<>();
        // Finds every no-argument `hospital_control.name()` call in the page and invokes it by
        // reflection. A name with no public method of that name fails with NoSuchMethodException.
        Matcher m = Pattern.compile("hospital_control\\.(\\w+)\\(\\)").matcher(page);
        while (m.find()) {
            MyHospitalObject.class.getMethod(m.group(1)).invoke(bridge);
            called.add(m.group(1));
            // building only shows a not-yet-open toast and starts nothing.
            if (m.group(1).equals("building")) {
                assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
                continue;
            }
            // `getNextStartedActivity` consumes the intent, so each check sees only what that call
            // started. Being signed in, no call may redirect to login.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(m.group(1), next);
            assertNotEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        int declared = 0;
        for (java.lang.reflect.Method method : MyHospitalObject.class.getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) declared++;
        }
        // The set counts repeated calls once, so the page must call every @JavascriptInterface
        // method exactly as many distinct times as are declared; a method the page never calls
        // fails the test.
        assertEquals(declared, called.size());
    }

    @Test
    public void choosingAnotherHospitalChangesTheSessionHospital() {
        login("13800000001", "123456");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        click(home.get(), R.id.hospital_select_imageButton);
        HospitalSelectNewActivity pick = Robolectric.buildActivity(HospitalSelectNewActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ListView groups = (ListView) pick.findViewById(R.id.firstListView);
        ListView hospitals = (ListView) pick.findViewById(R.id.secondListView);
        // The picker shows three groups. Group 1 is picked, then its first hospital.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        groups.performItemClick(null, 1, 1);
        hospitals.performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        // The choice reaches the session at once, before the home screen reloads.
        assertEquals("47052556533030211A1001", AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());

        home.pause().resume();
        // After the resume both the server's user row and the session must show the new hospital,
        // and the page switches to hospitals/2.html.
        waitFor(() -> "h0002".equals(HospitalServer.store().find("users", "yhid", "1").get("mainhospitalobjectid"))
                && "瓯海医院".equals(AppContext.userSession.getHospitalallinfo().getHospitalShortName()));
        assertTrue(shadowOf(web(home.get())).getLastLoadedUrl().endsWith("hospitals/2.html"));
    }

    /** A first start as a guest: the picker opens by itself and its first hospital is chosen. */
    private static ActivityController<MainActivity> guestPicksAHospital() {
        // A guest's home screen starts the picker by itself, so its started intent is the picker.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        HospitalSelectNewActivity pick = Robolectric.buildActivity(HospitalSelectNewActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ListView hospitals = (ListView) pick.findViewById(R.id.secondListView);
        waitFor(() -> hospitals.getAdapter() != null);
        hospitals.performItemClick(null, 0, 0);
        home.pause().resume();
        return home;
    }

    @Test
    public void aGuestsChoiceLoadsItsHomePage() {
        ActivityController<MainActivity> home = guestPicksAHospital();
        // A guest's choice is kept on the application's tourist object, not in userSession.
        String chosen = com.veltanix.android.application.MyApplication.getInstance().getTourist().getHospitalallinfo().getHospitalNo();
        assertFalse(chosen.isEmpty());
        assertTrue(shadowOf(web(home.get())).getLastLoadedUrl().endsWith("hospitals/" + chosen + ".html"));
        // B002's answer closes the loading dialog, though a guest has no card task to close it
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        MyHospitalObject bridge = (MyHospitalObject) shadowOf(web(home.get())).getJavascriptInterface("hospital_control");
        bridge.hospitalIntroduction();
        // The chosen hospital number is passed as HOSPID to the introduction and as JGDM to the
        // floors.
        assertEquals(chosen, shadowOf(home.get()).getNextStartedActivity().getStringExtra("HOSPID"));
        bridge.hospitalFloors();
        assertEquals(chosen, shadowOf(home.get()).getNextStartedActivity().getStringExtra("JGDM"));
    }

    /** Logging in from 签约诊疗 reloads the page shown, here the user's own hospital, with the cards. */
    @Test
    public void aGuestWhoLogsInFromTheHomePageGetsTheCards() {
        ActivityController<MainActivity> home = guestPicksAHospital();
        // For a guest, 签约诊疗 goes to the login screen.
        click(home.get(), R.id.linearLayout_qyzl);
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        login("13800000001", "123456");
        home.pause().resume();
        // After login and a resume, the page reloads and the user's one card is loaded.
        waitFor(() -> AppContext.userSession.getPatientCardList().size() == 1);
    }

    @Test
    public void payingFirstChoosesTheHospitalThenLoadsItsCards() {
        login("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> AppContext.userSession.getPatientCardList().size() == 1);
        click(main, R.id.linearLayout_jfjs);
        HospitalSelectNewActivity pick = Robolectric.buildActivity(HospitalSelectNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView hospitals = (ListView) pick.findViewById(R.id.secondListView);
        waitFor(() -> hospitals.getAdapter() != null);
        // Clearing the cards before the pick means the size check afterwards proves the pick
        // itself reloads them.
        AppContext.userSession.getPatientCardList().clear();
        hospitals.performItemClick(null, 0, 0);
        Intent next = waitForNext(pick);
        assertEquals(Tab2Activity.class.getName(), next.getComponent().getClassName());
        // The pay entry continues to Tab2Activity with function "2" once a hospital is picked.
        assertEquals("2", next.getStringExtra("function"));
        assertEquals(1, AppContext.userSession.getPatientCardList().size());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void backInThePickerAsksToExitTheApp() {
        HospitalSelectNewActivity pick = Robolectric.setupActivity(HospitalSelectNewActivity.class);
        // Back is sent straight to `onKeyDown`; the picker stays open and shows a dialog whose
        // negative button is the one that exits.
        pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pick.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(pick.isFinishing());
    }
}
