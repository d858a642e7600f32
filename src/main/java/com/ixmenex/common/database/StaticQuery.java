/*
 * Turns annotated query-interface methods into executer objects through a dynamic proxy, and
 * supplies the helpers those executers share. A method call reads its parameter annotations into
 * ordered @Set and @Where maps. It then picks InsertExecuter, UpdateExecuter, DeleteExecuter or a
 * SelectExecuter subclass by the method's annotation and return type; nothing runs until the
 * caller invokes execute(). Selects go through text, bind and query; updates and deletes go
 * through columns, where and exec. Two process-wide caches are shared by every caller: SQL texts
 * per resource and column sets per table.
 */
package com.ixmenex.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.utils.DefSetting;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the proxy of a query interface. Every query runs on the local work database (data.db,
 * which attaches the other files). Values are always bound: :NAME becomes ?,
 * an IN list ?,?,..., and a null value the literal NULL (so "(:X IS NULL OR col = :X)" drops the
 * condition). Names no parameter gives are the session values of DefSetting.
 */
public final class StaticQuery {
    /**
     * The alternation matters: a quoted literal is matched first and has no group 1, so a :NAME
     * inside quotes is copied unchanged. In "a = ':X' AND b = :Y" only :Y is bound.
     */
    private static final Pattern NAME = Pattern.compile("'[^']*'|:([A-Za-z_][A-Za-z0-9_]*)");
    /**
     * Keyed by the resource id as text, or by the resource name when the id is 0; a name always
     * starts with query_, so it cannot clash with an id key.
     */
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();
    private static final Map<String, java.util.Set<String>> COLUMNS = new ConcurrentHashMap<>();

