package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Deletes, table by table in one transaction, the rows matching the same @Where values plus the
 * whereEqual session values of the columns each table has.
 */
public class DeleteExecuter {
    private final String[] tables;
    private final String[] whereEqual;
    private final Map<String, Object> wheres;

    DeleteExecuter(String[] tables, String[] whereEqual, Map<String, Object> wheres) {
        this.tables = tables;
        this.whereEqual = whereEqual;
        this.wheres = wheres;
    }

    /** Returns the number of rows deleted over all tables. */
    public int execute() {
        SQLiteDatabase db = StaticQuery.db();
        int count = 0;
        db.beginTransactionNonExclusive();
        try {
            for (String table : tables) {
                List<Object> args = new ArrayList<>();
                String where = StaticQuery.where(wheres, whereEqual, StaticQuery.columns(db, table), args);
                count += StaticQuery.exec(db, "DELETE FROM " + table + where, args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }
}
