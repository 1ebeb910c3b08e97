/*
 * Appends binary batches of scan samples or locating results to one file, and reads scan batches
 * back from it. Each batch is a big-endian ByteBuffer holding a 4-byte count followed by each
 * entry's fields in a fixed order. record writes the bytes up to the buffer's position, so the
 * encoders hand over buffers without flipping them. loadScanInfo reads the whole file and decodes
 * batch after batch until fewer than 4 bytes remain.
 */
package com.belnezo.indoor.locating.sdk;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.locating.sdk.LocatingInfo.ScanInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class LocatingRecord {
    File mRecordFile;
    
    LocatingRecord(String fname) {
        mRecordFile = new File(fname);
    }
    
    LocatingRecord(File file) {
        mRecordFile = file;
    }
    
    /**
     * Writes bytes 0 through position() of the backing array, so the buffer must come straight
     * from an encoder without flip(). A null or empty buffer writes nothing, and any failure is
     * caught and logged rather than thrown.
     */
    void record(ByteBuffer buffer) {
        try {
            if (buffer == null || buffer.position() == 0) {
                MapLog.logd("buffer="+buffer);
                return;
            }
            MapLog.logd("buffer.position()="+buffer.position());
            // make sure the parent dirs exist
            if (!mRecordFile.getParentFile().exists()) {
                mRecordFile.getParentFile().mkdirs();
            }
            
            FileOutputStream fos = new FileOutputStream(mRecordFile, true);
            fos.write(buffer.array(), 0, buffer.position());
            fos.close();
        } catch (Throwable e) {
            MapLog.logd("mRecordFile="+mRecordFile.getAbsolutePath());
            MapLog.logd(e);
        }
    }
    
    byte[] load() {
        byte[] ret = null;
        try {
            // Sizes the array from the file length at the moment of the call, and returns null if
            // opening or reading throws.
            byte[] buf = new byte[(int) mRecordFile.length()];
            MapLog.logd(mRecordFile.getAbsolutePath());
            MapLog.logd("mRecordFile.length()="+(int) mRecordFile.length());
            FileInputStream fis = new FileInputStream(mRecordFile);
            fis.read(buf);
            fis.close();
            ret = buf;
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        return ret;
    }
    
    ArrayList<ArrayList<ScanInfo>> loadScanInfo() {
        ArrayList<ArrayList<ScanInfo>> all = new ArrayList<ArrayList<ScanInfo>>();
        byte[] data = load();
        ByteBuffer buffer = data != null ? ByteBuffer.wrap(data) : null;
        ArrayList<ScanInfo> list = decodeScanInfo(buffer);
        // decodeScanInfo returns null once fewer than 4 bytes remain, which ends the loop, so a
        // missing or empty file yields an empty outer list.
        while (list != null) {
            all.add(list);
            list = decodeScanInfo(buffer);
        }
        return all;
    }
    
    void recordScanInfo(ArrayList<ScanInfo> list) {
        MapLog.logd("");
        record(encodeScanInfo(list));
    }
    
    void recordLocatingResult(ArrayList<LocatingResult> list) {
        record(encodeLocatingResult(list));
    }
    
    ByteBuffer encodeScanInfo(ArrayList<ScanInfo> list) {
        ByteBuffer buffer = null;
        if (list == null || list.size() == 0) {
            return null;
        }
        // Each entry takes 24 bytes plus its name bytes (8 mTimestamp, 8 mMac, 4 mLevel, 4 name
        // length), so a 2-byte name makes 26 bytes, after the 4-byte count.
        buffer = ByteBuffer.allocate(list.size()*128);
        buffer.putInt(list.size());
        for (ScanInfo si : list) {
            buffer.putLong(si.mTimestamp);
            buffer.putLong(si.mMac);
            buffer.putInt(si.mLevel);
            // getBytes() uses the platform default charset, and decodeScanInfo rebuilds the string
            // with the same default, so both sides must use matching charsets.
            byte[] name = si.mName.getBytes();
            buffer.putInt(name.length);
            buffer.put(name);
        }
        return buffer;
    }
    
    ArrayList<ScanInfo> decodeScanInfo(ByteBuffer buffer) {
        ArrayList<ScanInfo> ret = null;
        if (buffer == null || buffer.remaining() < 4) {
            return ret;
        }
        ret = new ArrayList<ScanInfo>();
        try {
            // A read past the end throws, is caught, and leaves ret holding the entries decoded so
            // far, so a cut-off batch comes back as a shorter list.
            int N = buffer.getInt();
            for (int i=0; i<N; i++) {
                ScanInfo si = new ScanInfo();
                si.mTimestamp = buffer.getLong();
                si.mMac = buffer.getLong();
                si.mLevel = buffer.getInt();
                int len = buffer.getInt();
                byte[] name = new byte[len];
                buffer.get(name);
                si.mName = new String(name);
                ret.add(si);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        
        return ret;
    }
    
    ByteBuffer encodeLocatingResult(ArrayList<LocatingResult> list) {
        ByteBuffer buffer = null;
        if (list == null || list.size() == 0) {
            return null;
        }
        // Each result takes 40 bytes here (t 8, x 8, y 8, z 4, r 4, w 4, a 4). This layout omits d
        // and orders fields differently from LocatingResult.encocde, so the two byte formats
        // cannot be mixed.
        buffer = ByteBuffer.allocate(list.size()*128);
        buffer.putInt(list.size());
        for (LocatingResult lr : list) {
            buffer.putLong(lr.t);
            buffer.putDouble(lr.x);
            buffer.putDouble(lr.y);
            buffer.putInt(lr.z);
            buffer.putFloat(lr.r);
            buffer.putFloat(lr.w);
            buffer.putFloat(lr.a);
        }
        return buffer;
    }
    
    ArrayList<LocatingResult> decodeLocatingResult(ByteBuffer buffer) {
        ArrayList<LocatingResult> ret = null;
        if (buffer == null || buffer.remaining() < 4) {
            return ret;
        }
        ret = new ArrayList<LocatingResult>();
        try {
            // Fields are read in exactly the order encodeLocatingResult writes them, and changing
            // one side without the other shifts every later field.
            int N = buffer.getInt();
            for (int i=0; i<N; i++) {
                LocatingResult lr = new LocatingResult();
                lr.t = buffer.getLong();
                lr.x = buffer.getDouble();
                lr.y = buffer.getDouble();
                lr.z = buffer.getInt();
                lr.r = buffer.getFloat();
                lr.w = buffer.getFloat();
                lr.a = buffer.getFloat();
                ret.add(lr);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        
        return ret;
    }
}
