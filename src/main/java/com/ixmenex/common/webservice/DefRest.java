package com.ixmenex.common.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.utils.DefSetting;

import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The common REST services of the library (one nested interface per area) and null-safe readers of JSON
 * rows (server answers and local query rows alike). The app's own services extend this class (wivis Rest).
 *
 * <p>Unsuccessful answers carry their message as plain text in the body (see {@link UsRetrofit}).
 */
public class DefRest {
    /** Base URL of the back end of the common services ({@link UsRetrofit#serverUrl} redirects it). */
    public static final String URL = "https://mob.service.example/";

    /** Service spec of the common services: the session values as headers (a null value is left out). */
    protected static class DefServiceSpec implements AbstServiceSpec {
        private final Class serviceClass;

        public DefServiceSpec(Class serviceClass) {
            this.serviceClass = serviceClass;
        }

        public Class getServiceClass() {return serviceClass;}

        public String getServiceName() {return serviceClass.getSimpleName();}

        public String getUrl() {return URL;}

        public void requestBuild(Request.Builder request) {
            header(request, "CD_COMPANY", DefSetting.CD_COMPANY);
            header(request, "CD_DEPART", DefSetting.CD_DEPART);
            header(request, "CD_USER", DefSetting.CD_USER);
            header(request, "TP_CUSTOMER", DefSetting.TP_CUSTOMER);
            header(request, "CD_CUSTOMER", DefSetting.CD_CUSTOMER);
            header(request, "DS_MACHINE", DefSetting.EQUIP_NUM);
            header(request, "CD_SERIALNUM", DefSetting.MACHINE_SERIAL);
            header(request, "DS_PHONE", DefSetting.DS_PHONENUM);
        }

        private static void header(Request.Builder request, String name, String value) {
            if (value != null) request.header(name, value);
        }
    }

    /** Factory delivery inspection (Form_Fact_DeliveryInsp and the library's delivery inspection forms). */
    public interface FactDeliveryInspService {
        /** Bills already sent between the dates (yyyyMMdd): DT_BILL, CD_BILL, TP_BILL, DT_TRANS, INFO.QTY, INFO.DS_STYLE. */
        @GET("fact/deliveryInsp/SearchBills/{DT_FROM}/{DT_TO}")
        Call<List<Bill<Info_DsStyleQty>>> getSearchBills(@Path("DT_FROM") String fromDate, @Path("DT_TO") String toDate);

        /** Sends bills (INFO = scanned UIDs); answers per bill YN_APPLY, DS_REMARK and per-UID remarks in PRODUCTS. */
        @POST("fact/deliveryInsp/Trans")
        Call<List<Bill<Info_TransProducts>>> postTrans(@Body List<Bill<List<String>>> bills);

        /** The delivery target of a box: DT_BILL, CD_BILL, TP_BILL and INFO = target SDCS rows (INFO.QTY). */
        @GET("fact/deliveryInsp/box/{CD_BOX}")
        Call<Bill<List<Sdcs<Info_Qty>>>> getBoxTarget(@Path("CD_BOX") String cdBox);
    }

    /** Common services: master/target download, local database upload. */
    public interface CmnService {
        /**
         * Rows of one download table for the session (headers): PRODUCT, CODE_MST, RFID_CODE_MAP (master.db)
         * or a work-target table of info.db. Each row's keys are the table's columns.
         */
        @GET("cmn/download/{TABLE}")
        Call<JsonArray> download(@Path("TABLE") String table);

        /** Uploads a local database file (raw bytes, e.g. data.db); answers YN_APPLY, DS_MSG. */
        @POST("cmn/uploadDb/{DS_FILE}")
        Call<Apply<String>> uploadDb(@Path("DS_FILE") String fileName, @Body RequestBody file);

        /** Stock of the session's customer for the styles starting with CD_STYLE: SCS rows with INFO.QTY (SCREENS). */
        @GET("cmn/stock/{CD_STYLE}")
        Call<List<Scs<Info_Qty>>> getStocks(@Path("CD_STYLE") String style);

        /** Customers of a kind ("FACTORY" suppliers, "SHOP" shops): CD_CUSTOMER, DS_CUSTOMER (BASES1, WMS inspection). */
        @GET("cmn/customers/{TP_GUBUN}")
        Call<List<Customer>> customers(@Path("TP_GUBUN") String tpGubun);
    }

    /** Shop services: enter inspection, return registration, enter/return inquiry. */
    public interface ShopService {
        /**
         * The expected products of a box for shop enter inspection: CD_BILL (the box), DT_WORK, CD_CUSTOMER,
         * DS_CUSTOMER, YN_WAYBILL_USED ("Y" once sent), INFO = SDCS rows with INFO.QT_TARGET, INFO.QTY (already
         * received) and INFO.CODES (expected UIDs).
         */
        @GET("shp/enter/box/{CD_BOX}")
        Call<Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>>> getEnterBox(@Path("CD_BOX") String cdBox);

