/*
 * Lists the individual menu entries, each tying a fragment class that extends AbstSubMenuFragment
 * to a title string, an icon drawable and, for most entries, a FormScannerOption. The enum
 * implements both FormSub and AbstSubGroup, so one constant can be placed in a quick menu or stand
 * in for a whole group, with getSubs wrapping the constant in a list of one. SubGroup collects
 * these constants into named groups, and Main places them in its layouts.
 */
package com.ixmenex.wivis.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuState;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.form.Form_Def_Cmn_ProductInsp;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.form.Form_Def_Cmn_RfiduidEncode;
import com.ixmenex.common.form.Form_Def_Cmn_Trans;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_LocalSeq;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection_Multi;
import com.ixmenex.common.form.Form_Def_Shop_Return_Regist_By_Boxnum;
import com.ixmenex.wivis.form.Form_Def_Shop_Inventory;
import com.ixmenex.wivis.form.Form_Def_Shop_Inventory_Inquiry;
import com.ixmenex.wivis.form.Form_Def_Wms_DeliveryInsp;
import com.ixmenex.wivis.form.Form_Def_Wms_EnterInsp;
import com.ixmenex.wivis.form.Form_Def_Wms_HangerInsp;
import com.ixmenex.wivis.form.Form_Def_Wms_Inventory;
import com.ixmenex.wivis.form.Form_Def_Wms_Inventory_Inquiry;
import com.ixmenex.wivis.form.Form_Def_Wms_ReturnInsp;
import com.ixmenex.wivis.form.Form_Fact_DeliveryInsp;
import com.ixmenex.wivis.form.Form_Shop_Rt_Delivery;
import com.ixmenex.wivis.form.Form_Shop_Rt_Enter;
import com.ixmenex.wivis.form.Form_Shop_Rt_Enter_Inquiry;
import com.ixmenex.wivis.form.Form_Wms_AssortDeliInsp;
import com.ixmenex.wivis.form.Form_Wms_EntReturnInsp;
import com.ixmenex.wivis.form.Form_Wms_EnterInsp_Multi;
import com.ixmenex.wivis.form.Form_Wms_Location_Inquiry;
import com.ixmenex.wivis.form.Form_Wms_Location_Move;
import com.ixmenex.wivis.form.Form_Wms_Location_Stock;
import com.ixmenex.wivis.form.Form_Wms_PickingInsp;
import com.ixmenex.wivis.scanner.FormScannerOption;

import java.util.ArrayList;
import java.util.List;

public enum  Sub implements FormSub, AbstSubGroup {

    //common
    CMN_Download(Form_Def_Cmn_Download.class, R.string.submenu_title_download, R.drawable.sel_menu_down),
    CMN_PRODUCT_INSP(Form_Def_Cmn_ProductInsp.class, R.string.submenu_title_product_insp, R.drawable.sel_menu_prod, FormScannerOption.CMN_PRODUCT_INSP),
    CMN_PRODUCT_SEARCH(Form_Def_Cmn_ProductSearch.class, R.string.submenu_title_product_search, R.drawable.sel_menu_prod_search , FormScannerOption.CMN_PRODUCT_SEARCH),
    /**
     * CMN_TRANS takes the CMN_PRODUCT_INSP scanner option, so getOption returns the same value for
     * both entries.
     */
    CMN_TRANS(Form_Def_Cmn_Trans.class, R.string.submenu_title_cmn_data_trans, R.drawable.sel_menu_trans, FormScannerOption.CMN_PRODUCT_INSP),

    //SHOP
    SHOP_ENTER_INSPECTION(Form_Def_Shop_Enter_Inspection.class, R.string.submenu_title_shop_enter_inspection, R.drawable.sel_menu_return, FormScannerOption.SHOP_ENTER_INSPECTION),
    SHOP_ENTER_INSPECTION_MULTI(Form_Def_Shop_Enter_Inspection_Multi.class, R.string.submenu_title_shop_enter_inspection_multi, R.drawable.sel_menu_return, FormScannerOption.SHOP_ENTER_INSPECTION_MULTI),

    SHOP_RETURN_REGIST(Form_Def_Shop_Return_Regist_By_Boxnum.class, R.string.submenu_title_shop_return_regist, R.drawable.sel_menu_return, FormScannerOption.SHOP_RETURN_REGIST),

    SHOP_RT_DELIVERY(Form_Shop_Rt_Delivery.class, R.string.submenu_title_shop_rt_delivery, R.drawable.sel_menu_rt_out, FormScannerOption.SHOP_RT_DELIVERY),

    /**
     * Uses the WMS stock-taking title resource, so the shop and WMS stock-taking entries share a
     * title but differ in form class and scanner option.
     */
    SHOP_STOCK_TACKING(Form_Def_Shop_Inventory.class, R.string.submenu_title_wms_stock_taking, R.drawable.sel_menu_stock, FormScannerOption.SHOP_STOCK_TACKING),
    SHOP_STOCK_TACKING_INQUIRY(Form_Def_Shop_Inventory_Inquiry.class, R.string.submenu_title_stock_taking_inquiry, R.drawable.sel_menu_stock),
    SHOP_RT_ENTER(Form_Shop_Rt_Enter.class, R.string.submenu_title_shp_rt_enter, R.drawable.sel_menu_rt_in,FormScannerOption.SHOP_RT_ENTER),
    SHOP_RT_ENTER_INQUIRY(Form_Shop_Rt_Enter_Inquiry.class, R.string.submenu_title_rt_inquiry, R.drawable.sel_menu_rt_in),


    //fact

