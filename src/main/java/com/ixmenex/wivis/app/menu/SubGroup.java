/*
 * Defines the named menu groups, each holding a title string, a group icon and an ordered list of
 * child entries passed as varargs. Children are Sub constants for form screens or DefaultActionSub
 * constants for system actions. Main selects groups by constant to build each layout. The child
 * list is copied once at class initialization, and getSubs returns that same list on every call.
 */
package com.ixmenex.wivis.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefaultActionSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SubGroup implements AbstSubGroup {
    CMN_PRODUCT_INSP(R.string.submenu_title_product_insp, R.drawable.ico_product, Sub.CMN_PRODUCT_INSP),
    CMN_PRODUCT_SEARCH(R.string.submenu_title_product_search, R.drawable.ico_prod_search, Sub.CMN_PRODUCT_SEARCH),
    CMN_TAG_WRITE(R.string.submenu_title_tag_write, R.drawable.ico_system, Sub.CMN_TAG_WRITE),
    CMN_DOWNLOAD(R.string.submenu_title_download, R.drawable.vector_file_download, Sub.CMN_Download),
    CMN_TRANS(R.string.submenu_title_cmn_data_trans, R.drawable.sel_menu_trans, Sub.CMN_TRANS),

    FACT_DELIVERY_INSP(R.string.submenu_title_fact_delivery_insp, R.drawable.ico_product, Sub.FACT_DELIVERY_INSP, Sub.FACT_DELIVERY_INSP_BY_BOXNUM),

    /**
     * Children keep argument order, so this group lists regular, hanger and multi entry inspection
     * in that sequence; the group icon is separate from each child's own icon.
     */
    WMS_ENTER_INSP(R.string.submenu_title_enter_inspection, R.drawable.ico_return, Sub.WMS_ENTER_INSP, Sub.WMS_HANGER_INSP, Sub.WMS_ENTER_INSP_MULTI),
    WMS_DELIVERY_INSP(R.string.submenu_title_inspection_delivery, R.drawable.ico_sell, Sub.WMS_DELIVERY_INSP, Sub.WMS_ASSORT_DELI_INSP),
    WMS_RETURN_INSP(R.string.submenu_title_inspection_return, R.drawable.ico_import, Sub.WMS_RETURN_INSP),
    //재고조사
    WMS_STOCK_TACKING(R.string.submenu_title_wms_stock_taking, R.drawable.ico_jego, Sub.WMS_STOCK_TACKING),
    WMS_STOCK_TACKING_INQUIRY(R.string.submenu_title_stock_taking_inquiry, R.drawable.ico_jego, Sub.WMS_STOCK_TACKING_INQUIRY),
    WMS_LOCATION(R.string.menu_wms_location_title, R.drawable.ico_jego, Sub.WMS_LOCATION_STOCK, Sub.WMS_LOCATION_MOVE, Sub.WMS_LOCATION_INQUIRY),

    SHP_STOCK_TACKING_INQUIRY(R.string.submenu_title_stock_taking_inquiry, R.drawable.ico_jego, Sub.SHOP_STOCK_TACKING_INQUIRY),
    SHP_RT_ENTER(R.string.submenu_title_shp_rt_enter, R.drawable.ico_return, Sub.SHOP_RT_ENTER, Sub.SHOP_RT_DELIVERY),
    SHP_RT_ENTER_INQUIRY(R.string.submenu_title_rt_inquiry, R.drawable.ico_return, Sub.SHOP_RT_ENTER_INQUIRY),

    /**
     * SHP_SYSTEM and FACT_SYSTEM carry the same six actions in the same order; CMN_SYSTEM below
     * has the first five and omits CMN_DELETE_OLD_DATA.
     */
    SHP_SYSTEM(R.string.menu_system_title, R.drawable.ico_system,
            DefaultActionSub.CMN_SCANNER_CONNECT, //바코드 연결
            DefaultActionSub.CMN_OPTIONS, // 옵션
            DefaultActionSub.CMN_UploadDb, // db업로드
            DefaultActionSub.CMN_NOTICE_UPDATE, // 최신버전 확인
            DefaultActionSub.CMN_PDA_OPERATION_TIME, // pda 구동시간
            DefaultActionSub.CMN_DELETE_OLD_DATA), // 이전 데이터 삭제

    CMN_SYSTEM(R.string.menu_system_title, R.drawable.ico_system,
            DefaultActionSub.CMN_SCANNER_CONNECT, //바코드 연결
            DefaultActionSub.CMN_OPTIONS, // 옵션
            DefaultActionSub.CMN_UploadDb, // db업로드
            DefaultActionSub.CMN_NOTICE_UPDATE, // 최신버전 확인
            DefaultActionSub.CMN_PDA_OPERATION_TIME), // pda 구동시간

    FACT_SYSTEM(R.string.menu_system_title, R.drawable.ico_system,
            DefaultActionSub.CMN_SCANNER_CONNECT, //바코드 연결
            DefaultActionSub.CMN_OPTIONS, // 옵션
            DefaultActionSub.CMN_UploadDb, // db업로드
            DefaultActionSub.CMN_NOTICE_UPDATE, // 최신버전 확인
            DefaultActionSub.CMN_PDA_OPERATION_TIME, // pda 구동시간
            DefaultActionSub.CMN_DELETE_OLD_DATA), // 이전 데이터 삭제



    ;

    List<BaseSub> mChilds = new ArrayList<>();
    int titleRes;
    int iconRes;

    /**
     * Copies the varargs array into a resizable ArrayList; a group given no children gets an empty
     * list rather than null.
     */
    SubGroup(int titleRes, int iconRes, BaseSub... childs) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        mChilds = new ArrayList<>(Arrays.asList(childs));
    }

    @Override
    public List<BaseSub> getSubs() {
        // Returns the stored list, not a copy, so edits through it persist for every caller, in
        // contrast to Sub.getSubs, which builds a new list on each call.
        return mChilds;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }
}