    private StaticQuery() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> queryInterface) {
        // The handler keeps no state of its own; each call builds a fresh executer from the method
        // and its arguments.
        return (T) Proxy.newProxyInstance(queryInterface.getClassLoader(), new Class<?>[]{queryInterface}, (proxy, method, args) -> {
            // Object methods are answered here so that equals, hashCode and toString on the proxy
            // never reach executer, which would throw because they carry no query annotation.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "StaticQuery(" + queryInterface.getName() + ")";
                }
            }
            // Reflection passes null args to a method without parameters; an empty array keeps the
            // parameter loop simple.
            return executer(queryInterface, method, args == null ? new Object[0] : args);
        });
    }

    private static Object executer(Class<?> type, Method method, Object[] args) {
        QueryInsert insert = method.getAnnotation(QueryInsert.class);
        if (insert != null) {
            // An insert method's first argument must be the OnParamSetter; no other argument or
            // annotation is read.
            return new InsertExecuter(insert.table(), (InsertExecuter.OnParamSetter) args[0]);
        }
        // Linked maps keep parameter order, which fixes the order of the SET and WHERE terms and
        // of their bound values. A repeated name keeps its first position but takes the last
        // value.
        Map<String, Object> sets = new LinkedHashMap<>();
        Map<String, Object> wheres = new LinkedHashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        // A parameter without @Set or @Where is ignored; one with both lands in both maps.
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Set) {
                    sets.put(((Set) a).value(), args[i]);
                } else if (a instanceof Where) {
                    Where w = (Where) a;
                    // An IN parameter is always a collection; null is an empty list.
                    wheres.put(w.value(), w.type() == Where.Type.IN && args[i] == null ? Collections.emptyList() : args[i]);
                }
            }
        }
        QueryUpdate update = method.getAnnotation(QueryUpdate.class);
        if (update != null) {
            return new UpdateExecuter(update.table(), update.whereEqual(), sets, wheres);
        }
        QueryDelete delete = method.getAnnotation(QueryDelete.class);
        if (delete != null) {
            return new DeleteExecuter(delete.table(), delete.whereEqual(), wheres);
        }
        QString q = method.getAnnotation(QString.class);
        if (q == null) {
            throw new UnsupportedOperationException("No query annotation on " + method);
        }
        // The default resource name: interface OrderQuery and method list give
        // query_orderquery_list. It is used only when the @QString id is 0.
        String name = "query_" + type.getSimpleName().toLowerCase() + "_" + method.getName();
        Class<?> ret = method.getReturnType();
        // Only the return type picks the select form: RetObject and RetBoolean are matched
        // exactly, and any other return type gets a RetArray. @Set values are not passed to
        // selects.
        if (ret == SelectExecuter.RetObject.class) {
            return new SelectExecuter.RetObject(q.value(), name, wheres);
        } else if (ret == SelectExecuter.RetBoolean.class) {
            return new SelectExecuter.RetBoolean(q.value(), name, wheres);
        }
        return new SelectExecuter.RetArray(q.value(), name, wheres);
    }

    static SQLiteDatabase db() {
        return DbHelper.getWorkDatabase();
    }

    /** The SQL text of the raw resource res, or of the one named name when res is 0. */
    static String text(int res, String name) {
        String key = res != 0 ? String.valueOf(res) : name;
        String text = TEXTS.get(key);
        if (text == null) {
            Context context = DbHelper.getContext();
            // getIdentifier returns 0 when no raw resource has that name, which the next check
            // turns into an exception.
            int id = res != 0 ? res : context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (id == 0) {
                throw new IllegalStateException("No SQL resource " + name);
            }
            text = context.getString(id);
            // Only texts that were found are cached, so a missing resource throws on every call.
            TEXTS.put(key, text);
        }
        return text;
    }

    /** The session value named name: the static field of that name in DefSetting. */
    static Object session(String name) {
        try {
            // getField finds public fields only, and get(null) reads the field's value at call
            // time, so the next query sees a changed session.
            return DefSetting.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No value for :" + name, e);
        }
    }

    /** Booleans are stored as 'Y' / 'N'. */
    static Object value(Object v) {
        return v instanceof Boolean ? ((Boolean) v ? "Y" : "N") : v;
    }

    /** Replaces each :NAME of text (outside string literals) by its bound placeholders. */
    static String bind(String text, Map<String, Object> params, List<Object> out) {
        Matcher m = NAME.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Group 1 is null for a quoted literal. The literal is written back quoted so that a $
            // or \ in it is not read as a group reference.
            String name = m.group(1);
            if (name == null) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                continue;
            }
            // containsKey separates a parameter passed as null, which binds the literal NULL, from
            // a name that no parameter gives, which falls back to the DefSetting field of that
            // name. A name found in neither place throws.
            Object v = params.containsKey(name) ? params.get(name) : session(name);
            m.appendReplacement(sb, placeholders(v, out));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String placeholders(Object v, List<Object> out) {
        // A list of 3 and 5 yields "?,?" and adds 3 and 5 to out. An empty list yields NULL, so
        // "col IN (:X)" becomes "col IN (NULL)", which matches no row.
        if (v instanceof Collection) {
            Collection<?> list = (Collection<?>) v;
            if (list.isEmpty()) {
                return "NULL";
            }
            StringBuilder s = new StringBuilder();
            for (Object o : list) {
                s.append(s.length() == 0 ? "?" : ",?");
                out.add(value(o));
            }
            return s.toString();
        }
        if (v == null) {
            // Nothing is added to out for null, so the number of ? marks still equals out's size.
            return "NULL";
        }
        out.add(value(v));
        return "?";
    }

    /** Rows of a select as objects keyed by column name; NULL columns are left out. */
    static JsonArray query(String sql, List<Object> args, int limit) {
        // rawQuery takes only strings, so every bound value, numbers included, is passed as its
        // String.valueOf text.
        String[] a = new String[args.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = String.valueOf(args.get(i));
        }
        JsonArray rows = new JsonArray();
        try (Cursor c = db().rawQuery(sql, a)) {
            // The limit is checked before moveToNext, so the cursor stops at limit rows; a limit
            // of 0 or below reads every row.
            while ((limit <= 0 || rows.size() < limit) && c.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // NULL and BLOB columns fall to default and are left out. When two columns
                    // share a name, the later one replaces the earlier in the object.
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.addProperty(c.getColumnName(i), c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.addProperty(c.getColumnName(i), c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.addProperty(c.getColumnName(i), c.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Runs an INSERT/UPDATE/DELETE with typed bound values; returns the changed row count. */
    static int exec(SQLiteDatabase db, String sql, List<Object> args) {
        // Unlike query, this binds each value by its type, which keeps numbers as SQLite integers
        // or reals. Try-with-resources closes the statement even when it throws.
        try (SQLiteStatement st = db.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                // value runs again here because where and UpdateExecuter add their scalar values
                // unconverted; this turns booleans into 'Y' or 'N'.
                Object v = value(args.get(i));
                if (v == null) {
                    st.bindNull(i + 1);
                } else if (v instanceof Long || v instanceof Integer || v instanceof Short) {
                    st.bindLong(i + 1, ((Number) v).longValue());
                } else if (v instanceof Number) {
                    st.bindDouble(i + 1, ((Number) v).doubleValue());
                } else {
                    st.bindString(i + 1, String.valueOf(v));
                }
            }
            return st.executeUpdateDelete();
        }
    }

    /** The column names of table (cached per table). */
    static java.util.Set<String> columns(SQLiteDatabase db, String table) {
        java.util.Set<String> cols = COLUMNS.get(table);
        if (cols == null) {
            cols = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    cols.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
            }
            // An empty set is returned but not cached, so a table created later is read again on
            // the next call.
            if (!cols.isEmpty()) {
                COLUMNS.put(table, cols);
            }
        }
        return cols;
    }

    /** WHERE of an update/delete: the @Where values, then whereEqual session values (columns the table has). */
    static String where(Map<String, Object> wheres, String[] whereEqual, java.util.Set<String> columns, List<Object> out) {
        // 1 = 1 lets every condition start with AND. For example, wheres {NO: 7, CD_ITEM: [a, b]}
        // and whereEqual {CD_COMPANY}, on a table that has that column, give " WHERE 1 = 1 AND NO
        // = ? AND CD_ITEM IN (?,?) AND CD_COMPANY = ?" with out 7, a, b and the session company.
        StringBuilder w = new StringBuilder(" WHERE 1 = 1");
        for (Map.Entry<String, Object> e : wheres.entrySet()) {
            Object v = e.getValue();
            w.append(" AND ").append(e.getKey());
            if (v instanceof Collection) {
                // An empty collection gives IN (NULL), so the statement changes no row.
                w.append(" IN (").append(placeholders(v, out)).append(")");
            } else if (v == null) {
                // Updates and deletes never widen: a null value matches NULL only.
                w.append(" IS NULL");
            } else {
                w.append(" = ?");
                // Values are appended after any already in out, so an update's SET values stay
                // ahead of these, matching the order of the ? marks.
                out.add(v);
            }
        }
        for (String col : whereEqual) {
            // A whereEqual column that the table lacks is skipped without error.
            if (columns.contains(col)) {
                w.append(" AND ").append(col).append(" = ?");
                out.add(session(col));
            }
        }
        return w.toString();
    }

    /** Forgets cached table layouts (after tables were rebuilt). */
    public static void clearCache() {
        // Cached SQL texts are kept; only the column sets are cleared.
        COLUMNS.clear();
    }
}
