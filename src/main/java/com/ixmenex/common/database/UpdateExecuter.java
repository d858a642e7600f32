/*
 * Builds one UPDATE from the @Set and @Where maps that StaticQuery collected and runs it as a
 * single statement, without an explicit transaction.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * UPDATE table SET the @Set values WHERE the @Where values and the whereEqual session values.
 */
public class UpdateExecuter {
    private final String table;
    private final String[] whereEqual;
    private final Map<String, Object> sets;
    private final Map<String, Object> wheres;

    UpdateExecuter(String table, String[] whereEqual, Map<String, Object> sets, Map<String, Object> wheres) {
        this.table = table;
        this.whereEqual = whereEqual;
        this.sets = sets;
        this.wheres = wheres;
    }

    /** Returns the number of rows changed. */
    public int execute() {
        SQLiteDatabase db = StaticQuery.db();
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        for (Map.Entry<String, Object> e : sets.entrySet()) {
            // Before the WHERE is added, args holds only SET values, so an empty args marks the
            // first term. For example, sets {QT: 2, FG_DONE: true} give "QT = ?, FG_DONE = ?" with
            // args 2 and true, and exec later binds true as 'Y'.
            sql.append(args.isEmpty() ? "" : ", ").append(e.getKey()).append(" = ?");
            args.add(e.getValue());
        }
        sql.append(StaticQuery.where(wheres, whereEqual, StaticQuery.columns(db, table), args));
        return StaticQuery.exec(db, sql.toString(), args);
    }
}
