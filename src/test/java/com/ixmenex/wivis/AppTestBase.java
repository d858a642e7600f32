package com.ixmenex.wivis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.stub.StubServer;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

    /** Chooses a menu entry as its button does (version check included) and returns the open form. */
    protected AbstSubMenuFragment open(MenuType type) {
        activity.selectMenu(type);
        idle();
        return activity.getCurrentFragment();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The first visible, enabled view of the type with that text (any text when null): top dialog first, then the screen. */
    protected <T extends View> T shown(Class<T> type, String text) {
        for (View r : roots()) {
            T v = find(r, type, text);
            if (v != null) return v;
        }
        throw new AssertionError("Not shown: " + type.getSimpleName() + " " + text);
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && v.isEnabled() && (text == null || v instanceof TextView && text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }

    /** Clicks the shown, enabled button with that title (a dialog's first, then the screen's). */
    protected void click(int titleRes) {
        shown(Button.class, activity.getString(titleRes)).performClick();
        idle();
    }

    /** The list row (its clickable line) showing that text, in the top dialog or on the screen. */
    protected View row(String text) {
        View v = shown(TextView.class, text);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    /** One trigger press on the scanner stand-in (connected on first use): RFID tags or barcodes. */
    protected void scan(boolean rfid, String... codes) {
        if (ScannerHelper.getScanner() == null) ScannerHelper.connect(activity, EQUIPMENT.BLUEBIRD);
        ((Bluebird) ScannerHelper.getScanner()).read(rfid, codes);
        idle();
    }

    /** Runs the download screen (every table checked) from the menu and closes it again. */
    protected void download() {
        open(Sub.CMN_Download);
        click(R.string.screens_btn_download);
        click(R.string.btn_close);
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
