package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WmsInspTest extends AppTestBase {
    private static final String[] BOX101 = {"01A1A1250101100900000001", "01A1A1250101100900000002", "01A1A1250101100950000003",
            "01A1A1250101100950000004", "01A1A1250101201000000005", "01A1A1250101201000000006"};

    private JsonObject bill(String cd) {
        for (var e : server.data.getAsJsonArray("bills")) if (cd.equals(e.getAsJsonObject().get("CD_BILL").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private void dump(String tag) {
        System.out.println(tag + " " + texts(activity.getCurrentFragment().getView()) + " TOAST " + lastToast()
                + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : ""));
    }

    private void sideButton(int id) {
        ((AbstView) activity.findViewById(id)).performButtonClick();
        idle();
    }

    @Test
    public void j24_hanger() {
        login("wms01");
        download();
        open(Sub.WMS_HANGER_INSP);
        click(android.R.string.ok);
        sideButton(R.id.et_product);
        shown(UsEditText.class, null).setText("A125");
        click(R.string.btn_search);
        row("A1250102-2").performLongClick();
        idle();
        dump("PICKED");
        scan(false, "A125010110090");
        dump("BARCODE");
        scan(true, "01A1A125010110095000001C", "01A1A125010120100000001F", "01A1A1250101100950000099", "01A1A1250102300950000021");
        dump("RFID");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("VALID");
        click(R.string.btn_except);
        dump("EXCEPT");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("SAVED");
        System.out.println(server.requests("POST wms/enter/Trans").get(0).text());
    }

    @Test
    public void j25_entReturn() {
        login("wms01");
        download();
        open(Sub.WMS_PURCHASE_RETURN_INSP);
        click(android.R.string.ok);
        dump("OPEN");
        sideButton(R.id.et_customer);
        row("F01").performLongClick();
        idle();
        scan(true, "01A1A125010110100000000F", "01A1A1250101101000000010");
        dump("RFID");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("SAVED");
        System.out.println(server.requests("POST wms/entReturn/Trans").get(0).text());
    }

    @Test
    public void j26_delivery() {
        login("wms01");
        download();
        open(Sub.WMS_DELIVERY_INSP);
        scan(false, "2026120400000401");
        dump("401");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("401SAVE");
        click(android.R.string.ok);
        scan(false, "2026120400000402");
        click(android.R.string.ok);
        dump("402");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("402SAVE");
        activity.findViewById(R.id.rb_auto_manual).performClick();
        scan(false, "12345678900001");
        dump("WAYBILL");
        scan(true, "01A1A1250101100900000001", "01A1A1250101100950000003");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("WSAVE");
        scan(false, "12345678900001");
        dump("REOPEN");
        click(R.string.btn_delete);
        click(android.R.string.ok);
        dump("DEL");
        System.out.println(bill("12345678900001"));
    }

    @Test
    public void j27_assort() {
        login("wms01");
        open(Sub.WMS_ASSORT_DELI_INSP);
        scan(false, "2026120600000601");
        scan(false, "12345678900001");
        scan(false, "2026120600000602");
        scan(false, "12345678900003");
        dump("PAIRS");
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("SAVED");
        for (var r : ((UsListView) activity.findViewById(R.id.listview)).rows()) System.out.println(Integer.toHexString(r.getBackgroundColor()));
    }

    @Test
    public void j28_return() {
        login("wms01");
        download();
        open(Sub.WMS_RETURN_INSP);
        scan(false, "20261203000201");
        dump("BOX");
        scan(true, "01A1A125010120090000000C", "01A1A125010120090000000D", "01A1A125010230100000000E", "01A1A1250101100900000018");
        dump("RFID");
        for (var r : ((UsListView) activity.findViewById(R.id.listView)).rows()) System.out.println(Integer.toHexString(r.getBackgroundColor()));
        click(R.string.btn_save);
        click(android.R.string.ok);
        dump("SAVE");
    }
}
