/*
 * Robolectric tests for the hospital service screens that MainActivity's home page opens through
 * its JavaScript bridge. open() logs in, takes the MyHospitalObject registered on the page's
 * WebView as "hospital_control", calls one button method, and builds the activity that call
 * started. Results come from the HospitalServer store. Tests may change the store beforehand, such
 * as the user's hospital or the seeded drugs, and this must happen before open() because open()
 * performs the login.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.htmlObject.MyHospitalObject;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalFloorsActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalInfoActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common.HospitalMapActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code4.FindDrugActivity;
import com.veltanix.mobile.hospital.ui.fragment.myHospital.ServiceChargeFragment;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.HospitalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HospitalServicesTest extends AppTest {


    /** Logs in user 1 (at hospital h0001 unless moved) and opens the screen a home page button opens. */
    private static <T extends Activity> T open(Class<T> screen, Consumer<MyHospitalObject> button) {
        login("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The button's bridge method is called directly, without clicking anything in the HTML
        // page.
        button.accept((MyHospitalObject) shadowOf((WebView) main.findViewById(R.id.html5_webView)).getJavascriptInterface("hospital_control"));
        // The intent is read without waiting, so the bridge method must start its activity
        // synchronously.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void moveUserTo(String hospitalObjectId) {
        // Editing the user row before open() logs in means the login returns the new hospital.
        HospitalServer.store().find("users", "yhid", "1").put("mainhospitalobjectid", hospitalObjectId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object row(ListView list, int position, String key) {
        // getItem returns the adapter's row Map, and the key lookup yields null for a missing key.
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
    }

    @Test
    public void hospitalInfoShowsTheStandInData() {
        HospitalInfoActivity info = open(HospitalInfoActivity.class, MyHospitalObject::hospitalIntroduction);
        // Fields are read through the decor view because the screen fills them after loading.
        View root = info.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.hospital_name).length() > 0);
        assertEquals("鹿城医院", text(root, R.id.hospital_name));
        assertEquals("三级甲等", text(root, R.id.hospital_grade));
        assertTrue(text(root, R.id.intro_tv_detailhospital).contains("综合性医院"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.detailhospital_xxjs_fl).getVisibility());
    }

    @Test
    public void mapImageIsFetchedAndShown() {
        moveUserTo("h0002"); // the other hospital has the navigation SDK instead of the map
        HospitalMapActivity map = open(HospitalMapActivity.class, MyHospitalObject::hospitalNavigation);
        ImageView image = (ImageView) map.findViewById(R.id.guideMapIV);
        // The map image is downloaded asynchronously, so the wait ends only once a drawable is
        // set.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, map.findViewById(R.id.nothing_layout).getVisibility()); // no "没有找到医院地图" beside the map
        // The downloaded image is also written to the external cache as hospital_map_2.jpg.
        assertTrue(new File(map.getExternalCacheDir(), "hospital_map_2.jpg").length() > 0);
        // AppContext.locations is shared static state that is filled asynchronously; the web map
        // needs its first entry.
        waitFor(() -> !AppContext.locations.isEmpty() && "瓯海示范医院".equals(AppContext.locations.get(0).getHospitalName()));
        click(map, R.id.map_imageButton); // no map app installed: the web map shows the point
        assertTrue(shadowOf((WebView) map.findViewById(R.id.map_webView)).getLastLoadedUrl().contains("location=27.969,120.637"));
    }

    @Test
    public void floorPageIsLoadedFromTheServer() throws Exception {
        HospitalFloorsActivity floors = open(HospitalFloorsActivity.class, MyHospitalObject::hospitalFloors);
        String url = shadowOf((WebView) floors.findViewById(R.id.floor_webView)).getLastLoadedUrl();
        // The floor page URL ends with /floormap/1.html, and fetching it checks that the server
        // really serves that page.
        assertTrue(url.endsWith("/floormap/1.html"));
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("楼层"));
        }
    }

    @Test
    public void queueBoardListsTheQueue() {
        OutpatientServiceActivity board = open(OutpatientServiceActivity.class, MyHospitalObject::outpatientService);
        ListView list = (ListView) board.findViewById(android.R.id.list);
        // The queue holds a single entry, and its number field shows 5 inside the brackets.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.number).contains("【 5 】"));
        row.findViewById(R.id.number).performClick();
        // Idling the looper lets the click's dialog actually be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Whitespace is stripped, so line breaks in the dialog layout do not affect the
        // comparison.
        assertEquals("普通号：3人VIP：2人", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message).replaceAll("\\s", ""));
        board.finish();
    }

    @Test
    public void drugsToCollectAreListedForTheUser() {
        FindDrugActivity find = open(FindDrugActivity.class, MyHospitalObject::takeMedicine);
        ListView list = (ListView) find.findViewById(R.id.drug_list);
        waitFor(() -> list.getAdapter() != null);
        // The list opens with the user's own drugs, and row 0 carries qyxh A012.
        assertEquals("A012", row(list, 0, "qyxh"));
        // A number with nothing to collect gives a toast instead of rows.
        type(find, R.id.number_editText, "13800000009");
        click(find, R.id.findDrug_button);
        waitFor(() -> "没有可取的药物".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void priceSearchFindsByKeywordAndPages() {
        for (int i = 1; i <= 9; i++) { // 12 drugs: a full page and two on the last
            Map<String, Object> drug = new HashMap<>();
            // Every seeded drug shares the same jgdm, so they all appear in this hospital's price
            // list.
            String[][] fields = {{"jgdm", "47052555733030211A1001"}, {"yplx", "西药"}, {"ypmc", "维生素" + i}, {"pym", "WSS" + i},
                    {"ypgg", "10mg"}, {"ypdw", "瓶"}, {"ypcd", "浙江"}, {"ypjg", "2"}};
            for (String[] f : fields) drug.put(f[0], f[1]);
            HospitalServer.store().add("drugs", drug);
        }
        Tab2Activity prices = open(Tab2Activity.class, MyHospitalObject::consumerPrices);
        ListView list = (ListView) prices.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 11); // ten rows and the load-more footer
        // A 20000-pixel-tall layout places every row on screen, so the last visible position
        // reaches the footer. An unlaid-out list has no visible positions for the listener to
        // check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Idle is the scroll state that makes the listener fetch the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
        // Twelve entries after the second page means the two new rows were added and the load-more
        // footer was removed.
        assertEquals(12, list.getAdapter().getCount());

        // "blg" is matched against the pinyin-initials field. Search results use upper-case keys,
        // and prices are shown with ￥ and two decimals.
        type(prices, R.id.search_edit, "blg");
        click(prices, R.id.searchButton);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("板蓝根颗粒", row(list, 0, "YPMC"));
        assertEquals("￥15.00", row(list, 0, "YPJG"));
    }

    @Test
    public void serviceChargesAreListed() {
        Tab2Activity prices = open(Tab2Activity.class, MyHospitalObject::consumerPrices);
        // The end tab switches to the service charge fragment, and idling runs the fragment
        // transaction.
        click(prices, R.id.end_tab_textView);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the second tab's fragment, which the assertion confirms is
        // ServiceChargeFragment.
        Fragment charges = prices.getSupportFragmentManager().getFragments().get(1);
        assertTrue(charges instanceof ServiceChargeFragment);
        ListView list = (ListView) charges.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("￥25.50", row(list, 1, "FYJG"));
    }

    @Test
    public void aHospitalWithNoDataShowsTheEmptyMessage() {
        // h0002 has no charges, so the screen shows its empty layout and a toast.
        moveUserTo("h0002");
        ServiceChargeActivity charges = open(ServiceChargeActivity.class, MyHospitalObject::serviceCharge);
        waitFor(() -> charges.findViewById(R.id.noinfo_linly).getVisibility() == View.VISIBLE);
        assertEquals("暂时没有数据，请谅解", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remainingBedsAreListed() {
        RemainingBedsActivity beds = open(RemainingBedsActivity.class, MyHospitalObject::remainingBeds11Service);
        ListView list = (ListView) beds.findViewById(android.R.id.list);
        // Two rows are listed. Row 0 shows its ward name and the remaining-bed count with its
        // label.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("内科一病区", text(row, R.id.bed_area_textView));
        assertEquals("剩余床位：4", text(row, R.id.bed_count_textView));
    }
}
