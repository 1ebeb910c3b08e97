/*
 * Logs in and opens the regional diagnosis entry from the area tab of MainActivity. It then checks
 * that DiagnosisActivity's WebView loaded the server page, with the user's name and card number as
 * query parameters. Last, it fetches the same page over HTTP and looks for its title text in the
 * body.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.webkit.WebView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiagnosisTest extends AppTest {

    @Test
    public void regionalDiagnosisPageOpensForTheUser() throws Exception {
        login("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tab_area_textView);
        // The entry exists only once the area tab's content is in the window, so it is waited for
        // before the click.
        waitFor(() -> main.findViewById(R.id.linearLayout_qyzl) != null);
        click(main, R.id.linearLayout_qyzl);
        DiagnosisActivity page = Robolectric.buildActivity(DiagnosisActivity.class, waitForNext(main)).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView_qyzl)).getLastLoadedUrl();
        // The base comes from the hospital.server system property and the path is appended
        // directly, so the property must end with a slash.
        String path = System.getProperty("hospital.server") + "zhyl/patient/patient!list.htm";
        // The query values are compared unencoded, exactly as they reach the WebView.
        assertEquals(path + "?username=张三&cardnumber=330302198001011230", url);
        // Fetches the path without the query and reads the whole body as UTF-8.
        try (InputStream in = new URL(path).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("区域诊疗"));
        }
    }
}
