/*
 * Opens hospital.db and creates its four tables: name/value settings, saved doctors, saved health
 * articles with image data, and report entries.
 */
package com.veltanix.utils.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：配置表、医生收藏、健康百科收藏和报告列表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "hospital.db";
    /**
     * onCreate runs only when the file does not exist yet; an existing database is reopened at
     * this version without running it again.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The doctor and article tables have no primary key, so duplicate rows are allowed.
        db.execSQL("CREATE TABLE TS_CONFIG (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, VALUE TEXT)");
        db.execSQL("CREATE TABLE TBL_DOCTOR_COLLECTION (DOCTOR_CODE TEXT, DOCTOR_NAME TEXT, HOSPITAL_ID TEXT,"
                + " HOSPITAL_NAME TEXT, DOCTOR_SPECIALTY TEXT, DOCTOR_TITLE TEXT, DOCTOR_PHOTO TEXT)");
        // WIKI_PHOTO is a BLOB column, matching the byte[] overload of DbValue.put.
        db.execSQL("CREATE TABLE TBL_JKBK (KNOWLEDGE_ID INTEGER, TITLE TEXT, CONTENT TEXT, TIME TEXT,"
                + " FILENAME TEXT, WIKI_PHOTO BLOB, READSTATE TEXT, COLLECT TEXT)");
        db.execSQL("CREATE TABLE TBL_RP_LIST (ID INTEGER PRIMARY KEY AUTOINCREMENT, REPORT_ID TEXT, ORG_CODE TEXT,"
                + " ORG_NAME TEXT, CLINIC_SIGN TEXT, MEDICAL_CARD TEXT, BED_NUMBER TEXT, PATIENT_NUMBER TEXT,"
                + " RESULT TEXT, TEST_REASON TEXT, SAMPLE_NAME TEXT, SENDER TEXT, TESTER TEXT, REVIEWER TEXT,"
                + " COLLECT_TIME TEXT, TEST_TIME TEXT, COMMENT TEXT, READ_LVL TEXT)");
    }

    /**
     * Empty, so raising DB_VERSION alone does not add or change any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
