package com.ixmenex.common.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences (file "DefPref").
 */
public class DefPref {
    private static Context sContext;

    /** Remembers the application (AbstApp calls it first; otherwise the running application is used). */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            try {
                sContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("DefPref.init(Context) was not called", e);
            }
        }
        return sContext;
    }

    public static SharedPreferences get() {
        return getContext().getSharedPreferences("DefPref", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return get().getString(key, def);
    }

    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return get().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        get().edit().putInt(key, value).apply();
    }
}
