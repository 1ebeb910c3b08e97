/*
 * Tests the version check on the 个人中心 tab against HospitalServer's version table. When the server
 * holds a newer version, the test expects the offer dialog with its exact message. It accepts the
 * offer, then expects a VIEW intent for an APK file whose bytes equal the served file. When the
 * server holds the same version, it expects only the up-to-date toast and no titled dialog.
 */
package com.veltanix.utils.baseutil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.HospitalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    /** The 个人中心 tab after a tap on 版本更新. */
    private static MainActivity checkForUpdate() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tab_me_textView);
        click(main, R.id.wdzh_bbgx);
        return main;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage card in
        MainActivity main = checkForUpdate(); // the server states 246, the app is 245
        AlertDialog[] offer = new AlertDialog[1];
        // The latest dialog may at first be a different one, so the wait also checks the title.
        // The assignment inside the condition keeps the dialog that matched.
        waitFor(() -> (offer[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && "软件更新".equals(shadowOf(offer[0]).getTitle().toString()));
        assertEquals("发现新版本\n修复了若干问题\n是否现在更新？", shadowOf(offer[0]).getMessage().toString());
        offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Intents come out in start order. Screen starts name a component, and the installer
        // intent does not, so the first intent without a component is the install.
        Intent install = waitForNext(main);
        while (install.getComponent() != null) install = waitForNext(main); // past the hospital picker of the first tab
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name carries the offered version, 246 here. That ties the saved file to the
        // version the server stated.
        File apk = new File(install.getData().getPath());
        assertEquals("hospital-246.apk", apk.getName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/version/hospital.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theSameVersionIsAlreadyTheNewest() {
        // Giving the server the app's own version turns the check's outcome into the up-to-date
        // toast.
        HospitalServer.store().table("version").get(0).put("version", "245");
        checkForUpdate();
        waitFor(() -> "您当前使用的已经是最新版本,不需要更新！".equals(ShadowToast.getTextOfLatestToast()));
        // The ternary avoids calling shadowOf on null, so the assertion also passes when no dialog
        // was ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
