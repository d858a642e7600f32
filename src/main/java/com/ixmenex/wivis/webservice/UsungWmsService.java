/*
 * Declares the HTTP endpoints that the warehouse client calls for hanger styles, assortment,
 * inbound, multi-bill inbound, returns, return inbound, delivery, picking, transfer and
 * stock-location work, as a Retrofit interface. Retrofit builds the implementation at runtime and
 * resolves each relative path against the base URL of the Retrofit instance that creates it. Each
 * method only returns a Call, so no request is sent until the caller runs execute or enqueue on
 * it. For most flows the steps go in a fixed order: fetch a bill list or a single bill, post the
 * scanned IDs or codes to a Trans endpoint, and delete the bill if needed.
 */
package com.ixmenex.wivis.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InquiryQty;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.StyleDegree;
import com.ixmenex.common.model.Uid;
import com.ixmenex.wivis.webservice.model.AssortDeliBill;
import com.ixmenex.wivis.webservice.model.AssortWaybill;
import com.ixmenex.wivis.webservice.model.EnterInspBoxBill;
import com.ixmenex.wivis.webservice.model.Info_Apply_ShopStyleQty;
import com.ixmenex.wivis.webservice.model.Info_Betch_Apply;
import com.ixmenex.wivis.webservice.model.Info_Betch_Qty_For_Trans;
import com.ixmenex.wivis.webservice.model.WmsLocationProduct;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UsungWmsService {

	// 挂装：根据条码取款式
    @GET("wms/hanger/styleDegree/{DS_BARCODE}")
    Call<StyleDegree<Customer>> hanger_getStyleDegree(@Path("DS_BARCODE") String DS_BARCODE);

	// 挂装：款式列表
    @GET("wms/hanger/styleDegreeList/{DT_FROM}/{DT_TO}/{YN_AUTO}")
    Call<List<StyleDegree<Customer>>> hanger_getStyleDegreeList(@Path("DT_FROM") String DT_FROM, @Path("DT_TO") String DT_TO, @Path("YN_AUTO") boolean YN_AUTO, @Query("DS_SEARCH") String DS_SEARCH);

    // 挂装：UID 校验
    @POST("wms/hanger/ValidateUIds")
    Call<Info_TransProducts<Uid<Info_Remark>>> hanger_validateUIds(@Body List<String> uids);

    // 配货单查询
    @GET("wms/assort/bill/{DT_BILL}/{CD_BILL}")
    Call<List<AssortWaybill<Info_Apply_ShopStyleQty>>> assort_getBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL);

    // 配货单列表
    @GET("wms/assort/billList/{DT_FROM}/{DT_TO}")
    Call<List<AssortDeliBill>> assort_getBillList(@Path("DT_FROM") String DT_FROM, @Path("DT_TO") String DT_TO);

    // 运单是否已使用
    @GET("wms/assort/isUsedWaybill/{CD_WAYBILL}")
    Call<Void> assort_getIsUsedWaybill(@Path("CD_WAYBILL") String CD_WAYBILL);

    // 根据配货号取配货单
    @GET("wms/assort/getBillByAssortNum/{CD_ASSORT}")
    Call<AssortWaybill<Info_Apply_ShopStyleQty>> assort_getBillByAssortNum(@Path("CD_ASSORT") String CD_ASSORT);

    // 配货商品数量
    @GET("wms/assort/productQty/{CD_ASSORT}/{CD_STYLE}")
    Call<Integer> assort_getProductQty(@Path("CD_ASSORT") String CD_ASSORT, @Path("CD_STYLE") String CD_STYLE);

    // 配货提交
    @POST("wms/assort/trans/{DT_BILL}")
    Call<List<AssortWaybill<Info_Apply_ShopStyleQty>>> assort_postTrans(@Path("DT_BILL") String DT_PAS, @Body List<AssortWaybill<Info_Apply_ShopStyleQty>> assortWaybills);

	// 入库：箱号查询
    @POST("wms/enter/SearchBoxNum")
    Call<EnterInspBoxBill> wms_enter_searchBoxNum(@Body List<String> boxNum);

	// 入库：单据查询
    @GET("wms/enter/SearchBill/{CD_PREENTBILL}")
    Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> wms_enter_searchBill(@Path("CD_PREENTBILL") String CD_PREENTBILL);

	// 入库：单据列表
    @GET("wms/enter/SearchBillList/{DT_RFIDENT}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_enter_searchBillList(@Path("DT_RFIDENT") String DT_RFIDENT);

    // 入库：提交
    @POST("wms/enter/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_enter_trans(@Body Cmn_Insp_Bill<List<String>> cmn_Insp_Bill);

    // 入库：单据删除
    @DELETE("wms/enter/bill/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}")
    Call<String> deleteEnterBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL, @Path("CD_CUSTOMER") String CD_CUSTOMER);

    // 多单入库：单据查询
    @GET("wms/entermulti/searchBill/{CD_PREENTBILL}")
    Call<Bill<UsList<Scs<UsList<String>>>>> getBill(@Path("CD_PREENTBILL") String CD_PREENTBILL);

    // 多单入库：提交
    @POST("wms/entermulti/trans/{DT_BILL}")
    Call<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> trans(@Path("DT_BILL") String DT_BILL, @Body UsList<Bill<UsList<String>>> list);

	// 退货：单据查询
    @GET("wms/return/SearchBill/{CD_RETURNBILL}")
    Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> wms_return_searchBill(@Path("CD_RETURNBILL") String CD_RETURNBILL);

	// 退货：单据列表
    @GET("wms/return/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_return_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

	// 退货：提交
    @POST("wms/return/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_return_trans(@Body Cmn_Insp_Bill<List<String>> cmn_Insp_Bill);

    // 退货：单据删除
    @DELETE("wms/return/bill/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}")
    Call<String> deleteReturnBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL, @Path("CD_CUSTOMER") String CD_CUSTOMER);

    // 退货入库：单据查询
    @GET("wms/entReturn/SearchBill/{CD_RETURNBILL}")
    Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> wms_entReturn_searchBill(@Path("CD_RETURNBILL") String CD_RETURNBILL);

    // 退货入库：单据列表
    @GET("wms/entReturn/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_entReturn_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

    // 退货入库：箱号查询
    @POST("wms/entReturn/SearchBoxNum")
    Call<EnterInspBoxBill> wms_entReturn_searchBoxNum(@Body List<String> boxNum);

    // 退货入库：提交
    @POST("wms/entReturn/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_entReturn_trans(@Body Cmn_Insp_Bill<List<String>> cmn_Insp_Bill);

    // 退货入库：单据删除
    @DELETE("wms/entReturn/bill/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}")
    Call<String> deleteEntReturnBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL, @Path("CD_CUSTOMER") String CD_CUSTOMER);

	// 发货：根据运单取店铺
    @GET("wms/deli/GetShopByWayBill/{NO_WAYBILL}")
    Call<Customer> wms_delivery_getShopByWayBill(@Path("NO_WAYBILL") String NO_WAYBILL);

	// 发货：单据查询
    @GET("wms/deli/SearchBill/{DS_BOX}")
    Call<Insp_Bill<List<Sdcs<Cmn_Info_Insp_Qty>>>> wms_delivery_searchBill(@Path("DS_BOX") String DS_BOX);

	// 发货：单据列表
    @GET("wms/deli/SearchBillList/{DT_PAS}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_delivery_searchBillList(@Path("DT_PAS") String DT_PAS);

	// 发货：提交
    @POST("wms/deli/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_deli_trans(@Body Cmn_Insp_Bill<List<String>> cmn_Insp_Bill);

    // 发货：单据删除
    @DELETE("wms/deli/bill/{DT_BILL}/{CD_BILL}")
    Call<String> deleteDeliBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL);

    // 拣货提交
    @POST("wms/picking/Trans")
    Call<List<Bill<Info_TransProducts<Scs<Info_Betch_Apply>>>>> picking_trans(@Body List<Bill<Info_Products<Scs<Info_Betch_Qty_For_Trans>>>> list);

    // 调拨入库单列表
    @GET("wms/inventory/InventoryBills/{DT_FROM}/{DT_TO}")
    Call<List<Inventory_Bill>> wms_InventoryBills(@Path("DT_FROM") String dt_from, @Path("DT_TO") String DT_TO);

    // 调拨入库单查询
    @GET("wms/inventory/InquiryList/{DT_BILL}")
    Call<List<Inventory_Bill>> wms_inquiryList(@Path("DT_BILL") String dt_bill);

    // 调拨入库单明细
    @GET("wms/inventory/InquiryDetList/{DT_BILL}/{CD_BILL}/{TP_STOCK}/{CD_STYLE}")
    Call<List<Scs<Info_InquiryQty>>> wms_inquiryDetList(@Path("DT_BILL") String dt_bill,
                                                        @Path("CD_BILL") String cd_BILLINV, @Path("TP_STOCK") String tp_stock, @Path("CD_STYLE") String cd_style);

    // 调入调出查询
    @GET("wms/inventory/DetailSearch/{DT_BILL}/{CD_BILL}/{TP_STOCK}/{CD_STYLE}")
    Call<List<Scs<Info_InquiryQty>>> wms_inquiry_detailSearch(@Path("DT_BILL") String DT_BILL,
                                                              @Path("CD_BILL") String CD_BILL, @Path("TP_STOCK") String TP_STOCK, @Path("CD_STYLE") String CD_STYLE);

    // 调拨提交
    @POST("wms/inventory/Trans")
    Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> wms_inventory_trans(@Body List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> list);

    // 调拨单删除
    @POST("wms/inventory/Delete")
    Call<List<Bill<Info_Apply>>> wms_delete(@Body List<Bill> list);

    // 商品保存
    @POST("wms/location/move/postTrans/{CD_FLOCATION}/{CD_TLOCATION}")
    Call<Apply<UsList<WmsLocationProduct<UsList<String>>>>> wms_location_move_trans(@Path("CD_FLOCATION") String cdftlocacode, @Path("CD_TLOCATION") String cdtflocacode, @Body UsList<WmsLocationProduct<UsList<String>>> list);

    // 根据商品标签求商品信息
    @GET("wms/location/getProduct/{DS_BARCODE}/{CD_PROD}/{CD_SIZE}")
    Call<UsList<WmsLocationProduct<String>>> wms_location_getProduct(@Path("DS_BARCODE") String barcode, @Path("CD_PROD") String cd_prod, @Path("CD_SIZE") String cd_size);

    // 调出申请取得库位
    @GET("wms/location/getLocations")
    Call<UsList<String>> wms_location_getLocations(@Query("DS_SEARCH") String DS_SEARCH);

    // 调出申请/调入申请
    @POST("wms/location/stock/postTrans/{DS_LOCATION}/{YN_CONFIRM}")
    Call<Apply<UsList<WmsLocationProduct<UsList<String>>>>> wms_location_stock_trans(@Path("DS_LOCATION") String tpstock, @Path("YN_CONFIRM") boolean YN_CONFIRM, @Body UsList<WmsLocationProduct<UsList<String>>> list);

    // 调出申请
    @GET("wms/location/getStocks/{DS_LOCATION}/{YN_MOVE}")
    Call<UsList<WmsLocationProduct<String>>> wms_location_getStocks(@Path("DS_LOCATION") String tpstock, @Path("YN_MOVE") boolean YN_MOVE);

    // WMS标签移动，调入申请/调出申请根据商品标签求商品信息
    @GET("wms/location/getProductLocations/{DS_BARCODE}/{CD_PROD}/{CD_SIZE}")
    Call<UsList<WmsLocationProduct<UsList<String>>>> wms_location_getProductLocations(@Path("DS_BARCODE") String barcode, @Path("CD_PROD") String cd_prod, @Path("CD_SIZE") String cd_size);

    // 删除库位下的库存商品
    @POST("wms/location/postDelete/{DS_LOCATION}")
    Call<Apply<UsList<WmsLocationProduct<UsList<String>>>>> wms_location_stock_delete(@Path("DS_LOCATION") String cd_location, @Body UsList<WmsLocationProduct<UsList<String>>> list);
}
