/*
 * Drives the menu activity under Robolectric through the shell's jobs: the start-up version check
 * and APK update, login, switching main menus from the admin screen, the menu grids and opening
 * forms, scanner connection and power options, database upload, the on-demand version check, the
 * uptime display and old-data deletion. Each test acts through tagged buttons, menu items and
 * alert dialogs. It then checks the screen, the requests and files recorded by the stub server,
 * the shared DefSetting session fields and the local data.db. The helpers here tap by tag, read
 * the latest alert dialog, raise the stub's version and check that menu buttons fit the window.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.DefaultActionSub;
import com.ixmenex.common.form.Form_Def_Cmn_ProductInsp;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.stub.StubServer;
import com.ixmenex.wivis.app.UsApp;
import com.ixmenex.wivis.app.menu.Main;
import com.ixmenex.wivis.app.menu.Sub;
import com.ixmenex.wivis.app.menu.SubGroup;
import com.ixmenex.wivis.form.Form_Def_Wms_EnterInsp;
import com.ixmenex.wivis.scanner.FormScannerOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShellJobsTest extends AppTestBase {
    /** Clicks the shown button that carries the tag (menu, group and admin buttons carry their menu type). */
    private void tap(Object tag) {
        // Searches only the activity window's view tree, so a button shown in a dialog cannot be
        // found this way, and a tag that is not shown fails with a NullPointerException on
        // performClick; idle() lets the work the click queued finish before the test asserts.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    /**
     * Robolectric hands back the most recently created AlertDialog even after it is dismissed, so
     * after a second start() this returns the new dialog, not the first one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void outdate() {
        // The app reports 58 in its CD_VERSION header (see j01), so raising the stub's version to
        // 59 makes the next version check find the app outdated.
        server.data.getAsJsonObject("version").addProperty("CD_VERSION", 59);
    }

    /** Every button of the shown menu grids has a size, its whole title and lies within the window's width. */
    private void assertMenuFits() {
        // The buffer is reused for every button; getLocationOnScreen writes x into [0] and y into
        // [1].
        int[] at = new int[2];
        for (int id : new int[]{R.id.gl_menu_groups, R.id.gl_quick_menus}) {
            ViewGroup grid = activity.findViewById(id);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView b = (TextView) grid.getChildAt(i);
                b.getLocationOnScreen(at);
                // Every check must hold: a non-zero height and width, a left edge that is not
                // off-screen, and a right edge inside the decor view's width. The laid-out text
                // height must also fit the height left after padding, so a title wrapped to more
                // lines than fit fails. For example, a button at x 300 with width 200 in a
                // 480-wide window fails with the message "title at x 300-500".
                assertTrue(b.getText() + " at x " + at[0] + "-" + (at[0] + b.getWidth()), b.getHeight() > 0 && at[0] >= 0 && b.getWidth() > 0
                        && at[0] + b.getWidth() <= activity.getWindow().getDecorView().getWidth()
                        && b.getLayout().getHeight() <= b.getHeight() - b.getTotalPaddingTop() - b.getTotalPaddingBottom());
            }
        }
    }

    private String msg(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        // Only the first column is read, as a string; try-with-resources closes the cursor even
        // when a step fails.
        try (Cursor c = DbHelper.getDatabase("data.db").rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** A device that tells its identifier and serial. */
    public static class DeviceApp extends UsApp {
        @Override
        public void onCreate() {
            // These are set before super.onCreate so that the app already sees this identifier and
            // serial when it starts; j01 then finds both in the request headers.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            ShadowBuild.setSerial("R2A0012345");
            super.onCreate();
        }
    }

    @Test
    @Config(application = DeviceApp.class)
    public void j01_startChecksVersionThenShowsLogin() {
        // Only create() runs here, so the intro version text can be checked before start and
        // resume set off the version check.
        ActivityController<MenuActivity> intro = Robolectric.buildActivity(MenuActivity.class).create();
        activity = intro.get();
        assertEquals(activity.getString(R.string.shell_intro_version, "1.57"), ((TextView) activity.findViewById(R.id.tv_intro_version)).getText().toString());
        intro.start().resume().visible();
        // idle() lets the version request finish; only then does the login screen with btn_login
        // appear.
        idle();
        assertNotNull(activity.findViewById(R.id.btn_login));
        StubServer.Req r = server.requests("GET common/version").get(0);
        assertEquals("58", r.header("CD_VERSION"));
        assertEquals("9774d56d682e549c", r.header("DS_MACHINE"));
        assertEquals("R2A0012345", r.header("CD_SERIALNUM"));
        // The machine identifier kept in DefSetting equals the ANDROID_ID set by DeviceApp.
        assertEquals("9774d56d682e549c", DefSetting.DS_MACHINE);
    }

    @Test
    public void j01_outdatedVersionOffersApkUpdate() throws Exception {
        outdate();
        start();
        assertEquals(activity.getString(R.string.msg_update), msg(dialog()));
        // Cancelling the update continues to the login screen instead of stopping the app.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull("cancel goes on to the login", activity.findViewById(R.id.btn_login));

        // A second start shows a fresh update dialog, which dialog() now returns for the
        // positive-button path.
        start();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, server.requests("GET apk/{FILE}").size());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installed file must match the stub's decoded APK byte for byte, so the app writes
        // the downloaded body unchanged before firing ACTION_INSTALL_PACKAGE.
        byte[] apk = Base64.getDecoder().decode(server.data.getAsJsonObject("version").get("APK_BASE64").getAsString());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void j02_loginFillsSessionAndOpensWmsMenu() {
        login("wms01");
        assertEquals(Main.WMS, activity.getMain());
        assertTrue(screenTexts().contains(activity.getString(R.string.mainmenu_title_wms)));
        assertEquals("C01", DefSetting.CD_COMPANY);
        assertEquals("W01", DefSetting.CD_CUSTOMER);
        // Company, customer and access type come from the stub's login answer for wms01 and stay
        // in the static DefSetting fields.
        assertEquals("57495653", DefSetting.TP_ACCESS);
    }

    @Test
    public void j02_loginRefusesWrongPasswordAndEmptyId() {
        start();
        EditText id = activity.findViewById(R.id.et_login_id);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("wrong");
        id.setText("wms01");
        click(R.string.shell_login);
        // The wrong password reaches the server, and the toast shows the server's own message.
        assertEquals("Wrong password", lastToast());
        // A blank id is refused before any request; the count of one login request below proves
        // that the whitespace-only id never went out.
        id.setText(" ");
        click(R.string.shell_login);
        assertEquals(activity.getString(R.string.shell_msg_input_id), lastToast());
        assertEquals(1, server.requests("POST auth/login").size());
        assertNull(activity.getMain());
    }

    @Test
    public void j03_adminOpensChosenMainMenuWithLoginSession() {
        login("wms01");
        shadowOf(activity).clickMenuItem(R.id.menu_admin);
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_admin_menus)).getChildCount());
        // Each admin entry shows the menu's label followed by the text that stands beside it, here
        // " (3 FACTORY)".
        assertTrue(screenTexts().contains(activity.getString(R.string.menu_btn_fact) + " (3 FACTORY)"));
        tap(Main.FACT);
        assertEquals(Main.FACT, activity.getMain());
        tap(Sub.CMN_PRODUCT_SEARCH);
        assertTrue(activity.getCurrentFragment() instanceof Form_Def_Cmn_ProductSearch);
        // Index 1 is the version check made on opening the form. Its headers still carry the wms01
        // login, so switching main menus kept the session.
        StubServer.Req r = server.requests("GET common/version").get(1);
        assertEquals("wms01", r.header("CD_USER"));
        assertEquals("W01", r.header("CD_CUSTOMER"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, as on the device
    public void j04_mainMenuOpensGroupsAndFormsAndCloseReturns() {
        login("wms01");
        assertEquals(11, ((ViewGroup) activity.findViewById(R.id.gl_menu_groups)).getChildCount());
        assertEquals(14, ((ViewGroup) activity.findViewById(R.id.gl_quick_menus)).getChildCount());
        assertMenuFits();
        tap(SubGroup.WMS_ENTER_INSP);
        // Tapping a group replaces the group grid with that group's three entries.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.gl_menu_groups)).getChildCount());
        assertMenuFits();
        tap(Sub.WMS_ENTER_INSP);
        assertTrue(activity.getCurrentFragment() instanceof Form_Def_Wms_EnterInsp);
        // Two requests in all: the one at start and the one made on opening this form.
        assertEquals(2, server.requests("GET common/version").size());
        click(R.string.btn_close);
        assertNull(activity.getCurrentFragment());
        assertNotNull(activity.findViewById(R.id.gl_quick_menus));
        tap(Sub.CMN_PRODUCT_INSP);
        assertTrue(activity.getCurrentFragment() instanceof Form_Def_Cmn_ProductInsp);
        assertEquals("product inspection opens without a version check", 2, server.requests("GET common/version").size());
        // The admin screen is opened again on each pass because choosing a main menu leaves it.
        for (Main m : new Main[]{Main.SHOP, Main.FACT}) {
            shadowOf(activity).clickMenuItem(R.id.menu_admin);
            tap(m);
            assertMenuFits();
        }
    }

    @Test
    public void j05_scannerConnectAppliesDefaultsAndFiltersReadsToForm() {
        login("wms01");
        download();
        tap(DefaultActionSub.CMN_SCANNER_CONNECT);
        // Item 0 is the scanner clicked next; item 1 is labelled C72.
        assertEquals("C72", shadowOf(dialog()).getItems()[1].toString());
        shadowOf(dialog()).clickOnItem(0);
        Bluebird scanner = (Bluebird) ScannerHelper.getScanner();
        assertTrue(scanner.isConnected());
        assertEquals("Bluebird connected.", lastToast());
        ScannerSetting setting = new ScannerSetting(activity);
        // Connecting gives each form option its default power: 24 for sales registration and 30
        // for product inspection.
        assertEquals(Power.VALUE_24, setting.getPower(FormScannerOption.SHP_SALES_REG));
        assertEquals(Power.VALUE_30, setting.getPower(FormScannerOption.CMN_PRODUCT_INSP));
        tap(Sub.CMN_PRODUCT_INSP);
        // another department's tag and an unregistered brand's tag do not pass getDefaultFilter
        scanner.read(true, "02A1A1250101100900000001", "01C3A1250101100900000002", "01A1A1250101100900000003");
        // A false first argument sends a barcode; A125010120095 is shown as A1250101-20-095, split
        // 8, 2 and 3 characters.
        scanner.read(false, "A125010120095");
        // The reads reach the form only after idle(), so the screen texts are taken after it.
        idle();
        List<String> t = screenTexts();
        assertTrue(t.contains("01A1A1250101100900000003"));
        assertTrue(t.contains("A1250101-10-090"));
        assertTrue(t.contains("A1250101-20-095"));
        assertFalse(t.contains("02A1A1250101100900000001"));
        assertFalse(t.contains("01C3A1250101100900000002"));
    }

    @Test
    public void j06_optionsSetPowerOfFormOptionAndSurviveReconnect() {
        login("wms01");
        ScannerHelper.connect(activity, EQUIPMENT.BLUEBIRD);
        tap(DefaultActionSub.CMN_OPTIONS);
        // The options dialog lists entries in FormScannerOption order, so the ordinal is the item
        // index.
        int i = FormScannerOption.CMN_PRODUCT_INSP.ordinal();
        String title = activity.getString(R.string.scanner_option_title_product_insp);
        assertEquals(title + ": power 30", shadowOf(dialog()).getItems()[i].toString());
        shadowOf(dialog()).clickOnItem(i);
        // The second click lands in the power list opened by the first, whose items follow Power
        // order; the options list then shows the new power.
        shadowOf(dialog()).clickOnItem(Power.VALUE_21.ordinal());
        assertEquals(title + ": power 21", shadowOf(dialog()).getItems()[i].toString());
        dialog().dismiss();
        // The power is applied again from the saved setting when the form opens after
        // reconnecting, so the choice survives a new connection.
        ScannerHelper.connect(activity, EQUIPMENT.BLUEBIRD);
        tap(Sub.CMN_PRODUCT_INSP);
        assertEquals(Power.VALUE_21, ScannerHelper.getScanner().getPower());
    }

    @Test
    public void j07_uploadDbSendsLocalWorkDatabase() throws Exception {
        login("wms01");
        tap(SubGroup.FACT_SYSTEM);
        tap(DefaultActionSub.CMN_UploadDb);
        assertEquals(activity.getString(R.string.shell_msg_upload_done), lastToast());
        // The upload must carry exactly the bytes of the local data.db file, and it is stored by
        // the stub under that file name.
        assertArrayEquals(Files.readAllBytes(Paths.get(DbHelper.getDatabase("data.db").getPath())), server.files.get("data.db"));
        assertEquals("wms01", server.requests("POST cmn/uploadDb/{DS_FILE}").get(0).header("CD_USER"));
    }

    @Test
    public void j08_versionCheckOnDemand() {
        login("wms01");
        tap(SubGroup.FACT_SYSTEM);
        tap(DefaultActionSub.CMN_NOTICE_UPDATE);
        // Before outdate() the stub's version matches the app's, so the check only reports that
        // the app is up to date.
        assertEquals(activity.getString(R.string.shell_msg_latest_version), lastToast());
        outdate();
        tap(DefaultActionSub.CMN_NOTICE_UPDATE);
        AlertDialog d = dialog();
        assertEquals(activity.getString(R.string.msg_update), msg(d));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        // Declining the update closes the dialog, and no APK download is made.
        assertEquals(0, server.requests("GET apk/{FILE}").size());
    }

    @Test
    public void j09_operationTimeShowsUptime() {
        login("wms01");
        // 2 days, 3 hours, 4 minutes and 5 seconds is 183845 seconds; the dialog shows the days,
        // then the hours, minutes and seconds padded to two digits.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2 * 86400 + 3 * 3600 + 4 * 60 + 5));
        tap(SubGroup.FACT_SYSTEM);
        tap(DefaultActionSub.CMN_PDA_OPERATION_TIME);
        assertEquals("Running for 2 days 03:04:05", msg(dialog()));
    }

    @Test
    public void j10_deleteOldDataDeletesSentWorkUpToDate() {
        login("wms01");
        SQLiteDatabase db = DbHelper.getDatabase("data.db");
        // B1 is old and sent, so it is deleted. B2 is old but not sent (N), so it is kept. B3 is
        // sent but dated after today, so it is kept. The detail rows must follow their headers.
        String[][] bills = {{"20200101", "B1", "Y"}, {"20200101", "B2", "N"}, {"29991231", "B3", "Y"}};
        for (String[] b : bills) {
            db.execSQL("INSERT INTO WMS_PICKING_INSP_MST (DT_BILL, CD_BILL, YN_TRANS) VALUES (?, ?, ?)", b);
            db.execSQL("INSERT INTO WMS_PICKING_INSP_DET (DT_BILL, CD_BILL) VALUES (?, ?)", new Object[]{b[0], b[1]});
        }
        tap(SubGroup.FACT_SYSTEM);
        tap(DefaultActionSub.CMN_DELETE_OLD_DATA);
        // This radio button picks deletion of sent work up to the chosen date before OK is
        // pressed.
        dialog().findViewById(R.id.rb_old_sent).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("B2", "B3"), column("SELECT CD_BILL FROM WMS_PICKING_INSP_MST ORDER BY CD_BILL"));
        assertEquals(List.of("B2", "B3"), column("SELECT CD_BILL FROM WMS_PICKING_INSP_DET ORDER BY CD_BILL"));
        // The deletion log row is dated today and names both tables joined by " | ".
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue(column("SELECT DT_BILL || ' ' || DS_TABLE FROM LOCAL_WORK_DELETE_LOG")
                .contains(today + " WMS_PICKING_INSP_MST | WMS_PICKING_INSP_DET"));
    }
}
