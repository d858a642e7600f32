package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.ixmenex.R;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.wivis.app.menu.Main;
import com.ixmenex.wivis.app.menu.Sub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScratchTfTest extends AppTestBase {
    private void type(int id, String text) {
        UsEditText et = activity.findViewById(id);
        et.getEditText().setText(text);
        et.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }
    private static void clickRow(View root, String text) {
        for (View v : root.getTouchables()) if (v instanceof ViewGroup && texts(v).contains(text)) { v.performClick(); return; }
        throw new AssertionError("No row " + text);
    }
    @Test
    public void scratch() {
        login("shop01");
        shadowOf(activity).clickMenuItem(R.id.menu_admin);
        activity.getWindow().getDecorView().findViewWithTag(Main.SHOP).performClick();
        idle();
        download();
        open(Sub.SHOP_RT_DELIVERY);
        ((AbstView) activity.findViewById(R.id.et_target)).performButtonClick();
        idle();
        System.err.println("SCR popup " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "RT0001");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        System.err.println("SCR list " + texts(activity.findViewById(R.id.listView)));
        type(R.id.et_bill, "P0002");
        scan(true, "01A1A125010110095000001C", "01A1A125010110095000001D", "01A1A1250102300950000021");
        System.err.println("SCR list2 " + texts(activity.findViewById(R.id.listView)) + " " + lastToast());
        click(R.string.btn_save);
        System.err.println("SCR save " + lastToast());
        try (Cursor c = DbHelper.getDatabase("data.db").rawQuery("SELECT CD_STYLE||CD_COLOR||CD_SIZE||' '||QTY||' '||IFNULL(CD_UID,'-')||' '||QT_ORDER FROM SHOP_RT_DELIVERY_DET", null)) {
            while (c.moveToNext()) System.err.println("SCR row " + c.getString(0));
        }
        ((AbstView) activity.findViewById(R.id.et_target)).performButtonClick();
        idle();
        System.err.println("SCR popup2 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "RT0001");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        System.err.println("SCR list3 " + texts(activity.findViewById(R.id.listView)));
        // rt enter barcode work
        click(R.string.btn_close);
        System.err.println("SCR close " + activity.getCurrentFragment() + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        open(Sub.SHOP_RT_ENTER);
        activity.findViewById(R.id.rb_work_barcode).performClick();
        type(R.id.et_bill, "2026120900000701");
        scan(false, "A125010320000", "A125010320000");
        System.err.println("SCR enter " + texts(activity.findViewById(R.id.listView)) + " " + lastToast());
        scan(false, "A125010120090");
        System.err.println("SCR enter2 " + texts(activity.findViewById(R.id.listView)) + " " + lastToast());
        click(R.string.btn_save);
        System.err.println("SCR enter save " + lastToast() + " " + server.requests("POST shp/rtEnter/Trans").get(0).text());
    }
}
