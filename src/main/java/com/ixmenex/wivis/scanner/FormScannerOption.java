package com.ixmenex.wivis.scanner;

import com.ixmenex.R;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

/**
 * 본 App의 Scanner 관련 Option을 정의한다<br/>
 * 	 
 * Options for scanner interface within the app.
 * 
 * 
 */
public enum FormScannerOption implements AbstFormScannerOption {
	
	
	/**
	 * 01 - 상품조회
	 * 
	 * Product inquiry(공용)
	 * 
	 */
	CMN_PRODUCT_INSP(R.string.scanner_option_title_product_insp),
	
	/**
	 * 02 - 재고조회
	 * 
	 * Stock inquiry(공용)
	 * 
	 */
	CMN_PRODUCT_SEARCH(R.string.scanner_option_title_product_search),
	
	/**
	 * 03 - 매장검수
	 * 
	 * Store inspection
	 * 
	 */
	SHOP_ENTER_INSPECTION(R.string.scanner_option_title_enter_inspection), 
	
	/**
	 * 04 - 고객판매
	 * 
	 * Sales to Store customers
	 * 
	 */
	SHOP_ENTER_INSPECTION_MULTI(R.string.submenu_title_shop_enter_inspection_multi), 
	
	/**
	 * 05 - 고객반품
	 * 
	 * Customer after-sales service
	 * 
	 */
	SHOP_RETURN_REGIST(R.string.submenu_title_shop_return_regist), 
	
	/**
	 * 06 - 반품출고
	 * 
	 * Return from store
	 * 
	 */
	SHOP_RT_DELIVERY(R.string.submenu_title_shop_rt_delivery),	
	
	/**
	 * 07 - 매장재고조사
	 * 
	 * Store stock survey
	 * 
	 */	
	SHOP_STOCK_TACKING(R.string.submenu_title_wms_stock_taking),
	
	/**
	 * 08 - 반품입고
	 * 
	 * Return to warehouse
	 * 
	 */
	SHOP_RT_ENTER(R.string.submenu_title_shp_rt_enter),
	
	
	
	
	
	/*******************************************
	 * OLD 
	 ********************************************/
	
	/**
	 * 검수입고 (WMS Menu)
	 * 
	 * Enter to store (store inspection)
	 * 
	 */
	WMS_STOCK_TAKING(R.string.scanner_option_title_wms_stock_taking),
	
	/**
	 * 반품등록 (매장 Menu) 
	 * 
	 * Return registration
	 * 
	 */
	SHP_RETURN_REG(R.string.scanner_option_title_return_reg), 
	
	/**
	 * 판매등록 (매장 Menu)
	 * 
	 * Sale registration
	 * 
	 */
	SHP_SALES_REG(R.string.scanner_option_title_sales_reg), 
	
	/**
	 * 입고등록 (매장 Menu)
	 * 
	 * Store enter registration
	 * 
	 */
	SHP_STOCK_REG(R.string.scanner_option_title_stock_reg),
	
	
	
	
	
	
	
	/**
	 * 요청입고 (매장 Menu)
	 * 
	 */
	SHP_RT_DELIVERY(R.string.scanner_option_title_rt_delivery),	
	
	/**
	 * 요청출고 (매장 Menu)
	 * 
	 */
	SHP_RT_ENTER(R.string.scanner_option_title_rt_enter),	
	
	/**
	 * 등록/변경
	 * 
	 */
	SHP_REGIST_BEAN(R.string.scanner_option_title_regist_bean),	
	
	/**
	 * 재고실사 
	 * 
	 */
	SHP_STOCK_TAKING(R.string.scanner_option_title_stock_taking),
	
	/**
	 * 발주 Fill Up
	 * 
	 */
	SHP_FILL_UP(R.string.scanner_option_title_fillup),	
	
	/**
	 * 재고실사조회
	 * 
	 */
	SHP_STOCK_TAKING_INQUIRY(R.string.scanner_option_title_stock_taking_inquiry),
	
	/**
	 * 매장재고조회
	 * 
	 */
	SHP_SHOP_STOCK_INQUIRY(R.string.scanner_option_title_shop_stock_inquiry),	
	
	FACT_ENTER_INSP(R.string.scanner_option_title_enter_inspection),	
	
	FACT_DELIVERY_INSP(R.string.scanner_option_title_fact_delivery_insp),
	
	
	/**
	 * wms menu
	 * 
	 */
	
	/**
	 * [WMS] 피킹검수
	 * 
	 */
	WMS_INSP_PICKING(R.string.submenu_title_inspection_picking),		
	
	/**
	 * [WMS] 입고검수
	 * 
	 */
	WMS_ENTER_INSPECTION(R.string.scanner_option_title_wms_enter_inspection),	
	
	/**
	 * [WMS] 출고검수
	 * 
	 */
	WMS_DELIVERY_INSP(R.string.submenu_title_inspection_delivery),
	
	/**
	 * [WMS] 반품검수
	 * 
	 */
	WMS_RETURN_INSP(R.string.submenu_title_inspection_return),
	
	/**
	 * [WMS] 반품구매검수
	 * 
	 */
	WMS_PURCHASE_RETURN_INSP(R.string.submenu_title_purchase_inspection_return),
	
	/**
	 * [WMS] 재고조사
	 * 
	 */
	WMS_STOCK_TACKING(R.string.submenu_title_wms_stock_taking),
	
	/**
	 * [WMS] 헹거검수
	 * 
	 */
	WMS_HANGER_INSPECTION(R.string.submenu_title_hanger_inspection),
	
	/**
	 * [WMS] 분류 출고 검수
	 * 
	 */
	WMS_ASSORT_DELI_INSPECTION(R.string.submenu_title_assort_deli_inspection),
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * [WMS] 구매출고검수
	 * 
	 */
	WMS_DELIVERY_INSPECTION(R.string.scanner_option_title_wms_delivery_inspection),
	
	/**
	 * [WMS] 반품검수
	 * 
	 */
	WMS_RETURN_INSPECTION(R.string.scanner_option_title_wms_return_inspection), 
	
	/**
	 * [WMS] 검수입고
	 * 
	 */
	WMS_ENTER_INSPECTION_MULTI(R.string.scanner_option_title_wms_enter_inspection);
	
	
	private FormScannerOption(int titleRes) {
		this.titleRes = titleRes;
	}
	
	public int titleRes;
	
	@Override
	public int titleRes() {
		return titleRes;
	}
}