    FACT_DELIVERY_INSP(Form_Def_Fact_DeliveryInsp_By_LocalSeq.class, R.string.submenu_title_fact_delivery_insp, R.drawable.sel_menu_delivery_insp, FormScannerOption.FACT_DELIVERY_INSP),
    /**
     * Shares FACT_DELIVERY_INSP's scanner option and icon but opens a different form class;
     * SubGroup.FACT_DELIVERY_INSP holds both entries.
     */
    FACT_DELIVERY_INSP_BY_BOXNUM(Form_Fact_DeliveryInsp.class, R.string.submenu_title_fact_delivery_insp_by_boxnum, R.drawable.sel_menu_delivery_insp, FormScannerOption.FACT_DELIVERY_INSP),

    //wms
    WMS_ENTER_INSP(Form_Def_Wms_EnterInsp.class, R.string.submenu_title_enter_inspection, R.drawable.sel_menu_rt_in, FormScannerOption.WMS_ENTER_INSPECTION),
    WMS_HANGER_INSP(Form_Def_Wms_HangerInsp.class, R.string.submenu_title_hanger_inspection, R.drawable.sel_menu_rt_in, FormScannerOption.WMS_HANGER_INSPECTION),
    WMS_ASSORT_DELI_INSP(Form_Wms_AssortDeliInsp.class, R.string.submenu_title_assort_deli_inspection, R.drawable.sel_menu_rt_in, FormScannerOption.WMS_ASSORT_DELI_INSPECTION),
    WMS_DELIVERY_INSP(Form_Def_Wms_DeliveryInsp.class, R.string.submenu_title_inspection_delivery, R.drawable.sel_menu_delivery_insp, FormScannerOption.WMS_DELIVERY_INSP),
    WMS_RETURN_INSP(Form_Def_Wms_ReturnInsp.class, R.string.submenu_title_inspection_return, R.drawable.sel_menu_return, FormScannerOption.WMS_RETURN_INSP),
    WMS_PURCHASE_RETURN_INSP(Form_Wms_EntReturnInsp.class, R.string.submenu_title_purchase_inspection_return, R.drawable.sel_menu_return, FormScannerOption.WMS_PURCHASE_RETURN_INSP),
    WMS_INSP_PICKING(Form_Wms_PickingInsp.class, R.string.submenu_title_inspection_picking, R.drawable.sel_menu_delivery_insp, FormScannerOption.WMS_INSP_PICKING),

    /**
     * Main lists this entry in no group or quick menu; it is reached through
     * SubGroup.WMS_ENTER_INSP.
     */
    WMS_ENTER_INSP_MULTI(Form_Wms_EnterInsp_Multi.class, R.string.sub_title_wms_enter_insp_multi, R.drawable.sel_menu_enter_insp , FormScannerOption.WMS_ENTER_INSPECTION_MULTI),

    WMS_STOCK_TACKING(Form_Def_Wms_Inventory.class, R.string.submenu_title_wms_stock_taking, R.drawable.sel_menu_stock,FormScannerOption.WMS_STOCK_TACKING),
    WMS_STOCK_TACKING_INQUIRY(Form_Def_Wms_Inventory_Inquiry.class, R.string.submenu_title_stock_taking_inquiry, R.drawable.sel_menu_stock),
    WMS_LOCATION_STOCK(Form_Wms_Location_Stock.class, R.string.submenu_title_location_stock, R.drawable.sel_menu_stock),
    WMS_LOCATION_MOVE(Form_Wms_Location_Move.class, R.string.submenu_title_location_move, R.drawable.sel_menu_stock),
    WMS_LOCATION_INQUIRY(Form_Wms_Location_Inquiry.class, R.string.submenu_title_location_inquiry, R.drawable.sel_menu_stock),

    CMN_TAG_WRITE(Form_Def_Cmn_RfiduidEncode.class, R.string.submenu_title_tag_write, R.drawable.sel_menu_tag_code),


    ;

    /**
     * Leaves mOption null, so getOption returns null for the eight entries built this way:
     * download, tag write, both stock-taking inquiries, the shop RT-enter inquiry and the three
     * location entries.
     */
    Sub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int iconRes) {
        this.mFormCls = formCls;
        this.mTitleRes = titleRes;
        this.mIconRes =iconRes;
    }

    /**
     * Used by entries that need scanner settings; the option is stored as given and handed back by
     * getOption.
     */
    Sub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int iconRes, FormScannerOption option) {
        this.mFormCls = formCls;
        this.mTitleRes = titleRes;
        this.mIconRes =iconRes;
        this.mOption = option;
    }
    /**
     * Neither constructor sets mCd_submenu or state, so getSubmenu and state() return whatever
     * other code in the package assigns, null until then.
     */
    String mCd_submenu;
    MenuState state;
    Class<? extends AbstSubMenuFragment> mFormCls;
    int mTitleRes;
    int mIconRes;
    FormScannerOption mOption;

    @Override
    public Class getFragmentClass() {
        return mFormCls;
    }

    @Override
    public List<BaseSub> getSubs() {
        // Double-brace initialization builds an anonymous ArrayList subclass holding Sub.this, so
        // each call returns a fresh one-element list, such as [CMN_PRODUCT_SEARCH] when Main.FACT
        // lists that Sub among its groups. Unlike SubGroup.getSubs, edits to the returned list are
        // not kept.
        return new ArrayList<BaseSub>(){{add(Sub.this);}};
    }

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }

    @Override
    public FormScannerOption getOption() {
        return mOption;
    }
    @Override
    public String getSubmenu() { return mCd_submenu; }

    @Override
    public MenuState state() { return state; }

}
