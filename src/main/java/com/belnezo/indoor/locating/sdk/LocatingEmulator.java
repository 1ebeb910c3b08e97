/*
 * Replays recorded or fingerprint-derived Wi-Fi scans as if from a live scanner, posting one scan
 * list at a time to LocatingHandler as message 1 after mInterval milliseconds. start fills
 * mInfoLists either from files under mFile (LocatingRecord logs and per-floor F.txt text files)
 * or, when no file is set, from the fingerprint blobs of building mBuildingId loaded through
 * LocatingSqlite and ordered as a nearest-neighbour walk. step moves the cyclic cursor mPosition
 * and queues the next list; stop only rewinds the cursor. Positions are packed into each
 * ScanInfo's mTimestamp as x<<40 | y<<16 | floor.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingBuildingData;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingMacData;
import com.belnezo.indoor.locating.sdk.LocatingInfo.ScanInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LocatingEmulator implements LocatingSignal {

    /**
     * Used together with mBuildingId by emulatorFinger, which start chooses only when mFile is
     * null.
     */
    LocatingSqlite mSqlite;
    String mBuildingId;
    int mPosition;
    File mFile;
    /**
     * Each inner list is posted as one scan by step; the outer list is replayed cyclically.
     */
    ArrayList<ArrayList<ScanInfo>> mInfoLists;
    LocatingHandler mHandler;
    /**
     * Delay in milliseconds passed to sendMessageDelayed for each step.
     */
    int mInterval;
    
    LocatingEmulator(File file, LocatingHandler handler) {
        mFile = file;
        mHandler = handler;
        mInfoLists = new ArrayList<ArrayList<ScanInfo>>();
        mPosition = 0;
        mInterval = 1100;
    }
    
    LocatingEmulator(LocatingSqlite sqlite, String bid, LocatingHandler handler) {
        mSqlite = sqlite;
        mBuildingId = bid;
        mHandler = handler;
        mInfoLists = new ArrayList<ArrayList<ScanInfo>>();
        mPosition = 0;
        mInterval = 1100;
    }
    
    @Override
    public boolean start() 
    {
        MapLog.logd("");
        // A file or directory takes precedence over the building id; with neither, mInfoLists is
        // not reloaded and true is still returned.
        if (mFile!=null) {
            emulatorFile();
        } else 
        if (mBuildingId!=null && mBuildingId.length()>0) {
            emulatorFinger();
        }
        step(0);
        
        return true;
    }

    @Override
    public boolean stop() 
    {
        MapLog.logd("");
        // Only the cursor is rewound, so the next step(0) replays the first list.
        mPosition = 0;
        
        return false;
    }
    
    @Override
    public boolean step(int n)
    {
        MapLog.logd("");
        
        // Nothing to replay, or a message 1 is still pending: the step is refused so at most one
        // scan is queued at a time.
        if (mInfoLists.size()==0 || mHandler.hasMessages(1)) {
            return false;
        }
        
        // Wraps the cursor in both directions; n%size lies strictly between -size and size, so
        // adding size keeps the sum non-negative, e.g. size 5, position 0, n -1 gives (0+5-1)%5 =
        // 4, and n 7 gives (0+5+2)%5 = 2.
        mPosition = (mPosition + mInfoLists.size() + n%mInfoLists.size())%mInfoLists.size();
        Message msg = mHandler.obtainMessage(1);
        mHandler.setMessageData(msg, mInfoLists.get(mPosition));
        mHandler.sendMessageDelayed(msg, mInterval);
        return true;
    }
    
    void emulatorFile() {
        mInfoLists.clear();
        
        // A plain file is tried by both the record loader and the text parser below; a directory
        // is filtered by name separately for each pass.
        File[] files = new File[]{mFile};
        if (mFile.isDirectory()) {
            files = mFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Only log files whose names match this pattern are loaded through
                    // LocatingRecord.
                    String ftype = "2014[0-9H]{10}.log";
                    MapLog.logd(filename+", "+filename.matches(ftype));
                    return filename.matches(ftype);
                }
            });
        }
        LocatingRecord mRecord;
        // A file that fails to load is logged and skipped, so the remaining files still
        // contribute.
        for (File f : files) {
            try {
                mRecord = new LocatingRecord(f);
                mInfoLists.addAll(mRecord.loadScanInfo());
            } catch (Throwable e) {
                MapLog.logd(e);
            }
        }
        
        if (mFile.isDirectory()) {
            files = mFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Second pass: per-floor text files such as 3F.txt, appended after all record
                    // logs.
                    String ftype = ".*F.txt";
                    MapLog.logd(filename+", "+filename.matches(ftype));
                    return filename.matches(ftype);
                }
            });
        }
        for (File f : files) {
            try {
                MapLog.logd(f.getName());
                MapLog.logd(f.getAbsolutePath());
                mInfoLists.addAll(emulatorTxt(f));
            } catch (Throwable e) {
                MapLog.logd(e);
            }
        }
    }

    void emulatorFinger() {
        mInfoLists.clear();
        
        LocatingBuildingData bdata = new LocatingBuildingData(mBuildingId);
        // Loads every MAC blob of the building; the blobs are then turned into synthetic scans
        // grouped by position.
        mSqlite.loadData(bdata);
        
        LongSparseArray<ArrayList<ScanInfo>> alldata = new LongSparseArray<ArrayList<ScanInfo>>();
        for (int i=0; i<bdata.mMacMap.size(); i++) {
            LocatingMacData macdata = bdata.mMacMap.valueAt(i);
            if (macdata!=null && macdata.mData!=null) {
                // The blob is read big-endian (the ByteBuffer default) as int x, int y and a byte
                // floor count, then per floor a byte floor and an int record count, each record
                // being short dx, short dy and a byte RSSI.
                ByteBuffer buf = ByteBuffer.wrap(macdata.mData);
                int x = buf.getInt();
                int y = buf.getInt();
                int count_floor = buf.get();
                for (int k=0; k<count_floor; k++) {
                    int floor = buf.get();
                    int count = buf.getInt();
                    for (int j=0; j<count; j++) {
                        short dx = buf.getShort();
                        short dy = buf.getShort();
                        // A record's position is the MAC's base point minus the offset, e.g. x 500
                        // and dx 20 give 480.
                        int xx = x - dx;
                        int yy = y - dy;
                        int rrr = buf.get();            // mRssi
                        
                        ScanInfo info = new ScanInfo();
                        info.mMac = macdata.mMac;
                        info.mLevel = rrr;
                        // Packs x from bit 40, y from bit 16 and the floor into the low 16 bits,
                        // e.g. x 480, y 300, floor 2 gives 480<<40 | 300<<16 | 2; readings of all
                        // MACs at the same point share this key and so form one scan.
                        long p = (long)(xx % 1000000) << 40
                                | (long)(yy % 1000000) << 16
                                | (0xffff&floor);
                        info.mTimestamp = p;
                        ArrayList<ScanInfo> infos = alldata.get(p);
                        if (infos==null) {
                            infos = new ArrayList<ScanInfo>();
                        }
                        infos.add(info);
                        alldata.put(p, infos);
                    }
                }
            }
        }
        
        // Order the points by always moving on to the nearest remaining one
        int count = 0;
        // Greedy walk: i starts at 0, the smallest packed key since LongSparseArray keeps keys
        // sorted; each taken point is removed, then the closest remaining key by distance becomes
        // the next i, which makes the walk quadratic in the number of points.
        for (int i=0; alldata.size()>0; ) {
            ArrayList<ScanInfo> infos = alldata.valueAt(i);
            long p = alldata.keyAt(i);
            MapLog.logd("Points: "+(p>>40&0xffffff)+", "+(p>>16&0xffffff)
                    +", "+(p&0xffff)+", "+infos.size());
            if (infos.size()==1) {
                MapLog.logd("Points: "+(p>>40&0xffffff)+", "+(p>>16&0xffffff)
                        +", "+(p&0xffff)+", "+infos.size()
                        +", mac="+infos.get(0).mMac+"("+LocatingInfo.macString(infos.get(0).mMac)+")");
            }
            
            count += infos.size();
            mInfoLists.add(infos);
            alldata.removeAt(i);
            
            if (alldata.size()>0) {
                i = 0;
                // Ties keep the lower index because only a strictly smaller distance replaces the
                // choice.
                long d = distance(p, (alldata.keyAt(i)));
                for (int j=1; j<alldata.size(); j++) {
                    long dn = distance(p, (alldata.keyAt(j)));
                    if (dn < d) {
                        d = dn;
                        i = j;
                    }
                }
            }
        }
        MapLog.logd("Points: count="+count+", points="+mInfoLists.size());
    }
    
    ArrayList<ArrayList<ScanInfo>> emulatorTxt(File file) {
        ArrayList<ArrayList<ScanInfo>> infolists = new ArrayList<ArrayList<ScanInfo>>();
        
        try {
            // The floor number comes from the file name, e.g. 3F.txt gives 3; a name that does not
            // parse aborts the whole file with an empty result.
            int z = Integer.parseInt(file.getName().replace("F.txt", ""));
            
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line!=null) {
                ArrayList<ScanInfo> infolist = emulatorLine(z, line);
                // Lines without readings are dropped so no empty scan is replayed.
                if (infolist!=null && infolist.size()>0) {
                    infolists.add(infolist);
                }
                line = br.readLine();
            }
            fis.close();

        } catch (Throwable e) {
            MapLog.logd(e);
        }
        
        return infolists;
    }
    
    ArrayList<ScanInfo> emulatorLine(int z, String line) {
        ArrayList<ScanInfo> infolist = new ArrayList<ScanInfo>();
        
        try {
            // A line is tab-separated fields with x in field 2 and y in field 3, followed by
            // readings of the form <wifi>mac, tab, level</wifi> joined by tabs; the split happens
            // at the first <wifi> only.
            String[] parts = line.split("<wifi>", 2);
            // No reading tag: an empty list, which emulatorTxt drops.
            if (parts.length<2) {
                return infolist;
            }

            String[] fields = parts[0].split("\t");
            double x = Double.parseDouble(fields[2]);
            double y = Double.parseDouble(fields[3]);
            // Only the fractional part survives the modulo, in millionths: x 1.5 gives 1500000 and
            // then 500000.
            long xx = (long) (x*1000000);
            long yy = (long) (y*1000000);
            long p = (long)(xx % 1000000) << 40
                    | (long)(yy % 1000000) << 16
                    | (0xffff&z);
            
            String[] wifis = parts[1].split("</wifi>\t<wifi>");
            for (String wifi : wifis) {
                String[] ws = wifi.split("\t");
                ScanInfo info = new ScanInfo();
                info.mMac = LocatingInfo.encodeMacLong(ws[0]);
                // The last reading still carries </wifi>, which is stripped before the level is
                // parsed.
                info.mLevel = Integer.parseInt(ws[1].replace("</wifi>", "").trim());
                info.mTimestamp = p;
                infolist.add(info);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        
        return infolist;
    }
    
    /**
     * Unpacks x and y with 24-bit masks and the floor with 16 bits; the squared floor difference
     * is shifted by 48, so being one floor apart adds 2^48 and outweighs planar gaps whose squared
     * sum stays below that.
     */
    long distance(long p, long pn) {
        long x = (long)(p>>40&0xffffff);
        long y = (long)(p>>16&0xffffff);
        long z = (long)(p&0xffff);
        long xn = (long)(pn>>40&0xffffff);
        long yn = (long)(pn>>16&0xffffff);
        long zn = (long)(pn&0xffff);
        return ((z-zn)*(z-zn)<<48) + ((x-xn)*(x-xn) + (y-yn)*(y-yn));
    }
}
