package com.ixmenex.common.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bound @QString select. The nested types say how its rows are returned.
 */
public class SelectExecuter {
    private final int res;
    private final String name;
    private final Map<String, Object> params;

    SelectExecuter(int res, String name, Map<String, Object> params) {
        this.res = res;
        this.name = name;
        this.params = params;
    }

    /** At most limit rows (all when limit is 0). */
    JsonArray rows(int limit) {
        List<Object> args = new ArrayList<>();
        String sql = StaticQuery.bind(StaticQuery.text(res, name), params, args);
        return StaticQuery.query(sql, args, limit);
    }

    /** Every row; an empty array when there is none. */
    public static class RetArray extends SelectExecuter {
        RetArray(int res, String name, Map<String, Object> params) {
            super(res, name, params);
        }

        public JsonArray execute() {
            return rows(0);
        }
    }

    /** The first row, or null when there is none. */
    public static class RetObject extends SelectExecuter {
        RetObject(int res, String name, Map<String, Object> params) {
            super(res, name, params);
        }

        public JsonObject execute() {
            JsonArray rows = rows(1);
            return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
        }
    }

    /** Whether the query finds a row. */
    public static class RetBoolean extends SelectExecuter {
        RetBoolean(int res, String name, Map<String, Object> params) {
            super(res, name, params);
        }

        public Boolean execute() {
            return rows(1).size() != 0;
        }
    }
}
