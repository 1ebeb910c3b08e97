/*
 * Drives SplashActivity from a new or restarted process and checks which screen it hands on to. A
 * new install goes to the main screen, and only once, even if the splash is paused and resumed
 * during its wait. A stored auto-login goes to the main screen with a session, and a refused one
 * goes to the login screen with the server's message. launch() absorbs a splash that starts itself
 * again.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.content.Intent;
import android.os.Looper;

import com.veltanix.android.core.AppContext;
import com.veltanix.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** Starts the launcher; a splash that restores a killed session relaunches itself first. */
    private Intent launch() {
        Intent next = waitForNext(Robolectric.setupActivity(SplashActivity.class));
        // When the splash's next intent names the splash itself, a second splash is built from
        // that intent and its successor is returned; only one such relaunch is followed.
        if (next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
            next = waitForNext(Robolectric.buildActivity(SplashActivity.class, next).setup().get());
        }
        return next;
    }

    @Test
    public void newInstallOpensTheMainScreen() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() shows that the main screen can be created from the splash's intent without
        // throwing.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Leaving the splash and coming back during its wait still opens the main screen once. */
    @Test
    public void comingBackDuringTheWaitOpensTheMainScreenOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the main looper's clock one second forward, into the splash's wait, before it is
        // paused and resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause().resume();
        assertEquals(MainActivity.class.getName(), waitForNext(splash.get()).getComponent().getClassName());
        // Three more seconds let any second delayed start fire; a null next intent, after the
        // first was taken by waitForNext, shows that the main screen was started only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void storedAutoLoginSignsInAtStart() {
        // Unlike the two-argument calls elsewhere, login gets true as its third argument here, and
        // the process is restarted before the launch.
        login("13800000001", "123456", true);
        restartProcess();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("张三", AppContext.userSession.getUserRealName());
    }

    @Test
    public void refusedAutoLoginOpensTheLoginScreen() throws Exception {
        login("13800000001", "123456", true);
        restartProcess();
        // The users row with yhid "1" gets another userobjectid after the restart, so the stored
        // auto-login sent at launch is refused with the toast checked below.
        stubserver.HospitalServer.store().find("users", "yhid", "1").put("userobjectid", "gone");
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不存在的用户"));
    }
}
