package com.ixmenex.common.form;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Data download. Every table of the local master database (products, code masters, RFID code
 * mapping) and of the work-target database (e.g. picking bills and their batch lines) is listed
 * with its row count. Download replaces each checked table with the back end's rows
 * (DefRest.CMN.download) and shows how many rows it loaded.
 */
@LayoutById(R.layout.form_def_cmn_download)
public class Form_Def_Cmn_Download extends AbstAnnotationSubMenuFragment {
    private static final String[] FILES = {"master.db", "info.db"};

    @ViewById(R.id.listView)
    UsListView mListView;

    @Override
    protected void onAfterViews(View view) {
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.DISPLAY, R.string.screens_table)
                .addHeader(DefHeader.TEMP0, R.string.screens_database, 70)
                .addHeader(DefHeader.QTY, R.string.screens_rows, 60)
                .addHeader(DefHeader.DS_REMARK)
                .isHaveFooter(true));
        setBottomButton(R.string.screens_btn_download, v -> download());
        setBottomButtonToClose(null);
        onCustomerDepartChanged();
    }

    /** Lists the tables of both files with their current row counts, all checked. */
    @Override
    protected void onCustomerDepartChanged() {
        mListView.clear();
        for (String file : FILES) {
            SQLiteDatabase db = DbHelper.getDatabase(file);
            try (Cursor c = db.rawQuery("SELECT NAME FROM SQLITE_MASTER WHERE TYPE = 'table' AND NAME NOT LIKE 'android%' AND NAME NOT LIKE 'sqlite%' ORDER BY NAME", null)) {
                while (c.moveToNext()) {
                    Row row = mListView.newRow();
                    row.cell(DefHeader.Check).setText("T");
                    row.cell(DefHeader.DISPLAY).setText(c.getString(0));
                    row.cell(DefHeader.TEMP0).setText(file);
                    row.cell(DefHeader.QTY).setIntText((int) DatabaseUtils.queryNumEntries(db, c.getString(0)));
                }
            }
        }
        mListView.notifyDataSetChanged();
    }

    private void download() {
        RowList rows = mListView.getCheckedRow();
        if (rows.isEmpty()) {
            UsToast.show(root, R.string.msg_no_selected);
            return;
        }
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Map<Row, Integer>>() {
            // Tables loaded before a failure keep their new rows; the failed one shows the error.
            final Map<Row, Integer> loaded = new LinkedHashMap<>();
            Row current;

            @Override
            public Map<Row, Integer> doInBackground() throws IOException {
                for (Row row : rows) {
                    current = row;
                    String table = row.cell(DefHeader.DISPLAY).getText();
                    JsonArray data = body(DefRest.CMN.download(table));
                    loaded.put(row, replace(DbHelper.getDatabase(row.cell(DefHeader.TEMP0).getText()), table, data));
                }
                return loaded;
            }

            @Override
            public boolean onException(Context c, Exception e) {
                current.cell(DefHeader.DS_REMARK).setText(e.getMessage());
                current.setErrorBackgroundColor();
                return super.onException(c, e);
            }

            @Override
            protected void onPostExecute(Map<Row, Integer> result) {
                int total = 0;
                for (Map.Entry<Row, Integer> e : loaded.entrySet()) {
                    e.getKey().cell(DefHeader.QTY).setIntText(e.getValue());
                    e.getKey().cell(DefHeader.DS_REMARK).setText(getString(R.string.screens_loaded));
                    e.getKey().setSuccessBackgroundColor();
                    total += e.getValue();
                }
                mListView.notifyDataSetChanged();
                if (result != null) UsToast.show(root, R.string.screens_msg_download_done, total);
            }
        });
    }

    /** Runs the call; the body of a successful answer, else a ResponseException with the server's message. */
    static <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) throw new UsRetrofit.ResponseException(response);
        return response.body();
    }

    /**
     * Replaces every row of the table by the downloaded ones, in one transaction. Keys that are no
     * column of the table are left out; JSON booleans are stored as 'Y' / 'N'. Returns the row count.
     */
    static int replace(SQLiteDatabase db, String table, JsonArray data) {
        Set<String> columns = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (JsonElement e : data) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, JsonElement> f : ((JsonObject) e).entrySet()) {
                    JsonElement v = f.getValue();
                    if (!columns.contains(f.getKey())) continue;
                    if (v.isJsonNull()) values.putNull(f.getKey());
                    else if (!v.isJsonPrimitive()) values.put(f.getKey(), v.toString());
                    else if (v.getAsJsonPrimitive().isBoolean()) values.put(f.getKey(), v.getAsBoolean() ? "Y" : "N");
                    else values.put(f.getKey(), v.getAsString());
                }
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return data.size();
    }
}
