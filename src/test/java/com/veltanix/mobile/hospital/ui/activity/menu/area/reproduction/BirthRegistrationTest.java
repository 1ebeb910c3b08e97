/*
 * Robolectric tests for the multi-step birth registration: the notice, steps 2 to 5 for the
 * parents, child, dates and place, step 1 for photos, step 7 for delivery details, step 6 for
 * confirmation, and then the records list. Each transition is checked by asserting that the
 * started intent names the expected class before it is built, so a wrong step fails exactly where
 * it happens. HospitalServer's store serves as the backend and is also read back after submission
 * to check the stored fields. The place pickers on step 5 are answered by injecting activity
 * results instead of running LocationActivity.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step.*;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.HospitalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BirthRegistrationTest extends AppTest {

    /** The next screen that activity starts, created from its intent. */
    private static Activity next(Activity activity, Class<? extends Activity> type) {
        // The controller is dropped, so use controller() when the step must later pause, resume or
        // receive results.
        return controller(activity, type).get();
    }

    private static ActivityController<? extends Activity> controller(Activity activity, Class<? extends Activity> type) {
        // waitForNext blocks until the activity has started something, so this also waits out any
        // upload that comes before the transition.
        Intent intent = waitForNext(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so extras such as basekey reach the next
        // step.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void idle() {
        // Running the main looper's queue lets work the screen posted to the main thread finish
        // before the next click or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void person(Activity a, String name, String phone, String id) {
        type(a, R.id.et_man_name, name);
        type(a, R.id.et_man_phone, phone);
        type(a, R.id.et_man_id, id);
        // The date and both location fields get fixed values, and the location text is long enough
        // to pass the five-character minimum checked in the last test.
        type(a, R.id.tv_timer, "2023-5-1");
        type(a, R.id.man_locatin1, "温州市鹿城区示范路1号");
        type(a, R.id.man_locatin2, "温州市鹿城区示范路1号");
        idle();
    }

    /** Answers step 4's place picker as LocationActivity does (its SY0301/SY0302 lists are the station finder's). */
    private static void pick(ActivityController<? extends Activity> c, int row, String step, String code, String... extras) {
        click(c.get(), row);
        // Clicking the row starts LocationActivity for a result and does not wait for it, so the
        // request can be read back right away.
        Intent location = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        // Step and CODE are joined into one string so a single assertion checks both. A missing
        // CODE extra would read "null", so the first level must send an empty CODE to match "1/".
        assertEquals(step + "/" + code, location.getStringExtra("Step") + "/" + location.getStringExtra("CODE"));
        Intent result = new Intent();
        // Extras come as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) result.putExtra(extras[i], extras[i + 1]);
        // The result is delivered between pause and resume, in the same order a real return from
        // another screen would follow.
        c.pause();
        shadowOf(c.get()).receiveResult(location, Activity.RESULT_OK, result);
        c.resume();
    }

    private static void place(ActivityController<? extends Activity> reg5) {
        // Each level expects the code the previous level returned: 330302000000 comes back as
        // CODE1 and is the CODE of step 2, and 330302001000 comes back as CODE2 and is the CODE of
        // step 4.
        pick(reg5, R.id.llqxdz, "1", "", "CODE1", "330302000000", "NAME", "鹿城区");
        pick(reg5, R.id.llxzdz, "2", "330302000000", "CODE2", "330302001000", "NAME", "五马街道");
        pick(reg5, R.id.llbldw, "4", "330302001000", "CODE4", "330302001000", "ID", "1", "ZXDH", "0577-88200001",
                "BLDZ", "温州市鹿城区五马街22号", "NAME", "五马街道计生服务站");
        // button_back moves this step forward, and the test then waits for the basic information
        // upload.
        click(reg5.get(), R.id.button_back);
    }

    /** Fills a photo slot from the gallery: the picker's answer is a picture under external storage. */
    private static void photo(Activity reg1, int slot) {
        click(reg1, slot);
        // Item 1 of the source dialog is the choice that starts ACTION_GET_CONTENT, as the next
        // assertion checks.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(reg1).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The URI points at the PNG that the first test writes under external storage, so the app
        // can decode a real image.
        shadowOf(reg1).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///storage/emulated/0/DCIM/p.png")));
    }

    private static void confirm(Activity reg6) {
        click(reg6, R.id.button_back);
        // Confirming returns to MainActivity. The success toast can come later than that intent,
        // hence the wait.
        assertEquals(MainActivity.class.getName(), waitForNext(reg6).getComponent().getClassName());
        waitFor(() -> "确认提交信息成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListView records() {
        // The records screen is built directly, and the wait returns only once at least one row
        // has loaded.
        Activity records = Robolectric.setupActivity(BirthRecordsActivity.class);
        ListView list = records.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String table, String id) {
        return HospitalServer.store().find(table, "id", id);
    }

    @Test
    public void sixStepsWithPhotosAreConfirmedAndListedInTheRecords() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
        picture.getParentFile().mkdirs();
        // A real 70×70 PNG is written so that loading the gallery pick succeeds.
        ImageIO.write(new BufferedImage(70, 70, BufferedImage.TYPE_INT_RGB), "png", picture);
        login("13800000001", "123456");
        Activity notice = Robolectric.setupActivity(BirthRegistrationActivity.class);
        // Ticking select_all makes button_next1 clickable, as the last test shows.
        notice.findViewById(R.id.select_all).performClick();
        click(notice, R.id.button_next1);
        Activity reg2 = next(notice, Registration2Activity.class);
        person(reg2, "李明", "13900000001", "33030219880303125X");
        click(reg2, R.id.button_back);
        Activity reg3 = next(reg2, Registration3Activity.class);
        person(reg3, "赵丽", "13900000002", "330302198502021242");
        click(reg3, R.id.button_back);
        Activity reg4 = next(reg3, Registration4Activity.class);
        click(reg4, R.id.check);
        type(reg4, R.id.et_child_name, "李小花");
        type(reg4, R.id.et_child_id, "330302201605051262");
        type(reg4, R.id.tv_timer, "2016-5-5");
        ((Spinner) reg4.findViewById(R.id.sp_sex)).setSelection(1);
        idle();
        click(reg4, R.id.button_back);
        ActivityController<? extends Activity> reg5 = controller(reg4, Registration5Activity.class);
        type(reg5.get(), R.id.pregnancydate, "2024-3-1");
        type(reg5.get(), R.id.EDC, "2024-12-6");
        place(reg5);
        waitFor(() -> "基本信息上传成功.".equals(ShadowToast.getTextOfLatestToast()));
        Activity reg1 = next(reg5.get(), Registration1Activity.class);
        for (int slot : new int[] {R.id.iv_picture1, R.id.iv_picture2, R.id.iv_picture3, R.id.iv_picture4, R.id.iv_picture5, R.id.iv_picture6, R.id.iv_picture7})
            photo(reg1, slot);
        click(reg1, R.id.button_next);
        Activity reg7 = next(reg1, Registration7Activity.class);
        // basekey from step 7's intent keys both the uploaded photos and the stored birth record.
        String key = reg7.getIntent().getStringExtra("basekey");
        // Seven slots were filled, so seven photo rows under this key show that every upload
        // finished before the flow goes on.
        waitFor(() -> HospitalServer.store().select("birthPhotos", "basekey", key).size() == 7);
        click(reg7, R.id.checkbox1);
        type(reg7, R.id.et_recipient_name, "李明");
        type(reg7, R.id.et_phone, "13900000001");
        type(reg7, R.id.et_address, "温州市鹿城区新居路8号");
        click(reg7, R.id.button_back);
        Activity reg6 = next(reg7, Registration6Activity.class);
        assertEquals("李明", ((TextView) reg6.findViewById(R.id.man_name)).getText().toString());
        confirm(reg6);
        Map<String, Object> saved = stored("births", key);
        assertEquals("2", ((Map<?, ?>) saved.get("child")).get("sex"));
        assertEquals("01", saved.get("deliveryway"));

        ListView list = records();
        // The new registration is read at row 1 because another record is already listed first.
        assertEquals("李明/赵丽 生育登记", row(list, 1, R.id.item_title));
        assertEquals("已提交，等待审核...", row(list, 1, R.id.item_title2_9));
        assertEquals("收件地址：温州市鹿城区新居路8号", row(list, 1, R.id.item_address));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The list's context is the records activity, and that activity starts the detail screen.
        Activity history = next((Activity) list.getContext(), Registration6Activity.class);
        assertEquals("汉族", ((TextView) history.findViewById(R.id.man_nation)).getText().toString());
        // A record opened from the history is read-only, so its confirm button is hidden.
        assertEquals(android.view.View.GONE, history.findViewById(R.id.button_back).getVisibility());
    }

    @Test
    public void aReturnedRegistrationIsChangedAndSubmittedAgain() {
        login("13800000001", "123456");
        ListView list = records();
        // Row 0 is the record that was sent back. Tapping it opens the result screen, which shows
        // the stored reason.
        assertEquals("退回", row(list, 0, R.id.item_title2_2));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity result = next((Activity) list.getContext(), BirthRegistrationResults4.class);
        assertEquals("结婚证照片不清晰，请重新上传", ((TextView) result.findViewById(R.id.reason)).getText().toString());
        click(result, R.id.button_back);
        Activity reg2 = next(result, Registration2Activity.class);
        // Every step is prefilled from the stored record, so only the changed field is retyped.
        assertEquals("张三", ((TextView) reg2.findViewById(R.id.et_man_name)).getText().toString());
        type(reg2, R.id.man_locatin2, "温州市鹿城区新居路8号");
        click(reg2, R.id.button_back);
        Activity reg3 = next(reg2, Registration3Activity.class);
        assertEquals("王芳", ((TextView) reg3.findViewById(R.id.et_man_name)).getText().toString());
        click(reg3, R.id.button_back);
        Activity reg4 = next(reg3, Registration4Activity.class);
        click(reg4, R.id.button_back);
        ActivityController<? extends Activity> reg5 = controller(reg4, Registration5Activity.class);
        assertEquals("2024-10-8", ((TextView) reg5.get().findViewById(R.id.EDC)).getText().toString());
        place(reg5);
        Activity reg1 = next(reg5.get(), Registration1Activity.class);
        ImageView slot = reg1.findViewById(R.id.iv_picture1);
        // Existing photos are loaded asynchronously, so the slot counts as ready only once it
        // holds a decoded bitmap.
        waitFor(() -> slot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot.getDrawable()).getBitmap() != null);
        click(reg1, R.id.button_next);
        Activity reg7 = next(reg1, Registration7Activity.class);
        click(reg7, R.id.button_back);
        confirm(next(reg7, Registration6Activity.class));

        // Record "900" is the returned one. Resubmitting sets its status to "9", which the records
        // list shows as the waiting text, and stores the retyped man_locatin2 as man.residence.
        Map<String, Object> saved = stored("births", "900");
        assertEquals("9", saved.get("status"));
        assertEquals("温州市鹿城区新居路8号", ((Map<?, ?>) saved.get("man")).get("residence"));
        assertEquals("已提交，等待审核...", row(records(), 0, R.id.item_title2_9));
    }

    @Test
    public void theNoticeAndTheFirstStepStopUntilFilledIn() {
        Activity notice = Robolectric.setupActivity(BirthRegistrationActivity.class);
        Button next = notice.findViewById(R.id.button_next1);
        // The notice's next button is not clickable until select_all is ticked, and unticking
        // disables it again.
        assertFalse(next.isClickable());
        notice.findViewById(R.id.select_all).performClick();
        assertTrue(next.isClickable());
        notice.findViewById(R.id.select_all).performClick();
        assertFalse(next.isClickable());

        Activity reg2 = Robolectric.setupActivity(Registration2Activity.class);
        click(reg2, R.id.button_back);
        // Validation reports one field at a time in a fixed order: the name first, then the phone.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(reg2, R.id.et_man_name, "李明");
        click(reg2, R.id.button_back);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        person(reg2, "李明", "13900000001", "33030219880303125X");
        // Everything else is now valid, so shortening man_locatin1 to three characters makes the
        // length rule the only failure left.
        type(reg2, R.id.man_locatin1, "温州市");
        click(reg2, R.id.button_back);
        assertEquals("户籍地址不能少于5个字符", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts may have moved on to step 3.
        assertNull(shadowOf(reg2).getNextStartedActivity());
    }
}
