/*
 * Tests the hidden test menu, reached from a row of 个人中心, and its two entries. One sends a typed
 * transaction code with key–value fields and shows the raw JSON answer. The other lists all the
 * user's cards, where one account of a card can be unbound. `openFromTestMenu` signs in and builds
 * the chosen entry's screen from started intents. `account` seeds card rows into the stub store,
 * and `accounts` finds the account rows of card 900001.
 */
package com.veltanix.mobile.hospital.ui.activity.testActivity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.service.WikiTest;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TestMenuTest extends AppTest {

    /** Item position of the test menu, opened (signed in) from the hidden row of 个人中心. */
    private static <T extends Activity> T openFromTestMenu(int position, Class<T> type) {
        login("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tab_me_textView);
        click(main, R.id.test_layout);
        SimpleListActivity menu = Robolectric.buildActivity(SimpleListActivity.class, WikiTest.next(main, SimpleListActivity.class)).setup().get();
        ListView items = (ListView) menu.findViewById(android.R.id.list);
        // The menu has exactly two entries, so 0 and 1 are the only valid positions; the position
        // is also passed as the item id.
        assertEquals(2, items.getCount());
        items.performItemClick(null, position, position);
        return Robolectric.buildActivity(type, WikiTest.next(menu, type)).setup().get();
    }

    /**
     * Adds a row for card 900001 with the given patient id and account type to the stub store and
     * returns what `add` returns, which the test reads later to see server-side changes. Two calls
     * with types 1 and 2 give one card with two accounts. The LinkedHashMap keeps the fields in
     * the order listed.
     */
    private static Map<String, Object> account(String patientid, int type) {
        Map<String, Object> c = new LinkedHashMap<>();
        String[][] fields = {{"yhid", "1"}, {"jgdm", "47052555733030211A1001"}, {"hospitalname", "鹿城示范医院"}, {"patientid", patientid},
                {"patientcardid", "900001"}, {"patientcardno", "330302198001011230"}, {"patientcardtype", "byk"}, {"patientname", "张三"},
                {"patienttype", String.valueOf(type)}, {"status", "0"}};
        for (String[] f : fields) c.put(f[0], f[1]);
        return HospitalServer.store().add("cards", c);
    }

    /** The account rows of the card 900001 in the list of cards, or null. */
    private static ViewGroup accounts(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh through the adapter instead of being read from the list's
            // children, so rows outside the laid-out area are found too.
            View group = list.getAdapter().getView(i, null, list);
            if ("900001".equals(((TextView) group.findViewById(R.id.cardInfo_cardNum_textView)).getText().toString()))
                return (ViewGroup) group.findViewById(R.id.itemLayout);
        }
        return null;
    }

    @Test
    public void aTrcodeTypedWithItsFieldsIsSentAndTheRawAnswerShown() {
        AgreementAcitivty tester = openFromTestMenu(1, AgreementAcitivty.class);
        type(tester, R.id.code_editText, "F005");
        String[][] rows = {{"pageno", "1"}, {"pagerow", "10"}};
        for (int i = 0; i < rows.length; i++) {
            click(tester, R.id.add_imageButton);
            // Each tap on add appends a new row as child i of datalist_layout, with the key in
            // text1 and the value in text2.
            ViewGroup added = (ViewGroup) ((ViewGroup) tester.findViewById(R.id.datalist_layout)).getChildAt(i);
            ((TextView) added.findViewById(android.R.id.text1)).setText(rows[i][0]);
            ((TextView) added.findViewById(android.R.id.text2)).setText(rows[i][1]);
        }
        click(tester, R.id.submit_button);
        TextView json = (TextView) tester.findViewById(R.id.json_textView);
        waitFor(() -> json.getText().length() > 0);
        // The regex requires trcode F005, succflag 0 and a list array in that order. The answer
        // text doubles as the failure message.
        assertTrue(json.getText().toString(), json.getText().toString().matches(".*\"trcode\":\"F005\".*\"succflag\":\"0\".*\"list\":\\[.*"));
    }

    @Test
    public void allMyCardsAreListedAndOneAccountIsUnbound() {
        Map<String, Object> outpatient = account("T9001", 1), inpatient = account("T9002", 2);
        AllCardListActivity cards = openFromTestMenu(0, AllCardListActivity.class);
        ListView list = (ListView) cards.findViewById(android.R.id.list);
        waitFor(() -> accounts(list) != null);
        ViewGroup accounts = accounts(list);
        assertEquals(2, accounts.getChildCount());
        View first = accounts.getChildAt(0);
        // The first account row is the outpatient account, type 1.
        assertEquals("门诊账户余额", ((TextView) first.findViewById(R.id.patientType_textView)).getText().toString());
        first.findViewById(R.id.dital_button).performClick();
        waitFor(() -> "解卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unbinding clears yhid only in the outpatient row. The inpatient row keeps user 1, and
        // the rebuilt card shows a single account.
        assertEquals("", outpatient.get("yhid"));
        assertEquals("1", inpatient.get("yhid"));
        assertEquals(1, accounts(list).getChildCount());
    }
}
