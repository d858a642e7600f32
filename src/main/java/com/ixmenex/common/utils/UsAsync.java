package com.ixmenex.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.ixmenex.common.dialog.UsToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work: onPreExecute on the calling (main) thread, doInBackground on a worker thread,
 * then onPostExecute on the main thread. A thrown exception goes to onException (main thread) and
 * onPostExecute then gets null.
 */
public class UsAsync {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "UsAsync");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger RUNNING = new AtomicInteger();

    public abstract static class OnExecuteCallback<T> {
        protected void onPreExecute() {
        }

        public abstract T doInBackground() throws Exception;

        protected void onPostExecute(T result) {
        }

        /** Shows the error as a toast. Returns true when the exception was handled. */
        public boolean onException(Context c, Exception e) {
            Log.e("UsAsync", "background work failed", e);
            String msg = e.getMessage();
            UsToast.show(c, msg != null ? msg : e.getClass().getSimpleName());
            return true;
        }
    }

    /** True while any task started here has not finished its onPostExecute. */
    public static boolean isRunning() {
        return RUNNING.get() > 0;
    }

    public static <T> void execute(View view, OnExecuteCallback<T> callback) {
        execute(view.getContext(), callback);
    }

    public static <T> void execute(Context context, OnExecuteCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        RUNNING.incrementAndGet();
        try {
            callback.onPreExecute();
        } catch (RuntimeException e) {
            RUNNING.decrementAndGet();
            throw e;
        }
        EXECUTOR.execute(() -> {
            T result = null;
            Exception error = null;
            try {
                result = callback.doInBackground();
            } catch (Exception e) {
                error = e;
            }
            final T r = result;
            final Exception err = error;
            main.post(() -> {
                try {
                    if (err != null) callback.onException(context, err);
                    callback.onPostExecute(r);
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }
}
