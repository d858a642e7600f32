/*
 * Writes the rows a caller's OnParamSetter adds, inside one non-exclusive transaction on the work
 * database, and counts them. execute looks up the table's columns once and hands a Params to the
 * setter. The setter makes Rows through newRow, fills them with add and writes each one with
 * insert. Params carries the database, table, column set and count that all its rows share.
 */
package com.ixmenex.common.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

/**
 * Inserts the rows its OnParamSetter builds, in one transaction. A row gets the session columns
 * (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE) the table has and the row did not add.
 */
public class InsertExecuter {
    private final String table;
    private final OnParamSetter setter;

    InsertExecuter(String table, OnParamSetter setter) {
        this.table = table;
        this.setter = setter;
    }

    /** Runs the setter; returns how many rows were inserted. */
    public int execute() {
        SQLiteDatabase db = StaticQuery.db();
        // The column set is read before the transaction starts so that insert can tell which
        // session columns the table has.
        Params params = new Params(db, table, StaticQuery.columns(db, table));
        db.beginTransactionNonExclusive();
        try {
            // If the setter or an insert throws, setTransactionSuccessful is skipped,
            // endTransaction rolls back every row written so far, and the exception leaves
            // execute.
            setter.onParamSet(params);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Read after the transaction ends; it counts only the insert calls that returned.
        return params.count;
    }

    public interface OnParamSetter {
        void onParamSet(Params params);
    }

    public static class Params {
        private final SQLiteDatabase db;
        private final String table;
        private final Set<String> columns;
        private int count;

        Params(SQLiteDatabase db, String table, Set<String> columns) {
            this.db = db;
            this.table = table;
            this.columns = columns;
        }

        public Row newRow() {
            return new Row(this);
        }
    }

    public static class Row {
        private final Params params;
        private final ContentValues values = new ContentValues();

        Row(Params params) {
            this.params = params;
        }

        /** A null value writes SQL NULL; a boolean 'Y' / 'N'. */
        public Row add(String column, Object value) {
            // After conversion, Integer, Long and Short are stored as integers, other numbers as
            // reals, and anything else as its text.
            Object v = StaticQuery.value(value);
            if (v == null) {
                values.putNull(column);
            } else if (v instanceof Integer || v instanceof Long || v instanceof Short) {
                values.put(column, ((Number) v).longValue());
            } else if (v instanceof Number) {
                values.put(column, ((Number) v).doubleValue());
            } else {
                values.put(column, String.valueOf(v));
            }
            return this;
        }

        public long insert() {
            for (String col : DefCol.SESSION) {
                // A column the row already added, even as null, keeps its value.
                if (params.columns.contains(col) && !values.containsKey(col)) {
                    Object v = StaticQuery.session(col);
                    // A null session value is stored as an empty string, not as NULL.
                    values.put(col, v == null ? "" : String.valueOf(v));
                }
            }
            // insertOrThrow throws when an insert fails, so count goes up only for rows that were
            // written; the returned id is SQLite's row id.
            long id = params.db.insertOrThrow(params.table, null, values);
            params.count++;
            return id;
        }
    }
}
