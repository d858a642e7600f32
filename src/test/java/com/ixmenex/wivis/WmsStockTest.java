/*
 * Drives stock taking, its inquiry, location stock, location move, location inquiry and the
 * multi-box enter inspection through Robolectric. Each test gets the form fragment from open(sub)
 * and finds rows, fields and checkboxes by walking its view tree with rows, all and clickText, not
 * by ids inside rows or dialogs. Expected values come from the test server's seeded arrays
 * (inventories, locationStocks, locations, bills) and from the local tables CMN_INVENTORY_MST and
 * CMN_INVENTORY_DET. After each save, send or delete, both sides are asserted. stockTaking runs
 * one flow for the warehouse form with RFID and for the shop form with barcodes.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.wivis.app.menu.Sub;
import com.ixmenex.wivis.app.menu.SubGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WmsStockTest extends AppTestBase {
    /**
     * The tests expect T1 and T2 to fall on one product line and T3 on another, giving two rows
     * and a quantity of 3.
     */
    private static final String T1 = "01A1A1250101100900000001", T2 = "01A1A1250101100900000002", T3 = "01A1A1250101100950000003";

    /** The row views of the first list under v (a form's or a dialog's). */
    private static List<View> rows(View v) {
        // The search is depth first. A UsListView's rows are collected; otherwise children are
        // searched in order until one yields rows, so only the first list that has rows is
        // returned. An empty list lets the search go on to the next list.
        List<View> out = new ArrayList<>();
        if (v instanceof UsListView) {
            collectRows(v, out);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount() && out.isEmpty(); i++) out.addAll(rows(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void collectRows(View v, List<View> out) {
        // The outermost long-clickable view on each path counts as one row, and its inside is not
        // searched further. A list with no long-clickable views yields no rows.
        if (v.isLongClickable()) out.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectRows(((ViewGroup) v).getChildAt(i), out);
    }

    /** The views of the type under v, depth first. */
    private static <V extends View> List<V> all(View v, Class<V> type) {
        List<V> out = new ArrayList<>();
        // v itself is added before its descendants when it matches.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** Clicks the text view showing text (e.g. a list title). */
    private void clickText(View v, String text) {
        // Matches by exact text with contentEquals and clicks every matching TextView, not just
        // the first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) v.performClick();
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
    }

    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private int count(String sql) {
        try (Cursor c = DbHelper.getDatabase("data.db").rawQuery(sql, null)) {
            // Returns -1 only when the query yields no row; COUNT and SUM always yield one.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Opens the degree popup of the form and long-clicks its row i (0 = new degree). */
    private void chooseDegree(AbstSubMenuFragment form, int i) {
        ((UsEditText) form.getView().findViewById(R.id.et_degree)).performButtonClick();
        // In a fresh form row 0 of the popup is the new degree; after a save, row 1 is the saved
        // degree.
        idle();
        rows(dialog()).get(i).performLongClick();
        idle();
    }

    /** The stock column of the form's rows. */
    private static List<String> stocks(AbstSubMenuFragment form) {
        List<String> out = new ArrayList<>();
        // Text 2 of each row is the stock column, and a row with fewer than three texts makes get
        // throw.
        for (View row : rows(form.getView())) out.add(texts(row).get(2));
        return out;
    }

    /**
     * Stock taking through one form: RFID tags counted, or a barcode whose count is typed (long click); save,
     * reload of the saved degree, send, delete. Each new row shows its product's stock at the back end.
     */
    private void stockTaking(Sub sub, String area, boolean rfid) {
        download();
        AbstSubMenuFragment form = open(sub);
        chooseDegree(form, 0);
        if (rfid) {
            scan(true, T1, T2, T3);
        } else {
            // In barcode work the scanned piece's count is edited in the row's long-click dialog.
            // Its third EditText takes the quantity 5 before modify is pressed.
            form.getView().findViewById(R.id.rb_work_barcode).performClick();
            scan(false, "A125010120095");
            rows(form.getView()).get(0).performLongClick();
            idle();
            all(dialog(), EditText.class).get(2).setText("5");
            click(R.string.common_modify);
        }
        // RFID work gives three tags on two lines; barcode work gives one line counted 5.
        int lines = rfid ? 2 : 1, qty = rfid ? 3 : 5;
        assertEquals(lines, rows(form.getView()).size());
        // Stub stocks (data.json): W01 A1250101-10-090 20, -10-095 12; S01 A1250101-20-095 4.
        List<String> stocks = rfid ? List.of("20", "12") : List.of("4");
        assertEquals(stocks, stocks(form));
        click(R.string.btn_save);
        click(android.R.string.ok);
        // The saved quantity equals the counted pieces: 3 tags, or the typed 5.
        assertEquals(qty, count("SELECT SUM(QTY) FROM CMN_INVENTORY_DET"));
        // QT_STOCK is summed per detail row, and the RFID save writes one row per tag. T1 and T2
        // each carry 20 and T3 carries 12, so 20 + 20 + 12 = 52. The barcode save has one row
        // carrying 4.
        assertEquals(rfid ? 20 + 20 + 12 : 4, count("SELECT SUM(QT_STOCK) FROM CMN_INVENTORY_DET"));
        click(R.string.btn_clear);
        click(android.R.string.ok);
        // Clearing empties the form but keeps the saved degree, which row 1 of the popup reloads
        // with the same counts and stocks.
        assertEquals(0, rows(form.getView()).size());
        chooseDegree(form, 1);
        List<String> shown = texts(form.getView());
        assertTrue(shown.toString(), rfid ? shown.contains("2") && shown.contains("1") : shown.contains("5"));
        assertEquals(stocks, stocks(form));
        click(R.string.bases1_btn_send);
        click(android.R.string.ok);
        // Sending makes exactly one inventory request on the area's route, "wms" or "shp".
        assertEquals(1, server.requests("POST " + area + "/inventory/Trans").size());
        // The seed holds two inventories, so the sent one is at index 2. It has one line per form
        // row and YN_RFID set to Y or N by the work kind.
        JsonObject inv = server.data.getAsJsonArray("inventories").get(2).getAsJsonObject();
        assertEquals(lines, inv.getAsJsonArray("LINES").size());
        assertEquals(rfid ? "Y" : "N", inv.get("YN_RFID").getAsString());
        chooseDegree(form, 1);
        click(R.string.btn_delete);
        click(android.R.string.ok);
        // Deleting the reloaded degree takes the server back to two inventories and removes every
        // local master row.
        assertEquals(2, server.data.getAsJsonArray("inventories").size());
        assertEquals(0, count("SELECT COUNT(*) FROM CMN_INVENTORY_MST"));
    }

    @Test
    public void j29_wmsStockTakingSavesReloadsSendsDeletes() {
        login("wms01");
        stockTaking(Sub.WMS_STOCK_TACKING, "wms", true);
    }

    @Test
    public void j30_shopStockTakingSavesReloadsSendsDeletes() {
        login("shop01");
        stockTaking(Sub.SHOP_STOCK_TACKING, "shp", false);
    }

    /** A scan needs a degree and the work's kind; a tag saved in another degree of the day stops the save. */
    @Test
    public void stockTakingRefusesScansAndTagsOfAnotherDegree() {
        login("wms01");
        download();
        AbstSubMenuFragment form = open(Sub.WMS_STOCK_TACKING);
        scan(true, T1);
        // Without a degree the scan is refused; with a new degree in RFID work, a barcode scan is
        // refused.
        assertEquals(activity.getString(R.string.msg_cant_found_degree_info), lastToast());
        chooseDegree(form, 0);
        scan(false, "A125010110090");
        assertEquals(activity.getString(R.string.msg_barcode_product_cant_scan_at_rfid_work), lastToast());
        scan(true, T1);
        // T1 is saved in the first degree. After clearing, a second new degree reads T1 again
        // together with T2.
        click(R.string.btn_save);
        click(android.R.string.ok);
        click(R.string.btn_clear);
        click(android.R.string.ok);
        chooseDegree(form, 0);
        scan(true, T1, T2);
        click(R.string.btn_save);
        click(android.R.string.ok);
        // The save is refused with msg_already_used and a text ending in -001, and the detail
        // table still holds only the first save's row.
        List<String> used = texts(dialog());
        assertTrue(used.toString(), used.contains(activity.getString(R.string.msg_already_used))
                && used.stream().anyMatch(t -> t.endsWith("-001")));
        assertEquals(1, count("SELECT COUNT(*) FROM CMN_INVENTORY_DET"));
    }

    /** Inquiry of the seeded stock taking of 2026-12-11: all lines, then only the over-counted ones. */
    private List<String> inquiry(Sub sub, int overRows) {
        AbstSubMenuFragment form = open(sub);
        ((UsDateView) form.getView().findViewById(R.id.dv_tack)).setDate("20261211");
        chooseDegree(form, 0);
        // Texts are read before the over filter; after it, only overRows rows remain.
        List<String> all = texts(form.getView());
        form.getView().findViewById(R.id.rb_stock_over).performClick();
        idle();
        assertEquals(overRows, rows(form.getView()).size());
        return all;
    }

    @Test
    public void j31_wmsStockTakingInquiry() {
        login("wms01");
        List<String> all = inquiry(Sub.WMS_STOCK_TACKING_INQUIRY, 1);
        // The warehouse inquiry must show both -2 and 2 with one row over, while the shop inquiry
        // shows -2 and no row over.
        assertTrue(all.toString(), all.contains("-2") && all.contains("2"));
    }

    @Test
    public void j32_shopStockTakingInquiry() {
        login("shop01");
        List<String> all = inquiry(Sub.SHOP_STOCK_TACKING_INQUIRY, 0);
        assertTrue(all.toString(), all.contains("-2"));
    }

    private List<String> stocked(String barcode) {
        // Lists "location=qty" for each locationStocks entry of the barcode in array order, so an
        // empty list means no stock of it anywhere.
        List<String> out = new ArrayList<>();
        for (var e : server.data.getAsJsonArray("locationStocks")) {
            JsonObject o = e.getAsJsonObject();
            if (barcode.equals(o.get("BARCODE").getAsString())) out.add(o.get("DS_LOCATION").getAsString() + "=" + o.get("QTY").getAsInt());
        }
        return out;
    }

    @Test
    public void j33_locationStockSavesWithConfirmAndDeletes() {
        login("wms01");
        AbstSubMenuFragment form = open(Sub.WMS_LOCATION_STOCK);
        ((UsEditText) form.getView().findViewById(R.id.et_location)).performButtonClick();
        idle();
        // The location search is typed in lowercase and still finds A-01 locations. The first
        // result row is taken and confirmed.
        UsEditText search = all(dialog(), UsEditText.class).get(0);
        search.setText("a-01");
        search.performButtonClick();
        idle();
        rows(dialog()).get(0).performClick();
        click(android.R.string.ok);
        // The chosen location loads its two saved stock rows, and a later barcode scan adds a
        // third.
        assertEquals(2, rows(form.getView()).size());
        // A long press on a saved row only selects it.
        rows(form.getView()).get(0).performLongClick();
        idle();
        assertEquals(2, rows(form.getView()).size());
        scan(false, "A125010120100");
        assertEquals(3, rows(form.getView()).size());
        click(R.string.btn_save);
        click(android.R.string.ok);
        // After the first OK the stock is still at A-01-02, and a one-row dialog asks for another
        // OK. Only that second OK puts it at A-01-01 and empties the form.
        assertEquals(List.of("A-01-02=4"), stocked("A125010120100"));
        assertEquals(1, rows(dialog()).size());
        click(android.R.string.ok);
        assertEquals(List.of("A-01-01=4"), stocked("A125010120100"));
        assertEquals(0, rows(form.getView()).size());
        scan(false, "A-01-01");
        List<String> shown = texts(form.getView());
        // Rows start in ascending product order, and clicking the product header reverses it.
        assertTrue(shown.toString(), shown.indexOf("A1250101_10") < shown.indexOf("A1250101_20"));
        clickText(form.getView(), activity.getString(R.string.header_cd_prod));
        idle();
        shown = texts(form.getView());
        assertTrue(shown.toString(), shown.indexOf("A1250101_20") < shown.indexOf("A1250101_10"));
        // The first row after the reverse sort is checked and deleted, which removes the scanned
        // barcode's stock at the server and leaves two rows.
        all(rows(form.getView()).get(0), CheckBox.class).get(0).performClick();
        click(R.string.btn_delete);
        click(android.R.string.ok);
        assertEquals(List.of(), stocked("A125010120100"));
        assertEquals(2, rows(form.getView()).size());

        // The location was removed at the back end meanwhile: delete and save show the refusal with the fail sound.
        server.data.getAsJsonArray("locations").remove(new JsonPrimitive("A-01-01"));
        // With the location gone, the delete is refused with the server's message and the fail
        // sound.
        all(rows(form.getView()).get(0), CheckBox.class).get(0).performClick();
        click(R.string.btn_delete);
        click(android.R.string.ok);
        assertEquals("Unknown location A-01-01", lastToast());
        assertEquals(SoundHelper.Type.FAIL, SoundHelper.getLastPlayed());
        scan(false, "A125010120100");
        // Toasts are reset so that the same message read next can only come from the save. The
        // refused save keeps all three rows.
        ShadowToast.reset();
        click(R.string.btn_save);
        click(android.R.string.ok);
        assertEquals("Unknown location A-01-01", lastToast());
        assertEquals(3, rows(form.getView()).size());
    }

    @Test
    public void j34_locationMoveMovesStock() {
        login("wms01");
        AbstSubMenuFragment form = open(Sub.WMS_LOCATION_MOVE);
        // The first location scanned is the source and lists its two rows; a location scanned
        // after it fills et_tlocation.
        scan(false, "A-01-01");
        assertEquals(2, rows(form.getView()).size());
        scan(false, "B-01"); // no location, though the location search finds B-01-01 by it
        assertEquals("", ((UsEditText) form.getView().findViewById(R.id.et_tlocation)).getText());
        assertEquals(SoundHelper.Type.FAIL, SoundHelper.getLastPlayed());
        scan(false, "B-01-01");
        click(R.string.btn_move);
        click(android.R.string.ok);
        // After the move, both barcodes' stock of 5 sits only at B-01-01.
        assertEquals(List.of("B-01-01=5"), stocked("A125010110095"));
        assertEquals(List.of("B-01-01=5"), stocked("A125010110090"));

        // The source was removed at the back end meanwhile: the refused move is shown with the fail sound.
        scan(false, "B-01-01");
        // B-01-01 is scanned as the source and A-01-01 as the target; the server removes B-01-01
        // only after both scans.
        scan(false, "A-01-01");
        server.data.getAsJsonArray("locations").remove(new JsonPrimitive("B-01-01"));
        click(R.string.btn_move);
        click(android.R.string.ok);
        assertEquals("Unknown location B-01-01", lastToast());
        assertEquals(SoundHelper.Type.FAIL, SoundHelper.getLastPlayed());
    }

    @Test
    public void j35_locationInquiryListsLocations() {
        login("wms01");
        AbstSubMenuFragment form = open(Sub.WMS_LOCATION_INQUIRY);
        scan(false, "A125010110095");
        List<String> shown = texts(form.getView());
        // A barcode scan lists each location holding it, with the quantity 5 shown as ": 5".
        assertTrue(shown.toString(), shown.contains("A-01-01") && shown.contains("B-01-01") && shown.toString().contains(": 5"));
    }

    /** Two target boxes, their tags read (a foreign one ignored); a tag entered elsewhere meanwhile fails its box. */
    @Test
    public void j36_multiBoxEnterInspection() {
        login("wms01");
        download();
        open(SubGroup.WMS_ENTER_INSP);
        AbstSubMenuFragment form = open(Sub.WMS_ENTER_INSP_MULTI);
        ((UsDateView) form.getView().findViewById(R.id.dt_bill)).performButtonClick();
        // The date field's side button opens the box dialog. Each box typed and searched there is
        // added, so its list grows by one per box.
        idle();
        UsEditText box = all(dialog(), UsEditText.class).get(0);
        String[] boxes = {"20261201000101", "20261201000102"};
        for (int i = 0; i < boxes.length; i++) {
            box.setText(boxes[i]);
            box.performButtonClick();
            idle();
            assertEquals(i + 1, rows(dialog()).size());
        }
        // A scanned 16-digit box (an empty one, added to the stub) is listed at once, with the success beep.
        server.data.getAsJsonArray("bills").add(JsonParser.parseString("{\"TP\": \"ENTER\", \"CD_BILL\": \"2026120100000103\", \"DT_WORK\": \"20261201\", \"UIDS\": []}"));
        // A 16-digit box number scanned while the dialog is open is added at once.
        scan(false, "2026120100000103");
        assertEquals(3, rows(dialog()).size());
        assertEquals(SoundHelper.Type.BEEP_BARCODE, SoundHelper.getLastPlayed());
        click(android.R.string.ok);
        assertEquals(4, rows(form.getView()).size());
        scan(true, T1, T2, T3, "01A1A1250101100950000004", "01A1A1250101201000000005", "01A1A1250101201000000006",
                "01A1A1250102300950000007", "01A1A1250102300950000008", "01A1A1250102300950000009", "01A1A125010110095000001C");
        List<String> shown = texts(form.getView());
        // The test expects the text "9" to appear exactly twice on the form after these ten tags.
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "9"));
        // Meanwhile another device entered tag ...0009 in box 20261202000103.
        for (var b : server.data.getAsJsonArray("bills")) {
            if ("20261202000103".equals(b.getAsJsonObject().get("CD_BILL").getAsString())) {
                b.getAsJsonObject().add("SAVED", JsonParser.parseString("{\"CODES\": [\"01A1A1250102300950000009\"]}"));
            }
        }
        click(R.string.btn_save);
        // A single multi-box request is sent for the date. The first bill is stored, box 102 is
        // listed as failed while 101 is not, and the form shows "Saved".
        assertEquals(1, server.requests("POST wms/entermulti/trans/{DT_BILL}").size());
        assertTrue(server.data.getAsJsonArray("bills").get(0).getAsJsonObject().has("SAVED"));
        List<String> failed = texts(dialog());
        assertTrue(failed.toString(), failed.contains("20261201000102") && !failed.contains("20261201000101"));
        assertTrue(texts(form.getView()).contains("Saved"));
    }
}
