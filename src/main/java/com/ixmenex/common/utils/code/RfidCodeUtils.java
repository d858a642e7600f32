package com.ixmenex.common.utils.code;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.preference.DefPref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * RFID UIDs by the downloaded code mapping (master.db RFID_CODE_MAP: option CD_OPTION is
 * uid.substring(NO_START, NO_START + NO_LENGTH)), and look-ups in the code master (CODE_MST).
 */
public class RfidCodeUtils {
    public static final String SERIAL = "SERIAL";
    private static final String MASTER_DB = "master.db";

    /** One row of the mapping: {CD_OPTION, NO_START, NO_LENGTH}. */
    private static List<Object[]> mapping() {
        List<Object[]> ret = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT CD_OPTION, NO_START, NO_LENGTH FROM RFID_CODE_MAP ORDER BY NO_START", null)) {
            while (c.moveToNext()) ret.add(new Object[]{c.getString(0), c.getInt(1), c.getInt(2)});
        } catch (SQLiteException e) {
            // Not downloaded yet: no mapping.
        }
        return ret;
    }

    private static SQLiteDatabase db() {
        return DbHelper.getDatabase(MASTER_DB);
    }

    private static String cut(String uid, Object[] m) {
        int start = (Integer) m[1], end = start + (Integer) m[2];
        return uid != null && start >= 0 && end <= uid.length() ? uid.substring(start, end) : null;
    }

    /** The option of the UID, or null when the option is not mapped or the UID is too short for it. */
    public static String getRfidUidOption(String optionName, String uid) {
        for (Object[] m : mapping()) {
            if (m[0].equals(optionName)) return cut(uid, m);
        }
        return null;
    }

    /** Every mapped option of the UID (null values for a UID too short). */
    public static Map<String, String> getRfidUidOptions(String uid) {
        List<Object[]> mapping = mapping();
        if (mapping.isEmpty()) throw new DefConst.MappingListNotFoundException(DefPref.getContext().getString(R.string.model_msg_no_rfid_mapping));
        Map<String, String> ret = new LinkedHashMap<>();
        for (Object[] m : mapping) ret.put((String) m[0], cut(uid, m));
        return ret;
    }

    /**
     * The product row of the UID's CD_STYLE / CD_COLOR / CD_SIZE options in PRODUCT (all its
     * columns), or, when there is none, just the UID's options (no DS_DEGREE then).
     */
    public static JsonObject getProductOfUid(String uid) {
        Map<String, String> options = getRfidUidOptions(uid);
        String style = options.get("CD_STYLE"), color = options.get("CD_COLOR"), size = options.get("CD_SIZE");
        if (style != null && color != null && size != null) {
            JsonObject row = queryRow("SELECT * FROM PRODUCT WHERE CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ? LIMIT 1", style, color, size);
            if (row != null) return row;
        }
        JsonObject ret = new JsonObject();
        options.forEach(ret::addProperty);
        return ret;
    }

    /** Whether the code master holds value in the group, as code or as display. */
    public static boolean containsCodeMst(String group, CDS.Type type, String value) {
        if (value == null) return false;
        String column = type == CDS.Type.CODE ? "CD_CODE" : "DS_CODE";
        return queryRow("SELECT 1 AS X FROM CODE_MST WHERE CD_GROUP = ? AND " + column + " = ? LIMIT 1", group, value) != null;
    }

    /**
     * Builds a UID (tag write): each mapped option's value, right-aligned and zero-padded to its
     * length, at its start. A missing SERIAL takes the next free serial of this device.
     */
    public static String encodeRfidUid(Map<String, String> values) {
        List<Object[]> mapping = mapping();
        if (mapping.isEmpty()) throw new DefConst.MappingListNotFoundException(DefPref.getContext().getString(R.string.model_msg_no_rfid_mapping));
        int length = 0;
        for (Object[] m : mapping) length = Math.max(length, (Integer) m[1] + (Integer) m[2]);
        char[] uid = StringUtils.repeat('0', length).toCharArray();
        for (Object[] m : mapping) {
            int start = (Integer) m[1], len = (Integer) m[2];
            String v = SERIAL.equals(m[0]) && values.get(SERIAL) == null ? String.valueOf(nextSerial()) : StringUtils.defaultString(values.get(m[0]));
            if (v.length() > len) {
                throw new ProductConvertException(DefPref.getContext().getString(R.string.model_msg_option_too_long, m[0], v, len));
            }
            StringUtils.leftPad(v, len, '0').getChars(0, len, uid, start);
        }
        return new String(uid);
    }

    /** The next serial for a written tag (kept in the preferences, starting at 1). */
    public static synchronized long nextSerial() {
        long serial = Long.parseLong(DefPref.getString("RFID_SERIAL", "0")) + 1;
        DefPref.putString("RFID_SERIAL", String.valueOf(serial));
        return serial;
    }

    private static JsonObject queryRow(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            if (!c.moveToFirst()) return null;
            JsonObject o = new JsonObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        o.addProperty(c.getColumnName(i), c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        o.addProperty(c.getColumnName(i), c.getDouble(i));
                        break;
                    default:
                        o.addProperty(c.getColumnName(i), c.getString(i));
                }
            }
            return o;
        } catch (SQLiteException e) {
            return null;
        }
    }
}
