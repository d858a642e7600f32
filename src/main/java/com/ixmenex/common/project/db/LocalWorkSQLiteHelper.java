package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.database.StaticQuery;
import com.ixmenex.common.form.LocalWork;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local work database (data.db). It holds the tables of every LocalWork form reached from the
 * given menus, the delete log, the stock-taking tables and the table version of each form
 * (LOCAL_WORK_TABLE_VERSION). On open it attaches the other files of the DbHelper and
 * calls onUpgradeTable of each form whose stored version (0 when none was
 * stored) is below its getTableVersion(). Subclasses override onUpgrade for the database version steps.
 */
public class LocalWorkSQLiteHelper extends SQLiteOpenHelper {
    private static final String[] COMMON_TABLES = {
            "CREATE TABLE IF NOT EXISTS LOCAL_WORK_DELETE_LOG (DT_BILL TEXT, DS_TABLE TEXT, DM_LOG TEXT)",
            "CREATE TABLE IF NOT EXISTS LOCAL_WORK_TABLE_VERSION (CD_FORM TEXT PRIMARY KEY, NO_VERSION INTEGER)",
            "CREATE TABLE IF NOT EXISTS CMN_INVENTORY_MST (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT,"
                    + " DT_INVENTORY TEXT, CD_INVENTORY TEXT, CD_ZONE TEXT, DS_ZONE TEXT, TP_STOCK INTEGER, YN_RFID TEXT DEFAULT 'N',"
                    + " YN_TRANS TEXT DEFAULT 'N', DT_TRANS TEXT, DS_TRANS TEXT)",
            "CREATE TABLE IF NOT EXISTS CMN_INVENTORY_DET (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT,"
                    + " DT_INVENTORY TEXT, CD_INVENTORY TEXT, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, CD_CODE TEXT, QTY INTEGER, QT_STOCK INTEGER)",
            "CREATE INDEX IF NOT EXISTS IDX_CMN_INVENTORY_DET_01 ON CMN_INVENTORY_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_INVENTORY, CD_INVENTORY)"};

    private final AbstMain[] menus;
    private List<LocalWork> works;

    public LocalWorkSQLiteHelper(Context context, String name, int version, AbstMain... menus) {
        super(context, name, null, version);
        // Attached files are seen by one connection only, so the database keeps a single one.
        setWriteAheadLoggingEnabled(false);
        this.menus = menus;
    }

    /** One instance of every LocalWork form class of the menus, in menu order. */
    public synchronized List<LocalWork> getLocalWorks() {
        if (works == null) {
            works = findLocalWorks(menus);
        }
        return works;
    }

    /** Walks groups and quick menus (and their subs) of the menus for the LocalWork forms. */
    public static List<LocalWork> findLocalWorks(AbstMain... menus) {
        Map<Class<?>, LocalWork> found = new LinkedHashMap<>();
        Set<Object> seen = new HashSet<>();
        for (AbstMain main : menus) {
            List<Object> items = new ArrayList<>(main.getGroups());
            items.addAll(main.getQuickMenus());
            for (Object item : items) {
                collect(item, found, seen);
            }
        }
        return new ArrayList<>(found.values());
    }

    private static void collect(Object item, Map<Class<?>, LocalWork> found, Set<Object> seen) {
        // Sub.getSubs returns the Sub itself, so each entry is visited once.
        if (item == null || !seen.add(item)) {
            return;
        }
        if (item instanceof FormSub) {
            Class<?> cls = ((FormSub) item).getFragmentClass();
            if (cls != null && LocalWork.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers()) && !found.containsKey(cls)) {
                try {
                    found.put(cls, (LocalWork) cls.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + cls.getName(), e);
                }
            }
        }
        if (item instanceof AbstSubGroup) {
            List<BaseSub> subs = ((AbstSubGroup) item).getSubs();
            if (subs != null) {
                for (BaseSub sub : subs) {
                    collect(sub, found, seen);
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : COMMON_TABLES) {
            db.execSQL(sql);
        }
        for (LocalWork work : getLocalWorks()) {
            work.onCreateTable(db);
            saveVersion(db, work);
        }
    }

    /** Without an override, an upgrade creates the tables that are missing. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (LocalWork work : getLocalWorks()) {
            work.onCreateTable(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        attach(db);
        db.beginTransactionNonExclusive();
        try {
            for (String sql : COMMON_TABLES) {
                db.execSQL(sql);
            }
            for (LocalWork work : getLocalWorks()) {
                int stored = storedVersion(db, work);
                int version = work.getTableVersion();
                if (stored < 0) {
                    // onCreate stores every form's version, so a form without one is in a database
                    // that already existed (made before versions were kept, or before the form was
                    // added): it counts as version 0. Its missing tables are created, then upgraded.
                    work.onCreateTable(db);
                }
                if (Math.max(stored, 0) < version) {
                    work.onUpgradeTable(db, Math.max(stored, 0), version);
                }
                if (stored != version) {
                    saveVersion(db, work);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        StaticQuery.clearCache();
    }

    /** Attaches every other file of the DbHelper as db_<name> so queries can join their tables. */
    private void attach(SQLiteDatabase db) {
        Set<String> attached = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA database_list", null)) {
            while (c.moveToNext()) {
                attached.add(c.getString(1));
            }
        }
        for (Map.Entry<String, SQLiteOpenHelper> e : DbHelper.helpers().entrySet()) {
            String alias = "db_" + e.getKey().replaceAll("\\W", "_");
            if (!e.getKey().equals(getDatabaseName()) && !attached.contains(alias)) {
                String path = e.getValue().getWritableDatabase().getPath();
                db.execSQL("ATTACH DATABASE ? AS " + alias, new Object[]{path});
            }
        }
    }

    private static int storedVersion(SQLiteDatabase db, LocalWork work) {
        try (Cursor c = db.rawQuery("SELECT NO_VERSION FROM LOCAL_WORK_TABLE_VERSION WHERE CD_FORM = ?", new String[]{work.getClass().getName()})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static void saveVersion(SQLiteDatabase db, LocalWork work) {
        db.execSQL("INSERT OR REPLACE INTO LOCAL_WORK_TABLE_VERSION (CD_FORM, NO_VERSION) VALUES (?, ?)",
                new Object[]{work.getClass().getName(), work.getTableVersion()});
    }
}
