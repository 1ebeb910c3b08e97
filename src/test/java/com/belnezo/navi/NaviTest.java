/*
 * Tests the navigation entry point and the web page it opens, playing the page's side by calling
 * CordovaWebView.exec directly. navigation() initialises a Navigation on a plain host activity. A
 * Show call starts NaviActivity, and open() builds it from the host's next started intent. web()
 * takes the Cordova view as the first child of the content frame, and plugin replies are read from
 * the last JavaScript that view evaluated.
 */
package com.belnezo.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.belnezo.indoor.locating.sdk.LocatingManager;
import com.veltanix.test.AppTest;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.LocatingServerStub;

/** Navigation opens NaviActivity on a page; the page's plugin calls go through the Cordova stand-in. */
public class NaviTest extends AppTest {
    /**
     * A field initializer, so each test gets a new host activity.
     */
    Activity host = Robolectric.setupActivity(Activity.class);

    Navigation navigation() {
        Navigation navi = new Navigation();
        navi.Initialize(host, "张三", "1", "13800000001", "B000A11DA4");
        return navi;
    }

    ActivityController<NaviActivity> open() {
        // Each call takes the next started intent off the host's queue, so a second open needs a
        // second Show call.
        return Robolectric.buildActivity(NaviActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    static CordovaWebView web(Activity a) {
        return (CordovaWebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the page's part: one plugin call; returns the message of the last reply the page got. */
    static String call(CordovaWebView web, String service, String action, String args) {
        // The action doubles as the callback id; that is why speak replies start with
        // callbackFromNative("speak". Idling the main looper lets the plugin answer before the
        // reply is read.
        web.exec(service, action, action, args);
        shadowOf(Looper.getMainLooper()).idle();
        return reply(web);
    }

    static String reply(CordovaWebView web) {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Keeps the text between the first [ and the last ] of the last callback script: the
        // reply's argument list.
        return js.substring(js.indexOf('[') + 1, js.lastIndexOf(']'));
    }

    @Test
    public void navigationOpensPageWithBuildingAndTarget() {
        Navigation navi = navigation();
        navi.ShowMapPage("T1");
        // The hash carries the building, the page, simulate (true until changed) and the
        // page-specific argument.
        assertEquals("file:///android_asset/www/index.html#bdid=B000A11DA4&page=MapPage&simulate=true&targetID=T1",
                shadowOf(web(open().get())).getLastLoadedUrl());
        // The flag change shows only in the next Show call's URL.
        navi.setIsSimulate(false);
        navi.ShowSearchPage("内科");
        assertEquals("file:///android_asset/www/index.html#bdid=B000A11DA4&page=SearchPage&simulate=false&keyword=内科",
                shadowOf(web(open().get())).getLastLoadedUrl());
    }

    @Test
    public void unknownPageLoadsNothing() {
        Bundle tag = new Bundle();
        tag.putString("openPage", "FloorPage");
        tag.putString("bdid", "B000A11DA4");
        NaviActivity a = Robolectric.buildActivity(NaviActivity.class, new Intent().putExtra("tag", tag)).setup().get();
        assertNull(shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void watchLocationReportsSeededScansUntilClearWatch() throws Exception {
        // The server address is set on the singleton before the page starts watching.
        LocatingManager.getLocatingManager(host, new Handler(Looper.getMainLooper()))
                .setServerAddr("127.0.0.1:" + LocatingServerStub.start(0));
        List<ScanResult> scans = new ArrayList<>();
        int[] levels = {-70, -45, -70};
        for (int i = 0; i < 3; i++) {
            // These are the same three readings that the locating tests expect to place at x
            // 116.3163 on floor 1.
            scans.add(ShadowScanResult.newInstance("ap" + i, "aa:bb:cc:00:00:0" + (i + 1), "", levels[i], 2412));
        }
        shadowOf(host.getSystemService(WifiManager.class)).setScanResults(scans);
        navigation().ShowMainPage();
        ActivityController<NaviActivity> navi = open();
        CordovaWebView web = web(navi.get());

        call(web, "IndoorLocation", "watchLocation", "[\"B000A11DA4\"]");
        // Location replies arrive later on their own, so the test polls the last reply instead of
        // using call's return value.
        waitFor(() -> reply(web).contains("\"code\":\"220\""));
        JSONObject location = new JSONObject(reply(web)).getJSONObject("location");
        assertEquals(116.3163, location.getDouble("x"), 1e-9);
        assertEquals(1, location.getInt("z"));

        // clearWatch answers sendOk at once, but locating may still be running, so isLocating is
        // polled until "0".
        assertEquals(Code.sendOk, new JSONObject(call(web, "IndoorLocation", "clearWatch", "[]")).getString("code"));
        waitFor(() -> call(web, "IndoorLocation", "isLocating", "[]").equals("0"));

        navi.destroy();
        // Reflection is used because this test sits outside the SDK's package; destroying the
        // activity should clear the singleton.
        Field instance = LocatingManager.class.getDeclaredField("mLocatingManager");
        instance.setAccessible(true);
        waitFor(() -> {
            try {
                return instance.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void speakEndsAndVolumeActionsSetMediaVolume() throws Exception {
        navigation().ShowMainPage();
        CordovaWebView web = web(open().get());
        AudioManager audio = host.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        // init replies with the current music volume, set to 4 just above.
        assertEquals("4", call(web, "Speak", "init", "[{}]"));
        assertEquals("end", new JSONObject(call(web, "Speak", "speak", "[{\"text\":\"前方右转\"}]")).getString("type"));
        web.exec("Speak", "speak", "speak", "[{\"text\":\"请直行\"}]");
        // A second speak and then a volume request are sent without idling in between.
        web.exec("Speak", "getSystemVolume", "getSystemVolume", "[]"); // asked while speaking
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the last script evaluated is a reply to speak, not to the volume request
        // sent after it.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"speak\""));

        call(web, "Speak", "silence", "[{\"silence\":true}]");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call(web, "Speak", "silence", "[{\"silence\":false,\"systemVolume\":6}]");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call(web, "Speak", "setSystemVolume", "[0.5]");
        // A fraction of the maximum is applied with integer rounding down; for example, a maximum
        // of 15 and 0.5 give 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call(web, "SystemVolume", "setSystemVolume", "[1]");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
