/*
 * Checks how the app sets up its local SQLite files and upgrades an older data.db. For each
 * upgrade case an Application subclass, chosen per test through @Config, writes an old-format
 * data.db before UsApp.onCreate runs. The app's own start-up then finds and converts that file.
 * Assertions query data.db through DbHelper with raw SQL. The last test exercises the
 * DefStaticQueryService local queries, whose session columns come from the logged-in user.
 */
package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.ixmenex.R;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.wivis.app.UsApp;
import com.ixmenex.wivis.app.menu.Main;
import com.ixmenex.wivis.database.StaticQueryService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalDbTest extends AppTestBase {
    /**
     * The forms in CD_FORM sort order, joined by ", ", so wrapping it in brackets equals the
     * List.toString of the query result.
     */
    private static final String FORMS = "com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_LocalSeq, com.ixmenex.wivis.form.Form_Fact_DeliveryInsp,"
            + " com.ixmenex.wivis.form.Form_Shop_Rt_Delivery, com.ixmenex.wivis.form.Form_Wms_PickingInsp";

    /** The app started over the data.db an older version of it left (version 3 or 7). */
    public static class V3App extends UsApp {
        @Override
        public void onCreate() {
            // Must run before super.onCreate so the old file is already on disk when UsApp opens
            // data.db.
            oldDataDb(this, 3);
            super.onCreate();
        }
    }

    public static class V7App extends UsApp {
        @Override
        public void onCreate() {
            // Same old layout as V3App, but the version number 7 sends it down the upgrade path
            // that keeps the picking tables.
            oldDataDb(this, 7);
            super.onCreate();
        }
    }

    /** A version-6 data.db from before table versions were kept: its delivery master has no TP_BILL. */
    public static class V6App extends UsApp {
        @Override
        public void onCreate() {
            // The database directory may not exist yet in a fresh test environment, so it is
            // created before SQLite opens the file.
            File file = getDatabasePath("data.db");
            file.getParentFile().mkdirs();
            // Bills are dated today because the data-send screen's range starts today; Locale.US
            // keeps the digits ASCII.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
                db.execSQL("CREATE TABLE FACT_DELIVERY_INSP_MST (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT,"
                        + " DT_BILL TEXT, CD_BILL TEXT, DT_TRANS TEXT, YN_TRANS TEXT, DS_TRANS TEXT)");
                db.execSQL("INSERT INTO FACT_DELIVERY_INSP_MST VALUES ('C01', '01', 'F01', 'fact01', 'M1', ?, 'B1', NULL, 'N', NULL),"
                        + " ('C01', '01', 'F01', 'fact01', 'M1', ?, 'B2', NULL, 'N', NULL)", new Object[]{today, today});
                // With no LOCAL_WORK_TABLE_VERSION table the form has no stored version, so its
                // tables are upgraded as if from version 0.
                db.setVersion(6);
            }
            super.onCreate();
        }
    }

    /** data.db before version 8: a delivery master with style and degree, picking tables, no version table. */
    static void oldDataDb(Context context, int version) {
        File file = context.getDatabasePath("data.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // The old delivery master still carries CD_STYLE and DS_DEGREE; assertUpgraded expects
            // these moved into FACT_DELIVERY_TARGET_DET.
            db.execSQL("CREATE TABLE FACT_DELIVERY_INSP_MST (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT,"
                    + " DT_BILL TEXT, CD_BILL TEXT, CD_STYLE TEXT, DS_DEGREE TEXT, DT_TRANS TEXT, YN_TRANS TEXT, DS_TRANS TEXT)");
            db.execSQL("INSERT INTO FACT_DELIVERY_INSP_MST VALUES ('C01', '01', 'F01', 'fact01', 'M1', '20240105', 'B1', 'A1250101', '1', '20240106', 'Y', 'ok'),"
                    + " ('C01', '01', 'F01', 'fact01', 'M1', '20240107', 'B2', 'A1250102', '2', NULL, 'N', NULL)");
            db.execSQL("CREATE TABLE WMS_PICKING_INSP_MST (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, DT_BILL TEXT, CD_BILL TEXT,"
                    + " YN_TRANS TEXT, DS_TRANS TEXT, DT_TRANS TEXT)");
            db.execSQL("CREATE TABLE WMS_PICKING_INSP_DET (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, DT_BILL TEXT, CD_BILL TEXT,"
                    + " TP_BETCH NUMERIC, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, QTY NUMERIC, CD_UID TEXT)");
            // Only bill and UID columns are filled; V7App expects these rows kept and V3App
            // expects them gone.
            db.execSQL("INSERT INTO WMS_PICKING_INSP_MST (DT_BILL, CD_BILL) VALUES ('20240105', 'PK0001')");
            db.execSQL("INSERT INTO WMS_PICKING_INSP_DET (DT_BILL, CD_BILL, CD_UID) VALUES ('20240105', 'PK0001', 'U1')");
            // Sets SQLite's user_version, the number the app's open helper compares with its
            // current version 8.
            db.setVersion(version);
        }
    }

    /**
     * Returns the first column of every row as a string; count() relies on COUNT(*) yielding one
     * row.
     */
    private static List<String> strings(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (Cursor c = DbHelper.getDatabase("data.db").rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private static int count(String table) {
        // The table name is concatenated into the SQL, so only the test's own fixed names are
        // passed.
        return Integer.parseInt(strings("SELECT COUNT(*) FROM " + table).get(0));
    }

    /**
     * getAsString throws if a row lacks the key, so a missing column fails the test rather than
     * being skipped.
     */
    private static List<String> column(JsonArray rows, String key) {
        List<String> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.getAsJsonObject().get(key).getAsString()));
        return out;
    }

    /** Version 8 with every form's tables; the old delivery masters copied to the new master and target tables. */
    private static void assertUpgraded() {
        assertEquals(8, DbHelper.getDatabase("data.db").getVersion());
        assertEquals("[" + FORMS + "]", strings("SELECT CD_FORM FROM LOCAL_WORK_TABLE_VERSION ORDER BY CD_FORM").toString());
        // The sent bill B1 keeps its Y flag and send date, the unsent B2 keeps N with no date, and
        // TP_BILL is added empty on both.
        assertEquals(List.of("B1|Y|20240106|", "B2|N||"), strings("SELECT CD_BILL || '|' || YN_TRANS || '|' || IFNULL(DT_TRANS, '') || '|'"
                + " || IFNULL(TP_BILL, '') FROM FACT_DELIVERY_INSP_MST ORDER BY CD_BILL"));
        // Each old bill gets one target row per customer with its style and degree, and '*' for
        // color and size.
        assertEquals(List.of("B1 A1250101 1 * *", "B2 A1250102 2 * *"), strings("SELECT CD_BILL || ' ' || CD_STYLE || ' ' || DS_DEGREE"
                + " || ' ' || CD_COLOR || ' ' || CD_SIZE FROM FACT_DELIVERY_TARGET_DET WHERE CD_CUSTOMER = 'F01' ORDER BY CD_BILL"));
        // In LIKE the underscore matches any one character, so this asserts that no table name
        // starting with EX plus at least one more character is left.
        assertTrue(strings("SELECT NAME FROM SQLITE_MASTER WHERE NAME LIKE 'EX_%'").isEmpty());
        // The other forms' tables exist after the upgrade but hold no rows.
        assertEquals(0, count("SHOP_RT_DELIVERY_MST") + count("CMN_INVENTORY_DET"));
    }

    @Test
    public void j41_databasesAndEveryLocalWorkTableCreated() {
        // start() alone runs UsApp's init, which creates all four database files and every form's
        // tables.
        start();
        for (String name : new String[]{"master.db", "info.db", "stylies.db", "data.db"}) {
            assertTrue(name, RuntimeEnvironment.getApplication().getDatabasePath(name).exists());
        }
        assertEquals("[" + FORMS + "]", strings("SELECT CD_FORM FROM LOCAL_WORK_TABLE_VERSION ORDER BY CD_FORM").toString());
        assertEquals(List.of("CMN_INVENTORY_DET", "CMN_INVENTORY_MST", "FACT_DELIVERY_INSP_DET", "FACT_DELIVERY_INSP_MST", "FACT_DELIVERY_TARGET_DET",
                "LOCAL_WORK_DELETE_LOG", "LOCAL_WORK_TABLE_VERSION", "SHOP_RT_DELIVERY_DET", "SHOP_RT_DELIVERY_MST", "WMS_PICKING_INSP_DET",
                "WMS_PICKING_INSP_MST"), strings("SELECT NAME FROM SQLITE_MASTER WHERE TYPE = 'table' AND NAME NOT LIKE 'android%' ORDER BY NAME"));
    }

    @Test
    @Config(application = V3App.class)
    public void j41_upgradeFromVersion3RebuildsPickingAndCopiesDeliveryBills() {
        assertUpgraded();
        // From version 3 the picking tables are rebuilt empty, in the new layout that includes
        // TP_MACHINE.
        assertEquals(0, count("WMS_PICKING_INSP_MST") + count("WMS_PICKING_INSP_DET"));
        assertEquals(1, strings("SELECT NAME FROM PRAGMA_TABLE_INFO('WMS_PICKING_INSP_DET') WHERE NAME = 'TP_MACHINE'").size());
    }

    @Test
    @Config(application = V7App.class)
    public void j41_upgradeFromVersion7KeepsPickingAndCopiesDeliveryBills() {
        assertUpgraded();
        // From version 7 the picking rows survive the upgrade unchanged.
        assertEquals(List.of("PK0001"), strings("SELECT CD_BILL FROM WMS_PICKING_INSP_MST"));
        assertEquals(List.of("U1"), strings("SELECT CD_UID FROM WMS_PICKING_INSP_DET"));
    }

    @Test
    @Config(application = V6App.class)
    public void j37_formWithoutStoredVersionUpgradesFromVersion0() {
        // Logs in as a factory user and switches to the FACT main menu through the admin menu
        // item, which is how the delivery form's tables are reached.
        login("fact01");
        shadowOf(activity).clickMenuItem(R.id.menu_admin);
        activity.getWindow().getDecorView().findViewWithTag(Main.FACT).performClick();
        idle();
        open(DefSub.CMN_DATA_TRANS);
        assertEquals(1, strings("SELECT NAME FROM PRAGMA_TABLE_INFO('FACT_DELIVERY_INSP_MST') WHERE NAME = 'TP_BILL'").size());
        // Both of today's bills are listed, so the rows survive while TP_BILL is added.
        assertEquals(2, ((UsListView) activity.findViewById(R.id.listView)).getCount());
    }

    /** IN lists, a null @Where dropping its condition, session columns filled on insert and matched on update / delete. */
    @Test
    public void localQueries_bindInListsNullWheresAndTheSession() {
        login("shop01");
        DefStaticQueryService.Def_Shop_Rt_Delivery rt = DefStaticQueryService.SHOP_RT_DELIVERY;
        // Only bill date and number are given; insertMaster fills company, depart, customer, user
        // and machine from the session of shop01.
        rt.insertMaster(p -> {
            p.newRow().add("DT_BILL", "20261210").add("CD_BILL", "P1").insert();
            p.newRow().add("DT_BILL", "20261211").add("CD_BILL", "P2").insert();
        }).execute();
        assertEquals(List.of("C01|01|S01|shop01|" + DefSetting.DS_MACHINE), strings("SELECT CD_COMPANY || '|' || CD_DEPART || '|' || CD_CUSTOMER"
                + " || '|' || CD_USER || '|' || DS_MACHINE FROM SHOP_RT_DELIVERY_MST WHERE CD_BILL = 'P1'"));
        // Another shop's pouch of the same number is neither listed, updated nor deleted.
        DbHelper.getDatabase("data.db").execSQL("INSERT INTO SHOP_RT_DELIVERY_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL)"
                + " VALUES ('C01', '01', 'S02', '20261210', 'P1')");
        // One row updated: only S01's P1, not S02's.
        assertEquals(1, rt.updateTrans(true, "20261212", "ok", "P1").execute());
        // A null filter drops the YN_TRANS condition; true or false keeps only sent or unsent
        // bills; a later start date drops P1, dated 20261210.
        assertEquals(List.of("P1", "P2"), column(rt.getTransList("20261201", "20261231", null).execute(), "CD_BILL"));
        assertEquals(List.of("P1"), column(rt.getTransList("20261201", "20261231", true).execute(), "CD_BILL"));
        assertEquals(List.of("P2"), column(rt.getTransList("20261201", "20261231", false).execute(), "CD_BILL"));
        assertEquals(List.of("P2"), column(rt.getTransList("20261211", "20261231", null).execute(), "CD_BILL"));
        assertEquals(1, rt.delete("P1").execute());
        // The CASE maps S01 rows to their bill and other rows to their customer, so the result
        // shows that P1 was deleted only for S01.
        assertEquals(List.of("P2", "S02"), strings("SELECT CASE WHEN CD_CUSTOMER = 'S01' THEN CD_BILL ELSE CD_CUSTOMER END FROM SHOP_RT_DELIVERY_MST ORDER BY 1"));

        DefStaticQueryService.CMN_INVENTORY.insertDetail(p -> {
            for (String uid : new String[]{"U1", "U2", "U3"}) p.newRow().add("DT_INVENTORY", "20261210").add("CD_INVENTORY", "1").add("CD_CODE", uid).insert();
        }).execute();
        // The IN list is bound from the given UIDs; U9 was never inserted, so only U1 and U3 come
        // back.
        assertEquals(List.of("U1", "U3"), column(StaticQueryService.CMN.getExistUid(List.of("U1", "U3", "U9")).execute(), "CD_RFIDUID"));
        // An empty list still runs and returns no rows.
        assertEquals(0, StaticQueryService.CMN.getExistUid(List.of()).execute().size());
    }
}
