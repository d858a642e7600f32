/*
 * Drives the shop return screens through Robolectric the way a shop user would: return delivery,
 * return enter and the return enter inquiry. Each test logs in, opens a sub menu, then types,
 * scans and clicks. It checks the outcome on the screen (list texts, toasts, dialogs), in the
 * local "data.db" tables, and in the requests and data held by the test server. The private
 * helpers wrap view lookups and popups, and every action that changes the screen is followed by
 * idle() before anything is read back.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.wivis.app.menu.Main;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ShopRtTest extends AppTestBase {
    /**
     * SOCKS is the product barcode scanned in the delivery test. POUCH_IN is the pouch the enter
     * test fills and the inquiry finds by delivery date; POUCH_OUT is the one the inquiry finds by
     * enter date.
     */
    private static final String SOCKS = "A125010320000", POUCH_IN = "2026120900000701", POUCH_OUT = "2026120800000702";

    /** Logs in as the shop user, opens the SHOP main menu through the admin screen and downloads the master data. */
    private void enterShop() {
        login("shop01");
        shadowOf(activity).clickMenuItem(R.id.menu_admin);
        // The SHOP entry is found by its view tag anywhere in the window, after the admin menu
        // item has been chosen.
        activity.getWindow().getDecorView().findViewWithTag(Main.SHOP).performClick();
        idle();
    }

    /** Types into the form's text field and presses Enter. */
    private void type(int id, String text) {
        UsEditText et = activity.findViewById(id);
        et.getEditText().setText(text);
        // Setting the text alone is not enough: the done action is sent through onEditorAction, so
        // whatever the form runs on Enter runs here too, and idle() lets it finish.
        et.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Clicks the row of the view (a list or the latest dialog) that shows the text. */
    private static void clickRow(View root, String text) {
        // Only touchable ViewGroups whose texts include the text exactly are candidates. The first
        // in getTouchables order is clicked, so a text shared by two rows always picks the earlier
        // one. When nothing matches, an AssertionError names the text.
        for (View v : root.getTouchables()) {
            if (v instanceof ViewGroup && texts(v).contains(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static View dialog() {
        // Only the most recently shown dialog is read, so once another dialog opens the result
        // switches to the newer one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private List<String> list() {
        return texts(activity.findViewById(R.id.listView));
    }

    private int sum(String sql, String... args) {
        try (Cursor c = DbHelper.getDatabase("data.db").rawQuery(sql, args)) {
            // A COUNT or SUM query always returns one row, so -1 appears only for a query that
            // yields no rows at all.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Opens the target popup, chooses the order line and confirms; returns what the popup listed. */
    private List<String> chooseTarget(String cdTarget) {
        ((AbstView) activity.findViewById(R.id.et_target)).performButtonClick();
        idle();
        // The popup's texts are read before the row click and the positive button, because those
        // change what dialog() returns.
        List<String> shown = texts(dialog());
        clickRow(dialog(), cdTarget);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    /**
     * Delivery: choosing order line RT0002 fills the target and selects barcode work. After a
     * pouch number and five scans, five pieces are saved. Choosing the same line again reloads
     * them, and a sixth piece is refused on save.
     */
    @Test
    public void j38_rtDeliveryLoadsTargetSavesReloadsAndChecksOrderQty() {
        enterShop();
        download();
        open(Sub.SHOP_RT_DELIVERY);
        // The shop's two head-office orders with the shop to return to; RT0002 is a barcode order of 5 pieces.
        assertTrue(chooseTarget("RT0002").containsAll(List.of("RT0001", "Busan Shop", "3", "RT0002", "Daegu Shop", "5")));
        // After the choice the field shows the order code first, and the barcode work radio button
        // is checked.
        assertTrue(((UsEditText) activity.findViewById(R.id.et_target)).getText().startsWith("RT0002"));
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rb_work_barcode)).isChecked());
        type(R.id.et_bill, "P0001");
        scan(false, SOCKS, SOCKS, SOCKS, SOCKS, SOCKS);
        click(R.string.btn_save);
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        // The five SOCKS scans must add up to QTY 5 on detail rows of pouch P0001 for customer S01
        // that all carry QT_ORDER 5. The query is kept so that the refused save below can be shown
        // to leave this total unchanged.
        String bill = "SELECT SUM(QTY) FROM SHOP_RT_DELIVERY_DET WHERE CD_BILL = 'P0001' AND CD_CUSTOMER = 'S01' AND QT_ORDER = 5";
        assertEquals(5, sum(bill));
        // Exactly one master row must link pouch P0001 to order RT0002 with CD_TSHOP S03.
        assertEquals(1, sum("SELECT COUNT(*) FROM SHOP_RT_DELIVERY_MST WHERE CD_BILL = 'P0001' AND CD_TARGET = 'RT0002' AND CD_TSHOP = 'S03'"));

        // The saved order line reloads its pouch and pieces; a sixth piece exceeds the order.
        chooseTarget("RT0002");
        // Reloading the line restores the pouch code from the saved rows, and the list shows the
        // saved count of 5.
        assertEquals("P0001", ((UsEditText) activity.findViewById(R.id.et_bill)).getCDS().getCode());
        assertTrue(list().contains("5"));
        scan(false, SOCKS);
        assertTrue(list().contains("6"));
        click(R.string.btn_save);
        // The expected refusal is msg_is_bigger_then filled with the delivery header, 6, the order
        // header and 5. The dialog text only has to end with it, since it may carry text before
        // the message.
        String msg = activity.getString(R.string.msg_is_bigger_then, activity.getString(R.string.header_qt_delivery), 6,
                activity.getString(R.string.header_qt_order), 5);
        assertTrue(texts(dialog()).toString(), texts(dialog()).stream().anyMatch(t -> t.endsWith(msg)));
        // The total is still 5, so the refused save wrote nothing.
        assertEquals(5, sum(bill));
    }

    @Test
    public void j39_rtEnterTakesPouchTagsOnlyInRfidWork() {
        enterShop();
        download();
        open(Sub.SHOP_RT_ENTER);
        String tag1 = "01A1A1250101200900000019", tag2 = "01A1A125010120090000001A";
        activity.findViewById(R.id.rb_work_barcode).performClick();
        scan(true, tag1);
        // In barcode work an RFID read is refused with a toast. In RFID work, a tag read before
        // any pouch is entered is refused with a request for the pouch number.
        assertEquals(activity.getString(R.string.msg_rfid_cant_use_at_barcode_work), lastToast());
        activity.findViewById(R.id.rb_work_rfid).performClick();
        scan(true, tag1);
        assertEquals(activity.getString(R.string.msg_input_pouch_num), lastToast());
        type(R.id.et_bill, POUCH_IN);
        // Typing the pouch fetches it exactly once from the server's pouch route, and its line
        // shows 3.
        assertEquals(1, server.requests("GET shp/rtEnter/pouch/{CD_BILL}").size());
        assertTrue(list().contains("3"));
        // A tag of a product outside the pouch is dropped; the pouch's two tags are entered.
        scan(true, tag1, tag2, "01A1A1250101100900000001");
        // Of the three tags just read, only tag1 and tag2 may reach the saved request.
        click(R.string.btn_save);
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        JsonObject sent = server.requests("POST shp/rtEnter/Trans").get(0).json().getAsJsonObject();
        assertEquals(POUCH_IN, sent.get("CD_BILL").getAsString());
        // uids keeps the order of PRODUCTS, so the two tags must be sent in scan order.
        assertEquals("[" + tag1 + ", " + tag2 + "]", uids(sent).toString());
        JsonObject pouch = server.data.getAsJsonArray("rtBills").get(0).getAsJsonObject();
        // The server's first return bill now shows QTY 2 on its first line, one for each accepted
        // tag.
        assertEquals(2, pouch.getAsJsonArray("LINES").get(0).getAsJsonObject().get("QTY").getAsInt());
    }

    private static List<String> uids(JsonObject bill) {
        // Collects the CD_UID of each PRODUCTS element in array order. List.toString then gives
        // the "[a, b]" form compared in the enter test.
        List<String> out = new java.util.ArrayList<>();
        bill.getAsJsonArray("PRODUCTS").forEach(p -> out.add(p.getAsJsonObject().get("CD_UID").getAsString()));
        return out;
    }

    @Test
    public void j40_rtEnterInquirySearchesByPouchAndDateTypeWithDetail() {
        enterShop();
        open(Sub.SHOP_RT_ENTER_INQUIRY);
        View dates = activity.findViewById(R.id.dv_bill);
        ((ViewGroup) ((ViewGroup) dates).getChildAt(1)).getChildAt(0).performClick();
        // The first child of dv_bill's second child group opens a DatePickerDialog. Its month is
        // zero-based, so updateDate(2026, 11, 1) picks 1 December 2026.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2026, 11, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // By delivery date: the pouch delivered to this shop and not yet entered (5 delivered, 0 entered).
        type(R.id.et_bill, POUCH_IN);
        // Positions 8 to 15 of the list texts are one row's values in column order. The 5 and 0
        // are the delivered and entered counts named above.
        assertEquals(List.of("20261209", "S02", "", "S01", "00000701", "5", "0", "5"), list().subList(8, 16));
        clickRow(activity.findViewById(R.id.listView), "S02");
        click(R.string.btn_detail);
        assertTrue(texts(dialog()).containsAll(List.of("A1250101", "090", "A1250103", "000", "3")));
        click(R.string.common_ok);
        // By enter date only the entered pouch is found; changing the date type cleared the list.
        activity.findViewById(R.id.rb_date_enter).performClick();
        // Switching the date type emptied the list before any new search was made.
        assertTrue(!list().contains("S02"));
        type(R.id.et_bill, POUCH_IN);
        // The refusal toast names the pouch, because POUCH_IN is not found by enter date within
        // the chosen range.
        assertEquals("No pouch " + POUCH_IN + " in the dates", lastToast());
        type(R.id.et_bill, POUCH_OUT);
        // For POUCH_OUT the counts read 1 and 1, and the third value, empty for POUCH_IN, is
        // filled with 20261210.
        assertEquals(List.of("20261208", "S01", "20261210", "S03", "00000702", "1", "1", "0"), list().subList(8, 16));
    }
}
