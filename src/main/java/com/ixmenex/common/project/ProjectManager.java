/*
 * Holds the project configuration in static fields that ProjectManagerBuilder.create() fills.
 * Until create runs, each getter returns null and getFormListener finds nothing.
 */
package com.ixmenex.common.project;

import android.content.Context;

import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.service.DefaultAdminLayoutService;
import com.ixmenex.common.project.service.DefaultIntroLayoutService;
import com.ixmenex.common.project.service.DefaultLoginLayoutService;

import java.util.ArrayList;
import java.util.List;

/** The project's configuration, set by ProjectManagerBuilder.create(). */
public class ProjectManager {
    /**
     * These fields are package-private so the builder in this package can write them directly.
     */
    static Context sContext;
    static String sExceptionReportUrl;
    static DefaultIntroLayoutService sIntro;
    static DefaultLoginLayoutService<?> sLogin;
    static DefaultAdminLayoutService sAdmin;
    static OnProjectListener sProject;
    static OnScannerSettingListener sScanner;
    /**
     * The list is final, so create() replaces its contents in place; its order follows the
     * builder's registrations.
     */
    static final List<OnFormListener> sFormListeners = new ArrayList<>();
    static DbHelper sDbHelper;

    public static Context getContext() {
        return sContext;
    }

    public static String getExceptionReportUrl() {
        return sExceptionReportUrl;
    }

    public static DefaultIntroLayoutService getIntroLayoutService() {
        return sIntro;
    }

    public static DefaultLoginLayoutService<?> getLoginLayoutService() {
        return sLogin;
    }

    public static DefaultAdminLayoutService getAdminLayoutService() {
        return sAdmin;
    }

    public static OnProjectListener onProjectListener() {
        return sProject;
    }

    public static OnScannerSettingListener onScannerSettingListener() {
        return sScanner;
    }

    public static DbHelper getDbHelper() {
        return sDbHelper;
    }

    /** The registered form listener that is an instance of type, or null. */
    public static <T extends OnFormListener> T getFormListener(Class<T> type) {
        // Returns the first matching listener in registration order. When two registered listeners
        // are both instances of type, the earlier one wins.
        for (OnFormListener l : sFormListeners) {
            if (type.isInstance(l)) {
                return type.cast(l);
            }
        }
        return null;
    }
}
