package com.ixmenex.wivis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its user does: a fresh stub back end on a free loopback port (the wivis.server
 * setting points the app at it), then the launcher activity MenuActivity, whose UsApp runs init().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "wivis1234";
    protected StubServer server;
    protected MenuActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("wivis.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("wivis.server");
    }

    /** Starts the launcher activity and waits for the intro's version check. */
    protected MenuActivity start() {
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until no background task of the app is running. */
    protected void idle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!UsAsync.isRunning()) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and logs in on its login screen. */
    protected MenuActivity login(String user) {
        start();
        ((EditText) activity.findViewById(R.id.et_login_id)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        return activity;
    }

    protected String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** Every text shown under the view, depth first. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected List<String> screenTexts() {
        return texts(activity.getWindow().getDecorView());
    }
}
