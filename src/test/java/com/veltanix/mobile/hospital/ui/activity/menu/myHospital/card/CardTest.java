/*
 * Drives card binding end to end: a signed-in user picks one of two cards on the binding screen,
 * and the card list then shows both cards with their balances. The detail button of one card opens
 * that card's transaction list. Each screen is built from the intent the previous screen started,
 * and waitFor polls until asynchronous loads have filled the lists. The static shows helper, which
 * other tests import, searches a view tree for a text view with exactly the given text.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends AppTest {

    /** Binding (I006, I001, then I008) leads to the card list with each card's balance (I002) and its transactions (I007). */
    @Test
    public void bindsACardFoundByI006AndListsItWithItsBalance() {
        login("13800000001", "123456");
        CardBindingActivity binding = Robolectric.setupActivity(CardBindingActivity.class);
        ListView list = binding.findViewById(android.R.id.list);
        // The adapter fills asynchronously, so the test polls until both rows have arrived before
        // it reads them.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(shows(list, "本院卡") && shows(list, "市民卡"));
        // With a null view, performItemClick still calls the list's item-click listener with
        // position 1, the second row.
        list.performItemClick(null, 1, 0);
        Intent next = waitForNext(binding);
        assertEquals(HealthCardListActivity.class.getName(), next.getComponent().getClassName());
        HealthCardListActivity cards = Robolectric.buildActivity(HealthCardListActivity.class, next).setup().get();
        ListView cardList = cards.findViewById(android.R.id.list);
        // The row count is asserted at once, but the card numbers and balances are polled below.
        // This shows that the two rows exist on setup and only their texts arrive later.
        assertEquals(2, cardList.getAdapter().getCount());
        waitFor(() -> shows(cardList, "0001230002") && shows(cardList, "￥50.00") && shows(cardList, "￥200.00"));

        // Only laid-out children can be searched. The loop finds whichever of the first two rows
        // shows the card number and clicks that row's detail button, so row order does not matter.
        for (int i = 0; i < 2; i++) if (shows(cardList.getChildAt(i), "0001230001")) cardList.getChildAt(i).findViewById(R.id.dital_button).performClick();
        CardDetailListActivity detail = Robolectric.buildActivity(CardDetailListActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        View records = detail.findViewById(android.R.id.list);
        waitFor(() -> shows(records, "银联充值") && shows(records, "￥200.00"));
    }

    /** Whether a view under root shows text. */
    public static boolean shows(View root, String text) {
        // The whole text must match exactly, so a number inside a longer label does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            // The search is depth-first and returns at the first match. A null root fails both
            // instanceof checks and yields false.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }
}
