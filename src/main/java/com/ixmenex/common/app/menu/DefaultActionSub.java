/*
 * Built-in system actions. Each constant overrides run, which MenuActivity.replaceFragment calls
 * once confirmReplaceMenu allows the entry. They are BaseSubs but not FormSubs, so fill gives them
 * a null state: they are always shown and enabled. All of them share the system icon.
 */
package com.ixmenex.common.app.menu;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.webservice.DefRest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/** Built-in actions of the system menus; choosing one runs it on the menu activity. */
public enum DefaultActionSub implements BaseSub {
    /** Choose one of useScanner(); the device connects and onDefaultSetting is applied. */
    CMN_SCANNER_CONNECT(R.string.shell_menu_scanner_connect) {
        @Override
        public void run(MenuActivity a) {
            // The dialog's item index i picks all[i], because names is filled in the same order.
            EQUIPMENT[] all = ProjectManager.onScannerSettingListener().useScanner();
            String[] names = new String[all.length];
            for (int i = 0; i < all.length; i++) {
                names[i] = all[i].title;
            }
            new AlertDialog.Builder(a).setTitle(R.string.shell_menu_scanner_connect).setItems(names, (d, i) -> {
                ScannerHelper.connect(a, all[i]);
                UsToast.show(a, R.string.shell_msg_scanner_connected, all[i].title);
            }).setNegativeButton(R.string.shell_cancel, null).show();
        }
    },
    /** Per-form scanner options: the RFID power of each FormScannerOption. */
    CMN_OPTIONS(R.string.shell_menu_options) {
        @Override
        public void run(MenuActivity a) {
            // The scanner setting listener supplies the project's option enum; each constant is
            // one form whose RFID power is stored in ScannerSetting.
            AbstFormScannerOption[] options = ProjectManager.onScannerSettingListener().getAbstFormScannerOptionImpl().getEnumConstants();
            ScannerSetting setting = new ScannerSetting(a);
            String[] names = new String[options.length];
            for (int i = 0; i < options.length; i++) {
                // Each label shows the option's title and the power it currently has saved.
                names[i] = a.getString(R.string.shell_option_power, a.getString(options[i].titleRes()), setting.getPower(options[i]).value);
            }
            new AlertDialog.Builder(a).setTitle(R.string.shell_menu_options).setItems(names, (d, i) -> {
                // values follows Power.values() order, so the preselected ordinal and the chosen
                // index p both map straight to powers[p].
                Power[] powers = Power.values();
                String[] values = new String[powers.length];
                for (int p = 0; p < powers.length; p++) {
                    values[p] = String.valueOf(powers[p].value);
                }
                new AlertDialog.Builder(a).setTitle(options[i].titleRes())
                        .setSingleChoiceItems(values, setting.getPower(options[i]).ordinal(), (d2, p) -> {
                            // The power is saved and applied before the outer list reopens through
                            // run(a), so that list's labels show the new value.
                            setting.setPower(options[i], powers[p]);
                            ScannerHelper.applyPower();
                            d2.dismiss();
                            run(a);
                        }).setNegativeButton(R.string.shell_cancel, null).show();
            }).setNegativeButton(R.string.shell_close, null).show();
        }
    },
    /** Uploads the local work database (data.db) to the server. */
    CMN_UploadDb(R.string.shell_menu_upload_db) {
        @Override
        public void run(MenuActivity a) {
            UsAsync.execute(a, new UsAsync.OnExecuteCallback<Response<Apply<String>>>() {
                @Override
                public Response<Apply<String>> doInBackground() throws IOException {
                    // The upload sends the database file as it sits on disk, so the checkpoint
                    // below must run before the file is read.
                    SQLiteDatabase db = DbHelper.getDatabase("data.db");
                    // Writes still in the write-ahead log are moved into the file first.
                    try (Cursor c = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null)) {
                        c.moveToFirst();
                    }
                    File file = new File(db.getPath());
                    // The whole file is read into memory and sent as one octet-stream body.
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), Files.readAllBytes(file.toPath()));
                    // The call blocks until the server answers; onPostExecute receives that
                    // response.
                    return DefRest.CMN.uploadDb(file.getName(), body).execute();
                }

                @Override
                protected void onPostExecute(Response<Apply<String>> res) {
                    // If the server accepts, a done toast is shown. If the body refuses, its
                    // DS_MSG is shown, and a null message reads "null". A failed status shows the
                    // error body, and a null response shows nothing.
                    if (res != null && res.isSuccessful() && res.body() != null) {
                        if (res.body().YN_APPLY) {
                            UsToast.show(a, R.string.shell_msg_upload_done);
                        } else {
                            UsToast.show(a, String.valueOf(res.body().DS_MSG));
                        }
                    } else if (res != null) {
                        try {
                            UsToast.showErrorBody(a, res);
                        } catch (IOException e) {
                            UsToast.show(a, String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        }
    },
    /** The same version check as the intro, on demand. */
    CMN_NOTICE_UPDATE(R.string.shell_menu_notice_update) {
        @Override
        public void run(MenuActivity a) {
            // The first callback shows the latest-version toast; the second is left empty.
            ProjectManager.getIntroLayoutService().checkVersion(a, () -> UsToast.show(a, R.string.shell_msg_latest_version), () -> { });
        }
    },
    /** How long the device has run since it was started. */
    CMN_PDA_OPERATION_TIME(R.string.shell_menu_operation_time) {
        @Override
        public void run(MenuActivity a) {
            // Whole seconds since boot are split into days, hours, minutes and seconds. For
            // example, s = 90061 gives 1 day, 90061 / 3600 = 25 % 24 = 1 hour, 1501 % 60 = 1
            // minute and 1 second.
            long s = SystemClock.elapsedRealtime() / 1000;
            UsDlgSimple.build(a).setMsg(a.getString(R.string.shell_operation_time, s / 86400, s / 3600 % 24, s / 60 % 60, s % 60)).show();
        }
    },
    /** Deletes local work up to a date (sent, unsent or all) through the onDeleteLocalOldDatas of every LocalWork form of the current main menu. */
    CMN_DELETE_OLD_DATA(R.string.shell_menu_delete_old_data) {
        @Override
        public void run(MenuActivity a) {
            UsDateView date = new UsDateView(a);
            // The cutoff starts at today, and the radio choice starts at "all".
            date.setToday();
            RadioGroup rg = new RadioGroup(a);
            int[][] choices = {{R.id.rb_old_all, R.string.shell_all}, {R.id.rb_old_sent, R.string.shell_sent}, {R.id.rb_old_unsent, R.string.shell_unsent}};
            for (int[] c : choices) {
                RadioButton rb = new RadioButton(a);
                // The fixed ids let the positive button read back which choice is checked.
                rb.setId(c[0]);
                rb.setText(c[1]);
                rg.addView(rb);
            }
            rg.check(R.id.rb_old_all);
            LinearLayout view = new LinearLayout(a);
            view.setOrientation(LinearLayout.VERTICAL);
            view.addView(date);
            view.addView(rg);
            new AlertDialog.Builder(a).setTitle(R.string.shell_menu_delete_old_data).setView(view)
                    .setPositiveButton(R.string.shell_delete, (d, w) -> {
                        int checked = rg.getCheckedRadioButtonId();
                        // "All" maps to null, "sent" to TRUE and "unsent" to FALSE. Each LocalWork
                        // form gets this value together with the cutoff date.
                        Boolean sent = checked == R.id.rb_old_sent ? Boolean.TRUE : checked == R.id.rb_old_unsent ? Boolean.FALSE : null;
                        // Only the forms of the main menu currently shown are asked to delete.
                        List<LocalWork> works = LocalWorkSQLiteHelper.findLocalWorks(a.getMain());
                        SQLiteDatabase db = DbHelper.getDatabase("data.db");
                        for (LocalWork work : works) {
                            work.onDeleteLocalOldDatas(a, db, date.getDateText(), sent);
                        }
                        // The toast reports how many forms were asked to delete, not how many rows
                        // were removed.
                        UsToast.show(a, R.string.shell_msg_old_data_deleted, works.size());
                    }).setNegativeButton(R.string.shell_cancel, null).show();
        }
    };

    private final int mTitleRes;

    DefaultActionSub(int titleRes) {
        mTitleRes = titleRes;
    }

    /**
     * Called on the menu activity each time the entry is chosen and allowed.
     */
    public abstract void run(MenuActivity activity);

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ico_system;
    }
}
