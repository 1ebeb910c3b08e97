/*
 * Stores indoor-locating data in one SQLite file under external storage. The file holds a
 * Buildings table of per-building metadata, one Building_<bid> table per building with a row for
 * each MAC and its optional blob, a LocatingLog table of timestamped blobs, and a LocatingKeyValue
 * table. Each method that reads or writes data gets a fresh handle from getWritableDatabase, which
 * builds the schema on first use after the path is set, and closes the handle before returning.
 * MACs are first registered as empty rows by save(bdata, data), filled in by save(bdata, list),
 * and read back by the load methods into the caller's LocatingBuildingData map. Failures are
 * logged and swallowed, so callers get defaults such as an empty object, zero, "" or null instead
 * of exceptions.
 */
package com.belnezo.indoor.locating.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.library.MapUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps no open database between calls; only the directory and the resolved file name are held as
 * state.
 */
class LocatingSqlite implements LocatingDataSource {

    /**
     * Absolute path of the database file. While it is null or empty, the next getWritableDatabase
     * call runs the create-and-schema path. setPath and failed opens clear it.
     */
    String mFileName;
    /**
     * Directory under the external storage root that holds the database file.
     */
    File mPath;

    /**
     * mFileName stays null here, which TextUtils.isEmpty treats as empty, so the first open
     * creates the schema.
     */
    LocatingSqlite() {
        mPath = new File(Environment.getExternalStorageDirectory(), "daxi/Locating/");
    }
    
