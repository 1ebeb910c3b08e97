/*
 * Runs an indoor positioning engine as a singleton handler on its own looper thread. Signal
 * sources (Wifi, BLE or an emulator), sensors, the server and the data layer post messages into
 * handleMessage, and outcomes go to the caller's Handler. In a locating cycle, handleScanInfoList
 * merges recent scans in getScanInfoList and asks for either a building lookup or a fingerprint
 * lookup, online through LocatingServer or offline through LocatingData and LocatingJni.
 * handleLocatingResults then weighs, smooths and reports the results. The timestamps mLastTime and
 * mLastLocatingTime and the counter mSteps pace new cycles, and a failure notice is raised after
 * mLocatingFailTime without success. A separate probability grid, arrProDis, with two Gaussians,
 * combines PDR moves with Wifi results.
 */
package com.belnezo.indoor.locating.sdk;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.library.MapUtils;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingBuildingData;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingMacData;
import com.belnezo.indoor.locating.sdk.LocatingInfo.ScanInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The instance is built on the worker thread right after Looper.prepare(), so the messages it
 * posts to itself are handled on that thread.
 */
public class LocatingManager extends LocatingHandler
{
    /**
     * setMethod stores one of these, and useMethod turns WIFI_OFFLINE_NETWORK and
     * WIFI_OFFLINE_ONLINE into WIFI_OFFLINE. handleScanInfoList sends a fingerprint request only
     * when the method in use is WIFI_ONLINE or WIFI_OFFLINE.
     */
    public static enum LocatingMethod
    {
        WIFI_OFFLINE, WIFI_ONLINE, WIFI_OFFLINE_ONLINE, WIFI_ONLINE_OFFLINE,
        WIFI_OFFLINE_NETWORK, WIFI_ONLINE_NETWORK,
        BLUETOOTH_OFFLINE, BLUETOOTH_ONLINE
    }
    /**
     * setAlgorithm maps these in order to the native codes 1 to 4; a null algorithm maps to 0.
     */
    public static enum LocatingAlgorithm { WIFIFP, OLD, SIMPLE, SIMPLE2 }
    /**
     * IDLE drops every message except start, stop, destroy, building and online requests. PREPARE,
     * set by checkDataVersion and downloadData, lets data messages through without starting a
     * signal source. LOCATING is set by the start message.
     */
    enum LocatingStatus { IDLE, PREPARE, LOCATING }
    /**
     * When true, setServerAddr, isDebug and useDebugCheck show toasts about debug logging or a
     * server address that looks like a test setup.
     */
    static boolean mCheckDebug = false;

    /**
     * The one live instance. It is set on the worker thread, and cleared by the destroy message or
     * when construction throws, so the next getLocatingManager call builds a new one.
     */
    static LocatingManager mLocatingManager;

