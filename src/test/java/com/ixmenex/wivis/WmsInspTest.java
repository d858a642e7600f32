/*
 * Runs the warehouse inspection screens through Robolectric as user wms01. Each test opens a sub
 * menu, scans barcodes with scan(false, …) or tags with scan(true, …), confirms dialogs with OK,
 * then asserts. Outcomes are checked on the screen (fields, row texts, row colours, toasts, dialog
 * texts) and in the local picking tables of "data.db". They are also checked in the test server:
 * its recorded requests, parsed by sent, and its "bills" array, read by bill and saved. A bill's
 * SAVED.CODES array holds what a save stored.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenex.R;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The WMS inspections (picking, enter, hanger, purchase return, delivery, assort delivery, return), run through the menu, the scanner stand-in and the stub back end. */
public class WmsInspTest extends AppTestBase {
    private JsonObject bill(String cd) {
        // Searches the server's "bills" by CD_BILL and returns the first match or null; the delete
        // checks assert that null. Every entry must carry CD_BILL, or the lookup throws on it.
        for (var e : server.data.getAsJsonArray("bills")) if (cd.equals(e.getAsJsonObject().get("CD_BILL").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private int saved(String cd) {
        JsonObject b = bill(cd);
        // A missing bill and a bill never saved both give 0, so the same check covers "not yet
        // saved" and "deleted".
        return b == null || !b.has("SAVED") ? 0 : b.getAsJsonObject("SAVED").getAsJsonArray("CODES").size();
    }

    private JsonObject sent(String route, int i) {
        // Parses the body of the i-th recorded request on the route, with 0 being the first. If
        // there are too few requests, get throws.
        return JsonParser.parseString(server.requests(route).get(i).text()).getAsJsonObject();
    }

    private List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private String field(int id) {
        return ((UsEditText) activity.findViewById(id)).getText();
    }

    private void sideButton(int id) {
        ((AbstView) activity.findViewById(id)).performButtonClick();
        // The side button opens the field's picker popup, and idle() lets that popup appear before
        // row() searches it.
        idle();
    }

    private List<Row> rows(int id) {
        return ((UsListView) activity.findViewById(id)).rows();
    }

    private void loadPickingBill(String cd) {
        // The first search click brings up the view that shown() reads. Its FROM date is set to
        // 20261201 before the second click, and a long click on the bill's row then loads that
        // bill.
        click(R.string.btn_search);
        shown(UsDateView.class, null).setDate(UsDateView.Type.FROM, "20261201");
        click(R.string.btn_search);
        row(cd).performLongClick();
        idle();
    }

    private void pickBatch(int res) {
        ((UsSpinner) activity.findViewById(R.id.spn_betch)).open();
        // The batch choices are found by their label text, so res must name one of the batch
        // strings.
        idle();
        row(activity.getString(res)).performClick();
        idle();
    }

    /**
     * Picking: barcodes and tags of PK0001 are saved locally across two batches, and a tag already
     * saved there stops PK0002. PK0001 then reloads with its counts and is deleted.
     */
    @Test
    public void j22_pickingInspectionSavesBatchLinesLocally() {
        login("wms01");
        download();
        open(Sub.WMS_INSP_PICKING);
        loadPickingBill("PK0001");
        View line = row("A1250101-10-090");
        // The row is scrolled into view first so that getGlobalVisibleRect reports its real
        // on-screen area; a row laid out with zero height fails the assertion.
        line.requestRectangleOnScreen(new Rect(0, 0, line.getWidth(), line.getHeight()), true); // scrolled to as by the user
        idle();
        Rect shown = new Rect();
        assertTrue("product rows have height on screen", line.getGlobalVisibleRect(shown) && shown.height() > 0);
        // Two barcode scans of the same product count 2 on the 090 line. The two tags go to batch
        // 1, and the tag read after switching goes to batch 2.
        scan(false, "A125010110090");
        scan(false, "A125010110090");
        scan(true, "01A1A1250101201000000005", "01A1A1250101201000000006");
        pickBatch(R.string.common_betch2);
        scan(true, "01A1A1250102300950000007");
        click(R.string.btn_save);
        click(android.R.string.ok); // counts differ from the targets: confirmed
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        SQLiteDatabase db = DbHelper.getDatabase("data.db");
        // longForQuery reads the QTY of the single 090 row, which the two barcode scans made 2.
        // The three tags make three rows that carry a CD_UID.
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT QTY FROM WMS_PICKING_INSP_DET WHERE CD_SIZE = '090'", null));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "WMS_PICKING_INSP_DET", "CD_UID IS NOT NULL"));

        // A UID saved with PK0001 is refused in PK0002 (same product in its batch 2): nothing is written.
        loadPickingBill("PK0002");
        scan(true, "01A1A1250101201000000005");
        click(R.string.btn_save);
        click(android.R.string.ok);
        // The refusal dialog names PK0001, the bill that already holds the tag, and no master row
        // is written for PK0002.
        assertTrue(dialogTexts().contains("PK0001"));
        click(android.R.string.ok);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "WMS_PICKING_INSP_MST", "CD_BILL = 'PK0002'"));

        // The saved bill reloads with its counts, then is deleted.
        loadPickingBill("PK0001");
        click(android.R.string.ok); // work on screen: confirmed
        pickBatch(R.string.common_betch1);
        // Text 2 of the row is the batch-1 count restored from the saved bill.
        assertEquals("2", texts(row("A1250101-10-090")).get(2));
        click(R.string.btn_delete);
        click(android.R.string.ok);
        // The detail table ends empty, including the batch-2 tag row, not only the batch shown.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "WMS_PICKING_INSP_DET"));
    }

    /**
     * Enter: tags read while the bill is empty name their box and fill it in. The box is saved,
     * reopened read-only by its barcode and deleted.
     */
    @Test
    public void j23_enterInspectionFindsBoxBySavesAndDeletes() {
        login("wms01");
        download();
        open(Sub.WMS_ENTER_INSP);
        click(android.R.string.ok); // upgrade message
        // RFID with an empty bill: the tags find the box 20261201000101; auto mode takes only its tags.
        scan(true, "01A1A1250101100900000001", "01A1A1250101100900000002", "01A1A1250101100950000003",
                "01A1A1250101100950000004", "01A1A1250101201000000005", "01A1A1250101201000000006");
        // This tag's product is not in the box, so in auto mode it adds no row, as checked below.
        scan(true, "01A1A1250102300950000007");
        assertEquals("20261201000101", field(R.id.et_bill));
        // Row texts are the row number, the product line, then two counts, both 2.
        assertEquals(List.of("1", "A1250101(01)-10-090", "2", "2"), texts(row("A1250101(01)-10-090")));
        assertFalse(screenTexts().contains("A1250102(01)-30-095"));
        click(R.string.btn_save);
        click(android.R.string.ok);
        // All six tags of the box are sent in INFO and stored, and the bill field is cleared for
        // the next box.
        assertEquals(6, sent("POST wms/enter/Trans", 0).getAsJsonArray("INFO").size());
        assertEquals(6, saved("20261201000101"));
        assertEquals("", field(R.id.et_bill));

        // The saved box reopens read-only (save off, delete on) and is deleted.
        scan(false, "20261201000101");
        // Only the disabled mode switch is checked here; the row texts must match those shown
        // before the save.
        assertFalse(activity.findViewById(R.id.rb_auto_manual).isEnabled());
        assertEquals(List.of("1", "A1250101(01)-10-090", "2", "2"), texts(row("A1250101(01)-10-090")));
        click(R.string.btn_delete);
        click(android.R.string.ok);
        assertEquals(0, saved("20261201000101"));
    }

    /**
     * Hanger: the target comes either from the picker or from a barcode. A tag the server rejects
     * on save is dropped with "except" before the second save.
     */
    @Test
    public void j24_hangerInspectionValidatesAndExceptsUids() {
        login("wms01");
        download();
        open(Sub.WMS_HANGER_INSP);
        click(android.R.string.ok);
        sideButton(R.id.et_product); // style / degree picker (local query)
        shown(UsEditText.class, null).setText("A125");
        click(R.string.btn_search);
        row("A1250102-2").performLongClick();
        idle();
        assertEquals("A1250102-2", field(R.id.et_product));
        // A barcode scan replaces the picked target A1250102-2 and also fills the customer name.
        scan(false, "A125010110090"); // a barcode sets the target
        assertEquals("A1250101-1", field(R.id.et_product));
        assertEquals("Hanil Factory", field(R.id.et_customer));
        // Of the four tags, two are saved, one is refused by the server, and the last one's
        // product line is not shown.
        scan(true, "01A1A125010110095000001C", "01A1A125010120100000001F", "01A1A1250101100950000099", "01A1A1250102300950000021");
        assertFalse(screenTexts().contains("A1250102(01)-30-095"));
        click(R.string.btn_save);
        click(android.R.string.ok);
        // ...0099 is already entered (bill 20261130000100): refused by the server, dropped by "except".
        assertTrue(dialogTexts().contains("Tag already used in bill 20261130000100"));
        // The refused save sent no enter request, and "except" removes the rejected tag from the
        // work.
        click(R.string.btn_except);
        assertEquals(0, server.requests("POST wms/enter/Trans").size());
        click(R.string.btn_save);
        click(android.R.string.ok);
        JsonObject trans = sent("POST wms/enter/Trans", 0);
        // INFO holds just the two accepted tags, in scan order.
        assertEquals("[\"01A1A125010110095000001C\",\"01A1A125010120100000001F\"]", trans.get("INFO").toString());
        assertEquals("F01", trans.get("CD_CUSTOMER").getAsString());
        // Two saves, two ValidateUIds requests: the refused save also validated its tags.
        assertEquals(2, server.requests("POST wms/hanger/ValidateUIds").size());
    }

    /**
     * Purchase return: the auto option is disabled, so the two tags are sent with YN_AUTO false
     * under customer F01, chosen in the popup.
     */
    @Test
    public void j25_purchaseReturnInspectionIsManual() {
        login("wms01");
        download();
        open(Sub.WMS_PURCHASE_RETURN_INSP);
        click(android.R.string.ok);
        assertFalse(activity.findViewById(R.id.rb_auto_auto).isEnabled());
        sideButton(R.id.et_customer);
        row("F01").performLongClick();
        idle();
        scan(true, "01A1A125010110100000000F", "01A1A1250101101000000010");
        click(R.string.btn_save);
        click(android.R.string.ok);
        JsonObject trans = sent("POST wms/entReturn/Trans", 0);
        assertFalse(trans.get("YN_AUTO").getAsBoolean());
        assertEquals("F01", trans.get("CD_CUSTOMER").getAsString());
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
    }

    /**
     * Delivery: in auto mode a box is saved only when complete. In manual mode a waybill number
     * gives the shop and carries the tags. A server waybill not marked auto loads its lines when
     * Auto is chosen.
     */
    @Test
    public void j26_deliveryInspectionAutoByBoxManualByWaybill() {
        login("wms01");
        download();
        open(Sub.WMS_DELIVERY_INSP);
        // Auto: box 401 still lacks its 3 barcode pieces, so it cannot be saved; box 402 is complete.
        scan(false, "2026120400000401");
        click(R.string.btn_save);
        click(android.R.string.ok);
        // The refusal is msg_different_delivery_qt, and no delivery request is sent for box 401;
        // only one request exists in total below.
        assertTrue(dialogTexts().contains(activity.getString(R.string.msg_different_delivery_qt)));
        click(android.R.string.ok);
        scan(false, "2026120400000402");
        click(android.R.string.ok); // replaces the work on screen
        click(R.string.btn_save);
        click(android.R.string.ok);
        // Box 402 saved one code, and the single deli/Trans request is that save.
        assertEquals(1, saved("2026120400000402"));
        assertEquals(1, server.requests("POST wms/deli/Trans").size());

        // Manual: the waybill gives the shop, the tags are saved under the waybill, then deleted.
        activity.findViewById(R.id.rb_auto_manual).performClick();
        scan(false, "12345678900001");
        assertEquals("Gangnam Shop", field(R.id.et_customer));
        scan(true, "01A1A1250101100900000001", "01A1A1250101100950000003");
        click(R.string.btn_save);
        click(android.R.string.ok);
        assertEquals(2, saved("12345678900001"));
        // The server bill created under the waybill carries customer S01.
        assertEquals("S01", bill("12345678900001").get("CD_CUSTOMER").getAsString());
        scan(false, "12345678900001");
        click(R.string.btn_delete);
        click(android.R.string.ok);
        // Deleting the waybill removes its whole bill from the server, not just its codes.
        assertNull(bill("12345678900001"));

        // A waybill the back end holds lines for without marking it auto: choosing Auto loads its lines.
        server.data.getAsJsonArray("bills").add(JsonParser.parseString("{\"TP\": \"DELIVERY\", \"CD_BILL\": \"12345678900099\", "
                + "\"DT_WORK\": \"20261204\", \"CD_CUSTOMER\": \"S01\", \"YN_AUTO\": false, \"UIDS\": [\"01A1A1250101100900000001\"]}"));
        // The added bill has YN_AUTO false and one tag, so after Auto is chosen its line shows the
        // count 1 in text 2.
        scan(false, "12345678900099");
        click(R.string.common_auto);
        assertEquals("Gangnam Shop", field(R.id.et_customer));
        assertEquals("1", texts(row("A1250101-10-090")).get(2));
    }

    @Test
    public void j27_assortDeliveryPairsBoxesAndWaybills() {
        login("wms01");
        open(Sub.WMS_ASSORT_DELI_INSP);
        scan(false, "2026120600000601"); // box of shop S01
        scan(false, "12345678900001"); // waybill of S01
        scan(false, "2026120600000602"); // box of shop S02
        scan(false, "12345678900003"); // waybill of S01
        click(R.string.btn_save);
        List<Row> rows = rows(R.id.listview);
        assertEquals(2, rows.size());
        // Of the two pairs, the first row is coloured as a success and the second stays normal,
        // and the screen shows "Shop differs".
        assertEquals(Row.COLOR_SUCCESS, rows.get(0).getBackgroundColor());
        assertEquals(Row.COLOR_NORMAL, rows.get(1).getBackgroundColor());
        // The result toast is msg_trans_result_detail2 filled with 2, 1 and 1.
        assertEquals(activity.getString(R.string.msg_trans_result_detail2, 2, 1, 1), lastToast());
        assertTrue(screenTexts().contains("Shop differs"));
        // A box still waiting for its waybill is not counted as a pair.
        scan(false, "2026120600000603");
        click(R.string.btn_save);
        // The total stays 2, because box 603, scanned without a waybill, adds nothing.
        assertEquals(2, ((UsCountView) activity.findViewById(R.id.countView)).getTotal());
    }

    /**
     * Return: each tag is checked against the box's content, and a tag outside it colours its row
     * red and gets the save refused. A box number unknown to the server is saved under that number
     * with a chosen customer.
     */
    @Test
    public void j28_returnInspectionChecksTagsAgainstTheBox() {
        login("wms01");
        download();
        open(Sub.WMS_RETURN_INSP);
        String[] box = {"01A1A125010120090000000C", "01A1A125010120090000000D", "01A1A125010230100000000E"};
        scan(false, "20261203000201");
        scan(true, box);
        scan(true, "01A1A1250101100900000018"); // not in the box: red row, refused by the server
        List<Row> rows = rows(R.id.listView);
        assertEquals(Row.COLOR_NORMAL, rows.get(0).getBackgroundColor());
        // Row 2 holds the foreign tag's product and is coloured as an error, while row 0, a
        // product of the box, stays normal.
        assertEquals(Row.COLOR_ERROR, rows.get(2).getBackgroundColor());
        click(R.string.btn_save);
        click(android.R.string.ok);
        assertTrue(dialogTexts().contains("Not in the bill"));
        // The refused save stores nothing. Clearing and rescanning only the box's three tags then
        // saves all three.
        assertEquals(0, saved("20261203000201"));
        click(android.R.string.ok);
        click(R.string.btn_clear);
        click(android.R.string.ok);
        scan(false, "20261203000201");
        scan(true, box);
        click(R.string.btn_save);
        click(android.R.string.ok);
        assertEquals(3, saved("20261203000201"));
        // A box the app names (unknown to the back end) is saved under its own number, reopened and deleted by it.
        scan(false, "20261218009999");
        // The customer is picked in the popup, since the server has no data for this box number.
        sideButton(R.id.et_customer);
        row("S01").performLongClick();
        idle();
        scan(true, "01A1A1250101100900000018");
        click(R.string.btn_save);
        click(android.R.string.ok);
        // One code is saved; reopening by the same number and deleting then removes the bill
        // itself.
        assertEquals(1, saved("20261218009999"));
        scan(false, "20261218009999");
        click(R.string.btn_delete);
        click(android.R.string.ok);
        assertNull(bill("20261218009999"));
    }
}
