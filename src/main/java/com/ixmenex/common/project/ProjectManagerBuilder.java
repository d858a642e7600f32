/*
 * Collects the project's services and listeners through chained setters, then create() writes them
 * all into ProjectManager's static fields at once. Setters only store values, so nothing takes
 * effect until create() runs. Any value never set is written as null, replacing what an earlier
 * create() stored.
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

/** Collects the app's services and listeners; create() makes them the project's configuration. */
public class ProjectManagerBuilder {
    /**
     * The context passed in becomes ProjectManager's context and is handed to createTables.
     */
    private final Context mContext;
    private String mExceptionReportUrl;
    private DefaultIntroLayoutService mIntro;
    private DefaultLoginLayoutService<?> mLogin;
    private DefaultAdminLayoutService mAdmin;
    private OnProjectListener mProject;
    private OnScannerSettingListener mScanner;
    /**
     * Listeners are kept in call order, duplicates included. This order decides which listener
     * getFormListener finds first.
     */
    private final List<OnFormListener> mFormListeners = new ArrayList<>();
    private DbHelper mDbHelper;

    public ProjectManagerBuilder(Context app) {
        mContext = app;
    }

    public ProjectManagerBuilder setExceptionReportUrl(String url) {
        mExceptionReportUrl = url;
        return this;
    }

    public ProjectManagerBuilder setIntroLayoutService(DefaultIntroLayoutService service) {
        mIntro = service;
        return this;
    }

    public ProjectManagerBuilder setLoginLayoutService(DefaultLoginLayoutService<?> service) {
        mLogin = service;
        return this;
    }

    public ProjectManagerBuilder setAdminLayoutService(DefaultAdminLayoutService service) {
        mAdmin = service;
        return this;
    }

    public ProjectManagerBuilder setOnProjectListener(OnProjectListener listener) {
        mProject = listener;
        return this;
    }

    public ProjectManagerBuilder setOnScannerSettingListener(OnScannerSettingListener listener) {
        mScanner = listener;
        return this;
    }

    public ProjectManagerBuilder addDefaultFormListener(OnFormListener listener) {
        mFormListeners.add(listener);
        return this;
    }

    public ProjectManagerBuilder setDbHelper(DbHelper dbHelper) {
        mDbHelper = dbHelper;
        return this;
    }

    /** Registers everything, opens the databases and lets the app create its tables. */
    public void create() {
        // Every field is overwritten, so a second create() fully replaces the first configuration.
        ProjectManager.sContext = mContext;
        ProjectManager.sExceptionReportUrl = mExceptionReportUrl;
        ProjectManager.sIntro = mIntro;
        ProjectManager.sLogin = mLogin;
        ProjectManager.sAdmin = mAdmin;
        ProjectManager.sProject = mProject;
        ProjectManager.sScanner = mScanner;
        // Clearing first keeps a repeated create() from adding the same listeners again.
        ProjectManager.sFormListeners.clear();
        ProjectManager.sFormListeners.addAll(mFormListeners);
        ProjectManager.sDbHelper = mDbHelper;
        // The helper is opened only after it is registered; a null helper is skipped.
        if (mDbHelper != null) {
            mDbHelper.open();
        }
        // This runs last, after every value is set and the helper is open. With no project
        // listener, no tables are created here.
        if (mProject != null) {
            mProject.createTables(mContext);
        }
    }
}