    /**
     * The first call starts a worker thread and blocks the caller until construction has finished
     * or failed; the result is null if it failed. Later calls reuse the instance and only swap in
     * the new context and handler.
     */
    public static LocatingManager getLocatingManager(final Context context, final Handler handler)
    {
        if (mLocatingManager == null)
        {
            MapLog.logd("");

            final ConditionVariable mCondition = new ConditionVariable();
            // Closed so that block() below waits until the worker thread has either built the
            // instance or given up.
            mCondition.close();
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The looper must exist before the constructor runs, so that the handler
                        // attaches to this thread.
                        Looper.prepare();
                        mLocatingManager = new LocatingManager(context, handler);
                        mCondition.open();
                        // Kept so the destroy branch of handleMessage can quit this loop and end
                        // the thread.
                        mLooper = Looper.myLooper();
                        // Blocks until mLooper.quit(); destroy() afterwards posts only if an
                        // instance is still registered.
                        Looper.loop();
                        LocatingManager.destroy();
                    }
                    catch (Throwable e)
                    {
                        // Any failure, including an error from native code, leaves the singleton
                        // null and still releases the waiting caller.
                        MapLog.logd(e);
                        mLocatingManager = null;
                        mCondition.open();
                    }
                }
            }.start();
            // Waits for mCondition.open(), which is also called if construction throws.
            mCondition.block();
        }
        else
        {
            MapLog.logd("");

            // The context and handler are also pushed into mWifi and mSensors, which keep their
            // own copies of the context.
            mLocatingManager.mContext = context;
            mLocatingManager.mWifi.mContext = mLocatingManager.mContext;
            mLocatingManager.mSensors.mContext = mLocatingManager.mContext;
            mLocatingManager.mHandler = handler;
        }
        return mLocatingManager;
    }
    /**
     * Static because the thread's anonymous Runnable sets it before the instance is reachable
     * through handleMessage.
     */
    static Looper mLooper;

    LocatingServer mServer;
    LocatingSqlite mSqlite;
    LocatingDataSource mDataSource;
    LocatingData mData;
    LocatingSensors mSensors;
    LocatingLog mLocatingLog;

    Context mContext;
    Handler mHandler;

    /**
     * Initially mServerAddr followed by mServerParams. setServerAddr and setServerParams rebuild
     * it from those two parts and pass it on to mServer and mLocatingLog.
     */
    String mServerUrl = "http://127.0.0.1/?div=Android&dip=10880&dic=C3300&diu=20140917113611";
    String mServerAddr = "http://127.0.0.1/";
    String mServerParams = "?div=Android&dip=10880&dic=C3300&diu=20140917113611";
    /**
     * Null or empty means no building is known yet, so handleScanInfoList asks the server to find
     * the building before any fingerprint lookup.
     */
    String mBuilding = "";
    /**
     * One-shot flag that forces the next cycle to do a building lookup. Start, timeouts and some
     * failed replies reset it to mEnableBuilding.
     */
    boolean mLocatingBuilding = false;
    boolean mEnableBuilding = false;

    /**
     * mMehtod is the method the caller chose. mUseMehtod is the one applied per scan, which
     * msgNeedOnline can switch to WIFI_ONLINE until setMethod runs again.
     */
    LocatingMethod mMehtod = LocatingMethod.WIFI_OFFLINE;
    LocatingMethod mUseMehtod = LocatingMethod.WIFI_OFFLINE;

    boolean mEmulator;
    /**
     * Integer.MAX_VALUE in continuous mode and 0 in step mode. It drops by one per handled result,
     * and new cycles are requested only while it is positive.
     */
    int mSteps;

    LocatingSignal mSignal;
    LocatingWifi mWifi;
    LocatingBLE mBLE;

    LocatingAlgorithm mAlgorithm;

    LocatingStatus mStatus = LocatingStatus.IDLE;

    LocatingConfig mConfig = LocatingConfig.getLocatingConfig();
    /**
     * Sliding window of recent scans, capped at mConfig.maxScanInfosListSize by dropping the
     * oldest.
     */
    ArrayList<ArrayList<ScanInfo>> mScanInfosList = new ArrayList<ArrayList<ScanInfo>>();

    /**
     * mLastTime is when the last lookup request went out, mLastUpdateTime when results last
     * reached the caller, and mLastLocatingTime when the last success or reported failure
     * happened, which drives the fail timeout.
     */
    long mLastTime = 0, mLastUpdateTime = 0, mLastLocatingTime = 0;
    int mCountNotKnow = 0, mCountNotSure = 0, mCountNotHere = 0;
    boolean mInBuilding = false, mLocatingBuildings = false;
    /**
     * Base period for emulator replay. With 200, the emulator runs every 220 ms and both locating
     * intervals become 200 ms.
     */
    int mInterval = 200;
    boolean isDisplayFinger = false;

    boolean mUsingBLE = false;

    /**
     * mLocatingUpdateInteval paces online lookups and mLocatingInteval paces offline ones.
     * mLocatingFailTime is how long to go without success before the caller gets message 8.
     */
    int mLocatingUpdateInteval = 1000;
    int mLocatingInteval = 1000;
    int mLocatingFailTime = 10000;

    boolean mEnableHistory = true;
    boolean mEnablePressure = true;
    boolean isDisplayAll = false;
    boolean mEanblePDR = false;
    boolean isAutoCheck = true;

    /**
     * Options passed to native code through setOption; getOption reads back only this local copy.
     */
    HashMap<String, String> mOptions = new HashMap<String, String>();

    //----ParticleFilter--------------------------------
    int iXCount = 0;
    int iYCount = 0;
    /**
     * Grid bounds in the same units as a coordinate times 1000000, as used in transferDegree2Gird;
     * setDegree replaces them.
     */
    double dMaxX = 116316975.0;
    double dMaxY = 39978698.0;
    double dMinX = 116315040.0;
    double dMinY = 39978055.0;

    /**
     * Cell side for transferDegree2Gird is stepLength*10 of those units, so 3 with 0.3. initGrid
     * sizes the grid from its own parameter, so the two agree only when initGrid gets this same
     * value.
     */
    float stepLength = (float) 0.3;
    /**
     * Row-major probabilities: the cell at column c and row r is at index iXCount*r + c. It is
     * null until initGrid runs.
     */
    double[] arrProDis = null;

    /**
     * Current Gaussian estimates of column and row, updated by findCenter and updatexy and read by
     * updateDis.
     */
    Gaussian lastGaX = new Gaussian();
    Gaussian lastGaY = new Gaussian();
    /**
     * Floor of the last Wifi result given to wifiUpdate; a change resets the grid to uniform.
     */
    int lastFloor = -1;
    //--------------------------------------------------
    LocatingManager(Context context, Handler handler)
    {
        MapLog.logd("");
        mContext = context;
        mHandler = handler;
        mWifi = new LocatingWifi(mContext, this);
        mBLE = new LocatingBLE(mContext, this);
        // Wifi is the default signal source; setEmulator and usingBLE replace mSignal later.
        mSignal = mWifi;

        // Copies the bundled asset once into a subfolder of the directory that is later handed to
        // jniSetPATH.
        releaseAssetToStorage(mContext,
                Environment.getExternalStorageDirectory()+"/daxi/Locating/",
                "IndoorLocating");
        mServer = new LocatingServer(mServerUrl);
        mSqlite = new LocatingSqlite();
        // mDataSource starts as the same object as mSqlite. setDataSource may replace it, but
        // counts, inBuilding, logging and key values keep using mSqlite.
        mDataSource = mSqlite;
        LocatingJni.jniSetPATH(Environment.getExternalStorageDirectory() + "/daxi/");
        mData = new LocatingData("", mServer, mDataSource);
        mSensors = new LocatingSensors(mContext, this);
        mLocatingLog = new LocatingLog(mServer, mSqlite);

        MapUtils.getSerial(mContext);
    }
    /**
     * Adds the new scan to the window. With get false it returns null and only buffers. With get
     * true it merges the whole window by MAC and keeps each MAC's strongest level. For example, A
     * at -70 and -65 and B at -80 give A at -65 and B at -80. If there are fewer distinct MACs
     * than mConfig.minScanInfoCount, the list is empty.
     */
    ArrayList<ScanInfo> getScanInfoList(ArrayList<ScanInfo> infolist, boolean get)
    {
        MapLog.logd("infolist.size()="+infolist.size());
        mScanInfosList.add(infolist);
        if (mScanInfosList.size() > mConfig.maxScanInfosListSize) mScanInfosList.remove(0);

        if (get)
        {
            // LongSparseArray keeps its keys sorted, so the merged list comes out in ascending MAC
            // order.
            LongSparseArray<ArrayList<ScanInfo>> infomap = new LongSparseArray<ArrayList<ScanInfo>>();

            for (ArrayList<ScanInfo> infos : mScanInfosList)
            {
                for (ScanInfo info : infos)
                {
                    ArrayList<ScanInfo> infosm = infomap.get(info.mMac);
                    if (infosm == null)
                    {
                        infosm = new ArrayList<ScanInfo>();
                        infomap.put(info.mMac, infosm);
                    }
                    infosm.add(info);
                }
            }

            ArrayList<ScanInfo> infolist1 = new ArrayList<ScanInfo>();

            if (infomap.size() >= mConfig.minScanInfoCount)
            {
                for (int i = 0; i < infomap.size(); i ++)
                {
                    ArrayList<ScanInfo> infos = infomap.valueAt(i);
                    // Starts below any real reading, so the first sample always sets the level.
                    int level = -1000;
                    for (ScanInfo info : infos)
                    {
                        if (level < info.mLevel) level = info.mLevel;
                    }
                    // The copy keeps every other field of the MAC's first sample in the window;
                    // only the level is replaced.
                    ScanInfo info = new ScanInfo(infos.get(0));
                    info.mLevel = level;
                    infolist1.add(info);
                }
            }

            MapLog.logd("infolist.size()="+infolist1.size());

            return infolist1;
        }
        return null;
    }
    /**
     * While mHandler is null every message is dropped. Start, stop, destroy, building and online
     * requests are handled in any status. All other messages are handled only while locating or
     * preparing, and are otherwise just logged.
     */
    @Override
    public void handleMessage(Message msg)
    {
        MapLog.logd("msg.what="+msg.what);
        if (mHandler == null)
        {
            MapLog.logd("mHandler="+mHandler);
        }
        else if (msg.what == msgLocatingStart)
        {
            // A repeated start leaves the running sources alone but still switches to continuous
            // mode below.
            if (mStatus != LocatingStatus.LOCATING)
            {
                mLastLocatingTime = System.currentTimeMillis();
                mLocatingBuilding = mEnableBuilding;
                mStatus = LocatingStatus.LOCATING;

                mSignal.start();
                mSensors.start();

                // Old scans and native state are cleared so nothing from a previous session mixes
                // in. A message 19 is then scheduled one second out.
                mScanInfosList.clear();
                LocatingJni.jniReset();

                sendEmptyMessageDelayed(19, 1000);
            }
            // Sets mSteps to Integer.MAX_VALUE and requests the first step.
            isStep(false);
        }
        else if (msg.what == msgLocatingStop)
        {
            // The status changes first, so scans and results still in the queue fall into the
            // final idle branch and are ignored.
            mStatus = LocatingStatus.IDLE;

            mSignal.stop();
            mSensors.stop();

            mLocatingLog.stop();
        }
        else if (msg.what == msgLocatingDestroy)
        {
            // Sources are stopped only if they are running. The singleton is cleared and the
            // looper quit, which lets the worker thread end.
            if (mLocatingManager != null)
            {
                if (mStatus != LocatingStatus.IDLE)
                {
                    mStatus = LocatingStatus.IDLE;

                    mSignal.stop();
                    mSensors.stop();

                    mLocatingLog.stop();
                }

                mLocatingManager = null;
            }
            if (mLooper != null)
            {
                mLooper.quit();
                mLooper = null;
            }
        }
        else if (msg.what == msgSetBuilding)
        {
            mBuilding = getMessageString(msg);
            MapLog.logd("mBuilding="+mBuilding);
            // Native state is reset because it belongs to the previous building.
            LocatingJni.jniReset();

            mLocatingLog.start(mBuilding);

            // Reapplying the chosen method undoes an earlier switch to WIFI_ONLINE, so an
            // offline-first method tries offline again for the new building.
            setMethod(mMehtod);

            int m = mSqlite.getMacCount(mBuilding);
            int n = mSqlite.getMacsCount(mBuilding);
            // m and n feed getDataDownloaded, where (m - n)/m is the downloaded share. Online is
            // requested unless m > 0 and n <= 0, and only when MapUtils.isWifi is false. For
            // example, m=50, n=0 sends nothing, while m=50, n=10 or m=0 sends msgNeedOnline
            // carrying n.
            if (!(m > 0 && n <= 0) && !MapUtils.isWifi(mContext))
            {
                send(msgNeedOnline, rcOK, n);
            }
        }
        else if (msg.what == msgNeedOnline)
        {
            if (mMehtod == LocatingMethod.WIFI_OFFLINE_NETWORK)
            {
                // Only WIFI_OFFLINE_NETWORK leaves the decision to the caller.
                mHandler.sendMessage(Message.obtain(msg));
            }
            else if (mMehtod == LocatingMethod.WIFI_OFFLINE_ONLINE)
            {
                useMethod(LocatingMethod.WIFI_ONLINE);
                // Zeroing mLastTime makes the next scan exceed any interval, so the first online
                // request goes out at once.
                mLastTime = 0;
            }
            else
            {
                MapLog.logd("定位方式："+mMehtod);
            }
        }
        else if (mStatus == LocatingStatus.LOCATING
                || mStatus == LocatingStatus.PREPARE)
        {
            if (msg.what == msgScanInfoList)
            {
                handleScanInfoList(msg);
            }
            else if (msg.what == msgLocatingBuilding)
            {
                handleLocatingBuilding(msg);
            }
            else if (msg.what == msgLocatingResult)
            {
                handleLocatingResults(msg);
            }
            else if (msg.what == msgDataByMac)
            {
                // An empty reply with rc 0 counts as a definite answer: it resets the fail clock
                // and reports msgLocatingNotHere. Any empty reply also re-arms the building
                // lookup.
                ArrayList<LocatingMacData> data = getMessageList(msg);
                int rc = getMessageReturnCode(msg);
                if (data == null || data.size() == 0)
                {
                    if (rc == 0)
                    {
                        mLastLocatingTime = System.currentTimeMillis();
                        send(msgLocatingNotHere, rc, 0);
                    }
                    mLocatingBuilding = mEnableBuilding;
                }
                else
                {
                    ArrayList<ScanInfo> infolist = msg.getData().getParcelableArrayList("List1");
                    MapLog.logd("data.size()＝"+data.size());
                    // The scans travel under the "List1" key of the bundle. The native results
                    // come back to this handler as msgLocatingResult and are handled in
                    // handleLocatingResults.
                    ArrayList<LocatingResult> results = LocatingJni.locating(data, infolist, this);
                    send(msgLocatingResult, rc, results);
                }
            }
            else if (msg.what == msgWifiScan)
            {
                // A finished scan asks for the next one only while locating, so in PREPARE no
                // source is driven.
                if (mStatus == LocatingStatus.LOCATING)
                {
                    step(1);
                }
                else
                {
                    MapLog.logd("mStatus="+mStatus);
                }
            }
            else if (msg.what == msgDownloadComplete)
            {
                mHandler.sendMessage(Message.obtain(msg));
                // After forwarding, message 31 is also posted to this handler.
                sendEmptyMessage(31);
            }
            else if (msg.what == msgDownloading)
            {
                mHandler.sendMessage(Message.obtain(msg));
            }
            else if (msg.what == msgTimer)
            {
                // periodic check, re-triggers a step when locating has stalled
                sendEmptyMessageDelayed(19, 1000);
                // Reposting first keeps the one-second tick going whatever the check decides. In
                // step mode, mSteps <= 0 blocks the extra request. For example, with a 1000 ms
                // interval and the last request 1500 ms ago, a new cycle is triggered.
                if (System.currentTimeMillis() - mLastTime > mLocatingInteval && mSteps > 0)
                {
                    againMessage();
                }
            }
            else if (msg.what == msgDataVersion)
            {
                // The caller gets a copy carrying the downloaded percentage under "Int6". In auto
                // mode a download follows; checkDataVersion and downloadData turn auto mode off
                // for good.
                int per = (int) getDataDownloaded(mBuilding);
                Message message = Message.obtain(msg);
                message.getData().putInt("Int6", per);
                mHandler.sendMessage(message);
                if (isAutoCheck)
                {
                    mData.downloadData(mBuilding, this);
                    againMessage();
                }
            }
            else if (msg.what == msgPressure)
            {
                if (mEnablePressure)
                {
                    // Pressure readings are dropped when enablePressure(false) was set.
                    float pressure = getMessageFloat(msg);
                    LocatingJni.jniSetPressure(pressure);
                }
            }
            else if (msg.what == msgSensorData)
            {
                byte[] sensor_data = getMessageBytes(msg);
                if(sensor_data.length>0) {
                    // Native PDR output is decoded and posted to the caller as message 3, like
                    // normal results, but without history smoothing, the fail clock or mSteps.
                    byte[] pdr_location_res = LocatingJni.jniSetSensorData(sensor_data);
                    ArrayList<LocatingResult> results = LocatingResult.decode(pdr_location_res);
                    if (results.size() > 0)
                    {
                        Message message = obtainMessage(3);
                        setMessageData(message, results);
                        setMessageData(message, results.get(0));
                        mHandler.sendMessage(message);
                    }
                }
            }
            else if (msg.what == msgAccelerome)
            {
                // The array must hold at least three values; only the first three are passed on.
                float[] accelerome = getMessageFloatArr(msg);
                LocatingJni.jniSetAccelerome(accelerome[0],
                        accelerome[1],
                        accelerome[2]);
            }
            else if (msg.what == msgMagnetic)
            {
                float[] magnetic = getMessageFloatArr(msg);
                LocatingJni.jniSetMagnetic(magnetic[0],
                        magnetic[1],
                        magnetic[2]);
            }
            else if (msg.what == msgGyroscope)
            {
                float[] gyroscope = getMessageFloatArr(msg);
                LocatingJni.jniSetGyroscope(gyroscope[0],
                        gyroscope[1],
                        gyroscope[2]);
            }
            else if (msg.what == msgPDRWalking)
            {
                // PDR step and turn events go straight into native state without any Java-side
                // processing.
                int iPDRWalking = getMessageInt(msg);
                LocatingJni.jniSetPDRWalking(iPDRWalking);
            }
            else if (msg.what == msgPDRStopWalk)
            {
                int iPDRStopWalk = getMessageInt(msg);
                LocatingJni.jniSetPDRStopWalk(iPDRStopWalk);
            }
            else if (msg.what == msgPDRTuring)
            {
                int iPDRTuring = getMessageInt(msg);
                LocatingJni.jniSetPDRTuring(iPDRTuring);
            }
            else if (msg.what == msgPDRAddStep)
            {
                int iPDRAddStep = getMessageInt(msg);
                LocatingJni.jniSetPDRAddStep(iPDRAddStep);
            }
            else if (msg.what == msgLocatingNotHere)
            {
                // Message.obtain(msg) copies the message, because the one being handled belongs to
                // this looper until handleMessage returns and can't be sent again.
                mHandler.sendMessage(Message.obtain(msg));
            }
            else if (msg.what == msgLocatingNotSure)
            {
                mHandler.sendMessage(Message.obtain(msg));
            }
            else if (msg.what == msgLocatingNotKnow)
            {
                mHandler.sendMessage(Message.obtain(msg));
            }
            else if (msg.what == msgInBuilding)
            {
                mHandler.sendMessage(Message.obtain(msg));
            }
            else if (msg.what == msgLocatingBuildings)
            {
                mHandler.sendMessage(Message.obtain(msg));
            }
            else
            {
                MapLog.logd("Unprocessed message: " + msg.toString());
            }
        }
        else
        {
            MapLog.logd("mStatus="+mStatus);
        }
    }
    /**
     * Message 0 is posted only if none is queued, so several triggers in one cycle collapse into
     * one.
     */
    void againMessage()
    {
        if (!hasMessages(0))
        {
            sendEmptyMessage(0);
        }
    }
    /**
     * The scan is always buffered, but a merged lookup happens only once more than the interval
     * has passed since mLastTime. The interval is mLocatingUpdateInteval when online and
     * mLocatingInteval otherwise. With a 1000 ms interval and the last request 400 ms ago, nothing
     * is sent and only the fail check runs.
     */
    void handleScanInfoList(Message msg)
    {
        ArrayList<ScanInfo> infos = getMessageList(msg);

        ArrayList<ScanInfo> infolist = getScanInfoList(infos, (System.currentTimeMillis() - mLastTime > (mUseMehtod == LocatingMethod.WIFI_ONLINE ? mLocatingUpdateInteval : mLocatingInteval)));

        // In continuous mode the next scan is requested right away, whether or not this one led to
        // a lookup.
        if (mSteps > 0) againMessage();

        if (infolist != null && infolist.size() > 0)
        {
            infos = infolist;

            // In building detection mode the two strings from mSqlite.inBuilding go to the caller
            // as messages 27 and 4. It returns early, so mLastTime and the fail check are skipped.
            if (mInBuilding)
            {
                String[] strs = mSqlite.inBuilding(infos, this);
                Message msg2 = obtainMessage(27);
                setMessageString(msg2, strs[1]);
                mHandler.sendMessage(msg2);
                msg2 = obtainMessage(4);
                setMessageString(msg2, strs[0]);
                mHandler.sendMessage(msg2);
                return;
            }
            else if (mLocatingBuildings)
            {
                mServer.locatingBuildings(infos, this);
                return;
            }
            else
            {
                MapLog.logd("MapUtils.isWifi(mContext)="+MapUtils.isWifi(mContext));
                // mLastTime moves only when a building or fingerprint request is actually made.
                mLastTime = System.currentTimeMillis();
                // The flag is cleared right after one building request, so the following cycle
                // does a fingerprint lookup unless a failure re-arms it.
                if (mBuilding == null || mBuilding.length() == 0 || mLocatingBuilding)
                {
                    mServer.locatingBuilding(infolist, this);
                    mLocatingBuilding = false;
                }
                else
                {
                    for (ScanInfo info : infolist)
                    {
                        MapLog.logd(info.toString());
                    }

                    mLocatingLog.add(infolist);

                    // Online sends the scans to the server. Offline hands them to the data layer
                    // together with the building, and the data layer also checks the data version.
                    if (mUseMehtod == LocatingMethod.WIFI_ONLINE)
                    {
                        mServer.locating(mBuilding, infolist, this);
                    }
                    else if (mUseMehtod == LocatingMethod.WIFI_OFFLINE)
                    {
                        MapUtils.isWifi(mContext);
                        mData.loadDataVersion(mBuilding, infolist, this);
                    }
                }
            }
        }

        // With no success for longer than mLocatingFailTime (10000 ms by default), the caller gets
        // message 8. Resetting the clock limits this to one notice per period, and the building
        // lookup is re-armed.
        if (System.currentTimeMillis() - mLastLocatingTime > mLocatingFailTime)
        {
            mHandler.sendEmptyMessage(8);
            mLastLocatingTime = System.currentTimeMillis();
            mLocatingBuilding = mEnableBuilding;
        }
    }
    /**
     * A found building is applied through msgSetBuilding only when mEnableBuilding is set, but it
     * always counts as a success for the fail clock. An empty reply is forwarded only when rc is
     * 0.
     */
    void handleLocatingBuilding(Message msg)
    {
        String building = getMessageString(msg);

        if (building != null && building.length() > 0)
        {
            if (mEnableBuilding)
            {
                send(msgSetBuilding, rcOK, building);
            }

            mLastLocatingTime = System.currentTimeMillis();
            mHandler.sendMessage(Message.obtain(msg));
        }
        else
        {
            int rc = getMessageReturnCode(msg);
            if (rc == 0)
            {
                mHandler.sendMessage(Message.obtain(msg));
            }
        }

        // A new cycle is requested here without checking mSteps, so a building reply moves on even
        // in step mode.
        againMessage();
        if (System.currentTimeMillis() - mLastLocatingTime > mLocatingFailTime)
        {
            mHandler.sendEmptyMessage(8);
            mLastLocatingTime = System.currentTimeMillis();
            mLocatingBuilding = mEnableBuilding;
        }
    }

    void handleLocatingResults(Message msg)
    {
        ArrayList<LocatingResult> results = getMessageList(msg);

        // Results without a weight get falling weights, counted down from size+1. For example,
        // three unweighted results get 4, 3 and 2, and the counter drops only when a weight is
        // assigned.
        int i = results.size() + 1;
        for (LocatingResult result : results)
        {
            if (result.w == 0)
            {
                result.w = i --;
            }
            MapLog.logd(result.toString());
        }

        if (results != null && results.size() > 0)
        {
            if (mEnableHistory) results = LocatingJni.locatingHistory(results, this);
        }
        else
        {
            // An empty result clears native history so the next fix starts fresh.
            LocatingJni.jniReset();
        }

        if (results != null && results.size() > 0)
        {
            for (LocatingResult result : results)
            {
                result.a = mSensors.getSensorAngle();
                // A t outside 1400000000000 to 1500000000000 is read as a packed point in
                // getFinger's layout. Bits from 40 up hold the x remainder, bits 16 to 39 the y
                // remainder and the low 16 bits the floor. It is compared with the result for
                // logging only.
                if (result.t < 1400000000000l || result.t > 1500000000000l)
                {
                    double x = (result.t >> 40) & 0xffffff;
                    double y = (result.t >> 16) & 0xffffff;
                    x /= 1e6;
                    y /= 1e6;
                    x += (int) result.x;
                    y += (int) result.y;
                    int z = ((int) result.t)&0xffff;
                    if (z != result.z) MapLog.logd("Floor: "+z+", "+result.z+", "+(result.z - z));
                    MapLog.logd("Count="+results.size()+",\t"+result.d+",\tDistance="+MapUtils.distance(x, y, result.x, result.y)+",\t"+result.r+",\t"+result.w);
                }
            }
            if (mEmulator)
            {
                // The emulator log follows the second result, or the first when there is only one.
                LocatingResult result = results.get(Math.min(1, results.size() - 1));
                if (result.t < 1400000000000l || result.t > 1500000000000l)
                {
                    MapLog.logd("mTimestamp(Position)="+result.t);
                    double x = (result.t >> 40) & 0xffffff;
                    double y = (result.t >> 16) & 0xffffff;
                    x /= 1e6;
                    y /= 1e6;
                    x += (int) result.x;
                    y += (int) result.y;
                    int z = ((int) result.t)&0xffff;
                    if (z != result.z) MapLog.logd("[Emulator Result] Floor: "+z+", "+result.z+", "+(result.z - z));
                    MapLog.logd("[Emulator Result] Count="+results.size()+",\t"+"Distance="+MapUtils.distance(x, y, result.x, result.y)+",\t"+result.r+",\t"+result.w);
                }
            }

            mLastLocatingTime = System.currentTimeMillis();
            // Results are posted unless the clock went back since the last update. The caller gets
            // message 3 with the full list plus the best result, and only the best one is logged.
            if (mLastLocatingTime - mLastUpdateTime >= 0)
            {
                mLastUpdateTime = mLastLocatingTime;
                Message message = obtainMessage(3);
                setMessageData(message, results);
                setMessageData(message, results.get(0));
                mHandler.sendMessage(message);
                mLocatingLog.add(results.get(0));
            }
        }
        else
        {
            MapLog.logd("results.size()="+(results==null?-1:results.size()));
            int rc = getMessageReturnCode(msg);
            if (rc == 0)
            {
                mLastLocatingTime = System.currentTimeMillis();
                send(msgLocatingNotSure, rc, 0);
            }
            // rc 0 also resets the fail clock and reports msgLocatingNotSure. rc 0 or 3 re-arms
            // the building lookup.
            if (rc == 0 || rc == 3)
            {
                mLocatingBuilding = mEnableBuilding;
            }
        }
        // In step mode 0 becomes -1 here, so no new cycle starts until step is called again.
        mSteps --;

        if (mSteps > 0) againMessage();

        if (System.currentTimeMillis() - mLastLocatingTime > mLocatingFailTime)
        {
            mHandler.sendEmptyMessage(8);
            mLastLocatingTime = System.currentTimeMillis();
            mLocatingBuilding = mEnableBuilding;
        }
    }

    public void setMethod(LocatingMethod method)
    {
        mMehtod = method;
        mServer.mMethod = mMehtod;
        // The server keeps the chosen method, while the method in use is derived from it.
        useMethod(mMehtod);
    }

    public LocatingMethod getMethod()
    {
        return mMehtod;
    }

    public void useMethod(LocatingMethod method)
    {
        // For example, WIFI_OFFLINE_ONLINE gives WIFI_OFFLINE, and BLUETOOTH_ONLINE is kept as it
        // is.
        mUseMehtod = (method == LocatingMethod.WIFI_OFFLINE_NETWORK || method == LocatingMethod.WIFI_OFFLINE_ONLINE ? LocatingMethod.WIFI_OFFLINE : method);
    }

    public LocatingMethod useMethod()
    {
        return mUseMehtod;
    }

    public void inBuilding(boolean in)
    {
        // While true, merged scans go to mSqlite.inBuilding instead of any lookup.
        mInBuilding = in;
    }

    public boolean inBuilding()
    {
        return mInBuilding;
    }

    public void locatingBuildings(boolean in)
    {
        // While true and inBuilding is false, merged scans go to the server's multi-building
        // lookup.
        mLocatingBuildings = in;
    }

    public boolean locatingBuildings()
    {
        return mLocatingBuildings;
    }

    public void setAlgorithm(LocatingAlgorithm algorithm)
    {
        mAlgorithm = algorithm;
        LocatingJni.jniSetAlgorithm(
                mAlgorithm == LocatingAlgorithm.WIFIFP ? 1
                        : mAlgorithm == LocatingAlgorithm.OLD ? 2
                        : mAlgorithm == LocatingAlgorithm.SIMPLE ? 3
                        : mAlgorithm == LocatingAlgorithm.SIMPLE2 ? 4
                        : 0);
    }

    public void configAlgorithm(int config)
    {
        LocatingJni.jniConfigAlgorithm(config);
    }

    public boolean isEmulator()
    {
        return mEmulator;
    }

    /**
     * Works whether or not locating is running. It stops the old source, resets native state and
     * the scan window, then starts the new one. A null file goes back to Wifi with 1000 ms
     * intervals.
     */
    public void setEmulator(File file)
    {
        mEmulator = (file != null);
        mSignal.stop();
        if (mEmulator)
        {
            mSignal = new LocatingEmulator(file, this);
            ((LocatingEmulator)mSignal).mInterval = mInterval + mInterval/10;
            mLocatingInteval = mInterval;
            mLocatingUpdateInteval = mInterval;
        }
        else
        {
            mSignal = mWifi;
            mLocatingInteval = 1000;
            mLocatingUpdateInteval = 1000;
        }
        LocatingJni.jniReset();
        mScanInfosList.clear();
        mSignal.start();
    }

    /**
     * The same switch, but the emulator replays scans stored in SQLite for the building id. A null
     * or empty id goes back to Wifi.
     */
    public void setEmulator(String bid)
    {
        mEmulator = (bid != null && bid.length() > 0);
        mSignal.stop();
        if (mEmulator)
        {
            mSignal = new LocatingEmulator(mSqlite, bid, this);
            ((LocatingEmulator)mSignal).mInterval = mInterval + mInterval/10;
            mLocatingInteval = mInterval;
            mLocatingUpdateInteval = mInterval;
        }
        else
        {
            mSignal = mWifi;
            mLocatingInteval = 1000;
            mLocatingUpdateInteval = 1000;
        }
        LocatingJni.jniReset();
        mScanInfosList.clear();
        mSignal.start();
    }

    public void displayFinger(boolean display)
    {
        isDisplayFinger = display;
    }

    public boolean displayFinger()
    {
        return isDisplayFinger;
    }

    public float getDataDownloaded(String bid)
    {
        // For example, m=50 and n=10 give (50-10)*100/50 = 80; m=0 gives 0.
        int m = mSqlite.getMacCount(bid);
        int n = mSqlite.getMacsCount(bid);
        return  m > 0 ? (m - n) * 100f / m : 0;
    }

    /**
     * Each MAC's blob, read big-endian, holds x and y as ints and a floor count byte. Each floor
     * then has a floor byte, a sample count int, and per sample two shorts that are subtracted
     * from x and y, plus an rssi byte. Points from all MACs are counted under a packed key: x
     * remainder mod 1000000 at bit 40, y remainder at bit 16, floor in the low 16 bits.
     */
    public ArrayList<LocatingResult> getFinger(String bid)
    {
        ArrayList<LocatingResult> results = new ArrayList<LocatingResult>();

        LocatingBuildingData bdata = new LocatingBuildingData(bid);
        mDataSource.loadData(bdata);

        LongSparseArray<Integer> alldata = new LongSparseArray<Integer>();
        long xx = 0;
        long yy = 0;
        for (int i = 0; i < bdata.mMacMap.size(); i ++)
        {
            LocatingMacData macdata = bdata.mMacMap.valueAt(i);
            if (macdata != null && macdata.mData != null)
            {
                ByteBuffer buf = ByteBuffer.wrap(macdata.mData);
                int x = buf.getInt();
                int y = buf.getInt();
                int count_floor = buf.get();
                for (int i2 = 0; i2 < count_floor; i2 ++)
                {
                    int floor = buf.get();
                    int count = buf.getInt();
                    for (int i3 = 0; i3 < count; i3 ++)
                    {
                        xx = x - buf.getShort();
                        yy = y - buf.getShort();
                        // rssi, not needed here
                        buf.get();

                        long p = ((xx % 1000000) << 40) | ((yy % 1000000) << 16) | (floor & 0xffff);
                        alldata.put(p, alldata.get(p, 0) + 1);
                    }
                }
            }
        }
        int count = 0;
        // Always reads and removes entry 0 until the map is empty, so results come out in
        // ascending key order.
        for (int i = 0; alldata.size() > 0; )
        {
            int cnt = alldata.valueAt(i);
            long p = alldata.keyAt(i);
            MapLog.logd("Points: "+((p >> 40)&0xffffff)+", "+((p >> 16)&0xffffff)+", "+(p&0xffff)+", "+cnt);
            LocatingResult result = new LocatingResult();
            // The millions part of the last decoded point is reused for every result. For example,
            // xx=123456789 gives base 123000000 plus the stored remainder, then divided by 1e6.
            result.x = (xx - xx % 1000000) + ((p >> 40)&0xffffff);
            result.y = (yy - yy % 1000000) + ((p >> 16)&0xffffff);
            result.x /= 1e6;
            result.y /= 1e6;
            result.z = (short) (p&0xffff);
            result.w = cnt;
            result.d = cnt;
            result.t = p;
            results.add(result);
            count += cnt;
            alldata.removeAt(i);
        }
        MapLog.logd("Points: count="+count+", points="+results.size());
        return results;
    }

    /**
     * Returns the samples of one MAC, picked by index modulo the MAC count, with weight and
     * distance both set to -rssi; for example, -70 gives 70. No MAC data gives an empty list.
     */
    public ArrayList<LocatingResult> getFinger(String bid, int index)
    {
        ArrayList<LocatingResult> results = new ArrayList<LocatingResult>();

        LocatingBuildingData bdata = new LocatingBuildingData(bid);
        mDataSource.loadData(bdata);

        if (bdata.mMacMap.size() == 0) return results;
        LocatingMacData macdata = bdata.mMacMap.valueAt(index % bdata.mMacMap.size());
        if (macdata != null && macdata.mData != null)
        {
            ByteBuffer buf = ByteBuffer.wrap(macdata.mData);
            int x = buf.getInt();
            int y = buf.getInt();
            int count_floor = buf.get();
            for (int i = 0; i < count_floor; i ++)
            {
                int floor = buf.get();
                int count = buf.getInt();
                for (int i2 = 0; i2 < count; i2 ++)
                {
                    long xx = x - buf.getShort();
                    long yy = y - buf.getShort();
                    int rssi = buf.get();

                    long p = ((xx % 1000000) << 40) | ((yy % 1000000) << 16) | (floor & 0xffff);
                    LocatingResult result = new LocatingResult();
                    result.x = xx;
                    result.y = yy;
                    result.x /= 1e6;
                    result.y /= 1e6;
                    result.z = (short) floor;
                    result.w = -rssi;
                    result.d = -rssi;
                    result.t = p;
                    results.add(result);
                }
            }
        }

        return results;
    }

    public String getEmulator()
    {
        if (mSignal instanceof LocatingEmulator)
        {
            LocatingEmulator emulator = (LocatingEmulator)mSignal;
            // File-based emulators report the file name, and database-based ones report the
            // building id.
            return (emulator.mFile == null ? emulator.mBuildingId : emulator.mFile.getName());
        }
        return "";
    }

    /**
     * Swaps mSignal and the data source without stopping or starting either source. BLE reads
     * fingerprints from daxi/Finger/BLE/ under external storage, and Wifi goes back to a new
     * SQLite source.
     */
    public void usingBLE(boolean ble)
    {
        MapLog.logd(""+ble);
        mUsingBLE = ble;
        if (mUsingBLE)
        {
            mSignal = mBLE;
            setDataSource(new File(Environment.getExternalStorageDirectory(), "daxi/Finger/BLE/"));
        }
        else
        {
            mSignal = mWifi;
            setDataSource(false);
        }
    }

    public boolean usingBLE()
    {
        return mUsingBLE;
    }

    /**
     * Each call makes a fresh source and a fresh LocatingData, which drops cached building data.
     * The server URL is restored to mServerUrl, undoing the localhost URL set by
     * setDataSource(File).
     */
    public void setDataSource(boolean file)
    {
        MapLog.logd(""+file);
        if (file)
        {
            mDataSource = new LocatingFileSource();
        }
        else
        {
            mDataSource = new LocatingSqlite();
        }

        mServer.setServerUrl(mServerUrl);
        mData = new LocatingData("", mServer, mDataSource);
    }

    public void setDataSource(File file)
    {
        MapLog.logd(file.getAbsolutePath());
        // A regular file is opened as a database; anything else, including a missing path, is
        // treated as a fingerprint directory.
        if (file.isFile())
        {
            mDataSource = new LocatingDbSource(file);
        }
        else
        {
            mDataSource = new LocatingFileSource(file);
        }

        mData = new LocatingData("", mServer, mDataSource);

        mServer.setServerUrl("http://localhost/");
    }

    public void setPath(String path)
    {
        MapLog.logd(path);
        // Goes to whichever data source is active now.
        mDataSource.setPath(path);
    }

    public String getPath()
    {
        return (mDataSource == null ? "" : mDataSource.getPath());
    }

    public String getDatabaseInfo()
    {
        return mSqlite.getDatabaseInfo();
    }

    /**
     * Leaves emulator mode first, then records the scans of the Wifi source, also while BLE is the
     * signal in use. Logs go under Emulator/<building>/ with a timestamp name.
     */
    public void startRecord()
    {
        // Start
        File mRecordFile = new File(Environment.getExternalStorageDirectory(), "daxi/Emulator/"+mBuilding+"/"+DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis())+".log");
        // Leaving emulator mode restarts the Wifi source, so there are live scans to record.
        if (mEmulator)  setEmulator("");
        LocatingWifi wifi = mWifi;
        wifi.startRecord(mRecordFile);
    }

    public void stopRecord()
    {
        // Stop
        if (!mEmulator)
        {
            LocatingWifi wifi = mWifi;
            wifi.stopRecord();
        }
    }

    public boolean isRecording()
    {
        // Reports false while BLE or an emulator is the active source, even if the Wifi recorder
        // is open.
        return (mSignal == mWifi && mWifi.mRecord != null);
    }

    void setServerUrl(String url)
    {
        // The URL is applied to both the server and the log uploader, so they always share one
        // address.
        MapLog.logd(url);
        mServerUrl = url;
        mServer.setServerUrl(mServerUrl);
        mLocatingLog.setServerUrl(mServerUrl);
    }

    String getServerUrl()
    {
        return mServerUrl;
    }

    public void setServerAddr(String addr)
    {
        // A null address is only logged; the old address stays.
        if (addr == null)
        {
            MapLog.logd("addr="+addr);
        }
        else
        {
            if (mCheckDebug)
            {
                boolean istest = addr.toLowerCase(Locale.CHINESE).contains("test");
                if (!istest && !(addr.endsWith(":80") || !addr.contains(":"))) istest = true;
                if (!istest && addr.matches("[0-9.:]*")) istest = true;
                if (istest) toast("服务器地址："+addr);
            }

            // The host is wrapped into a fixed path, and the full URL becomes that address, "?",
            // then the current parameters.
            mServerAddr = "http://"+addr+"/wifilocationV2/";
            setServerUrl(mServerAddr+"?"+mServerParams);
            MapLog.logd(mServerAddr);
        }
    }

    void toast(String str)
    {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    public String getServerAddr()
    {
        return mServerAddr;
    }

    public void setServerParams(String div, String dip, String dic, String diu)
    {
        // Built without a leading "?", since setServerUrl adds it when joining address and
        // parameters.
        mServerParams = "div="+div+"&dip="+dip+"&dic="+dic+"&diu="+diu;
        setServerUrl(mServerAddr+"?"+mServerParams);
        MapLog.logd(mServerParams);
    }

    public void setBuilding(String bid)
    {
        // Posts to the worker thread; the building applies when handleMessage reaches it.
        send(msgSetBuilding, rcOK, bid);
    }

    public int start()
    {
        MapLog.logdcaller("");
        // Posting message 24 returns at once with 0; locating starts later on the worker thread.
        sendEmptyMessage(24);
        return 0;
    }

    public int stop()
    {
        MapLog.logdcaller("");
        try
        {
            sendEmptyMessage(25);
        }
        catch (Throwable e)
        {
            MapLog.logd(e);
        }
        return 0;
    }

    public static int destroy()
    {
        MapLog.logd(""+mLocatingManager);
        if (mLocatingManager != null)
        {
            // Safe to call from any thread; teardown happens on the worker thread when the message
            // is handled.
            mLocatingManager.sendEmptyMessage(29);
        }
        return 0;
    }

    public boolean isLocating()
    {
        return mStatus == LocatingStatus.LOCATING;
    }

    public int step(int n)
    {
        MapLog.logd("");
        // Delegates to the current signal source.
        mSignal.step(n);
        return 0;
    }

    public boolean isStep()
    {
        // True in step mode, once mSteps has fallen to 0 or below.
        return !(mSteps > 0);
    }

    public void isStep(boolean step)
    {
        // Step mode sets 0 and leaves each cycle to an explicit step call. Continuous mode sets
        // Integer.MAX_VALUE and starts one right away.
        mSteps = (step ? 0 : Integer.MAX_VALUE);
        MapLog.logd("isStep="+step+", mSteps="+mSteps);
        if (mSteps > 0) step(1);
    }

    public float getAngle()
    {
        return mSensors.getSensorAngle();
    }

    public void enableBuilding(boolean enable)
    {
        mEnableBuilding = enable;
        // Enabling also arms a building lookup for the next cycle.
        mLocatingBuilding = mEnableBuilding;
    }

    public boolean enableBuilding()
    {
        return mEnableBuilding;
    }

    public void cleanBuilding()
    {
        MapLog.logd(mBuilding);
        // Clearing the cached building data and name makes the next load read from the data source
        // again.
        mDataSource.cleanBuilding(mBuilding);
        mData.mBuildingData = null;
        mData.mLastBuilding = "";
    }

    public int getMacCount()
    {
        // Returns 0 when there is no data source or no building.
        return (mDataSource == null || TextUtils.isEmpty(mBuilding) ? 0 : mDataSource.getMacCount(mBuilding));
    }

    public Context getContext()
    {
        return mContext;
    }

    public String getBuilding()
    {
        return mBuilding;
    }

    public void setLocationUpdateInteval(int ms)
    {
        mLocatingUpdateInteval = ms;
    }

    public void setLocationInteval(int ms)
    {
        mLocatingInteval = ms;
    }

    public int getLocationUpdateInteval()
    {
        return mLocatingUpdateInteval;
    }

    public int getLocationInteval()
    {
        return mLocatingInteval;
    }

    public void setDownloadDataSize(int n)
    {
        new Error().printStackTrace();
    }

    public void setDownloadMacCount(int n)
    {
        new Error().printStackTrace();
    }

    public void setLocationFailTime(int ms)
    {
        mLocatingFailTime = ms;
    }

    public void enableHistory(boolean enable)
    {
        mEnableHistory = enable;
    }

    public boolean enableHistory()
    {
        return mEnableHistory;
    }

    public void enablePressure(boolean enable)
    {
        mEnablePressure = enable;
    }

    public boolean enablePressure()
    {
        return mEnablePressure;
    }

    public void displayAll(boolean all)
    {
        isDisplayAll = all;
    }

    public boolean displayAll()
    {
        return isDisplayAll;
    }

    public void enablePDR(boolean enable)
    {
        mEanblePDR = enable;
        // The flag is mirrored into native code, which does the PDR work.
        LocatingJni.jniEnablePDR(mEanblePDR);
    }

    public  boolean enablePDR()
    {
        return mEanblePDR;
    }

    public static String jniGetVersion()
    {
        // Any Throwable, such as a native library that failed to load, gives "-".
        try
        {
            MapLog.logd(LocatingJni.jniGetVersion());
            return LocatingJni.jniGetVersion();
        }
        catch (Throwable e)
        {
            MapLog.logd(e);
            return "-";
        }
    }

    public static String jniGetSubVersion()
    {
        try
        {
            MapLog.logd(LocatingJni.jniGetSubVersion());
            return LocatingJni.jniGetSubVersion();
        }
        catch (Throwable e)
        {
            MapLog.logd(e);
            return "-";
        }
    }

    public static String getVersion()
    {
        MapLog.logd(LocatingVersion.mVersion);
        return LocatingVersion.mVersion;
    }

    public static String getSubVersion()
    {
        MapLog.logd(LocatingVersion.mSubVersion);
        return LocatingVersion.mSubVersion;
    }

    public void setValue(String key, String value)
    {
        // Always stored in SQLite, whichever data source is active.
        mSqlite.setValue(key, value);
    }

    public String getValue(String key)
    {
        return mSqlite.getValue(key);
    }

    public boolean isDebug(boolean debug)
    {
        MapLog.isDebug(debug);
        // Keeps the native debug flag equal to MapLog's after the change.
        LocatingJni.jniSetDebug(MapLog.isDebug());
        if (mCheckDebug && MapLog.isDebug()) toast("log debug");
        return MapLog.isDebug();
    }

    public boolean isDebug()
    {
        return MapLog.isDebug();
    }

    public ArrayList<LocatingResult> locatingHistory(ArrayList<LocatingResult> results)
    {
        MapLog.logd(results.toString());
        // The same native smoothing handleLocatingResults applies when history is enabled, exposed
        // for caller-supplied results.
        ArrayList<LocatingResult> list = LocatingJni.locatingHistory(results, this);
        MapLog.logd(list.toString());
        return list;
    }

    public int checkDataVersion(String building)
    {
        MapLog.logd(building);
        isAutoCheck = false;
        // PREPARE lets download and version messages through without starting a source, and auto
        // download is turned off for good. The version check is made with an empty scan list.
        mStatus = LocatingStatus.PREPARE;
        return mData.checkDataVersion(building, new ArrayList<ScanInfo>(), this);
    }

    public int downloadData(String building)
    {
        MapLog.logd(building);
        isAutoCheck = false;
        mStatus = LocatingStatus.PREPARE;
        return mData.downloadData(building, this);
    }

    public int setOption(String key, String value)
    {
        MapLog.logd("key="+key+", value="+value);
        mOptions.put(key, value);
        // Returns the native return code; the local map keeps the value even if native rejects it.
        return LocatingJni.jniSetOptions(key, value);
    }

    public String getOption(String key)
    {
        // Defaults are added only while the map is empty. After setOption("a", "1"),
        // getOption("mLocatingValidDistance") returns null.
        if (mOptions.size() == 0)
        {
            mOptions.put("mLocatingValidDistance", "10");
            mOptions.put("mLocatingSelectFloor", "0");
        }
        return mOptions.get(key);
    }

    public static boolean useDebugCheck(boolean check)
    {
        mCheckDebug = check;

        if (mCheckDebug && mLocatingManager != null)
        {
            if (MapLog.isDebug()) mLocatingManager.toast("log debug");

            String addr = mLocatingManager.getServerAddr().replace("http://", "");
            boolean istest = addr.toLowerCase(Locale.CHINESE).contains("test");
            if (!istest && !(addr.contains(":80/") || !addr.contains(":"))) istest = true;
            if (!istest && addr.matches("^[0-9.:]*/")) istest = true;
            if (istest) mLocatingManager.toast("服务器地址："+addr);
        }

        return mCheckDebug;
    }

    /**
     * Must come before initGrid, which sizes the grid from these bounds.
     */
    public void setDegree(double dMaxX, double dMaxY, double dMinX, double dMinY) {
        this.dMaxX = dMaxX;
        this.dMaxY = dMaxY;
        this.dMinX = dMinX;
        this.dMinY = dMinY;
    }

    public boolean initGrid(float stepLength) {

        // 按步长划分栅格，并给每格相同的初始概率
        iXCount = (int) Math.round((dMaxX - dMinX)/(stepLength*10));
        iYCount = (int) Math.round((dMaxY - dMinY)/(stepLength*10));
        double dP = 1/(double)(iXCount*iYCount);
        arrProDis = new double[iXCount*iYCount];
        for(int i=0;i<iXCount*iYCount;i++) {
            arrProDis[i] = dP;
        }

        return true;
    }

    // 楼层发生改变
    public void reloadGrid() {
        // Keeps the sizes from initGrid. Before initGrid the counts are 0 and the array comes out
        // empty.
        double dP = 1/(double)(iXCount*iYCount);
        arrProDis = new double[iXCount*iYCount];
        for(int i=0;i<iXCount*iYCount;i++) {
            arrProDis[i] = dP;
        }
    }

    // 将经纬度转为栅格坐标
    public int[] transferDegree2Gird(double x, double y) {
        int[] arrRes = new int[2];
        // Uses the field stepLength, not initGrid's argument. For example, x=116.316 gives
        // 116316000 - 116315040 = 960, and 960/3 = column 320. Points outside the bounds get
        // negative or too-large indexes.
        int inx = (int) Math.floor((x*1000000-dMinX)/(stepLength*10));
        int iny = (int) Math.floor((y*1000000-dMinY)/(stepLength*10));
        // 先不考虑不在地图范围内的点
        arrRes[0] = inx;
        arrRes[1] = iny;
        return arrRes;
    }

    // PDR调用这个函数
    public boolean pdrUpdate(int deltX, int deltY) {

        boolean bRes = false;
        // 先看x,y哪个更大, 以此作为高斯模糊半径
        int r = Math.max(Math.abs(deltX), Math.abs(deltY))+1;
        // 先做一下高斯模糊
        arrProDis = GaussianUtils.doBlur(arrProDis, r, iXCount, iYCount);
        double[] arrProDisTemp = new double[arrProDis.length];

        double dSum = 0;
        for(int i=0;i<arrProDisTemp.length;i++) {
            double dPro = arrProDis[i];
            // 得到在x,y坐标下的概率值
            int iGridXBase = i%iXCount;
            int iNewGridX = iGridXBase+deltX;
            int iGridYBase = i/iXCount;
            int iNewGridY = iGridYBase+deltY;

            if((iNewGridX<iXCount)&&(iNewGridX>=0)&&(iNewGridY<iYCount)&&(iNewGridY>=0)) {
                arrProDisTemp[iXCount*iNewGridY+iNewGridX] = dPro;
                dSum += dPro;
            }
        }
        // 先找中心点
        findCenter(arrProDisTemp);
        // 归一化
        arrProDis = GaussianUtils.normalization(arrProDisTemp, dSum);
        return bRes;
    }

    // 找中心点
    public void findCenter(double[] arrDis) {

        double dMax = 0;
        double dMin = Double.MAX_VALUE;
        double dSum = 0;
        ArrayList<Double> cx = new ArrayList<Double>();
        ArrayList<Double> cy = new ArrayList<Double>();
        ArrayList<Double> arrx = new ArrayList<Double>();
        ArrayList<Double> arry = new ArrayList<Double>();
        for(int i=0;i<arrDis.length;i++) {
            double dPro = arrDis[i];
            if(dPro > dMax) {
                dMax = dPro;
            }

            if(dPro < dMin) {
                dMin = dPro;
            }
            dSum += dPro;
        }

        for(int i=0;i<arrDis.length;i++) {
            double dPro = arrDis[i];
            double centerThreshold = (dMax - dMin) * 0.9 + dMin;
            double rangeThreshold = (dMax - dMin) * 0.5 + dMin;
            if(dPro > centerThreshold) {
                cx.add(i%iXCount*dPro);
                cy.add(i/iXCount*dPro);
            }

            if(dPro > rangeThreshold) {
                arrx.add((double) (i%iXCount));
                arry.add((double) (i/iXCount));
            }
        }
        double cidx = MapUtils.sum(cx)/dSum;
        double cidy = MapUtils.sum(cy)/dSum;
        // 求方差
        double varx = MapUtils.var(arrx)!=0?MapUtils.var(arrx):0.002;
        double d = MapUtils.var(arry)!=0?MapUtils.var(arry):0.002;
        lastGaX.upGaussian(cidx, varx);
        lastGaY.upGaussian(cidy, d);
    }

    public void updatexy(double meanx, double varx, double meany, double vary) {
        lastGaX.upGaussian(meanx, varx);
        lastGaY.upGaussian(meany, vary);
    }

    // 用当前高斯分布更新概率矩阵
    public void updateDis(double[] arrDis) {

        // Works on a copy; only arrProDis gets the result.
        double[] arrDisTemp = arrDis.clone();

        double dMax = 0;
        double dMin = -1;
        double dSum = 0;
        for(int i=0;i<arrDisTemp.length;i++) {
            // Each cell is scaled by the column and row Gaussian densities at its position, and
            // the product is normalized by the sum.
            double dpx = GaussianUtils.pdf(i%iXCount, lastGaX.getMean(), lastGaX.getStd());
            double dpy = GaussianUtils.pdf(i/iXCount, lastGaY.getMean(), lastGaY.getStd());
            // 得到在x,y坐标下的概率值
            double dPro = dpx*dpy*arrDisTemp[i];
            arrDisTemp[i] = dPro;
            dSum += dPro;

            if(dPro > dMax) {
                dMax = dPro;
            }
            if(dPro < dMin) {
                dMin = dPro;
            }
        }
        // 归一化
        arrProDis = GaussianUtils.normalization(arrDisTemp, dSum);
    }

    public void wifiUpdate(ArrayList<LocatingResult> arr) {

        // Needs a non-empty list and a grid from initGrid.
        LocatingResult resPoint = arr.get(0);

        // 每获得一个新的点,都有可能引起楼层的变化，所以要判断是否换楼层
        if(lastFloor != resPoint.z) {
            // A new floor discards the old distribution and starts uniform.
            lastFloor = resPoint.z;
            reloadGrid();
        }

        double[] arrDis = arrProDis.clone();

        double meanx = 0;
        double meany = 0;
        double dSum = 0;
        ArrayList<Double> xa = new ArrayList<Double>();
        ArrayList<Double> ya = new ArrayList<Double>();

        double maxpro = 0;
        for(int i=0;i<arr.size();i++) {

            double dPro = arr.get(i).w;
            double dx = arr.get(i).x;
            double dy = arr.get(i).y;

            int[] arrGridPos = transferDegree2Gird(dx, dy);
            xa.add((double) (arrGridPos[0]));
            ya.add((double) (arrGridPos[1]));

            // The mean is the cell of the highest-weight result, taking the first one on ties. For
            // example, weights 3, 5 and 2 pick the second result. If no weight is positive, the
            // mean stays at (0, 0).
            if(dPro > maxpro) {
                maxpro = dPro;
                meanx = arrGridPos[0];
                meany = arrGridPos[1];
            }
            dSum += dPro;
        }

        // 方差最小取9
        double varx = MapUtils.var(xa);
        // The spread never goes below 9, so one result can't collapse the distribution to a single
        // cell.
        varx = Math.max(varx, 9);

        double vary = MapUtils.var(ya);
        vary = Math.max(vary, 9);

        // 更新
        updatexy(meanx, varx, meany, vary);

        updateDis(arrDis);
        arrDis = arrProDis;
        dSum = 0;
        for (double dPro : arrDis) dSum += dPro;
        //找中心点
        findCenter(arrDis);

        arrProDis = GaussianUtils.normalization(arrDis, dSum);
    }

    private void releaseAssetToStorage(Context context,String strOutFileDir, String strOutFileName)
    {
        try
        {
            // Copies only when the target is missing, so an existing file is never overwritten.
            if(!checkFileExists(strOutFileDir, strOutFileName))
            {
                OutputStream myOutput = new FileOutputStream(strOutFileDir
                        + strOutFileName);

                InputStream myInput = context.getAssets().open( "Indoor/IndoorLocating");
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop.
                while (length > 0)
                {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
                myInput.close();
                myOutput.close();
            }
        }
        catch (FileNotFoundException e2)
        {
            e2.printStackTrace();
        }
        catch (IOException e1)
        {
        }
    }

    /**
     * Creates the directory as a side effect, so a later FileOutputStream on it can succeed.
     */
    public static boolean checkFileExists(String dir, String fileName)
    {
        File file = new File(dir);
        if(!file.exists())
        {
            file.mkdirs();
        }

        File f = new File(dir, fileName);
        return f.exists();
    }

}
