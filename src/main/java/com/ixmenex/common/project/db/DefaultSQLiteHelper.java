/*
 * Builds the schema of a SQLite file by looking up its database name in TABLES and running each
 * statement in order. onUpgrade reruns the same statements. Every statement uses IF NOT EXISTS, so
 * tables, indexes and rows already there are kept and only absent ones are made. A name that
 * TABLES does not list gets no tables.
 */
package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * A downloaded-data file (master.db, info.db, stylies.db) with the tables TABLES lists for it.
 * Its rows are replaced by each download, so an upgrade only adds missing tables.
 */
public class DefaultSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Keyed by the file name given to the constructor; Map.of makes the map unmodifiable and
     * rejects duplicate keys. Each index statement follows the table it indexes, so the order
     * inside an array matters.
     */
    private static final Map<String, String[]> TABLES = Map.of(
            "master.db", new String[]{
                    "CREATE TABLE IF NOT EXISTS PRODUCT (BARCODE TEXT PRIMARY KEY, CD_STYLE TEXT, DS_STYLE TEXT, CD_COLOR TEXT, DS_COLOR TEXT,"
                            + " CD_SIZE TEXT, DS_SIZE TEXT, DS_DEGREE TEXT, CD_BRAND TEXT, CD_SUPPLIER TEXT, DS_SUPPLIER TEXT, YN_RFID TEXT DEFAULT 'N')",
                    "CREATE INDEX IF NOT EXISTS IDX_PRODUCT_01 ON PRODUCT (CD_STYLE, CD_COLOR, CD_SIZE)",
                    "CREATE TABLE IF NOT EXISTS CODE_MST (CD_GROUP TEXT, CD_CODE TEXT, DS_CODE TEXT)",
                    "CREATE TABLE IF NOT EXISTS RFID_CODE_MAP (CD_OPTION TEXT, NO_START INTEGER, NO_LENGTH INTEGER)"},
            "info.db", new String[]{
                    "CREATE TABLE IF NOT EXISTS WMS_PICKING_BILL (DT_BILL TEXT, CD_BILL TEXT, TP_MACHINEGBN TEXT, TP_MACHINE TEXT,"
                            + " CD_YEAR TEXT, CD_ITEM TEXT, TP_WAREHOUSEGBN TEXT, PRIMARY KEY (DT_BILL, CD_BILL))",
                    "CREATE TABLE IF NOT EXISTS WMS_PICKING_BILL_DET (DT_BILL TEXT, CD_BILL TEXT, TP_BETCH INTEGER, TP_MACHINEGBN TEXT,"
                            + " TP_MACHINE TEXT, CD_YEAR TEXT, CD_ITEM TEXT, TP_WAREHOUSEGBN TEXT, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT,"
                            + " QT_STOCK INTEGER, QT_TARGET INTEGER)",
                    "CREATE INDEX IF NOT EXISTS IDX_WMS_PICKING_BILL_DET_01 ON WMS_PICKING_BILL_DET (DT_BILL, CD_BILL)",
                    "CREATE TABLE IF NOT EXISTS SHOP_RT_TARGET (DT_TARGET TEXT, CD_TARGET TEXT, TP_TARGET TEXT, DS_TARGET TEXT,"
                            + " CD_TSHOP TEXT, DS_TSHOP TEXT, NO_LINE TEXT, YN_RFID TEXT, QTY INTEGER)",
                    "CREATE TABLE IF NOT EXISTS SHOP_RT_TARGET_DET (DT_TARGET TEXT, CD_TARGET TEXT, TP_TARGET TEXT, CD_TSHOP TEXT,"
                            + " YN_RFID TEXT, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, QTY INTEGER)",
                    "CREATE TABLE IF NOT EXISTS RFID_UID (CD_UID TEXT PRIMARY KEY, CD_STYLE TEXT, DS_DEGREE TEXT, CD_COLOR TEXT, CD_SIZE TEXT)"});

    public DefaultSQLiteHelper(Context context, String name) {
        // With fixed version 1, a file created this way is only upgraded if it is later opened
        // with a higher version.
        this(context, name, 1);
    }

    public DefaultSQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getDatabaseName() is the name passed to the constructor, so "info.db" runs its six
        // statements; an unknown name falls back to an empty array and the file opens with no
        // tables.
        for (String sql : TABLES.getOrDefault(getDatabaseName(), new String[0])) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate is enough because its statements skip what exists; new TABLES entries
        // reach an existing file only after a version bump.
        onCreate(db);
    }
}
