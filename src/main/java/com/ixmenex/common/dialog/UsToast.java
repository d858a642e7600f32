package com.ixmenex.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;

import retrofit2.Response;

/**
 * Short messages. May be called from a background task: the toast is shown on the main thread.
 */
public class UsToast {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, int resId, Object... formatArgs) {
        show(context, context.getString(resId, formatArgs));
    }

    public static void show(Context context, String text) {
        AbstDialog.runOnMain(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(View view, int resId) {
        show(view.getContext(), resId);
    }

    public static void show(View view, int resId, Object... formatArgs) {
        show(view.getContext(), resId, formatArgs);
    }

    public static void show(View view, String text) {
        show(view.getContext(), text);
    }

    /**
     * Shows the message the server sent with an unsuccessful answer (the error body's text), or the
     * HTTP status when the body is empty.
     */
    public static void showErrorBody(Context context, Response<?> response) throws IOException {
        String text = response.errorBody() == null ? null : response.errorBody().string();
        show(context, StringUtils.isBlank(text) ? response.code() + " " + response.message() : text);
    }
}
