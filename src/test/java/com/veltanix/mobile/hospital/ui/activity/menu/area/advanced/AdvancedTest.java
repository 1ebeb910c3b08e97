/*
 * Walks the advanced self-triage screens under Robolectric. A tap on the body picture or a
 * part-list row leads to the part list, then classes, symptoms, related symptoms, diseases, the
 * hospitals with that department and finally the doctor list. Each step takes the intent the
 * previous activity started, through AppTest's waitForNext, and builds the next activity from it,
 * so the extras checked at each hop carry the user's choices forward. Other tests cover the sex
 * setting swapping the pictures, pages closing their loading dialog when offline, and a class with
 * no symptom for the chosen sex.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.reservation.BookingTest;
import com.veltanix.mobile.hospital.ui.activity.reservation.DoctorListActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedTest extends AppTest {

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Waits for the rows of a list and taps the one showing text. */
    private static void tapRow(ListView list, String text) {
        // Each row is built with getView and a null convertView, so the view clicked is a newly
        // built row rather than the one on screen; the position also serves as the id.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows on the different pages keep their text in one of these three views, and the
            // first row whose text matches exactly is tapped.
            for (int id : new int[] {R.id.item_title, R.id.item_ks, R.id.symptom_textView}) {
                TextView t = row.findViewById(id);
                if (t != null && text.equals(t.getText().toString())) {
                    list.performItemClick(row, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the body picture at a point of its 319x580 image. */
    private static void tapBody(ImageView image, float x, float y) {
        waitFor(() -> image.getWidth() > 0);
        // The scale below assumes the picture is centred and fitted inside the view.
        float w = image.getWidth(), h = image.getHeight(), iw = image.getDrawable().getIntrinsicWidth(), ih = image.getDrawable().getIntrinsicHeight();
        // Scales a point of the 319x580 picture onto the drawable and adds the centring margin.
        // Example: a 638x580 view holding a 319x580 drawable gives scale 1 and a 159.5 horizontal
        // margin, so (160, 55) becomes (319.5, 55).
        float scale = Math.min(w / iw, h / ih), vx = (w - iw * scale) / 2 + x / 319 * iw * scale, vy = (h - ih * scale) / 2 + y / 580 * ih * scale;
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        // The up event comes 50 ms after the down event at the same point.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
    }

    @Test
    public void tappingTheHeadListsItsPartsAndOneOpensItsClasses() {
        Activity outpatient = Robolectric.setupActivity(AdvancedOutpatientActivity.class);
        // A point near the top middle of the picture, where the head is.
        tapBody((ImageView) outpatient.findViewById(R.id.body_image), 160, 55);
        Intent toParts = waitForNext(outpatient);
        assertEquals("01", toParts.getStringExtra("partId"));
        assertEquals("颅部", toParts.getStringExtra("title"));
        Activity parts = Robolectric.buildActivity(AdvancedPartListActivity.class, toParts).setup().get();
        tapRow(list(parts, android.R.id.list), "头顶");
        Intent toClasses = waitForNext(parts);
        assertEquals(AdvancedSecondPartActivity.class.getName(), toClasses.getComponent().getClassName());
        // The chosen row's id, 0101, begins with the part's 01.
        assertEquals("0101", toClasses.getStringExtra("bodyPartId"));

        click(outpatient, R.id.tv_list); // the part list page, its names mapped by partId.properties
        tapRow(list(outpatient, android.R.id.list), "腹部");
        Intent fromList = waitForNext(outpatient);
        assertEquals("08", fromList.getStringExtra("partId"));
        // true goes with the default man's picture; the woman is sent as false in the test below.
        assertEquals(true, fromList.getBooleanExtra("sex", false));
    }

    @Test
    public void symptomsLeadToADiseasesDepartmentAndItsDoctors() {
        // Opens the classes page directly, with the extras the part list would send.
        Intent start = new Intent().putExtra("bodyPartId", "01").putExtra("title", "颅部").putExtra("sex", true);
        Activity classes = Robolectric.buildActivity(AdvancedSecondPartActivity.class, start).setup().get();
        tapRow(list(classes, android.R.id.list), "疼痛");
        Activity symptoms = Robolectric.buildActivity(AdvancedSymptomActivity.class, waitForNext(classes)).setup().get();
        tapRow(list(symptoms, android.R.id.list), "头痛");
        Activity others = Robolectric.buildActivity(AdvancedOtherSymptomActivity.class, waitForNext(symptoms)).setup().get();
        tapRow(list(others, R.id.lv), "呕吐");
        click(others, R.id.button);
        Intent toDiseases = waitForNext(others);
        // The symptom list arrives as a single id.
        assertEquals(Arrays.asList("S108"), toDiseases.getSerializableExtra("symptomlist"));

        Activity diseases = Robolectric.buildActivity(AdvancedDiseaseActivity.class, toDiseases).setup().get();
        ExpandableListView ev = diseases.findViewById(R.id.ev);
        waitFor(() -> ev.getExpandableListAdapter() != null);
        assertEquals("偏头痛", ev.getExpandableListAdapter().getGroup(0)); // shares the chosen 呕吐
        // Clicks the first child view of the first disease, as the adapter builds it.
        ev.getExpandableListAdapter().getChildView(0, 0, true, null, ev).performClick();
        Intent toHospitals = waitForNext(diseases);
        assertEquals("神经内科", toHospitals.getStringExtra("department"));

        Activity hospitals = Robolectric.buildActivity(AdvancedDoctorlistActivity.class, toHospitals).setup().get();
        tapRow(list(hospitals, android.R.id.list), "神经内科");
        Intent toDoctors = waitForNext(hospitals);
        assertEquals(DoctorListActivity.class.getName(), toDoctors.getComponent().getClassName());
        // The hospital and department codes come from the hospital row tapped above.
        assertEquals("h0001", toDoctors.getStringExtra("HospitalObjectId"));
        assertEquals("0104", toDoctors.getStringExtra("Departmentcode"));
        ListView doctors = BookingTest.list(Robolectric.buildActivity(DoctorListActivity.class, toDoctors).setup().get().findViewById(R.id.addlistview_layout));
        // Waits until exactly one doctor is listed.
        waitFor(() -> doctors.getCount() == 1); // that hospital's 神经内科 doctors only
        assertTrue(doctors.getItemAtPosition(0).toString().contains("孙伟"));
    }

    @Test
    public void choosingWomanInTheSettingsSwapsThePictureAndHerSymptoms() {
        Activity outpatient = Robolectric.setupActivity(AdvancedOutpatientActivity.class);
        ImageView body = outpatient.findViewById(R.id.body_image);
        waitFor(() -> body.getDrawable() != null);
        // The page opens on the man's front picture.
        assertEquals(R.drawable.man_body_up, shadowOf(body.getDrawable()).getCreatedFromResId());
        click(outpatient, R.id.setting_imageButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.advanced_sex_spinner)).setSelection(1);
        // Index 1 of the sex spinner selects the woman, and the dialog's negative button applies
        // the choice, as the next assertion shows.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertEquals(R.drawable.women_body_up, shadowOf(body.getDrawable()).getCreatedFromResId());
        click(outpatient, R.id.about_turn); // turned round halfway through the flip
        // waitFor lets the flip run until the back picture is in place.
        waitFor(() -> shadowOf(body.getDrawable()).getCreatedFromResId() == R.drawable.women_body_down);
        tapBody(body, 160, 170);
        // A tap on the woman's back picture gives part 13.
        assertEquals("13", waitForNext(outpatient).getStringExtra("partId"));
        click(outpatient, R.id.about_turn);
        waitFor(() -> shadowOf(body.getDrawable()).getCreatedFromResId() == R.drawable.women_body_up);

        tapBody(body, 160, 160);
        Intent toParts = waitForNext(outpatient);
        assertEquals("07", toParts.getStringExtra("partId"));
        // The woman is sent as sex false.
        assertEquals(false, toParts.getBooleanExtra("sex", true));
        Activity parts = Robolectric.buildActivity(AdvancedPartListActivity.class, toParts).setup().get();
        tapRow(list(parts, android.R.id.list), "胸部");
        Activity classes = Robolectric.buildActivity(AdvancedSecondPartActivity.class, waitForNext(parts)).setup().get();
        tapRow(list(classes, android.R.id.list), "乳房");
        Activity symptoms = Robolectric.buildActivity(AdvancedSymptomActivity.class, waitForNext(classes)).setup().get();
        tapRow(list(symptoms, android.R.id.list), "乳房肿块");
        Activity others = Robolectric.buildActivity(AdvancedOtherSymptomActivity.class, waitForNext(symptoms)).setup().get();
        tapRow(list(others, R.id.lv), "乳房疼痛"); // her related symptoms
    }

    @Test
    public void withTheServerOutOfReachEachPageClosesItsLoadingDialog() {
        Intent start = new Intent().putExtra("bodyPartId", "01").putExtra("title", "颅部").putExtra("sex", true);
        // All four pages get the same start intent, and the block runs with the server out of
        // reach.
        offline(() -> {
            for (Class<? extends Activity> page : Arrays.asList(AdvancedSecondPartActivity.class, AdvancedOtherSymptomActivity.class,
                    AdvancedDiseaseActivity.class, AdvancedDoctorlistActivity.class)) {
                Robolectric.buildActivity(page, start).setup();
                // Taken right after setup, so this is the dialog the page showed while loading;
                // waitFor fails unless it is dismissed.
                Dialog loading = ShadowDialog.getLatestDialog();
                waitFor(() -> !loading.isShowing());
            }
        });
    }

    @Test
    public void aClassWithNoSymptomForTheSexStopsWithAnEmptyToast() {
        Intent start = new Intent().putExtra("bodyPartId", "07").putExtra("classificcode", "04").putExtra("sex", true);
        Activity symptoms = Robolectric.buildActivity(AdvancedSymptomActivity.class, start).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A toast is shown, but its text is empty.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(symptoms, android.R.id.list).getAdapter().getCount());
        // No further page is started.
        assertNull(shadowOf(symptoms).getNextStartedActivity());
    }
}
