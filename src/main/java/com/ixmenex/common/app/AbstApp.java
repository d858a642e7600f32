package com.ixmenex.common.app;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.webservice.UsRetrofit;

import org.apache.commons.lang3.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The application: onCreate runs init(), where the app builds its project (ProjectManagerBuilder).
 * An uncaught exception is POSTed as JSON to the exception report URL before the previous handler runs.
 */
public abstract class AbstApp extends Application {
    protected abstract void init();

    @Override
    public void onCreate() {
        super.onCreate();
        DefPref.init(this);
        // The device values, as Android gives them: the device's identifier and its serial.
        DefSetting.DS_MACHINE = DefSetting.EQUIP_NUM = StringUtils.defaultString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            DefSetting.MACHINE_SERIAL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            // Without the phone-state permission Android keeps the serial to itself.
            DefSetting.MACHINE_SERIAL = Build.SERIAL;
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof ReportHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ReportHandler(previous));
        }
        init();
    }

    /** Sends the report of an uncaught exception, then hands it to the previous handler. */
    static class ReportHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        ReportHandler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The report is sent from its own thread (no network on the main thread) and waited for.
            Thread sender = new Thread(() -> report(e));
            sender.start();
            try {
                sender.join(15000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            if (mPrevious != null) {
                mPrevious.uncaughtException(t, e);
            }
        }
    }

    /** POSTs the exception with the session values; returns true when the server accepted it. */
    static boolean report(Throwable e) {
        String url = UsRetrofit.serverUrl(ProjectManager.getExceptionReportUrl());
        if (url == null) {
            return false;
        }
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        JsonObject body = new JsonObject();
        body.addProperty("CD_COMPANY", DefSetting.CD_COMPANY);
        body.addProperty("CD_DEPART", DefSetting.CD_DEPART);
        body.addProperty("CD_USER", DefSetting.CD_USER);
        body.addProperty("DS_MACHINE", DefSetting.EQUIP_NUM);
        body.addProperty("DS_DEVICE", Build.DEVICE);
        body.addProperty("DS_EXCEPTION", String.valueOf(e));
        body.addProperty("DS_TRACE", trace.toString());
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).header("CD_USER", DefSetting.CD_USER == null ? "" : DefSetting.CD_USER)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        try (okhttp3.Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception ex) {
            return false;
        }
    }
}
