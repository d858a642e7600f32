package com.ixmenex.wivis.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 
 * WMS service
 * 
 *
 */
public interface UsungService {
	
	/************************************************************************************
	 * Auth
	 ***********************************************************************************/
	
	/**
	 * 001 - 로그인
	 * 
	 * Login
	 * 
	 * @param request
	 * @return
	 */
	@POST("auth/login")
	Call<LoginResponse<Info_Null>> auth_login(@Body LoginRequest request);
	
	
	/************************************************************************************
	 * 상품정보
	 ***********************************************************************************/
	/**
	 * 201 - 버전정보
	 * 
	 * Version info.
	 * 
	 * @return
	 */
	@GET("common/version")
	Call<ResponseBody> common_version();
	
	/**
	 * 202 - 재고조사(POST)
	 * 
	 * Stock survey(POST)
	 * 
	 * @param request 
	 * @return
	 */
	@POST("common/inventory")
	Call<List<Scs<Info_Qty>>> common_inventory(@Body List<Scs> request);

	/**
	 * 301. 거래처
	 * 
	 * Customer
	 * 
	 * @param tp_gubun M:매입처 B:주거래처 S:매출처
	 * @return
	 */
	@GET("common/Customers/{TP_GUBUN}")
	Call<List<Customer>> common_customers(@Path("TP_GUBUN") String tp_gubun);
	

	/************************************************************************************
	 * FACT, WMS 출고정보
	 ************************************************************************************/
	
	/**
	 * 701 - 계획조회
	 * 
	 * Plan inquiry
	 * 
	 * @param dt_from
	 * @param dt_to
	 * @return
	 */
	@GET("fact/delivery/SearchBills/{DT_FROM}/{DT_TO}")
	Call<List<Bill<Info_Qty>>> fact_delivery_searchBills(
			@Path("DT_FROM") String dt_from, 
			@Path("DT_TO") String dt_to);
	
	
	/**
	 * 702 - 출고검수 등록(입고검수/입고송장 등록)
	 * 
	 * Enter inspection
	 * 
	 * @param request
	 * @return
	 */
	@POST("fact/delivery/trans")
	Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> fact_delivery_trans(
			@Body List<Bill<Info_Products<Sdcs<Info_Codes>>>> request);
	
	
	/**
	 * 703 - 계획삭제
	 * 
	 * Initialize waiting(delete) 
	 * 
	 * @param request
	 * @return
	 */
	@POST("fact/delivery/DeleteBills")
	Call<List<Bill<Info_Apply>>> fact_delivery_deleteBills(
			@Body List<Bill> request);
	
	
}
