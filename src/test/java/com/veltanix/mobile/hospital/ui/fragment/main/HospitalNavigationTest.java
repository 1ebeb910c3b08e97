/*
 * Checks where the hospital home page's navigation bridge call leads. For the seeded main hospital
 * it opens the indoor navigation screen, with a building id and start page in a "tag" bundle. Once
 * the user's main hospital is switched to h0002 in the store, it opens the map screen instead.
 * `navigate` signs in, calls the bridge method directly on the interface registered under
 * hospital_control, and returns the intent it started.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belnezo.navi.NaviActivity;
import com.veltanix.android.htmlObject.MyHospitalObject;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalMapActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.HospitalServer;

/** HOSP-6: the hospital home page's navigation entry (hospital_control.hospitalNavigation()). */
public class HospitalNavigationTest extends AppTest {

    private Intent navigate() {
        login("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView page = main.findViewById(R.id.html5_webView);
        ((MyHospitalObject) shadowOf(page).getJavascriptInterface("hospital_control")).hospitalNavigation();
        return waitForNext(main);
    }

    @Test
    public void namedHospitalOpensIndoorNavigation() {
        Intent next = navigate();
        assertEquals(NaviActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B000A11DA4", next.getBundleExtra("tag").getString("bdid"));
        assertEquals("MainPage", next.getBundleExtra("tag").getString("openPage"));
    }

    @Test
    public void otherHospitalOpensTheMap() throws Exception {
        // The user row is changed before `navigate` signs in, so the login already reads h0002 as
        // the main hospital.
        HospitalServer.store().find("users", "yhid", "1").put("mainhospitalobjectid", "h0002");
        assertEquals(HospitalMapActivity.class.getName(), navigate().getComponent().getClassName());
    }
}
