package com.ixmenex.wivis.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InquiryQty;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.wivis.webservice.model.Info_Rt_Qty;
import com.ixmenex.wivis.webservice.model.RtEnterBill;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * <pre>
 * 매장 웹서비스관련 클래스
 * </pre>
 * 
 * 
 */

public interface UsungShpService {

	/**
	 * 매장반품내역등록>반품정보입력화면>[반품입고불가] 버튼 클릭 후 입력창 나오면 반품입고불가 코드&사유 클릭하면 처리 됨. 
	 * 매장삭제
	 * @param request
	 * @return
	 */
	@POST("shp/inventory/Delete")
	Call<List<Bill<Info_Apply>>> shp_delete(
			@Body List<Bill> request);
	
	/**
	 * 매장조사조회(조회버튼)
	 * @param dt_from
	 * @param dt_to
	 * @return
	 */
	@GET("shp/inventory/InventoryBills/{DT_FROM}/{DT_TO}")
	Call<List<Inventory_Bill>> shp_InventoryBills(
			@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);
	
	
	/**
	 * 매장조사조회(조사Bar)
	 * @param dt_bill
	 * @param cd_bill
	 * @param ds_zone
	 * @param tp_stock
	 * @param cd_style
	 * @return
	 */
	@GET("shp/inventory/DetailSearch/{DT_BILL}/{CD_BILL}/{DS_ZONE}/{TP_STOCK}/{CD_STYLE}")
	Call<List<Scs<Info_InquiryQty>>> shp_inquiry_detailSearch(
			@Path("DT_BILL") String dt_bill,
			@Path("CD_BILL") String cd_bill, @Path("DS_ZONE") String ds_zone,
			@Path("TP_STOCK") String tp_stock, @Path("CD_STYLE") String cd_style);
	
	@GET("shp/inventory/InquiryList/{DT_BILL}")
	Call<List<Inventory_Bill>> shp_inquiryList(
			@Path("DT_BILL") String dt_bill);
	/**
	 * @param dt_bill 처리일자 YYYYMMDD
	 * @param cd_bill 처리번호
	 * @param ds_zone 분류번호
	 * @param tp_stock
	 * @param cd_style
	 * @return
	 */
	@GET("shp/inventory/InquiryDetList/{DT_BILL}/{CD_BILL}/{DS_ZONE}/{TP_STOCK}/{CD_STYLE}")
	Call<List<Scs<Info_InquiryQty>>> shp_inquiryDetList(
			@Path("DT_BILL") String dt_bill,
			@Path("CD_BILL") String cd_bill, @Path("DS_ZONE") String ds_zone,
			@Path("TP_STOCK") String tp_stock, @Path("CD_STYLE") String cd_style);
	
	@POST("shp/inventory/Trans")
	Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> shp_inventory_trans(
			@Body List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> request);
	
	
	/**
	 * 매장반품내역등록(적용버튼)
	 * @param cd_bill
	 * @param tp_date
	 * @param dt_from
	 * @param dt_to
	 * @return
	 */
	@GET("shp/rtinquiry/SearchBill/{CD_BILL}/{TP_DATE}/{DT_FROM}/{DT_TO}")
	Call<RtEnterBill<Info_Rt_Qty>> shp_rtInquiry_searchBill(
			@Path("CD_BILL") String cd_bill, @Path("TP_DATE") String tp_date, 
			@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);
	
	/**
	 * 반품내역상세조회(T5:반품입고)
	 * @param dt_bill
	 * @param dt_apply
	 * @param cd_bill
	 * @param cd_shop
	 * @return
	 */
	@GET("shp/rtinquiry/detailBill/{DT_BILL}/{DT_APPLY}/{CD_BILL}/{CD_SHOP}")
	Call<List<Scs<Info_Rt_Qty>>> shp_rtInquiry_detailBill(
			@Path("DT_BILL") String dt_bill, @Path("DT_APPLY") String dt_apply, 
			@Path("CD_BILL") String cd_bill, @Path("CD_SHOP") String cd_shop);

}
