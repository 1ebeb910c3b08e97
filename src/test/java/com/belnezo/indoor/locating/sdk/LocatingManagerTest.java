/*
 * Drives LocatingManager end to end under Robolectric. Each test feeds it input from one source:
 * shadowed Wi-Fi scan results, fingerprint files, a fingerprint database or a recorded log. It
 * then starts locating and waits for the messages the manager posts to a main-looper handler. The
 * server stub starts once for the class, and setUp hands its port to each new manager. tearDown
 * destroys the manager and waits for its static instance to clear, so every test starts from a new
 * one. The message codes checked are 3 located, 6 data version, 7 download, 8 failure by timeout
 * and 21 building not in the data.
 */
package com.belnezo.indoor.locating.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnezo.indoor.library.MapZip;
import com.belnezo.indoor.locating.sdk.LocatingInfo.ScanInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import stubserver.LocatingServerStub;

/** The SDK through LocatingManager, its native stand-in and the locating server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocatingManagerTest {
    static final String BID = "B000A11DA4"; // in stubs/server/locating.json
    /**
     * Stays zero until the stub is started; it is static so one stub serves every test in the
     * class.
     */
    static int port;
    /**
     * Copies of every message the handler received; the copy-on-write list lets await iterate over
     * it while new messages are added.
     */
    final List<Message> got = new CopyOnWriteArrayList<>();
    Application app;
    ShadowWifiManager wifi;
    LocatingManager m;

    @BeforeClass
    public static void startServer() throws Exception {
        if (port == 0) port = LocatingServerStub.start(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = shadowOf((WifiManager) app.getSystemService(WifiManager.class));
        m = LocatingManager.getLocatingManager(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        m.setServerAddr("127.0.0.1:" + port);
    }

    @After
    public void tearDown() throws Exception {
        LocatingManager.destroy();
        // Polls at most 200 times 10 ms, about 2 s, because the static instance may be cleared
        // some time after destroy returns.
        for (int i = 0; i < 200 && LocatingManager.mLocatingManager != null; i++) Thread.sleep(10);
    }

    /** Live scans of the access points aa:bb:cc:00:00:01.. at these levels. */
    void scan(int... levels) {
        List<ScanResult> list = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            // The last octet is "0" followed by the index plus one, which gives two hex digits for
            // at most nine levels; 2412 MHz is Wi-Fi channel 1. Example: scan(-70, -45, -70) makes
            // ap1, at aa:bb:cc:00:00:02, the strongest.
            list.add(ShadowScanResult.newInstance("ap" + i, "aa:bb:cc:00:00:0" + (i + 1), "", levels[i], 2412));
        }
        wifi.setScanResults(list);
    }

    /** Waits for message what (for 3: located on this floor). */
    Message await(int what, int floor) throws InterruptedException {
        // Up to 1000 rounds, each one moving the looper clock 20 ms and sleeping 20 ms of real
        // time, so the wait gives up after about 20 s.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // also lets delayed SDK messages come due
            for (Message msg : got) {
                // For code 3 only a result on the requested floor matches; every other code
                // matches on what alone, and the earliest message received wins.
                if (msg.what == what && (what != 3 || ((LocatingResult) msg.getData().getParcelable("Data3")).z == floor)) return msg;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what + " in " + got);
    }

    LocatingResult located(int floor) throws InterruptedException {
        Message msg = await(3, floor);
        assertFalse(msg.getData().getParcelableArrayList("List3").isEmpty());
        return msg.getData().getParcelable("Data3");
    }

    /** A MAC's fingerprints: two points on one floor, (116400100, 40000100) and (116400200, 40000200). */
    static byte[] finger(int floor, int rssi1, int rssi2) {
        // 24 bytes in all: base x and y as ints, two single bytes of which the second is the
        // floor, an int, then two point records. Each record is a short, a short and one signed
        // RSSI byte. Offsets of 100 in the first record and 0 in the second give the two positions
        // in the comment above.
        return ByteBuffer.allocate(24).putInt(116400200).putInt(40000200).put((byte) 1).put((byte) floor).putInt(2)
                .putShort((short) 100).putShort((short) 100).put((byte) rssi1)
                .putShort((short) 0).putShort((short) 0).put((byte) rssi2).array();
    }

    static String mac(int i) {
        return "aa:bb:cc:00:00:0" + i;
    }

    @Test
    public void locatesInBuildingFromScansMatchingFingerprint() throws Exception {
        scan(-70, -45, -70);
        m.setBuilding(BID);
        m.start();
        LocatingResult r = located(1);
        assertEquals(116.3163, r.x, 1e-9);
        assertEquals(39.9784, r.y, 1e-9);
        assertTrue(m.isLocating());
    }

    @Test
    public void downloadsBuildingDataAndVersion() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        m.checkDataVersion(BID);
        LocatingData.LocatingBuildingData data = await(6, 0).getData().getParcelable("Data6");
        assertEquals(3, data.mVersion);
        m.downloadData(BID);
        assertEquals(4, await(7, 0).getData().getInt("Int7"));
        assertEquals(100f, m.getDataDownloaded(BID), 0);
    }

    @Test
    public void locatesFromFileSourceAndDatabaseSource() throws Exception {
        File dir = new File(app.getFilesDir(), "finger");
        new File(dir, "F1").mkdirs();
        for (int i = 1; i <= 3; i++) {
            // One file per MAC, named with colons turned into underscores. For MAC i the first
            // point hears -40-10i and the second -80+10i, so the three MACs read -50/-60/-70 at
            // the first point and -70/-60/-50 at the second.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "F1/" + mac(i).replace(':', '_')))) {
                out.write(finger(3, -40 - 10 * i, -80 + 10 * i));
            }
        }
        m.setDataSource(dir);
        m.setServerAddr("127.0.0.1:" + port);
        // These levels match the second point exactly, so the result is its base position scaled
        // by 1e-6: 116400200 becomes 116.4002.
        scan(-70, -60, -50);
        m.setBuilding("F1");
        m.start();
        LocatingResult r = located(3);
        assertEquals(116.4002, r.x, 1e-9);
        assertEquals(40.0002, r.y, 1e-9);

        m.stop();
        File dbFile = new File(app.getFilesDir(), "finger.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE wifi_mac_relationship (cms_id TEXT, version INTEGER, algorithm_type INTEGER)");
        db.execSQL("INSERT INTO wifi_mac_relationship VALUES ('D1', 7, 1)");
        db.execSQL("CREATE TABLE 'D1' (bss_id INTEGER, content BLOB)");
        for (int i = 1; i <= 3; i++) {
            // bss_id holds the MAC encoded as a long, the same encoding the recorded scans use.
            db.execSQL("INSERT INTO 'D1' VALUES (?, ?)", new Object[]{LocatingInfo.encodeMacLong(mac(i)), finger(4, -40 - 10 * i, -80 + 10 * i)});
        }
        db.close();
        m.setDataSource(dbFile);
        m.setServerAddr("127.0.0.1:" + port);
        // Reversed levels match the first point, 100 below the base in each coordinate, which
        // gives 116.4001 and 40.0001 on floor 4.
        scan(-50, -60, -70);
        m.setBuilding("D1");
        m.start();
        r = located(4);
        assertEquals(116.4001, r.x, 1e-9);
        assertEquals(40.0001, r.y, 1e-9);
        assertEquals(3, m.getMacCount()); // the MACs of the table the loaders read
    }

    @Test
    public void replaysRecordedLogThroughEmulator() throws Exception {
        File log = new File(app.getFilesDir(), "replay.log");
        ArrayList<ScanInfo> infos = new ArrayList<>();
        int[] levels = {-85, -70, -45};
        for (int i = 0; i < 3; i++) {
            ScanInfo info = new ScanInfo();
            // Three access points, mac(1) to mac(3), at rising levels are written as one recorded
            // scan, and the emulator replays it in place of live Wi-Fi.
            info.mMac = LocatingInfo.encodeMacLong(mac(i + 1));
            info.mLevel = levels[i];
            infos.add(info);
        }
        new LocatingRecord(log).recordScanInfo(infos);
        m.setBuilding(BID);
        m.setEmulator(log);
        m.start();
        assertEquals(116.3165, located(2).x, 1e-9);
        assertTrue(m.isEmulator());
        assertEquals("replay.log", m.getEmulator());
    }

    @Test
    public void recordsLiveScansToLog() throws Exception {
        scan(-70, -45, -70);
        m.setBuilding(BID);
        // setBuilding may take effect later, so this waits up to 2 s for getBuilding to report it;
        // the log below is written under a folder named after the building.
        for (int i = 0; i < 200 && !BID.equals(m.getBuilding()); i++) Thread.sleep(10);
        m.startRecord();
        assertTrue(m.isRecording());
        m.start();
        located(1);
        m.stopRecord();
        assertFalse(m.isRecording());
        File[] logs = new File(Environment.getExternalStorageDirectory(), "daxi/Emulator/" + BID).listFiles();
        // The first recorded scan's second access point, the one scanned at -45.
        ScanInfo second = new LocatingRecord(logs[0]).loadScanInfo().get(0).get(1);
        assertEquals(LocatingInfo.encodeMacLong(mac(2)), second.mMac);
        assertEquals(-45, second.mLevel);
        m.usingBLE(true); // the Wifi scans are recorded while BLE is in use too
        m.startRecord();
        // No assertion: the start and stop only have to complete while BLE is in use.
        m.stopRecord();
    }

    @Test
    public void buildingNotInDataAnswersNotHere() throws Exception {
        m.setMethod(LocatingManager.LocatingMethod.WIFI_ONLINE);
        scan(-45, -70, -85);
        m.setBuilding("B0000NONE");
        m.start();
        // Passes once a message 21 arrives; otherwise await fails after about 20 s.
        await(21, 0);
    }

    @Test
    public void failsByTimeoutWithoutScans() throws Exception {
        // With no access points in any scan nothing can match a fingerprint, so only the fail
        // timer can end locating.
        wifi.setScanResults(new ArrayList<>());
        m.setLocationFailTime(300);
        m.setBuilding(BID);
        m.start();
        // Broadcasts empty scan results for at most 100 rounds of 50 ms, stopping once a message 8
        // appears.
        for (int i = 0; i < 100 && got.stream().noneMatch(msg -> msg.what == 8); i++) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); // a scan that found nothing
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        await(8, 0);
        // A timeout failure must not come with any located message.
        assertTrue(got.stream().noneMatch(msg -> msg.what == 3));
    }

    @Test
    public void zipsAndUnzipsWithMapZip() throws Exception {
        byte[] data = "fingerprints".getBytes();
        byte[] zip = MapZip.zip(data);
        // The archive MapZip.zip produces starts with an entry named X, and unzip gives back the
        // original bytes.
        assertEquals("X", new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
        assertArrayEquals(data, MapZip.unzip(zip));
    }
}
