package com.ixmenex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmenex.common.utils.preference.DefPref;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Session and device values. They go into REST headers and local session columns, so none is ever
 * null: "" before login. save() persists them in the app's SharedPreferences, load() reads them back.
 */
public class DefSetting {
    public static String CD_COMPANY = "";
    public static String DS_COMPANY = "";
    public static String CD_DEPART = "";
    public static String DS_DEPART = "";
    public static String CD_CUSTOMER = "";
    public static String DS_CUSTOMER = "";
    public static String TP_CUSTOMER = "";
    public static String CD_USER = "";
    public static String DS_USER = "";
    public static String TP_ACCESS = "";
    public static String TP_KILL = "";
    /** Device values (kept by clear()). */
    public static String DS_MACHINE = "";
    public static String EQUIP_NUM = "";
    public static String MACHINE_SERIAL = "";
    public static String DS_PHONENUM = "";

    private static final List<String> DEVICE = Arrays.asList("DS_MACHINE", "EQUIP_NUM", "MACHINE_SERIAL", "DS_PHONENUM");

    static {
        // The values of the last session (e.g. the last user's ID for the login screen).
        try {
            load();
        } catch (RuntimeException e) {
            // No application yet (plain JVM): the defaults stay.
        }
    }

    private static SharedPreferences prefs() {
        return DefPref.getContext().getSharedPreferences("DefSetting", Context.MODE_PRIVATE);
    }

    private static Field[] fields() {
        return Arrays.stream(DefSetting.class.getDeclaredFields())
                .filter(f -> Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers()) && f.getType() == String.class)
                .toArray(Field[]::new);
    }

    /** Reads every value saved before (missing ones stay as they are). */
    public static void load() {
        SharedPreferences p = prefs();
        try {
            for (Field f : fields()) {
                if (p.contains(f.getName())) f.set(null, p.getString(f.getName(), ""));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Persists every value. */
    public static void save() {
        SharedPreferences.Editor e = prefs().edit();
        try {
            for (Field f : fields()) {
                Object v = f.get(null);
                e.putString(f.getName(), v == null ? "" : (String) v);
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        e.apply();
    }

    /** Clears the session values (logout): they become "" here and in the preferences. Device values stay. */
    public static void clear() {
        try {
            for (Field f : fields()) {
                if (!DEVICE.contains(f.getName())) f.set(null, "");
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        save();
    }
}
