package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import com.google.gson.JsonObject;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import java.io.IOException;

/**
 * A form that keeps its work in the local data.db and sends it later through the data-send screen.
 * LocalWorkSQLiteHelper creates and upgrades the tables, the old-data delete action calls
 * onDeleteLocalOldDatas, and the data-send screen calls the onTrans* hooks and getTransStatus.
 */
public interface LocalWork {

    /** Creates the form's tables (CREATE ... IF NOT EXISTS). */
    void onCreateTable(SQLiteDatabase db);

    /** Version of the form's table layout; a form without its own versioning stays at 1. */
    default int getTableVersion() {
        return 1;
    }

    /** Upgrades the form's tables from oldVersion; by default only the missing tables are created. */
    default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreateTable(db);
    }

    /** Deletes the bills dated up to header_dt_bill; a null flag means sent and unsent bills. */
    void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String header_dt_bill, Boolean header_yn_trans);

    /** Total and sent bill counts between the send form's from and to dates (DT_FROM, DT_TO). */
    JsonObject getTransStatus(String dt_from, String dt_to);

    /** The send button is hidden only when the filter is "sent"; a null filter (all) keeps it. */
    default void onTransTypeChanged(Context context, Boolean header_yn_trans, UsButton btn_trans, UsButton btn_destroy) {
        btn_trans.setVisibility(header_yn_trans != null && header_yn_trans ? View.GONE : View.VISIBLE);
    }

    void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter);

    /** Fills the send list with the bills between the dates; yn_trans null lists all bills. */
    boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dt_from, String dt_to, Boolean yn_trans) throws IOException;

    /** Sends the selected bills; true only when every bill was applied. */
    boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException;

    /** Deletes the selected bills locally. */
    boolean onTransDeleteButtonClicked(Context context, RowList rows);
}
