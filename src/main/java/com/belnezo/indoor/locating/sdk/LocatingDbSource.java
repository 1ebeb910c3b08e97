/*
 * Serves per-building fingerprint data from an SQLite file at mFile, opening and closing the
 * database inside each query method rather than keeping a connection. loadBuilding reads a
 * building's version and algorithm from wifi_mac_relationship by cms_id. The loadData overloads
 * fill LocatingBuildingData.mMacMap with blobs from a table named after the building id, either
 * for the scanned MACs still missing or for the whole table. Neither save overload writes to the
 * file; both only merge into the in-memory map, and most methods log and swallow failures.
 */
package com.belnezo.indoor.locating.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingBuildingData;
import com.belnezo.indoor.locating.sdk.LocatingData.LocatingMacData;
import com.belnezo.indoor.locating.sdk.LocatingInfo.ScanInfo;

import java.io.File;
import java.util.ArrayList;

class LocatingDbSource implements LocatingDataSource {
    
    /**
     * Path of the SQLite database; setPath replaces it and the next query opens the new file.
     */
    File mFile;

    LocatingDbSource(File file) {
        mFile = file;
    }
    
    @Override
    public void setPath(String path) {
        mFile = new File(path);
    }
    
    @Override
    public String getPath() {
        return mFile.getAbsolutePath();
    }

    // Table names cannot be bound as parameters, so quotes inside them are escaped
    static String quoteName(String name) {
        // String.valueOf turns a null id into the text "null", so a null building id queries a
        // table of that name instead of throwing here.
        return String.valueOf(name).replace("'", "''");
    }

    @Override
    public void save(LocatingBuildingData bdata, LocatingBuildingData data) {
        // Same building (non-empty id, case-insensitive match): merge the MAC entries and take the
        // incoming header values; entries of data replace equal keys in bdata.
        if (!TextUtils.isEmpty(data.mBid) && data.mBid.equalsIgnoreCase(bdata.mBid)) {
            for (int i=0; i<data.mMacMap.size(); i++) {
                bdata.mMacMap.put(data.mMacMap.keyAt(i), data.mMacMap.valueAt(i));
            }
            
            bdata.mAlgorithm = data.mAlgorithm;
            bdata.mVersion = data.mVersion;
            bdata.mLength = data.mLength;
            bdata.mCount = data.mCount;
        } else {
            // Different or empty id: only the MAC entries and mLength are merged, while version,
            // algorithm and count of bdata stay as they were.
            for (int i=0; i<data.mMacMap.size(); i++) {
                bdata.mMacMap.put(data.mMacMap.keyAt(i), data.mMacMap.valueAt(i));
            }
            
            bdata.mLength = data.mLength;
            MapLog.logd("mBid="+data.mBid+", mBid="+bdata.mBid+", mLength="+data.mLength+", mVersion="+data.mVersion);
        }
    }

    @Override
    public void cleanBuilding(String bid) {
        // do nothing
    }
    
