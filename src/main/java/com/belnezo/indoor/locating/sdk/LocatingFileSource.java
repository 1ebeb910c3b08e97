/*
 * Serves fingerprint data from files under mSourcePath instead of a database: each MAC's blob is a
 * whole file in a subdirectory named after the building id, read into
 * LocatingBuildingData.mMacMap. Both loadData overloads read only MACs that are missing or have
 * mLength 0. When no blob was read, they go on to parse every floor text file (names ending in
 * F.txt) in mSourcePath line by line. Building metadata and the MAC count are fixed values, and
 * neither save overload writes to disk.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Environment;
import android.support.v4.util.LongSparseArray;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingBuildingData;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingMacData;
import com.belnezo.indoor.locating.sdk.LocatingInfo.ScanInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class LocatingFileSource implements LocatingDataSource {

    /**
     * Root directory; the per-building blob folders and the floor text files are resolved against
     * it.
     */
    File mSourcePath;
    
    LocatingFileSource() {
        // Defaults to a folder on external storage.
        mSourcePath = new File(Environment.getExternalStorageDirectory()
                , "daxi/Finger/Wifi/");
    }
    
    LocatingFileSource(File dir) {
        mSourcePath = dir;
    }
    
    @Override
    public void setPath(String path) {
        mSourcePath = new File(path);
    }
    
    @Override
    public String getPath() {
        return mSourcePath.getAbsolutePath();
    }

    @Override
    public void save(LocatingBuildingData bdata, LocatingBuildingData data) {
        // Merges MAC entries regardless of building id, replacing equal keys, and copies only
        // mLength.
        for (int i=0; i<data.mMacMap.size(); i++) {
            bdata.mMacMap.put(data.mMacMap.keyAt(i), data.mMacMap.valueAt(i));
        }
        
        bdata.mLength = data.mLength;

    }

    @Override
    public void cleanBuilding(String bid) {
        // do nothing
    }
    
    @Override
    public void save(LocatingBuildingData bdata, ArrayList<LocatingMacData> data) {

    }

    @Override
    public LocatingBuildingData loadBuilding(String building) {
        MapLog.logd("");
        LocatingBuildingData data = new LocatingBuildingData(building);
        
        // The same fixed header is returned for every building id.
        data.mVersion = 1234;
        data.mAlgorithm = 1;
        data.mCount = 200;
        data.mOnline = 1;
        
        return data;
    }
    
    @Override
    public void loadData(LocatingBuildingData bdata, ArrayList<ScanInfo> infolist) {
        MapLog.logd("");
        try {
            boolean foundBin = false;
            File file = null;
            for (ScanInfo info : infolist) {
                LocatingMacData macdata = bdata.mMacMap.get(info.mMac, null);
                if (macdata==null || macdata.mLength==0) {
                    // The blob path is root/bid/ followed by the MAC text with each ':' turned
                    // into '_'.
                    file = new File(mSourcePath, bdata.mBid+"/"+LocatingInfo.macString(info.mMac).replace(':', '_'));
                    MapLog.logd(file.getAbsolutePath()+", "+file.exists());
                    // Absent files are skipped and the MAC stays unloaded.
                    if (!file.exists()) {
                        continue;
                    }
                    // The buffer is sized from the file length, cast to int.
                    byte[] data = new byte[(int) file.length()];
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        fis.read(data);
                        fis.close();
                        foundBin = true;
                    } catch (Throwable e) {
                        MapLog.logd(e);
                        continue;
                    }

                    // When the read fails, no entry is stored, so the file is read again on a
                    // later load.
                    macdata = new LocatingMacData(info.mMac, data);
                    // mLength records the byte count, so a non-empty read marks the MAC as loaded
                    // for later calls.
                    macdata.mLength = (int) data.length;
                    bdata.mMacMap.put(info.mMac, macdata);
                }
            }
            
            // Any blob read ends the call; the text fallback runs only when nothing was read in
            // this call, including when every MAC was already loaded.
            if (foundBin) {
                return;
            }
            
            LongSparseArray<LongSparseArray<Integer>> macposrssi = new LongSparseArray<LongSparseArray<Integer>>();
            // Scans the root directory itself, not the building folder, for floor files; the floor
            // number comes from the name, e.g. 2F.txt gives 2.
            for (File f : mSourcePath.listFiles()) {
                if (f.getName().endsWith("F.txt")) {
                    String line = null;
                    try {
                        int z = Integer.parseInt(f.getName().replace("F.txt", ""));
                        FileInputStream fis = new FileInputStream(f);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        line = br.readLine();
                        while (line!=null) {
                            emulatorLine(macposrssi, z, line);
                            line = br.readLine();
                        }
                        fis.close();

                    } catch (Throwable e) {
                        MapLog.logd(e);
                    }
                }
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }

    @Override
    public void loadData(LocatingBuildingData bdata) {
        MapLog.logd("");
        try {
            boolean foundBin = false;
            File file = null;
            // Lists the building folder; if it is missing, listFiles yields null and the for loop
            // throws, which the outer catch logs.
            for (File f : new File(mSourcePath, ""+bdata.mBid).listFiles()) {
                MapLog.logd(f.getAbsolutePath());
                // Only names exactly 17 characters long are taken as MAC files, matching names
                // like those built with '_' separators in the other overload.
                if (f.getName().length()==17) {
                    long mac = LocatingInfo.encodeMacLong(f.getName());
                    LocatingMacData macdata = bdata.mMacMap.get(mac, null);
                    if (macdata==null || macdata.mLength==0) {
                        file = f;
                        MapLog.logd(file.getAbsolutePath()+", "+file.exists());
                        if (!file.exists()) {
                            continue;
                        }
                        byte[] data = new byte[(int) file.length()];
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            fis.read(data);
                            fis.close();
                            foundBin = true;
                        } catch (Throwable e) {
                            MapLog.logd(e);
                            continue;
                        }
    
                        macdata = new LocatingMacData(mac, data);
                        macdata.mLength = (int) data.length;
                        bdata.mMacMap.put(mac, macdata);
                    }
                }
            }
            
            // As in the other overload, reading any blob skips the text fallback.
            if (foundBin) {
                return;
            }
            
            LongSparseArray<LongSparseArray<Integer>> macposrssi = new LongSparseArray<LongSparseArray<Integer>>();
            for (File f : mSourcePath.listFiles()) {
                if (f.getName().endsWith("F.txt")) {
                    String line = null;
                    try {
                        int z = Integer.parseInt(f.getName().replace("F.txt", ""));
                        FileInputStream fis = new FileInputStream(f);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        line = br.readLine();
                        while (line!=null) {
                            emulatorLine(macposrssi, z, line);
                            line = br.readLine();
                        }
                        fis.close();

                    } catch (Throwable e) {
                        MapLog.logd(e);
                    }
                }
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }
    
    /**
     * Parses one floor text line in the same tab and <wifi> layout as
     * LocatingEmulator.emulatorLine and packs the position into mTimestamp; any parse error is
     * logged and parsing of the line stops.
     */
    void emulatorLine(LongSparseArray<LongSparseArray<Integer>> macposrssi, int z, String line) {
        ArrayList<ScanInfo> infolist = new ArrayList<ScanInfo>();
        
        try {
            String[] parts = line.split("<wifi>", 2);
            if (parts.length>=2) {

                String[] fields = parts[0].split("\t");
                double x = Double.parseDouble(fields[2]);
                double y = Double.parseDouble(fields[3]);
                long xx = (long) (x*1000000);
                long yy = (long) (y*1000000);
                // Same packing: fractional millionths of x from bit 40, of y from bit 16, and the
                // floor in the low 16 bits.
                long p = (long)(xx % 1000000) << 40
                        | (long)(yy % 1000000) << 16
                        | (0xffff&z);
                
                String[] wifis = parts[1].split("</wifi>\t<wifi>");
                for (String wifi : wifis) {
                    String[] ws = wifi.split("\t");
                    ScanInfo info = new ScanInfo();
                    info.mMac = LocatingInfo.encodeMacLong(ws[0]);
                    info.mLevel = Integer.parseInt(ws[1]);
                    info.mTimestamp = p;
                    infolist.add(info);
                }
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }

    @Override
    public ArrayList<ScanInfo> loadMacs(LocatingBuildingData bdata) {
        // Returns an empty list; MACs are not enumerated from files.
        ArrayList<ScanInfo> infolist = new ArrayList<ScanInfo>();
        return infolist;
    }
    @Override
    public int getMacCount(String bid) {
        // A fixed count, independent of bid and of the files present.
        int count = 200;
        return count;
    }

}