        /** Sends inspected boxes (CD_BILL = box, INFO = UIDs or barcodes, one per piece); answers per box. */
        @POST("shp/enter/Trans")
        Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> postEnterTrans(@Body List<Cmn_Insp_Bill<List<String>>> bills);

        /** Sends a return box (CD_BILL = box, INFO = UIDs or barcodes, one per piece). */
        @POST("shp/return/Trans")
        Call<Bill<Info_TransProducts<Uid<Info_Remark>>>> postReturnBox(@Body Cmn_Insp_Bill<List<String>> bill);

        /** Shop enter bills of the session's shop between the dates: INFO.QT_TARGET, INFO.QTY per bill. */
        @GET("shp/enterInquiry/bills/{DT_FROM}/{DT_TO}")
        Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getEnterBills(@Path("DT_FROM") String fromDate, @Path("DT_TO") String toDate);

        /** Detail of one shop enter bill per SDCS. */
        @GET("shp/enterInquiry/detail/{CD_BILL}")
        Call<List<Sdcs<Cmn_Info_Insp_Qty>>> getEnterDetail(@Path("CD_BILL") String cdBill);

        /** Return boxes of the session's shop between the dates. */
        @GET("shp/returnInquiry/bills/{DT_FROM}/{DT_TO}")
        Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getReturnBills(@Path("DT_FROM") String fromDate, @Path("DT_TO") String toDate);

        /** Detail of one return box per SDCS. */
        @GET("shp/returnInquiry/detail/{CD_BILL}")
        Call<List<Sdcs<Cmn_Info_Insp_Qty>>> getReturnDetail(@Path("CD_BILL") String cdBill);

        /**
         * Sends shop return deliveries (BASES2, Form_Def_Shop_Rt_Delivery): per bill DT_BILL, CD_BILL (the pouch),
         * DT_TARGET, CD_TARGET, TP_TARGET, CD_TSHOP, NO_LINE, YN_RFID, TP_WORK and PRODUCTS = rows CD_STYLE, CD_COLOR,
         * CD_SIZE, QTY, CD_UID (one row per UID, or one per barcode product with its QTY). Answers per bill
         * DT_BILL, CD_BILL, DT_TRANS, INFO.YN_APPLY, INFO.DS_REMARK.
         */
        @POST("shp/rtDelivery/Trans")
        Call<List<Bill<Info_TransProducts>>> postRtDeliveryTrans(@Body JsonArray bills);

        /**
         * A pouch delivered to the session's shop (BASES2, Form_Def_Shop_Rt_Enter): CD_BILL (pouch), DT_BILL (delivery
         * date), CD_CUSTOMER (from shop), INFO = SCS rows with INFO.LIST (delivered UIDs) and INFO.QTY (delivered count).
         */
        @GET("shp/rtEnter/pouch/{CD_BILL}")
        Call<Bill<List<Scs<Info_ListQty<String>>>>> getRtEnterPouch(@Path("CD_BILL") String pouch);

        /**
         * Enters a pouch: CD_BILL, DT_BILL (enter date), PRODUCTS = rows CD_STYLE, CD_COLOR, CD_SIZE, QTY, CD_UID as for
         * postRtDeliveryTrans. Answers DT_BILL, CD_BILL, DT_TRANS, INFO.YN_APPLY, INFO.DS_REMARK.
         */
        @POST("shp/rtEnter/Trans")
        Call<Bill<Info_TransProducts>> postRtEnterTrans(@Body JsonObject bill);
    }

    public static FactDeliveryInspService FACT_DELIVERY_INSP = UsRetrofit.build(new DefServiceSpec(FactDeliveryInspService.class), 10, 60);

    public static CmnService CMN = UsRetrofit.build(new DefServiceSpec(CmnService.class), 10, 120);

    public static ShopService SHOP = UsRetrofit.build(new DefServiceSpec(ShopService.class), 10, 60);

    private static JsonElement value(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** The value of key as text; null when o is null, the key is missing or its value is null. */
    public static String getString(JsonElement o, String key) {
        JsonElement e = value(o, key);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Same as {@link #getString}: null for a missing key or a JSON null (e.g. SQL NULL), never "null". */
    public static String getStringIfNotNull(JsonElement o, String key) {
        return getString(o, key);
    }

    /** The value of key as int; 0 when missing, null, blank or not a number. */
    public static int getInt(JsonElement o, String key) {
        JsonElement e = value(o, key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsInt();
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** True for "Y" (local 'Y'/'N' text) and JSON true; false otherwise (also when missing). */
    public static boolean getBool(JsonElement o, String key) {
        JsonElement e = value(o, key);
        if (e == null || !e.isJsonPrimitive()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        return "Y".equalsIgnoreCase(e.getAsString().trim());
    }
}
