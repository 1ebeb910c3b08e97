/*
 * Tests the menu pages reached from the area tab of MainActivity. entry opens one row of that menu
 * and builds whatever activity it started, and tap walks the location lists by matching values in
 * the row maps. open turns any started intent into a running activity by reflection. The tests
 * cover the law page before and after login, the drill-down from a district to a station, and
 * offline pages closing their loading dialog.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station.StationLocation2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station.StationLocation3Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station.StationLocation4Activity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReproductionTest extends AppTest {

    /** Opens an entry of the 生育登记 menu, which the area tab of the main screen shows in its place. */
    private static Activity entry(int row) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) ; // a guest without a hospital is sent to choose one
        click(main, R.id.tab_area_textView);
        waitFor(() -> main.findViewById(R.id.linearLayout_sydj) != null);
        click(main, R.id.linearLayout_sydj);
        waitFor(() -> main.findViewById(row) != null);
        click(main, row);
        // The activity the row started is built and returned, whatever its class.
        return open(waitForNext(main));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // The class is loaded from the intent's component name, so any started activity can be
            // opened; a class that cannot be loaded fails the test.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** Waits for the named row and taps it. */
    private static Activity tap(Activity a, String key, String name) {
        ListView lv = list(a);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // Rows are maps, and the first row whose value under key equals name is tapped.
        int row = 0;
        while (!((Map<?, ?>) lv.getItemAtPosition(row)).get(key).equals(name)) row++;
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        // Returns the page the tap opened.
        return open(waitForNext(a));
    }

    @Test
    public void lawPageOpensForALoggedInUser() throws Exception {
        Activity law = entry(R.id.lineanrlayout_flfg);
        // Before login the page shows its placeholder text instead of loading anything.
        assertEquals("未获得法律信息", ((TextView) law.findViewById(R.id.nothing_textView)).getText().toString());
        login("13800000001", "123456");
        law = entry(R.id.lineanrlayout_flfg);
        String url = shadowOf((WebView) law.findViewById(R.id.webView_qyzl)).getLastLoadedUrl();
        // The URL must sit under the hospital.server system property, and it is fetched to check
        // that the server really serves the page.
        assertEquals(System.getProperty("hospital.server") + "doctors/pic/jhsylaw/list.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("法律法规"));
        }
    }

    @Test
    public void stationLevelsLeadToTheStations() {
        // Two taps lead from the district list to the street list, and from there to the stations
        // page.
        Activity district = tap(entry(R.id.lineanrlayout_syjg), "Location", "鹿城区");
        Activity stations = tap(district, "Location", "五马街道");
        assertTrue(stations instanceof StationLocation4Activity);
        // That street has exactly one station.
        waitFor(() -> list(stations).getAdapter().getCount() == 1);
        Map<?, ?> station = (Map<?, ?>) list(stations).getItemAtPosition(0);
        assertEquals("五马街道计生服务站", station.get("NAME"));
        assertEquals("0577-88200001", station.get("TIME"));
    }

    @Test
    public void withTheServerOutOfReachTheAreaPagesCloseTheirLoadingDialog() {
        // Both pages start with a district's NAME and CODE.
        Intent district = new Intent().putExtra("NAME", "鹿城区").putExtra("CODE", "330302");
        offline(() -> {
            for (Class<? extends Activity> page : Arrays.asList(StationLocation2Activity.class, StationLocation3Activity.class)) {
                Robolectric.buildActivity(page, district).setup();
                android.app.Dialog loading = ShadowDialog.getLatestDialog();
                // The latest dialog right after setup is the page's loading dialog, and it must be
                // dismissed once the request fails.
                waitFor(() -> !loading.isShowing());
            }
        });
    }
}
