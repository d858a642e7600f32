package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixmenex.R;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CommonFormsTest extends AppTestBase {
    /**
     * Its product, A1250101-10-090, is also what the tag-write test turns into UIDs and what the
     * picking bill is inspected with.
     */
    private static final String BARCODE = "A125010110090"; // style A1250101, color 10, size 090
    /** Department 01, brand A1, style, color 10, size 095, serial 7 (as the stub's code mapping cuts it). */
    private static final String UID = "01A1A125010110095" + "0000007";

    /**
     * Looked up again on every call so it always returns the list of whichever form is open now.
     */
    private UsListView list() {
        return activity.findViewById(R.id.listView);
    }

    /**
     * A null where counts every row of the table, and each ? in where is bound from args in order.
     */
    private static long count(String file, String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(DbHelper.getDatabase(file), table, where, args);
    }

    @Test
    public void j11_downloadFillsMasterAndTargets() {
        login("wms01");
        open(Sub.CMN_PRODUCT_INSP);
        // Scanned before any download, so the product tables are still empty and the form answers
        // with the download hint.
        scan(false, BARCODE);
        assertEquals(activity.getString(R.string.msg_plz_download_becuase_product_data_is_empty), lastToast());
        open(Sub.CMN_Download);
        click(R.string.screens_btn_download);
        assertEquals(11, count("master.db", "PRODUCT", null));
        assertEquals(2, count("master.db", "CODE_MST", "CD_GROUP = ?", "BR"));
        assertEquals(6, count("master.db", "RFID_CODE_MAP", null));
        assertEquals(2, count("info.db", "WMS_PICKING_BILL", null));
        assertEquals(6, count("info.db", "WMS_PICKING_BILL_DET", null));
        // Sums the rows of every table in both files, leaving out Android's own metadata tables.
        // The done message is formatted with that sum, so adding or filling any other table
        // changes the expected text.
        int total = 0;
        for (String file : new String[]{"master.db", "info.db"}) {
            try (Cursor c = DbHelper.getDatabase(file).rawQuery("SELECT NAME FROM SQLITE_MASTER WHERE TYPE = 'table' AND NAME NOT LIKE 'android%'", null)) {
                while (c.moveToNext()) total += count(file, c.getString(0), null);
            }
        }
        assertEquals(activity.getString(R.string.screens_msg_download_done, total), lastToast());
    }

    @Test
    public void j12_productInspShowsScannedBarcodeAndTag() {
        login("wms01");
        download();
        // Counting version checks before and after opening shows that opening product inspection
        // sends no further GET common/version.
        int checks = server.requests("GET common/version").size();
        open(Sub.CMN_PRODUCT_INSP);
        assertEquals(checks, server.requests("GET common/version").size());
        scan(false, BARCODE);
        scan(true, UID);
        List<String> texts = texts(list());
        assertTrue(texts.toString(), texts.contains("A1250101-10-090") && texts.contains("A1250101-10-095"));
        assertTrue(texts.contains(UID) && texts.contains("Basic Tee"));
        // The tag, scanned second, is listed above the barcode, so newer rows come first.
        assertTrue(texts.indexOf("A1250101-10-095") < texts.indexOf("A1250101-10-090"));
        // A well-formed UID whose product is not in the downloaded master gives the no-product
        // toast instead of a row.
        scan(true, "01A1A125010199999" + "0000001");
        assertEquals(activity.getString(R.string.msg_there_is_no_specified_product), lastToast());
    }

    @Test
    public void j13_productSearchByTypedStyleOrScan() {
        login("wms01");
        download();
        open(Sub.CMN_PRODUCT_SEARCH);
        UsEditText et = activity.findViewById(R.id.et_product);
        et.getEditText().setText("A1250");
        // Simulates the keyboard's search key; idle() then waits for the query run by the form.
        et.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(9, list().getCount());
        // A scanned barcode replaces the typed text with the barcode's style and narrows the list
        // to that style's rows.
        scan(false, "B225020110095");
        assertEquals(2, list().getCount());
        assertEquals("B2250201", et.getText());
        assertTrue(texts(list()).contains("Wool Coat"));
        // One character is below the minimum search length, which the message carries as its
        // argument 5.
        et.getEditText().setText("A");
        et.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.screens_msg_min_search_length, 5), lastToast());
    }

    @Test
    public void j14_tagWriteBuildsUidByMapping() {
        login("wms01");
        download();
        open(Sub.CMN_TAG_WRITE);
        click(R.string.screens_btn_write);
        assertEquals(activity.getString(R.string.screens_msg_select_product), lastToast());
        scan(false, BARCODE);
        click(R.string.screens_btn_write);
        click(R.string.screens_btn_write);
        List<String> written = ((Bluebird) ScannerHelper.getScanner()).getWrittenTags();
        assertEquals(List.of("01A1A1250101100900000001", "01A1A1250101100900000002"), written);
        assertTrue(texts(list()).contains("01A1A1250101100900000002"));
        // This barcode resolves to a product that is not an RFID product, so the form refuses it
        // and names the code.
        scan(false, "A125010320000");
        assertEquals(activity.getString(R.string.screens_msg_not_rfid_product, "A125010320000"), lastToast());
    }

    /** Picks a date on the date view's picker (end 0 = from, 1 = to), as the user does. */
    private void pickDate(UsDateView dv, int end, String yyyyMMdd) {
        ((ViewGroup) dv.getChildAt(1)).getChildAt(end).performClick();
        // Child 1 of the date view holds the from and to buttons; clicking one shows a
        // DatePickerDialog, which becomes the latest dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based in DatePickerDialog, so 20261207 becomes year 2026, month 11, day 7.
        d.updateDate(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1, Integer.parseInt(yyyyMMdd.substring(6)));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Collects v itself and every descendant of the type, depth first; unlike the base class's
     * find it ignores visibility and enabled state.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Checks every listed bill through the list's title check box. */
    private void checkAll() {
        // Takes the first check box in depth-first order, which works only while the title row's
        // box comes before the rows' boxes.
        find(list(), CheckBox.class, new ArrayList<>()).get(0).performClick();
    }

    @Test
    public void j15_dataSendListsSendsAndDeletesBills() {
        login("wms01");
        download();
        // A picking bill saved locally (bill popup: date 2026-12-07, first bill; one barcode; save).
        open(Sub.WMS_INSP_PICKING);
        ((AbstView) activity.findViewById(R.id.et_bill)).performButtonClick();
        idle();
        pickDate(shown(UsDateView.class, null), 0, "20261207");
        click(R.string.btn_search);
        row("PK0001").performClick();
        // Confirms the chosen bill; after the scan, save is confirmed by the second OK.
        click(android.R.string.ok);
        scan(false, BARCODE);
        click(R.string.btn_save);
        click(android.R.string.ok);
        SQLiteDatabase data = DbHelper.getDatabase("data.db");
        assertEquals(1, DatabaseUtils.queryNumEntries(data, "WMS_PICKING_INSP_MST"));

        open(Sub.CMN_TRANS);
        UsSpinner spn = activity.findViewById(R.id.spn_form);
        // The send screen preselects the picking inspection form, matching the bill just saved.
        assertEquals(activity.getString(R.string.submenu_title_inspection_picking), spn.getSelectedCDS().getDisplay());
        UsDateView dv = activity.findViewById(R.id.dv_bill);
        // From 12-07 to 12-20 spans 13 days, over the 7-day limit: the picked end stays and the
        // start moves to 12-13. Picking the start 12-07 again pulls the end to 12-14.
        pickDate(dv, 0, "20261207");
        pickDate(dv, 1, "20261220");
        assertEquals(activity.getString(R.string.msg_can_search_maximum_7_days), lastToast());
        assertEquals("20261213", dv.getFromDateText());
        pickDate(dv, 0, "20261207");
        assertEquals("20261214", dv.getToDateText());
        // Search pressed twice quickly: the bill is listed once.
        View search = shown(Button.class, activity.getString(R.string.btn_search));
        search.performClick();
        search.performClick();
        idle();
        assertEquals(1, list().getCount());
        assertTrue(texts(list()).contains("PK0001"));
        click(R.string.screens_btn_send);
        // Sending with nothing checked only toasts and sends nothing.
        assertEquals(activity.getString(R.string.msg_no_selected), lastToast());
        checkAll();
        click(R.string.screens_btn_send);
        click(android.R.string.ok);
        // Exactly one POST reached the stub, the local master is marked sent, and the unsent list
        // is left empty.
        assertEquals(1, server.requests("POST wms/picking/Trans").size());
        assertEquals(1, DatabaseUtils.queryNumEntries(data, "WMS_PICKING_INSP_MST", "YN_TRANS = 'Y'"));
        assertEquals(0, list().getCount());
        assertTrue(screenTexts().contains(activity.getString(R.string.screens_trans_status, 2, 1, 1)));

        // The sent filter lists the bill again and hides the send button, since sent bills can
        // only be deleted.
        activity.findViewById(R.id.rb_trans_y).performClick();
        idle();
        assertEquals(1, list().getCount());
        assertFalse(activity.findViewById(R.id.btn_trans).isShown());
        checkAll();
        click(R.string.btn_delete);
        click(android.R.string.ok);
        // Deleting on the sent list removes the master row from data.db itself.
        assertEquals(0, DatabaseUtils.queryNumEntries(data, "WMS_PICKING_INSP_MST"));
        assertEquals(0, list().getCount());
    }
}
