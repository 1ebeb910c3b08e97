/*
 * Collects Wi-Fi scans paired with their located position, packs them into a compact binary batch,
 * compresses it and uploads it to the server for the current building. A batch is sent once it
 * reaches 100 entries or when a session stops or restarts; off Wi-Fi, or when the post fails, the
 * compressed batch goes to sqlite, and sendSave later posts stored batches one at a time while on
 * Wi-Fi. mTime, mX and mY are the base that each entry's time and coordinates are written relative
 * to, and isSending keeps one stored-batch upload in flight.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Pair;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.library.MapUtils;
import com.belnezo.indoor.library.MapZip;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LocatingLog {
    String mId = "";
    String mVersion = "";
    String mAddress = "";
    String mServerUrl = "";
    String mBid = "";
    /**
     * Base time in milliseconds; 0 means the next add sets it together with mX and mY.
     */
    long mTime;
    double mX;
    double mY;
    /**
     * True while sendSave has a stored batch posted; every reply path resets it.
     */
    boolean isSending = false;
    LocatingSqlite mSqlite;
    LocatingServer mServer;
    ArrayList<LocatingInfo.ScanInfo> mScanInfos;
    ArrayList<LogInfo> mLogInfos = new ArrayList<>();


    class LogInfo {
        ArrayList<LocatingInfo.ScanInfo> infos;
        long t;
        double x;
        double y;
        int z;
    }

    LocatingLog(LocatingServer server, LocatingSqlite sqlite) {
        mSqlite = sqlite;
        mServer = server;
        mServerUrl = mServer.mUrl;
    }

    void setServerUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mServerUrl = url;
        } else {
            MapLog.logd("mServerUrl=" + mServerUrl + ", url=" + url);
            MapLog.logdcaller();
        }
    }

    void add(ArrayList<LocatingInfo.ScanInfo> infos, LocatingResult result) {
        LogInfo logInfo = new LogInfo();
        // The list is stored by reference, so later changes the caller makes to it also change the
        // batch.
        logInfo.infos = infos;
        logInfo.x = result.x;
        logInfo.y = result.y;
        logInfo.z = result.z;
        logInfo.t = System.currentTimeMillis();
        mLogInfos.add(logInfo);
        MapLog.logd("mLogInfos.size()=" + mLogInfos.size());
        if (mTime == 0) {
            mTime = System.currentTimeMillis();
            mX = result.x;
            mY = result.y;
        }
        if (mLogInfos.size() >= 100)
            send();
    }

    void add(ArrayList<LocatingInfo.ScanInfo> infos) {
        mScanInfos = infos;
    }

    /**
     * Pairs the result with the list from the latest add(infos) call, which must come first
     * because encode iterates each entry's list.
     */
    void add(LocatingResult result) {
        add(mScanInfos, result);
    }

    void start(String bid) {
        // mBid is assigned before the flush, so entries still pending are posted under the new
        // building id with the previous session id and version.
        mBid = bid;
        sendSave();
        stop();
        mId = MapUtils.getSerial();
        mVersion = LocatingManager.getVersion() + "." + LocatingManager.getSubVersion();
        mAddress = "";
        // Zero makes the next add take a fresh base time and position.
        mTime = 0;
    }

    void stop() {
        if (mLogInfos == null || mLogInfos.size() == 0)
            return;
        send();
    }

    void send() {
        if (mLogInfos == null || mLogInfos.size() == 0)
            return;
        byte[] buffer = encode();
        // encode reads mLogInfos, so the clear has to follow it.
        mLogInfos.clear();
        byte[] zip = MapZip.zip(buffer);
        MapLog.logd("buffer.length=" + buffer.length + ", zip.length=" + zip.length);
        // The batch's base time is kept for the envelope and the sqlite row; mTime then advances
        // so the next batch counts from the send time, while mX and mY keep their first values.
        long time = mTime;
        mTime = System.currentTimeMillis();
        buffer = encode(time, zip);
        if (!MapUtils.isWifi()) {
            mSqlite.saveLog(time, zip);
            MapLog.logd("Saved time=" + time + ", data.length=" + zip.length);
        } else {
            // Off wifi the zip is stored in sqlite; on wifi a failed, rejected or empty response
            // also stores it, so sendSave can retry later.
            mServer.post(mServer.getUrl(mServerUrl, mBid, "4"), buffer, new LocatingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    byte[] buf = msg.what == msgHttpResponse ? getMessageBytes(msg) : null;
                    if (buf == null || buf.length == 0 || getMessageReturnCode(msg) != rcOK) {
                        mSqlite.saveLog(time, zip);
                        MapLog.logd("Saved time=" + time + ", data.length=" + zip.length);
                    }
                }
            });
        }
    }

    void sendSave() {                                                   //仅在Wifi下补发已保存的日志
        if (!isSending && MapUtils.isWifi()) {
            isSending = true;
            // One stored batch per call: after it is deleted on rcOK the recursive call loads the
            // next, and any failure ends the chain until sendSave is called again.
            final Pair<Long, byte[]> pair = mSqlite.loadLog();
            if (pair == null || pair.second == null) {
                isSending = false;
            } else {
                long time = pair.first;
                byte[] zip = pair.second;
                MapLog.logd("time=" + time + ", zip.length=" + zip.length);
                byte[] buffer = encode(time, zip);
                mServer.post(mServer.getUrl(mServerUrl, mBid, "4"), buffer, new LocatingHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        MapLog.logd("msg.what=" + msg.what);
                        if (msg.what == msgHttpResponse) {
                            byte[] buf = getMessageBytes(msg);
                            MapLog.logd(buf);
                            int rc = getMessageReturnCode(msg);
                            if (rc != rcOK) {
                                isSending = false;
                            } else {
                                mSqlite.delLog(time);
                                isSending = false;
                                sendSave();
                            }
                        } else {
                            isSending = false;
                        }
                    }
                });
            }
        }
    }





    byte[] encode() {
        LongSparseArray<Integer> macs = new LongSparseArray<>();
        for (LogInfo info : mLogInfos) {
            for (LocatingInfo.ScanInfo scan : info.infos) {
                // Each distinct MAC gets as its value the table size at the moment it was first
                // met.
                if (macs.get(scan.mMac, -1) == -1)
                    macs.put(scan.mMac, macs.size());
            }
        }
        int len = 0;
        for (LogInfo info : mLogInfos) {
            len += info.infos.size() * 8;
        }
        // Allows 30 bytes per entry, 8 per scan and 1000 for the header; an entry actually writes
        // 9 fixed bytes plus 2 or 3 per scan, and each table MAC takes 6.
        int size = 30 * mLogInfos.size() + 1000 + len;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(mId.getBytes());
        buffer.put(mAddress.getBytes());
        buffer.put(mVersion.getBytes());
        buffer.put(mBid.getBytes());
        buffer.putLong(mTime);
        buffer.putDouble(mX);
        buffer.putDouble(mY);
        buffer.putShort((short) macs.size());
        for (int i = 0; i < macs.size(); i++)
            buffer.put(LocatingInfo.encodeMac(macs.keyAt(i)));
        buffer.putShort((short) mLogInfos.size());
        MapLog.logd("mLogInfos.size()=" + mLogInfos.size());
        for (LogInfo info : mLogInfos) {
            buffer.putShort((short) info.infos.size());
            for (LocatingInfo.ScanInfo scan : info.infos) {
                // Indexes fit a byte only below 256 distinct MACs; from 256 on, every index is
                // written as a short.
                if (macs.size() < 256)
                    buffer.put((byte) macs.get(scan.mMac).intValue());
                else
                    buffer.putShort((short) macs.get(scan.mMac).intValue());
                buffer.put((byte) scan.mLevel);
            }
            // Entry time in whole seconds after mTime, so an entry 90500 ms later is stored as 90.
            buffer.putShort((short) ((info.t - mTime) / 1000));
            buffer.put((byte) info.z);
            // Offset from the base position times 1e6, truncated to a short: a difference of
            // 0.000123 is stored as 123, and one beyond ±0.032767 wraps.
            buffer.putShort((short) ((info.x - mX) * 1e6));
            buffer.putShort((short) ((info.y - mY) * 1e6));
        }
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }

    byte[] encode(long time, byte[] buf) {      //encode(time, zip)
        ByteBuffer buffer = ByteBuffer.allocate(100 + buf.length);
        // The short at offset 6 is a placeholder, overwritten below once the total length is
        // known.
        buffer.putShort((short) 4);
        buffer.putInt(1);
        buffer.putShort((short) 0);
        byte[] imei = (MapUtils.getImei() + "." + time).getBytes();
        buffer.put((byte) imei.length);
        buffer.put(imei);
        buffer.putInt((short) buf.length);
        buffer.put(buf);
        buffer.putLong(0);
        // Absolute put, so the position stays at the end: with a 20-byte imei string and a
        // 100-byte payload the position is 141 and 134 is stored.
        buffer.putShort(6, (short) (buffer.position() - 8 + 1));
        buffer.put(mServer.getCheckData(buffer));
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }


}
