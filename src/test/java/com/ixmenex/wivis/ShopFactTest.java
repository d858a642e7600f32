/*
 * Runs shop and factory jobs end to end: shop entry inspection for one box and for several boxes,
 * return registration, the entry and return inquiries, factory delivery inspection by local
 * sequence and by box number, and the refusals at save. Each test first calls enter, which logs
 * in, switches the main menu through the admin screen and downloads master data. The test then
 * scans barcodes (false) or tags (true), saves, and checks either what the stub server stored
 * under a bill's SAVED.CODES or the rows of the local data.db. The constants are box numbers, tags
 * and barcodes shared by several tests.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.wivis.app.menu.Main;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShopFactTest extends AppTestBase {
    private static final String BOX501 = "2026120500000501", SOCKS = "A125010320000";
    private static final String RETURN_BOX = "R26121800001";
    private static final String TAG_1C = "01A1A125010110095000001C", TAG_21 = "01A1A1250102300950000021", BOX801 = "2026121000000801";
    private static final String BOX502 = "2026120500000502", TAG502 = "01B2B2250201101000000017";
    private static final String[] TAGS501 = {"01A1A1250101200950000014", "01A1A1250101200950000015", "01A1A1250102300950000016"};

    /** Logs in, opens the main menu through the admin screen and downloads the master data. */
    private void enter(String user, Main main) {
        login(user);
        shadowOf(activity).clickMenuItem(R.id.menu_admin);
        // The main-menu buttons on the admin screen carry their Main value as the view tag.
        activity.getWindow().getDecorView().findViewWithTag(main).performClick();
        idle();
        // The master data is downloaded after the main menu is chosen, so it is the data of that
        // menu's user.
        download();
    }

    /** The codes the stub saved for its bill of that kind and number (null when none). */
    private List<String> saved(String tp, String cd) {
        for (JsonElement e : server.data.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            // A bill matches only when its type, its number and a SAVED object all match, so a
            // bill the app never saved gives null and the assertEquals fails.
            if (tp.equals(b.get("TP").getAsString()) && cd.equals(b.get("CD_BILL").getAsString()) && b.has("SAVED")) {
                List<String> out = new ArrayList<>();
                // The codes stay in sent order and keep duplicates, so two scans of one barcode
                // give two entries.
                for (JsonElement c : b.getAsJsonObject("SAVED").getAsJsonArray("CODES")) out.add(c.getAsString());
                return out;
            }
        }
        return null;
    }

    @Test
    public void j16_shopEnterInspectionSendsBox() {
        enter("shop01", Main.SHOP);
        open(Sub.SHOP_ENTER_INSPECTION);
        scan(false, BOX501);
        // Only the first three tags appear among the saved codes; the fourth is read but not sent
        // with the box.
        scan(true, TAGS501[0], TAGS501[1], TAGS501[2], "01A1A1250101100900000018");
        scan(false, SOCKS);
        scan(false, SOCKS);
        click(R.string.btn_save);
        // The OK confirms the save question raised by btn_save.
        click(android.R.string.ok);
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        List<String> expected = new ArrayList<>(Arrays.asList(TAGS501));
        expected.add(SOCKS);
        expected.add(SOCKS);
        assertEquals(expected, saved("SHOP_ENTER", BOX501));
    }

    @Test
    public void j17_multiBoxInspectionChecksCodesAndSendsAll() {
        enter("shop01", Main.SHOP);
        open(Sub.SHOP_ENTER_INSPECTION_MULTI);
        // A code that is not a box number is refused with a toast and adds nothing.
        scan(false, "12345");
        assertEquals(activity.getString(R.string.screens_msg_not_box_number, "12345"), lastToast());
        scan(false, BOX501);
        scan(false, BOX502);
        // Scanning a box already in the list is refused with a toast naming it.
        scan(false, BOX501);
        assertEquals(activity.getString(R.string.msg_already_added_box_it, BOX501), lastToast());
        // The tags read after both boxes are split at save, so each box is stored with only its
        // own tags.
        scan(true, TAGS501[0], TAGS501[1], TAGS501[2], TAG502);
        click(R.string.btn_save);
        click(android.R.string.ok);
        assertEquals(Arrays.asList(TAGS501), saved("SHOP_ENTER", BOX501));
        assertEquals(Arrays.asList(TAG502), saved("SHOP_ENTER", BOX502));
    }

    /** Registers a return box with two tags and a barcode piece. */
    private void registerReturn() {
        open(Sub.SHOP_RETURN_REGIST);
        scan(false, RETURN_BOX);
        // Only the first and third tags are scanned; the expected codes in j18 list those two,
        // then the barcode.
        scan(true, TAGS501[0], TAGS501[2]);
        scan(false, SOCKS);
        click(R.string.btn_save);
        click(android.R.string.ok);
    }

    @Test
    public void j18_returnRegistrationSendsBox() {
        enter("shop01", Main.SHOP);
        registerReturn();
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        assertEquals(Arrays.asList(TAGS501[0], TAGS501[2], SOCKS), saved("SHOP_RETURN", RETURN_BOX));
    }

    @Test
    public void j19_enterInquiryListsShopBoxesAndDetail() {
        enter("shop01", Main.SHOP);
        AbstSubMenuFragment form = open(DefSub.SHOP_ENTER_INQUIRY);
        // The range starts a week back; the user picks an earlier start in the date picker.
        List<View> from = new ArrayList<>();
        // Touchable text views whose text begins with four digits and a dash are the date fields,
        // and the first one is the start of the range.
        for (View v : form.getView().getTouchables()) if (v instanceof TextView && ((TextView) v).getText().toString().matches("\\d{4}-.*")) from.add(v);
        from.get(0).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, Calendar.DECEMBER, 1);
        click(android.R.string.ok);
        click(R.string.btn_search);
        List<String> rows = texts(form.getView());
        assertTrue(rows.contains(BOX501) && rows.contains(BOX502));
        // The inquiry lists boxes 501 and 502 but not box 503.
        assertFalse(rows.contains("2026120500000503"));
        // A long click on the row opens the detail dialog, checked through the latest dialog's
        // window.
        rowOf(form.getView(), BOX501).performLongClick();
        idle();
        List<String> detail = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(detail.containsAll(Arrays.asList(BOX501, "A1250101", "A1250102", "A1250103")));
    }

    @Test
    public void j20_returnInquiryListsRegisteredBox() {
        enter("shop01", Main.SHOP);
        registerReturn();
        // The registration form is closed before the inquiry form opens.
        click(R.string.btn_close);
        AbstSubMenuFragment form = open(DefSub.SHOP_RETURN_INQUIRY);
        click(R.string.btn_search);
        assertTrue(texts(form.getView()).contains(RETURN_BOX));
        // A plain click selects the row, and btn_detail then opens its detail.
        rowOf(form.getView(), RETURN_BOX).performClick();
        click(R.string.btn_detail);
        List<String> detail = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(detail.containsAll(Arrays.asList(RETURN_BOX, "A1250101", "A1250102", "A1250103")));
    }

    /** The list row showing the text. */
    private static View rowOf(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The row is taken as the parent of the first view whose text matches; when nothing
        // matches, get(0) throws IndexOutOfBoundsException.
        return (View) found.get(0).getParent();
    }

    /** The first column of every row the local work database answers. */
    private static List<String> local(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // The args bind in order to the ? placeholders in sql.
        try (Cursor c = DbHelper.getDatabase("data.db").rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    @Test
    public void j21_factDeliveryByLocalSeqSavesTargetsAndTags() {
        enter("fact01", Main.FACT);
        open(Sub.FACT_DELIVERY_INSP);
        // Two product barcodes give two targets (useMultiTargetSdcs); a tag of another product is dropped.
        scan(false, "A125010110095");
        scan(false, "A125010230095");
        // The third tag is the one dropped, so only TAG_1C and TAG_21 reach the detail table.
        scan(true, TAG_1C, TAG_21, "01A1A125010120100000001F");
        click(R.string.btn_save);
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        // The local bill number is today's yyyyMMdd followed by 00001, the first sequence of the
        // day, e.g. 2026121000001.
        String bill = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "00001";
        // A new bill is saved with YN_TRANS = 'N', that is, not yet sent.
        assertEquals(Arrays.asList(bill), local("SELECT CD_BILL FROM FACT_DELIVERY_INSP_MST WHERE YN_TRANS = 'N'"));
        assertEquals(Arrays.asList(TAG_1C, TAG_21), local("SELECT CD_UID FROM FACT_DELIVERY_INSP_DET WHERE CD_BILL = ? ORDER BY CD_UID", bill));
        // Each scanned barcode is saved as one target row of style, color and size.
        assertEquals(Arrays.asList("A1250101-10-095", "A1250102-30-095"),
                local("SELECT CD_STYLE || '-' || CD_COLOR || '-' || CD_SIZE FROM FACT_DELIVERY_TARGET_DET WHERE CD_BILL = ? ORDER BY 1", bill));
    }

    @Test
    public void j37_factDeliveryByBoxSavesDeliveryType() {
        enter("fact01", Main.FACT);
        AbstSubMenuFragment form = open(Sub.FACT_DELIVERY_INSP_BY_BOXNUM);
        scan(false, "2026121000802");
        scan(true, TAG_21, "01A1A1250102300950000022");
        RadioButton direct = form.getView().findViewById(R.id.rb_direct_delivery);
        // Direct delivery is already checked when the box form opens, so the save below uses that
        // type.
        assertTrue(direct.isChecked());
        click(R.string.btn_save);
        assertEquals(activity.getString(R.string.msg_save_success), lastToast());
        // Saving with direct delivery checked stores TP_BILL "2" for the scanned box number.
        assertEquals(Arrays.asList("2"), local("SELECT TP_BILL FROM FACT_DELIVERY_INSP_MST WHERE CD_BILL = '2026121000802'"));
        assertEquals(2, local("SELECT CD_UID FROM FACT_DELIVERY_INSP_DET WHERE CD_BILL = '2026121000802'").size());
    }

    @Test
    public void j37_saveRefusesTagsOfOtherBillsAndUnissuedTags() {
        enter("fact01", Main.FACT);
        open(Sub.FACT_DELIVERY_INSP);
        scan(false, "A125010110095");
        scan(true, TAG_1C);
        click(R.string.btn_save);
        click(R.string.btn_close);
        // The first bill's number is read back so that the later dialog can be checked for it.
        String bill = local("SELECT CD_BILL FROM FACT_DELIVERY_INSP_MST").get(0);
        open(Sub.FACT_DELIVERY_INSP_BY_BOXNUM);
        scan(false, BOX801);
        scan(true, TAG_1C, "01A1A125010110095000001D", "01A1A1250101100950000003");
        // The tag saved in the first bill is listed and removed; then the tag never issued to the factory stops the save.
        click(R.string.btn_save);
        List<String> used = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog names both the "already used" message and the bill that holds the tag.
        assertTrue(used.contains(activity.getString(R.string.msg_already_used)) && used.contains(bill));
        click(R.string.model_btn_remove_duplicates);
        click(R.string.btn_save);
        // The message is followed, on the next line, by the tag never issued to the factory.
        assertEquals(activity.getString(R.string.msg_not_in_db) + "\n01A1A1250101100950000003",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        // With that tag still listed, nothing is saved under BOX801.
        assertTrue(local("SELECT CD_BILL FROM FACT_DELIVERY_INSP_MST WHERE CD_BILL = ?", BOX801).isEmpty());
    }
}
