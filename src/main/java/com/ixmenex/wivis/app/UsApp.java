/*
 * Configures the application at startup with a single ProjectManagerBuilder chain that only takes
 * effect at the final create(). It registers the intro, login and admin layout services and a
 * project listener that checks the server version before opening a sub menu. It also registers
 * scanner rules for barcode lengths, RFID filtering, product display and reader power, several
 * per-form listeners, and the SQLite files with the migration path of the local work database.
 * Login hashes the password into the request body, and every successful login opens the WMS main
 * menu.
 */
package com.ixmenex.wivis.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.form.Form_Def_Cmn_RfiduidEncode;
import com.ixmenex.common.form.Form_Def_Cmn_Trans;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_LocalSeq;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection_Multi;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Delivery;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.project.ProjectManagerBuilder;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.db.DefaultSQLiteHelper;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.listener.OnUpdateListener;
import com.ixmenex.common.project.service.DefaultAdminLayoutService;
import com.ixmenex.common.project.service.DefaultIntroLayoutService;
import com.ixmenex.common.project.service.DefaultLoginLayoutService;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.scanner.connection.C72;
import com.ixmenex.common.scanner.connection.Swing;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.app.menu.Main;
import com.ixmenex.wivis.app.menu.Sub;
import com.ixmenex.wivis.form.Form_Wms_PickingInsp;
import com.ixmenex.wivis.scanner.FormScannerOption;
import com.ixmenex.wivis.utils.Const;
import com.ixmenex.wivis.utils.Setting;
import com.ixmenex.wivis.utils.UsCommon;
import com.ixmenex.wivis.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class UsApp extends AbstApp {
    @Override
    protected void init() {
        // Assigned on the shared Const field before the builder chain runs, so the value is
        // already set when create() builds the project.
        Const.LENGTH_DEFAULT_SEARCH = 5;

        new ProjectManagerBuilder(this)
                .setExceptionReportUrl("https://mob.vendor.example/base/reportError")
                .setIntroLayoutService(new DefaultIntroLayoutService() {
                    @Override
                    public Response getVersionCheckResponse() throws IOException {
                        // Runs the version request synchronously; the caller of
                        // getVersionCheckResponse decides what the response means.
                        return Rest.USUNG.common_version().execute();
                    }
                })
                .setLoginLayoutService(new DefaultLoginLayoutService<Info_Null>() {
                    @Override
                    protected Response<LoginResponse<Info_Null>> getLoginResponse(LoginRequest body) throws IOException {
                        // Overwrites the password field of the caller's request object with the
                        // output of UsCommon.getPasswordSHA256, so only that value is sent to
                        // auth_login.
                        body.DS_PASSWORD = UsCommon.getPasswordSHA256(body.DS_PASSWORD);
                        return Rest.USUNG.auth_login(body).execute();
                    }

                    @Override
                    protected AbstMain getAbstMain(LoginResponse<Info_Null> res) {
                        // The response is not inspected, so every user lands on Main.WMS after
                        // login.
                        return Main.WMS;
                    }

                    @Override
                    protected void onLoginSuccess(LoginResponse<Info_Null> d) {
                        // Both values are set to the same fixed string on each successful login,
                        // replacing whatever DefSetting held before.
                        DefSetting.TP_ACCESS = "57495653";
                        DefSetting.TP_KILL = "57495653";
                    }
                })
                .setAdminLayoutService(new DefaultAdminLayoutService() {
                    @Override
                    protected void setMainMenu(MenuInitializer initializer) {
                        // Each main menu is registered with its label resource, a code string and
                        // a name; the codes 3, 2 and 5 are passed as given.
                        initializer.add(Main.FACT, R.string.menu_btn_fact, "3", "FACTORY");
                        initializer.add(Main.WMS, R.string.menu_btn_wms, "2", "WAREHOUSE");
                        initializer.add(Main.SHOP, R.string.menu_btn_shop, "5", "SHOP");
                    }
                })
                .setOnProjectListener(new OnProjectListener() {
					@Override
					public void checkOldDatas(Context context) {
					}

                    // Subs in this list skip the server version check when opened; only
                    // Sub.CMN_PRODUCT_INSP is listed.
                    List<BaseSub> notCheckSubs = new ArrayList<BaseSub>() {{
                        add(Sub.CMN_PRODUCT_INSP);
                    }};

                    public boolean checkVersion(MenuType type) {
                        // Main menus and any other MenuType that is not a Sub are never checked,
                        // whatever the list holds.
                        return type instanceof Sub && !notCheckSubs.contains(type);
                    }

                    @Override
                    public boolean confirmReplaceMenu(MenuActivity activity, MenuType menuType) {
                        // When the device is online and the menu needs checking, this returns
                        // false and leaves the switch to the async callback, which calls
                        // replaceFragment itself once the check passes. Offline devices and exempt
                        // menus return true straight away.
                        if (DefCommon.isNetworkConnected(activity) && checkVersion(menuType)) {
                            UsAsync.execute(activity, new UsAsync.OnExecuteCallback<Boolean>() {
                                @Override
                                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                                    Response<ResponseBody> response = Rest.USUNG.common_version().execute();
                                    // isSuccessful covers HTTP codes 200 to 299, and any of them
                                    // lets the menu open.
                                    if (response.isSuccessful()) return true;
                                    // Any other status shows the error body text in a dialog and
                                    // yields false, so the current fragment stays.
                                    UsDlgSimple.build(activity).setMsg(response.errorBody().string()).show();
                                    return false;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    // Only an explicit true opens the menu; null and false leave
                                    // the screen unchanged.
                                    if (result != null && result) activity.replaceFragment(menuType);
                                }

                                @Override
                                public boolean onException(Context c, Exception e) {
                                    // A NeedUpdateException is consumed here by returning true and
                                    // is routed to onNeedUpdate. The listener built from the
                                    // lambda reopens the target menu, so declining the update
                                    // still opens it.
                                    if (e instanceof UsRetrofit.NeedUpdateException) {
                                        UsRetrofit.NeedUpdateException updateException = (UsRetrofit.NeedUpdateException) e;
                                        OnUpdateListener l = () -> activity.replaceFragment(menuType);
                                        onNeedUpdate(c, updateException, l);
                                        return true;
                                    }
                                    // Every other exception goes to the callback's default
                                    // handling.
                                    return super.onException(c, e);
                                }
                            });

                            return false;
                        } else return true;
                    }

                    @Override
                    public void onNeedUpdate(Context context, UsRetrofit.NeedUpdateException e, OnUpdateListener onUpdateListener) {
                        UsDlgSimple.build(context, new AbstDialog.OnDialogListener() {
                            @Override
                            public void onPositiveBtnClick() {
                                // context must be an Activity, because the cast throws
                                // ClassCastException otherwise; the download URL comes from the
                                // exception.
                                UsCommon.updateAPK((Activity) context, e.getUpdateUrl());
                            }

                            @Override
                            public void onNegativeBtnClick() {
                                // With a null listener, declining only closes the dialog.
                                if (onUpdateListener != null) onUpdateListener.onUserCancel();
                            }
                        })
                                .setMsg(R.string.msg_update)
                                .setPositiveButtonListener(R.string.common_update).setNegativeButton()
                                .show();
                    }

                    @Override
                    public void setBrandLogo(Context context, ImageView imageView) {
                        // A null image view is ignored, so callers without a logo slot can pass
                        // null.
                        if (imageView != null) imageView.setImageResource(R.drawable.logo_bot);
                    }

                    @Override
                    public void createTables(Context context) {
                    }

                    @Override
                    public boolean initReadingResource(Context context) {
                        return false;
                    }
                })
                .setOnScannerSettingListener(new OnScannerSettingListener() {
                    @Override
                    public boolean discernDefBarcodeSpec(DefBarcodeSpec type, String code) {
                        // Matches a code to a spec by length only. A 13-character code fits
                        // BOX_NUMBER_ENTER, BOX_NUMBER_RETURN and BILL_FACT_DELIVERY_INSP, but not
                        // BOX_NUMBER_RT_ENTER or UID. PRODUCT accepts any code, and specs without
                        // a case reject every code.
                        switch (type) {
                            case BOX_NUMBER_ENTER:
                            case BOX_NUMBER_RETURN:
                                return code.length() == 12 || code.length() == 13 || code.length() == 14 || code.length() == 16 || code.length() == 19;
                            case BOX_NUMBER_RT_ENTER:
                            case BOX_NUMBER_RT_DELIVERY:
                                return code.length() == 16;
                            case BILL_FACT_DELIVERY_INSP:
                                return code.length() == 13 || code.length() == 16 || code.length() == 19;
                            case UID:
                                return code.length() == 12;
                            case PRODUCT:
                                return true;
                            default:
                                return false;
                        }
                    }

                    @Override
                    public int orderDiscernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec) {
                        // PRODUCT gets Integer.MAX_VALUE and every other spec 0, so the catch-all
                        // PRODUCT rule comes after the length-based ones when the order values are
                        // sorted ascending.
                        return defBarcodeSpec == DefBarcodeSpec.PRODUCT ? Integer.MAX_VALUE : 0;
                    }

                    @Override
                    public AbstScanner.Filter getDefaultFilter() {
                        // A code passes only if its CD_DEPART option equals Setting.CD_DEPART and
                        // its CD_BRAND option is present in the BR code master. Objects.equals
                        // treats two nulls as equal, so a code with no department passes the first
                        // test when no department is configured.
                        return code -> Objects.equals(RfidCodeUtils.getRfidUidOption("CD_DEPART", code), Setting.CD_DEPART)
                                && RfidCodeUtils.containsCodeMst("BR", CDS.Type.CODE, RfidCodeUtils.getRfidUidOption("CD_BRAND", code));
                    }

                    @Override
                    public Class<? extends AbstFormScannerOption> getAbstFormScannerOptionImpl() {
                        return FormScannerOption.class;
                    }

                    @Override
                    public EQUIPMENT[] useScanner() {
                        // Bluebird and C72 are the only equipment listed here.
                        return new EQUIPMENT[]{EQUIPMENT.BLUEBIRD, EQUIPMENT.C72};
                    }

                    @Override
                    public JsonObject onConvertBarcodeToProduct(String barcode) {
                        // A null result means the barcode has no local product data, so the
                        // ProductConvertException message tells the user to download product data
                        // instead of returning an empty object.
                        JsonObject result = DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                        if (result == null) throw new ProductConvertException(getString(R.string.msg_plz_download_becuase_product_data_is_empty));

                        return result;
                    }

                    @Override
                    public String displayProduct(Product.Field field, Product product) {
                        // Example with style ABC, color BK, size 95 and degree 3: STYLE_COLOR
                        // gives ABC-BK, PRODUCT_CODE gives ABC-BK-95, and PRODUCT_DEGREE_CODE
                        // gives ABC(03)-BK-95 because the degree is left-padded with zeros to two
                        // characters. Fields without a case return null.
                        switch (field) {
                            case STYLE_COLOR:
                                return String.format("%s-%s", product.style, product.color);
                            case PRODUCT_CODE:
                                return String.format("%s-%s-%s", product.style, product.color, product.size);
                            case PRODUCT_DEGREE_CODE:
                                return String.format("%s(%s)-%s-%s", product.style, StringUtils.leftPad(product.degree, 2, '0'), product.color, product.size);
                            case STYLE:
                                return product.style;
                            default:
                                return null;
                        }
                    }

                    @Override
                    public void onDefaultSetting(AbstScanner scanner, ScannerSetting scannerSetting) {
                        // Every form option gets a power value, and only sales and return
                        // registration get a lower one: 27 on Swing, 24 on Bluebird and C72,
                        // against 30 for all other options. Other scanner types leave
                        // scannerSetting unchanged.
                        if (scanner instanceof Swing) {
                            for (FormScannerOption option : FormScannerOption.values()) {
                                switch (option) {
                                    case SHP_SALES_REG:
                                    case SHP_RETURN_REG:
                                        scannerSetting.setPower(option, Power.VALUE_27);
                                        break;
                                    default:
                                        scannerSetting.setPower(option, Power.VALUE_30);
                                        break;
                                }
                            }
                        } else if (scanner instanceof Bluebird || scanner instanceof C72) {
                            for (FormScannerOption option : FormScannerOption.values()) {
                                switch (option) {
                                    case SHP_SALES_REG:
                                    case SHP_RETURN_REG:
                                        scannerSetting.setPower(option, Power.VALUE_24);
                                        break;
                                    default:
                                        scannerSetting.setPower(option, Power.VALUE_30);
                                        break;
                                }
                            }
                        }
                    }
                })
                .addDefaultFormListener(new Form_Def_Shop_Enter_Inspection_Multi.FormListener() {
                    @Override
                    public boolean chkBoxLength(String boxCode) {
                        // The accepted lengths match BOX_NUMBER_ENTER above and have to be changed
                        // together with it.
                        return boxCode.length() == 12 || boxCode.length() == 13 || boxCode.length() == 14 || boxCode.length() == 16 || boxCode.length() == 19;
                    }
                })
                .addDefaultFormListener(new Form_Def_Cmn_RfiduidEncode.FormListener() {
                    @Override
                    public boolean useDiscard() {
                        return false;
                    }
                })
                .addDefaultFormListener(new Form_Def_Cmn_Trans.FormListener() {
                    @Override
                    public void onCreateView(Context context, UsDateView usDateView, UsSpinner usSpinner) {
                        // The search range starts at today's date.
                        usDateView.setDateFrom(Calendar.getInstance().getTime());
                        usDateView.setOnDateSelectedListener((type, selectedDate, otherDate) -> {
                            // A selection that spans more than 7 days triggers a toast, and the
                            // opposite end is reset. It is first set to otherDate and then shifted
                            // 7 days, forward when FROM was picked and backward when TO was
                            // picked.
                            if (usDateView.getDaysBetweenFromTo() > 7) {
                                UsToast.show(context, R.string.msg_can_search_maximum_7_days);
                                usDateView.setDate(type.reverse(), otherDate);
                                usDateView.addCalendar(type.reverse(), Calendar.DATE, type == UsDateView.Type.FROM ? 7 : -7);
                            }
                        });
                    }
                })
                .addDefaultFormListener(new Form_Def_Shop_Rt_Delivery.FormListener() {
                    @Override
                    public String onSaveValidate(Context context, boolean already, WorkType workType, Product<Info_InventoryQty> product) {
                        // Applies only to ORDER work with a nonzero ordered quantity. With 10
                        // ordered, a delivery of 12 returns the error message and 10 passes. An
                        // ordered quantity of 0 skips the check, and null means the save is valid.
                        if (workType.TP_WORK == TpWork.ORDER && product.INFO.QTY != 0 && product.qty > product.INFO.QTY) {
                            return context.getString(R.string.msg_is_bigger_then, getString(R.string.header_qt_delivery), product.qty, getString(R.string.header_qt_order), product.INFO.QTY);
                        }
                        return null;
                    }
                })
                .addDefaultFormListener(new AbstForm_Def_Fact_DeliveryInsp.FormListener() {
                    @Override
                    public boolean useMultiTargetSdcs() {
                        // Delivery inspection is told to allow multiple targets.
                        return true;
                    }
                })
                .addDefaultFormListener(new Form_Def_Cmn_ProductSearch.FormListener() {
                    @Override
                    public boolean canOnlyTagSearch() {
                        // Product search is not limited to tag search, and stock inquiry is turned
                        // off.
                        return false;
                    }

                    @Override
                    public boolean useStockInquiry() {
                        return false;
                    }
                })
                .setDbHelper(new DbHelper(this, builder -> builder
                        .addHelper(new DefaultSQLiteHelper(this, "master.db", 1))
                        .addHelper(new DefaultSQLiteHelper(this, "info.db", 1))
                        .addHelper(new DefaultSQLiteHelper(this, "stylies.db"))
                        .addHelper(new LocalWorkSQLiteHelper(this, "data.db", 8, Main.values()) {
                            @Override
                            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                                // Cases fall through so every later migration step is applied as well
                                switch (oldVersion) {
                                    // Upgrading from 1 or 2 rebuilds the factory delivery
                                    // inspection tables, then the picking inspection tables, then
                                    // runs the layout check. From 3 only the last two steps run,
                                    // and from 4 to 7 only the layout check.
                                    case 1:
                                    case 2:
                                        // Dropping the tables discards their stored rows before
                                        // onCreateTable recreates them empty.
                                        db.execSQL("DROP TABLE IF EXISTS FACT_DELIVERY_INSP_MST");
                                        db.execSQL("DROP TABLE IF EXISTS FACT_DELIVERY_INSP_DET");
                                        new Form_Def_Fact_DeliveryInsp_By_LocalSeq().onCreateTable(db);
                                    case 3:
                                        db.execSQL("DROP TABLE IF EXISTS WMS_PICKING_INSP_MST");
                                        db.execSQL("DROP TABLE IF EXISTS WMS_PICKING_INSP_DET");
                                        new Form_Wms_PickingInsp().onCreateTable(db);
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                        boolean oldLayout;
                                        // The old layout is recognised by a CD_STYLE column in the
                                        // stored CREATE statement of FACT_DELIVERY_INSP_MST.
                                        // moveToFirst is true only when that row exists, and
                                        // try-with-resources closes the cursor.
                                        try (Cursor c = db.rawQuery("SELECT 'Y' FROM SQLITE_MASTER WHERE TYPE = 'table' AND NAME = 'FACT_DELIVERY_INSP_MST' AND SQL LIKE '%CD_STYLE%'", null)) {
                                            oldLayout = c.moveToFirst();
                                        }
                                        if (oldLayout) {
                                            // Renaming keeps the old rows while onCreateTable
                                            // builds the new layout under the original name.
                                            // onCreateTable has to create both
                                            // FACT_DELIVERY_INSP_MST and FACT_DELIVERY_TARGET_DET,
                                            // because the inserts below write into both.
                                            db.execSQL("ALTER TABLE FACT_DELIVERY_INSP_MST " +
                                                    "RENAME TO EX_FACT_DELIVERY_INSP_MST");

                                            new Form_Def_Fact_DeliveryInsp_By_LocalSeq().onCreateTable(db);

                                            // Style and degree from each old header row become a
                                            // target detail row, with color and size filled with
                                            // the literal '*'.
                                            db.execSQL("INSERT INTO FACT_DELIVERY_TARGET_DET (" +
                                                    "CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, " +
                                                    "DT_BILL, CD_BILL, CD_STYLE, DS_DEGREE, CD_COLOR, CD_SIZE) " +
                                                    "SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, " +
                                                    "DT_BILL, CD_BILL, CD_STYLE, DS_DEGREE, '*', '*'  " +
                                                    "FROM EX_FACT_DELIVERY_INSP_MST ");

                                            // The header columns except style and degree are
                                            // copied into the new master table.
                                            db.execSQL("INSERT INTO FACT_DELIVERY_INSP_MST (" +
                                                    "CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, " +
                                                    "DT_BILL, CD_BILL, DT_TRANS, YN_TRANS, DS_TRANS) " +
                                                    "SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, " +
                                                    "DT_BILL, CD_BILL, DT_TRANS, YN_TRANS, DS_TRANS  " +
                                                    "FROM EX_FACT_DELIVERY_INSP_MST ");

                                            // If either INSERT throws, execution stops before this
                                            // drop and EX_FACT_DELIVERY_INSP_MST remains in the
                                            // database.
                                            db.execSQL("DROP TABLE EX_FACT_DELIVERY_INSP_MST ");
                                        }
                                    // Version 8 is current and needs no migration, and an
                                    // oldVersion with no case also changes nothing.
                                    case 8:
                                        break;
                                }
                            }
                        })
                ))
                .create();
    }
}