    @Override
    public void save(LocatingBuildingData bdata, ArrayList<LocatingMacData> list) {
        try {
            // A null or empty list is a no-op.
            if (list==null || list.size()==0) {
                MapLog.logd("data="+(list!=null ? list.size() : list));
                return;
            }
            for (LocatingMacData d : list) {
                MapLog.logd("d.mMac="+d.mMac+"("+LocatingInfo.macString(d.mMac)+"), d.mLength="+d.mLength+", d.mData="+d.mData.length);
                // Keyed by MAC, so a later entry for the same MAC replaces the earlier one.
                bdata.mMacMap.put(d.mMac, d);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }

    @Override
    public LocatingBuildingData loadBuilding(String building) {
        LocatingBuildingData data = new LocatingBuildingData(building);
        
        try {
            
            // macscount and online are fixed literals in the query, so every found building gets
            // mCount 100 and mOnline 1; cms_id is bound as a parameter.
            String sql = "SELECT version, algorithm_type as algorithm, 100 as macscount, 1 as online " +
                    "FROM wifi_mac_relationship WHERE cms_id=?;";
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null, SQLiteDatabase.
                    OPEN_READWRITE);
            Cursor cur = db.rawQuery(sql, new String[]{building});
            MapLog.logd("cur.getCount()="+cur.getCount());
            // Only the first matching row is used; with no row, or if opening or querying fails,
            // data is returned with just the fields its constructor set.
            if (cur.moveToNext()) {
                MapLog.logd("data.mVersion = cur.getInt(0) :" + cur.getInt(0));
                data.mVersion = cur.getInt(0);
                data.mAlgorithm = cur.getInt(1);
                data.mCount = cur.getInt(2);
                data.mOnline = cur.getInt(3);
            }
            cur.close();
            db.close();
            
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        
        return data;
    }
    
    @Override
    public void loadData(LocatingBuildingData bdata, ArrayList<ScanInfo> infolist) {
        try {
            MapLog.logd("");
            // Builds a comma list of the scanned MACs that have no entry yet or one with mLength
            // 0; each MAC gets a leading comma and the first is stripped below, e.g. MACs 11 and
            // 22 give ",11,22" and then "11,22".
            String macs = "";
            for (ScanInfo info : infolist) {
                LocatingMacData macdata = bdata.mMacMap.get(info.mMac, null);
                if (macdata==null || macdata.mLength==0) {
                    macs += ","+info.mMac;
                }
            }
            
            MapLog.logd("macs="+macs);
            // Every scanned MAC is already loaded, so the database is not opened.
            if (macs.equals("")) {
                MapLog.logd("");
                return;
            }
            macs = macs.substring(1);
            
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null, SQLiteDatabase.
                    OPEN_READWRITE);
            // The MACs are inlined as numbers in IN(...) since their count varies; the table is
            // named by the building id and wrapped in single quotes.
            String sql = "SELECT bss_id as mac, 100 as len, content as data FROM '"+quoteName(bdata.mBid)+"' WHERE "+
                    "bss_id IN("+macs+") ORDER BY bss_id;";
            MapLog.logd(sql);
            Cursor cur = db.rawQuery(sql, null);
            int count = cur.getCount();
            MapLog.logd("cur.getCount()="+count);
            while (cur.moveToNext()) {
                long mac = cur.getLong(0);
                byte[] data = cur.getBlob(2);
                
                // The len column is not read here, so each entry's mLength is whatever the
                // LocatingMacData constructor sets.
                LocatingMacData macdata = new LocatingMacData(mac, data);
                bdata.mMacMap.put(mac, macdata);
            }
            cur.close();
            
            // When no row matched, the table's total row count is fetched and only logged.
            if (count==0) {
                sql = "SELECT COUNT(*) FROM '"+quoteName(bdata.mBid)+"'";
                cur = db.rawQuery(sql, null);
                if (cur.moveToNext()) {
                    count = cur.getInt(0);
                    MapLog.logd("COUNT(*)="+count);
                }
                cur.close();
            }
            
            db.close();
            
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }

    @Override
    public void loadData(LocatingBuildingData bdata) {
        MapLog.logd("");
        
        // Unlike the other queries this one is not wrapped in try/catch, so a missing file or
        // table throws to the caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null, SQLiteDatabase.
                OPEN_READWRITE);
        // Loads every MAC row of the building, not just scanned ones.
        String sql = "SELECT bss_id as mac, 100 as len, content as data FROM '"+quoteName(bdata.mBid)+"' ORDER BY bss_id;";
        MapLog.logd(sql);
        Cursor cur = db.rawQuery(sql, null);
        int count = cur.getCount();
        MapLog.logd("cur.getCount()="+count);
        while (cur.moveToNext()) {
            long mac = cur.getLong(0);
            int len = cur.getInt(1);
            byte[] data = cur.getBlob(2);
            
            LocatingMacData macdata = new LocatingMacData(mac, data);
            // mLength comes from the literal len column, so each entry loaded here gets 100.
            macdata.mLength = len;
            bdata.mMacMap.put(mac, macdata);
        }
        cur.close();
        db.close();
    }

    @Override
    public ArrayList<ScanInfo> loadMacs(LocatingBuildingData bdata) {
        // No MAC list is read from the database; callers get an empty list.
        ArrayList<ScanInfo> infolist = new ArrayList<ScanInfo>();
        return infolist;
    }
    @Override
    public int getMacCount(String bid) {
        int count = 0;
        try {
            // Row count of the building's table; the result stays 0 if the database or table
            // cannot be opened or queried.
            String sql = "SELECT COUNT(*) FROM '"+quoteName(bid)+"'";
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null, SQLiteDatabase.
                    OPEN_READWRITE);
            Cursor cur = db.rawQuery(sql, null);
            if (cur.moveToNext()) {
                count = cur.getInt(0);
                 MapLog.logd("COUNT(*)="+count);
            }
            cur.close();
            db.close();
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        return count;
    }

}
