/*
 * Checks the rules the forms rest on, mostly by calling them directly after logging in and, where
 * needed, downloading the stub's master data. ProductList turns barcodes and RFID tags into
 * products, merging repeats and consulting listeners and validaters. RfidCodeUtils splits and
 * builds UIDs by the downloaded mapping. ProjectManager hands out the app's scanner and form
 * listeners. Date-range limits, barcode-spec parsing, password hashing and the location inquiry's
 * barcode split are asserted as well.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection_Multi;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Delivery;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.stub.StubServer;
import com.ixmenex.wivis.app.BarcodeSpec;
import com.ixmenex.wivis.app.menu.Sub;
import com.ixmenex.wivis.utils.UsCommon;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The rules the forms rest on: product conversion, the RFID code mapping, UsApp's listeners, code splits. */
public class RulesTest extends AppTestBase {
    /** Depart 01, brand A1, A1250101-10-090, serial 1 (see stubs/server/data.json). */
    private static final String UID = "01A1A1250101100900000001";
    /**
     * The barcode of the same product the UID encodes, so a scan of either lands on one product.
     */
    private static final String BARCODE = "A125010110090";

    /**
     * Formats as yyyyMMdd; %< reuses the previous argument, so one Calendar fills all three parts.
     */
    private static String day(Calendar c) {
        return String.format("%tY%<tm%<td", c);
    }

    @Test
    public void productListConvertsMergesAndRefuses() {
        login("wms01");
        ProductList<Object> list = new ProductList<>();
        // Before the download, conversion throws with the same download hint the forms show.
        ProductConvertException e = assertThrows(ProductConvertException.class, () -> list.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, BARCODE));
        assertEquals(activity.getString(R.string.msg_plz_download_becuase_product_data_is_empty), e.getMessage());
        download();