    /**
     * Returns a new read-write handle that the caller must close, or null. On the first call for a
     * path it creates the directory, opens with CREATE_IF_NECESSARY, creates the three shared
     * tables and their unique indexes, then closes that handle. After that it opens the file
     * read-write. If that open throws, it clears mFileName and calls itself to rerun the creation
     * path.
     */
    SQLiteDatabase getWritableDatabase() {
        if (TextUtils.isEmpty(mFileName)) {
            // The result of mkdirs is not checked. If the directory is still missing, openDatabase
            // throws and the method returns null.
            mPath.mkdirs();
            mFileName = new File(mPath, "IndoorLocating").getAbsolutePath();
            SQLiteDatabase db;
            try {
                db = SQLiteDatabase.openDatabase(mFileName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            } catch (Throwable e) {
                MapLog.logd(e);
                // Clearing the name lets the next call try creation again instead of opening a
                // file that failed.
                mFileName = "";
                return null;
            }
            try {
                String sql = "CREATE TABLE IF NOT EXISTS `Buildings` ("
                        + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "`bid` VARCHAR(255) NOT NULL,"
                        + "`version` INTEGER NOT NULL,"
                        + "`algorithm` INTEGER NOT NULL,"
                        + "`macscount` INTEGER NOT NULL,"
                        + "`online` INTEGER NOT NULL,"
                        + "`lasttime` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP"
                        + ");";
                db.execSQL(sql);
                // The unique index on bid makes a second INSERT for the same building fail inside
                // save, where the error is caught and logged.
                sql = "CREATE UNIQUE INDEX IF NOT EXISTS Buildings_bid ON Buildings(bid);";
                db.execSQL(sql);
                sql = "CREATE TABLE IF NOT EXISTS `LocatingLog` ("
                        + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "`time` timestamp NOT NULL,"
                        + "`data` BLOB,"
                        + "`lasttime` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP"
                        + ");";
                db.execSQL(sql);
                sql = "CREATE TABLE IF NOT EXISTS `LocatingKeyValue` ("
                        + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "`key` VARCHAR(255) NOT NULL,"
                        + "`value` VARCHAR(1024) NOT NULL,"
                        + "`lasttime` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP"
                        + ");";
                db.execSQL(sql);
                sql = "CREATE UNIQUE INDEX IF NOT EXISTS LocatingKeyValue_Key ON LocatingKeyValue(key);";
                db.execSQL(sql);
                // Removes a file named wifilocation.db from the same directory. File.delete
                // returns false without throwing when the file does not exist.
                new File(mPath, "wifilocation.db").delete();
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                // The creation handle is always closed. The caller receives the separate
                // read-write handle opened below.
                db.close();
            }
        }
        SQLiteDatabase database;
        try {
            database = SQLiteDatabase.openDatabase(mFileName, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Throwable e) {
            MapLog.logd(e);
            mFileName = "";
            // Retries through the creation path with mFileName empty. If that open fails it
            // returns null rather than recursing again.
            try {
                database = getWritableDatabase();
            } catch (Throwable e2) {
                MapLog.logd(e2);
                database = null;
            }
        }
        return database;
    }

    @Override
    public void setPath(String path) {
        // The path is resolved against the external storage root, not used as an absolute path.
        // Clearing mFileName makes the next open create the schema at the new location.
        mPath = new File(Environment.getExternalStorageDirectory(), path);
        mFileName = "";
    }

    @Override
    public String getPath() {
        return mPath.getAbsolutePath();
    }

    /**
     * Creates the per-building MAC table and a unique index on mac if they are missing, so the
     * call can be repeated. The read methods call it first so their queries never hit a missing
     * table.
     */
    void createBuilding(SQLiteDatabase db, String bid) {
        String sql = "CREATE TABLE IF NOT EXISTS " + buildingTable(bid) + " ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`mac` BIGINT NOT NULL,"
                + "`len` INTEGER NOT NULL,"
                + "`data` BLOB"
                + ");";
        db.execSQL(sql);
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + quoteName("Building_" + bid + "_mac") + " ON " + buildingTable(bid) + "(mac);";
        db.execSQL(sql);
    }

    /**
     * Produces a double-quoted SQL identifier with inner quotes doubled, so a bid of any text can
     * become part of a table name. Example: ab"c becomes "ab""c".
     */
    private static String quoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Example: a bid of B1 gives the table "Building_B1".
     */
    private static String buildingTable(String bid) {
        return quoteName("Building_" + bid);
    }

    /**
     * Produces a single-quoted SQL literal with inner quotes doubled; O'Neil becomes 'O''Neil'. A
     * null argument goes through String.valueOf(Object) and becomes the text null.
     */
    private static String quoteText(String text) {
        return "'" + String.valueOf(text).replace("'", "''") + "'";
    }

    /**
     * Merges data's MAC map into bdata. If data's bid is empty or differs from bdata's, ignoring
     * case, only memory is updated. Otherwise it upserts the Buildings row and, when the version
     * or algorithm changed, rebuilds the building table. It then inserts each MAC as an empty
     * placeholder row. Example: a stored version of 3 and an incoming version of 4 drops the
     * table, so every MAC is reinserted with len 0.
     */
    @Override
    public void save(LocatingData.LocatingBuildingData bdata, LocatingData.LocatingBuildingData data) {
        // Only the length is copied on this path. Version, algorithm and count in bdata are left
        // as they were.
        if (data.mBid == null || data.mBid.length() < 1 || !data.mBid.equalsIgnoreCase(bdata.mBid)) {
            for (int i = 0; i < data.mMacMap.size(); i++) {
                bdata.mMacMap.put(data.mMacMap.keyAt(i), data.mMacMap.valueAt(i));
            }
            bdata.mLength = data.mLength;
            MapLog.logd("mBid=" + data.mBid + ", mBid=" + bdata.mBid + ", mLength=" + data.mLength + ", mVersion=" + data.mVersion);
            return;
        }
        // The old version and algorithm are captured before the assignments below overwrite them,
        // because the drop decision compares against them.
        int ov = bdata.mVersion;
        int oa = bdata.mAlgorithm;
        for (int i = 0; i < data.mMacMap.size(); i++) {
            bdata.mMacMap.put(data.mMacMap.keyAt(i), data.mMacMap.valueAt(i));
        }
        bdata.mAlgorithm = data.mAlgorithm;
        bdata.mVersion = data.mVersion;
        bdata.mLength = data.mLength;
        bdata.mCount = data.mCount;

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return;
        }
        // All writes commit together. Because each statement catches its own failure, the
        // transaction is marked successful even when some statements failed.
        db.beginTransaction();
        String sql;
        Object[] args;
        // A version of 0 means loadBuilding found no Buildings row, so a new row is inserted. Any
        // other version updates the row by bid.
        if (ov == 0) {
            sql = "INSERT INTO Buildings(bid, version, algorithm, macscount, online, lasttime) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";
            args = new Object[]{data.mBid, data.mVersion, data.mAlgorithm, data.mCount, data.mOnline};
        } else {
            sql = "UPDATE Buildings SET version=?, algorithm=?, macscount=?, online=?, lasttime=CURRENT_TIMESTAMP WHERE bid=?";
            args = new Object[]{data.mVersion, data.mAlgorithm, data.mCount, data.mOnline, data.mBid};
        }
        try {
            db.execSQL(sql, args);
            MapLog.logd(sql);
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        try {
            // A changed version or algorithm invalidates all stored MAC blobs, so the table is
            // dropped before it is recreated.
            if (oa != data.mAlgorithm || ov != data.mVersion) {
                MapLog.logd("bdata.mAlgorithm=" + oa + ", data.mAlgorithm=" + data.mAlgorithm + ", bdata.mVersion=" + ov + ", data.mVersion=" + data.mVersion);
                sql = "DROP TABLE IF EXISTS " + buildingTable(data.mBid);
                db.execSQL(sql);
                MapLog.logd(sql);
            }
            createBuilding(db, data.mBid);
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        // Rows with len 0 mark a MAC as known but not yet filled; loadMacs and getMacsCount find
        // them through len<=0. A MAC that already has a row breaks the unique index, and that
        // error is logged and skipped, so its existing data is kept.
        sql = "INSERT INTO " + buildingTable(data.mBid) + " (mac, len, data) VALUES (?, 0, NULL)";
        MapLog.logd(sql);
        MapLog.logd("data.mMacMap.size()=" + data.mMacMap.size());
        for (int i = 0; i < data.mMacMap.size(); i++) {
            LocatingData.LocatingMacData d = data.mMacMap.valueAt(i);
            try {
                args = new Object[]{d.mMac};
                db.execSQL(sql, args);
                MapLog.logd("mac=" + d.mMac);
            } catch (Throwable e) {
                MapLog.logd(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    public void cleanBuilding(String bid) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return;
        }
        try {
            String sql;
            sql = "DELETE FROM Buildings WHERE bid=?";
            Object[] args = {bid};
            db.execSQL(sql, args);
            sql = "DROP TABLE IF EXISTS " + buildingTable(bid);
            db.execSQL(sql);
            createBuilding(db, bid);
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        db.close();
    }

    @Override
    public void save(LocatingData.LocatingBuildingData bdata, ArrayList<LocatingData.LocatingMacData> data) {
        try {
            if (data == null || data.size() == 0) {
                MapLog.logd("data=" + (data != null ? data.size() : data));
                return;
            }

            String sql = "UPDATE " + buildingTable(bdata.mBid) + " SET len=?, data=? WHERE mac=?";
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                for (LocatingData.LocatingMacData d : data) {
                    Object[] args = new Object[]{d.mLength, d.mData, d.mMac};
                    db.execSQL(sql, args);
                    MapLog.logd("d.mMac=" + d.mMac + "(" + LocatingInfo.macString(d.mMac) + "), d.mLength=" + d.mLength + ", d.mData=" + d.mData.length);
                    bdata.mMacMap.put(d.mMac, d);
                }
                db.close();
            } else {
                MapLog.logd("db=" + db);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }

    @Override
    public LocatingData.LocatingBuildingData loadBuilding(String building) {
        LocatingData.LocatingBuildingData data = new LocatingData.LocatingBuildingData(building);

        String sql = "SELECT version, algorithm, macscount, online FROM Buildings WHERE bid=?;";
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return data;
        }
        try {
            String[] args = {building};
            Cursor cur = db.rawQuery(sql, args);
            try {
                MapLog.logd("cur.getCount()=" + cur.getCount());
                if (cur.moveToNext()) {
                    MapLog.logd("data.mVersion = cur.getInt(0) :" + cur.getInt(0));
                    data.mVersion = cur.getInt(0);
                    data.mAlgorithm = cur.getInt(1);
                    data.mCount = cur.getInt(2);
                    data.mOnline = cur.getInt(3);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }

            // The same args array is reused because both statements bind only the bid.
            sql = "UPDATE Buildings SET lasttime=CURRENT_TIMESTAMP WHERE bid=?";
            db.execSQL(sql, args);
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return data;
    }

    @Override
    public void loadData(LocatingData.LocatingBuildingData bdata, ArrayList<LocatingInfo.ScanInfo> infolist) {
        MapLog.logd("");
        String macs = "";
        for (LocatingInfo.ScanInfo info : infolist) {
            LocatingData.LocatingMacData mac = bdata.mMacMap.get(info.mMac, null);
            if (mac == null || mac.mLength == 0) {
                macs += "," + info.mMac;
            }
        }
        MapLog.logd("macs=" + macs);
        // Every scanned MAC is already loaded, so no database work is needed.
        if (macs.equals("")) {
            MapLog.logd("");
            return;
        }
        macs = macs.substring(1);

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return;
        }
        try {
            createBuilding(db, bdata.mBid);
            String sql = "SELECT mac, len, data FROM " + buildingTable(bdata.mBid) + " WHERE mac IN(" + macs + ") ORDER BY mac;";
            MapLog.logd(sql);
            int count = 0;
            Cursor cur = db.rawQuery(sql, null);
            try {
                count = cur.getCount();
                MapLog.logd("cur.getCount()=" + count);
                while (cur.moveToNext()) {
                    long mac = cur.getLong(0);
                    int len = cur.getInt(1);
                    byte[] data = cur.getBlob(2);
                    LocatingData.LocatingMacData macdata = new LocatingData.LocatingMacData(mac, data);
                    macdata.mLength = len;
                    bdata.mMacMap.put(mac, macdata);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
            // When no scanned MAC matched, the table's total row count is fetched, but it is only
            // logged.
            if (count == 0) {
                sql = "SELECT COUNT(*) FROM " + buildingTable(bdata.mBid);
                cur = db.rawQuery(sql, null);
                if (cur.moveToNext()) {
                    count = cur.getInt(0);
                    MapLog.logd("COUNT(*)=" + count);
                }
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
    }

    @Override
    public void loadData(LocatingData.LocatingBuildingData bdata) {
        MapLog.logd("");
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return;
        }
        try {
            createBuilding(db, bdata.mBid);
            String sql = "SELECT mac, len, data FROM " + buildingTable(bdata.mBid) + " ORDER BY mac;";
            MapLog.logd(sql);
            Cursor cur = db.rawQuery(sql, null);
            try {
                int count = cur.getCount();
                MapLog.logd("cur.getCount()=" + count);
                while (cur.moveToNext()) {
                    long mac = cur.getLong(0);
                    int len = cur.getInt(1);
                    byte[] data = cur.getBlob(2);
                    LocatingData.LocatingMacData macdata = new LocatingData.LocatingMacData(mac, data);
                    macdata.mLength = len;
                    bdata.mMacMap.put(mac, macdata);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
    }

    @Override
    public ArrayList<LocatingInfo.ScanInfo> loadMacs(LocatingData.LocatingBuildingData bdata) {
        ArrayList<LocatingInfo.ScanInfo> infolist = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return infolist;
        }
        try {
            createBuilding(db, bdata.mBid);
            String sql = "SELECT mac, len, data FROM " + buildingTable(bdata.mBid) + " WHERE len<=0 ORDER BY mac LIMIT 64;";
            MapLog.logd(sql);
            Cursor cur = db.rawQuery(sql, null);
            try {
                int count = cur.getCount();
                MapLog.logd("cur.getCount()=" + count);
                while (cur.moveToNext()) {
                    long mac = cur.getLong(0);
                    LocatingInfo.ScanInfo info = new LocatingInfo.ScanInfo();
                    info.mMac = mac;
                    infolist.add(info);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return infolist;
    }

    /**
     * Counts placeholder rows still waiting for data. createBuilding is not called here, so a
     * missing table throws inside the try and the method returns 0.
     */
    public int getMacsCount(String bid) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return count;
        }
        try {
            String sql = "SELECT COUNT(*) FROM " + buildingTable(bid) + " WHERE len<=0";
            Cursor cur = db.rawQuery(sql, null);
            try {
                if (cur.moveToNext()) {
                    count = cur.getInt(0);
                    MapLog.logd("COUNT(*)=" + count);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return count;
    }

    @Override
    public int getMacCount(String bid) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return count;
        }
        try {
            String sql = "SELECT COUNT(*) FROM " + buildingTable(bid);
            Cursor cur = db.rawQuery(sql, null);
            try {
                if (cur.moveToNext()) {
                    count = cur.getInt(0);
                    MapLog.logd("COUNT(*)=" + count);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return count;
    }

    /**
     * Appends one log row. Two calls with the same time give two rows, which delLog later removes
     * together.
     */
    void saveLog(long time, byte[] buf) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return;
        }
        try {
            String sql = "INSERT INTO LocatingLog(`time`, `data`) VALUES (?, ?)";
            Object[] args = {time, buf};
            MapLog.logd(sql + "; " + time + ", " + buf.length);
            db.execSQL(sql, args);
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
    }

    /**
     * Returns the first row the query yields, since there is no ORDER BY. Returns null when the
     * table is empty or the database is unavailable.
     */
    Pair<Long, byte[]> loadLog() {
        Pair<Long, byte[]> pair = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return null;
        }
        try {
            String sql = "SELECT `time`, `data` FROM LocatingLog";
            Cursor cur = db.rawQuery(sql, null);
            try {
                MapLog.logd("cur.getCount()=" + cur.getCount());
                if (cur.moveToNext()) {
                    long time = cur.getLong(0);
                    byte[] data = cur.getBlob(1);
                    pair = new Pair<Long, byte[]>(time, data);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return pair;
    }

    /**
     * Deletes every log row whose time equals the argument.
     */
    void delLog(long time) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return;
        }
        try {
            String sql = "DELETE FROM LocatingLog WHERE `time`=?";
            Object[] args = {time};
            MapLog.logd(sql + "; " + time);
            db.execSQL(sql, args);
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
    }

    /**
     * Returns the previous value, or "" when none existed. An empty new value deletes the key, an
     * empty previous value inserts it, and otherwise the row is updated. getValue opens and closes
     * its own handle before this method opens one.
     */
    public String setValue(String key, String value) {
        String val = getValue(key);
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return val;
        }
        try {
            if (MapUtils.isEmpty(value)) {
                String sql = "DELETE FROM LocatingKeyValue WHERE `key`=?";
                Object[] args = {key};
                db.execSQL(sql, args);
            } else if (MapUtils.isEmpty(val)) {
                String sql = "INSERT INTO LocatingKeyValue(`key`, `value`) VALUES(?, ?)";
                Object[] args = {key, value};
                db.execSQL(sql, args);
            } else {
                String sql = "UPDATE LocatingKeyValue SET `value`=? WHERE `key`=?";
                Object[] args = {value, key};
                db.execSQL(sql, args);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return val;
    }

    /**
     * Returns "" when the key is absent or the database cannot be opened.
     */
    public String getValue(String key) {
        String value = "";
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return value;
        }
        try {
            String sql = "SELECT `key`, `value` FROM LocatingKeyValue WHERE `key`=?";
            String[] args = {key};
            Cursor cur = db.rawQuery(sql, args);
            try {
                MapLog.logd("cur.getCount()=" + cur.getCount());
                if (cur.moveToNext()) {
                    value = cur.getString(1);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return value;
    }

    /**
     * Builds a tab-separated text report. It lists the path and a labelled building count, then
     * one line per building with bid, version, filled, pending and total MAC rows, stored
     * macscount and lasttime. A labelled log count follows, with one line per log entry.
     */
    String getDatabaseInfo() {
        String info = getPath();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return info;
        }
        try {
            String sqlsql = "";
            String sql = "SELECT `bid`, `version`, `macscount`, `lasttime` FROM `Buildings` ORDER BY `bid`";
            Cursor cur = db.rawQuery(sql, null);
            try {
                MapLog.logd("cur.getCount()=" + cur.getCount());
                info += "\n离线建筑物的数量：" + cur.getCount();
                while (cur.moveToNext()) {
                    String tbname = buildingTable(cur.getString(0));
                    // Each building adds " UNION SELECT" with its own scalar subqueries, and
                    // substring(6) removes the leading " UNION". Example with buildings A and B: "
                    // UNION SELECT 'A',… UNION SELECT 'B',…" becomes " SELECT 'A',… UNION SELECT
                    // 'B',…".
                    sqlsql += " UNION SELECT " + quoteText(cur.getString(0)) + ", " + cur.getInt(1) + ", (SELECT COUNT(*) FROM " + tbname + " WHERE len>0), "
                            + "(SELECT COUNT(*) FROM " + tbname + " WHERE len<=0), (SELECT COUNT(*) FROM " + tbname + " ), " + cur.getInt(2) + ", " + quoteText(cur.getString(3));
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
            MapLog.logd(info);
            // No registered buildings means no query, because an empty string would not be valid
            // SQL.
            if (!MapUtils.isEmpty(sqlsql)) {
                sql = sqlsql.substring(6);
                cur = db.rawQuery(sql, null);
                try {
                    MapLog.logd("cur.getCount()=" + cur.getCount());
                    while (cur.moveToNext()) {
                        info += "\n" + cur.getString(0) + "\t" + cur.getInt(1) + "\t" + cur.getInt(2)
                                + "\t" + cur.getInt(3) + "\t" + cur.getInt(4) + "\t" + cur.getInt(5) + "\t" + cur.getString(6);
                    }
                } catch (Throwable e) {
                    MapLog.logd(e);
                } finally {
                    cur.close();
                }
                MapLog.logd(info);
            }

            sql = "SELECT `time`, LENGTH(`data`), `lasttime` FROM `LocatingLog` ORDER BY `lasttime`";
            cur = db.rawQuery(sql, null);
            try {
                MapLog.logd("cur.getCount()=" + cur.getCount());
                info += "\n定位日志的数量：" + cur.getCount();
                while (cur.moveToNext()) {
                    // The stored time is read as epoch milliseconds and formatted, followed by the
                    // blob length and the insertion timestamp.
                    info += "\n" + DateFormat.format("yyyy-MM-dd HH:mm:ss", cur.getLong(0)) + " \t" + cur.getInt(1) + "\t" + cur.getString(2);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
            MapLog.logd(info);
        } catch (Throwable e) {
            MapLog.logd(e);
        } finally {
            db.close();
        }
        return info;
    }

    /**
     * 返回值[0] 为当前信号匹配数最高的建筑物的BID
     * 返回值[1] 为所有建筑物的识别信息，可以在日志查看
     */
    String[] inBuilding(ArrayList<LocatingInfo.ScanInfo> infos, LocatingHandler handler) {
        // Builds a comma-separated list of scanned MACs for the IN clause and sums the signal
        // levels for the average.
        String macs = "";
        float level = 0;
        for (LocatingInfo.ScanInfo inf : infos) {
            macs += "," + inf.mMac;
            level += inf.mLevel;
        }
        if (macs.length() > 0) {
            macs = macs.substring(1);
        }
        // Float division means an empty scan list gives 0/0, which yields NaN, not an exception.
        String info = (level / infos.size()) + "";
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            MapLog.logd("db=" + db);
            return new String[]{"", info};
        }
        String bid = "";
        try {
             String sqlsql = "";
             String sql = "SELECT `bid`, `macscount` FROM `Buildings`";
             Cursor cur = db.rawQuery(sql, null);
            try {
                MapLog.logd("cur.getCount()=" + cur.getCount());
                info += ", " + cur.getCount();
                while (cur.moveToNext()) {
                    String tbname = buildingTable(cur.getString(0));
                    // Gives one row per building: bid, the number of its MACs found in the scan,
                    // the scan size, its total MAC rows and its stored macscount.
                    sqlsql += " UNION SELECT " + quoteText(cur.getString(0)) + ", (SELECT COUNT(*) FROM " + tbname + " WHERE mac in (" + macs + ")), "
                            + infos.size() + ", (SELECT COUNT(*) FROM " + tbname + " ), " + cur.getInt(1);
                }
            } catch (Throwable e) {
                MapLog.logd(e);
            } finally {
                cur.close();
            }
             MapLog.logd(info);
             if(!MapUtils.isEmpty(sqlsql)) {
                sql = sqlsql.substring(6);
                 cur = db.rawQuery(sql, null);
                // The average-level and building-count prefix is kept in inf and repeated on each
                // line, so info then lists only buildings with at least one match.
                String inf = info;
                try {
                    info = "";
                    MapLog.logd("cur.getCount()=" + cur.getCount());
                    int in = 0;
                    while (cur.moveToNext()) {
                        if(cur.getInt(1) > 0) {
                            info += "\n" + inf + "\t" + cur.getString(0) + "\t" + cur.getInt(1)
                                    + "\t" + cur.getInt(2) + "\t" + cur.getInt(3) + "\t" + cur.getInt(4);
                            // The strict comparison keeps the first building, in result order,
                            // that reaches the highest match count. Example: A 3, B 5, C 5 picks
                            // B. bid stays "" when nothing matches.
                            if(cur.getInt(1) > in) {
                                in = cur.getInt(1);
                                bid = cur.getString(0);
                            }
                        }
                    }
                } catch (Throwable e) {
                    MapLog.logd(e);
                } finally {
                    cur.close();
                }
                 MapLog.logd(info);
            }
        } catch (Throwable e) {
             MapLog.logd(e);
        } finally {
            db.close();
        }
        // trim removes the leading newline of the first building line.
        return new String[]{bid, info.trim()};
    }

}
