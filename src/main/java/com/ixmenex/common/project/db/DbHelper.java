package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's local database files, one SQLiteOpenHelper each, opened in the order they were added
 * (the work database last, so it can attach the others).
 */
public class DbHelper {
    private static DbHelper instance;

    private final Context context;
    private final Map<String, SQLiteOpenHelper> helpers;
    private boolean opened;

    public DbHelper(Context ctx, OnInitialize init) {
        Context app = ctx.getApplicationContext();
        this.context = app != null ? app : ctx;
        Builder builder = new Builder();
        init.onInitialize(builder);
        this.helpers = builder.helpers;
        instance = this;
    }

    /** Opens (creating or upgrading) every database file. */
    public synchronized void open() {
        if (opened) {
            return;
        }
        opened = true;
        for (SQLiteOpenHelper helper : helpers.values()) {
            helper.getWritableDatabase();
        }
    }

    /** The open database of the helper of that file name, e.g. "master.db". */
    public static SQLiteDatabase getDatabase(String fileName) {
        SQLiteOpenHelper helper = helper(fileName);
        if (helper == null) {
            throw new IllegalArgumentException("No database " + fileName);
        }
        return helper.getWritableDatabase();
    }

    /** The local work database (the LocalWorkSQLiteHelper's), on which every StaticQuery runs. */
    public static SQLiteDatabase getWorkDatabase() {
        for (SQLiteOpenHelper helper : get().helpers.values()) {
            if (helper instanceof LocalWorkSQLiteHelper) {
                get().open();
                return helper.getWritableDatabase();
            }
        }
        throw new IllegalStateException("No LocalWorkSQLiteHelper");
    }

    public static Context getContext() {
        return get().context;
    }

    static SQLiteOpenHelper helper(String fileName) {
        get().open();
        return get().helpers.get(fileName);
    }

    static Map<String, SQLiteOpenHelper> helpers() {
        return get().helpers;
    }

    private static DbHelper get() {
        if (instance == null) {
            throw new IllegalStateException("DbHelper is not created");
        }
        return instance;
    }

    public interface OnInitialize {
        void onInitialize(Builder builder);
    }

    public static class Builder {
        private final Map<String, SQLiteOpenHelper> helpers = new LinkedHashMap<>();

        public Builder addHelper(SQLiteOpenHelper helper) {
            helpers.put(helper.getDatabaseName(), helper);
            return this;
        }
    }
}