        Product<Object> p = list.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, BARCODE);
        assertEquals("A1250101-10-090", p.get(Product.Field.PRODUCT_CODE));
        assertEquals("1", p.degree);
        // The tag of the same product merges into it; the same tag again is not counted.
        assertSame(p, list.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, UID));
        assertNull(list.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, UID));
        assertEquals(2, p.qty);
        assertEquals(List.of(UID), p.getCodes());
        assertThrows(ProductConvertException.class, () -> list.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, "ZZ0000000000"));

        // The form's convert listener refuses RFID, passes barcodes on.
        list.setOnConvertListener(new OnConvertListener<Object>() {
            @Override
            public Product<Object> onConvertBarcode(String code, JsonObject barcode, Product<Object> convertTo) {
                return convertTo;
            }

            @Override
            public Product<Object> onConvertRfid(String code, Product<Object> convertTo) {
                return null;
            }
        });
        // The convert listener returns null for every RFID tag, so add() rejects the tag and
        // returns null.
        assertNull(list.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, "01A1A1250101100900000002"));
        // A failing validater keeps a new product out but not a merge.
        List<Boolean> exists = new ArrayList<>();
        // List.add always returns true, so this validater always fails while recording each exist
        // flag. The new product is refused, but the merge of 3 more into p still goes through,
        // making qty 2 + 3 = 5.
        list.addValidater((l, type, product, exist) -> !exists.add(exist));
        assertNull(list.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, "A125010120100"));
        assertSame(p, list.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, BARCODE, 3));
        list.setOnExistBarcodeAddedListener(x -> false);
        // The exist-barcode listener returning false refuses the repeat before any validater is
        // asked, so exists stays at two entries.
        assertNull(list.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, BARCODE));
        assertEquals(List.of(false, true), exists);
        assertEquals(1, list.size());
        assertEquals(5, list.sizeOfQty());
        assertEquals(1, list.sizeOfCode());
    }

    @Test
    public void rfidCodeMapping() {
        login("wms01");
        assertThrows(DefConst.MappingListNotFoundException.class, () -> RfidCodeUtils.getRfidUidOptions(UID));
        download();

        Map<String, String> o = RfidCodeUtils.getRfidUidOptions(UID);
        // Options in mapping order: depart, brand, style, color, size, serial.
        assertEquals("[01, A1, A1250101, 10, 090, 0000001]", o.values().toString());
        // Too short for the style: the options it does hold still come out.
        assertNull(RfidCodeUtils.getRfidUidOption("CD_STYLE", "01A1A125"));
        assertEquals("A1", RfidCodeUtils.getRfidUidOptions("01A1A125").get("CD_BRAND"));

        assertTrue(RfidCodeUtils.containsCodeMst("BR", CDS.Type.CODE, "B2"));
        assertTrue(RfidCodeUtils.containsCodeMst("BR", CDS.Type.DISPLAY, "Brand A1"));
        assertFalse(RfidCodeUtils.containsCodeMst("BR", CDS.Type.CODE, "Z1"));

        assertEquals(UID, RfidCodeUtils.encodeRfidUid(o));
        o.remove(RfidCodeUtils.SERIAL);
        // Without a serial each encode draws the next one: the 17-character prefix (2 + 2 + 8 + 2
        // + 3) stays and the serials differ by 1.
        String first = RfidCodeUtils.encodeRfidUid(o), second = RfidCodeUtils.encodeRfidUid(o);
        assertEquals(UID.substring(0, 17), first.substring(0, 17));
        assertEquals(1, Long.parseLong(RfidCodeUtils.getRfidUidOption(RfidCodeUtils.SERIAL, second))
                - Long.parseLong(RfidCodeUtils.getRfidUidOption(RfidCodeUtils.SERIAL, first)));
        // A three-character color is longer than the two-character color part the UID above holds,
        // so encoding throws.
        o.put("CD_COLOR", "100");
        assertThrows(ProductConvertException.class, () -> RfidCodeUtils.encodeRfidUid(o));
    }

    @Test
    public void scannerSettingListener() {
        login("wms01");
        OnScannerSettingListener l = ProjectManager.onScannerSettingListener();
        String box16 = "2026120600000601";
        // A 16-digit number counts as an enter box and a factory delivery bill; a 14-digit one is
        // refused for RT enter but accepted for return.
        assertTrue(l.discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_ENTER, box16));
        assertTrue(l.discernDefBarcodeSpec(DefBarcodeSpec.BILL_FACT_DELIVERY_INSP, box16));
        assertFalse(l.discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_RT_ENTER, "20261206000006"));
        assertTrue(l.discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_RETURN, "20261206000006"));
        assertTrue(l.discernDefBarcodeSpec(DefBarcodeSpec.UID, "E28011700000"));
        // The product spec accepts even an empty string, and it is ordered after the UID spec.
        assertTrue(l.discernDefBarcodeSpec(DefBarcodeSpec.PRODUCT, ""));
        assertTrue(l.orderDiscernDefBarcodeSpec(DefBarcodeSpec.PRODUCT) > l.orderDiscernDefBarcodeSpec(DefBarcodeSpec.UID));

        Product<Object> p = new Product<>("AB1", "BK", "95");
        p.degree = "3";
        // The degree is zero-padded to two digits in parentheses after the style; the CODE field
        // has no display form here.
        assertEquals("AB1(03)-BK-95", l.displayProduct(Product.Field.PRODUCT_DEGREE_CODE, p));
        assertEquals("AB1-BK-95", l.displayProduct(Product.Field.PRODUCT_CODE, p));
        assertEquals("AB1-BK", l.displayProduct(Product.Field.STYLE_COLOR, p));
        assertEquals("AB1", l.displayProduct(Product.Field.STYLE, p));
        assertNull(l.displayProduct(Product.Field.CODE, p));

        // Foreign tags (other depart, unknown brand, not a UID of the mapping) are dropped.
        download();
        // The default filter keeps only tags of the downloaded mapping with this depart and a
        // known brand.
        AbstScanner.Filter f = l.getDefaultFilter();
        assertTrue(f.accept(UID));
        assertFalse(f.accept("02A1A1250101100900000001"));
        assertFalse(f.accept("01Z9A1250101100900000001"));
        assertFalse(f.accept("01"));
    }

    @Test
    public void formListeners() {
        login("shop01");
        Form_Def_Shop_Rt_Delivery.FormListener rt = ProjectManager.getFormListener(Form_Def_Shop_Rt_Delivery.FormListener.class);
        Product<Info_InventoryQty> p = new Product<>("A1250101", "10", "095");
        p.INFO = new Info_InventoryQty();
        p.INFO.QTY = 10;
        p.qty = 11;
        WorkType order = new WorkType(TpWork.ORDER);
        // The check fires only for an ORDER work type when the order qty is above zero and the
        // delivery qty exceeds it.
        assertEquals("Delivery qty (11) is bigger than Order qty (10).", rt.onSaveValidate(activity, false, order, p));
        assertNull(rt.onSaveValidate(activity, false, new WorkType(TpWork.NORMAL), p));
        p.qty = 10;
        assertNull(rt.onSaveValidate(activity, false, order, p));
        p.INFO.QTY = 0;
        assertNull(rt.onSaveValidate(activity, false, order, p));

        Form_Def_Shop_Enter_Inspection_Multi.FormListener multi = ProjectManager.getFormListener(Form_Def_Shop_Enter_Inspection_Multi.FormListener.class);
        // Box numbers of 16 or 14 characters pass; 15 does not.
        assertTrue(multi.chkBoxLength("2026120600000601"));
        assertTrue(multi.chkBoxLength("20261206000006"));
        assertFalse(multi.chkBoxLength("202612060000060"));

        // Data send: the range starts today; the picked end stays and the other follows to 7 days.
        UsDateView dates = open(Sub.CMN_TRANS).getView().findViewById(R.id.dv_bill);
        Calendar c = Calendar.getInstance();
        assertEquals(day(c), dates.getFromDateText());
        // A TO date 10 days after today exceeds the 7-day limit: TO stays and FROM moves to 7 days
        // before it.
        c.add(Calendar.DATE, 10);
        dates.onPicked(UsDateView.Type.TO, c.getTime());
        assertEquals(activity.getString(R.string.msg_can_search_maximum_7_days), lastToast());
        assertEquals(day(c), dates.getToDateText());
        assertEquals(7, dates.getDaysBetweenFromTo());
        // c now lies 10 days before today; picking it as FROM keeps it and pulls TO to 7 days
        // later. A TO 3 days after FROM is within the limit and kept.
        c.add(Calendar.DATE, -20);
        dates.onPicked(UsDateView.Type.FROM, c.getTime());
        assertEquals(day(c), dates.getFromDateText());
        assertEquals(7, dates.getDaysBetweenFromTo());
        c.add(Calendar.DATE, 3);
        dates.onPicked(UsDateView.Type.TO, c.getTime());
        assertEquals(3, dates.getDaysBetweenFromTo());
    }

    @Test
    public void barcodeSpecParseAndPasswordHash() {
        // parse returns the first given spec the code fits, or null when none fits.
        assertEquals(BarcodeSpec.CD_ASSORT, BarcodeSpec.parse("2026120600000601", BarcodeSpec.CD_WAYBILL, BarcodeSpec.CD_ASSORT));
        assertEquals(BarcodeSpec.CD_WAYBILL, BarcodeSpec.parse("12345678900001", BarcodeSpec.CD_WAYBILL, BarcodeSpec.CD_ASSORT));
        assertNull(BarcodeSpec.parse("2026120600000601", BarcodeSpec.CD_WAYBILL));

        assertEquals("ba7636373b41d9e2f21ad155e806639ad2ece9a3b7841b1c721466f4d865d212", UsCommon.getPasswordSHA256("abc"));
        // The hash of PASSWORD must equal the hash stored for the stub's first user, or no login
        // in these tests would succeed.
        assertEquals(server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("PASSWORD_SHA256").getAsString(),
                UsCommon.getPasswordSHA256(PASSWORD));
    }

    @Test
    public void locationInquirySplitsProductBarcode() {
        login("wms01");
        open(Sub.WMS_LOCATION_INQUIRY);
        scan(false, "A125010110095");
        scan(false, "A125010110095XY");
        scan(false, "ABCDEFGHIJKLM095");
        scan(false, "A12501011009");
        scan(false, "A1250101109");
        assertEquals("상품바코드를 스캔해주세요.", lastToast());
        List<String> split = new ArrayList<>();
        for (StubServer.Req r : server.requests("GET wms/location/getProductLocations/{DS_BARCODE}/{CD_PROD}/{CD_SIZE}")) {
            split.add(r.p("CD_PROD") + " " + r.p("CD_SIZE"));
        }
        // Four of the five scans reach the stub. The 13-character code splits into style_color and
        // size, and the 15-character one splits the same way. The 16-character one becomes its
        // first 13 characters plus the last 3. The 12-character one becomes its first 9 plus the
        // last 3. The 11-character scan sends no request and leaves the toast checked above.
        assertEquals(List.of("A1250101_10 095", "A1250101_10 095", "ABCDEFGHIJKLM 095", "A12501011 009"), split);
    }
}
