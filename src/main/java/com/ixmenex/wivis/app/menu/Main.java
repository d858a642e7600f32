/*
 * Defines the fixed set of top-level menu layouts, one enum constant per layout. Each layout pairs
 * a title string resource with an ordered list of groups and an ordered list of quick-menu
 * entries. Groups come mostly from SubGroup, but a Sub or DefSub constant can also sit in the
 * group list as a one-item group. Both lists are built once per constant when the enum
 * initializes, and the getters return them without copying, so every caller shares the same
 * mutable lists.
 */
package com.ixmenex.wivis.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.app.menu.DefaultActionSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Main implements AbstMain {
    /**
     * Smallest layout: download, product inspection, product search and the five-action CMN_SYSTEM
     * group; its quick menu takes download from DefSub rather than Sub.CMN_Download.
     */
    LABEL(R.string.mainmenu_title_label,
            new AbstSubGroup[]{
                    SubGroup.CMN_DOWNLOAD,
                    SubGroup.CMN_PRODUCT_INSP,
                    SubGroup.CMN_PRODUCT_SEARCH,
                    SubGroup.CMN_SYSTEM,

            },
            new BaseSub[]{

                    DefSub.CMN_DOWNLOAD,
                    Sub.CMN_PRODUCT_INSP,
                    Sub.CMN_PRODUCT_SEARCH,
                    DefaultActionSub.CMN_SCANNER_CONNECT,
                    DefaultActionSub.CMN_OPTIONS,

            }),

    /**
     * SHOP places two DefSub values directly among its groups, which compiles only because they
     * are assignable to AbstSubGroup; its system group is SHP_SYSTEM, whose actions include
     * deleting old data.
     */
    SHOP(R.string.mainmenu_title_shop,
            new AbstSubGroup[]{
                    SubGroup.CMN_DOWNLOAD,
                    SubGroup.CMN_PRODUCT_INSP,
                    SubGroup.CMN_PRODUCT_SEARCH,
                    SubGroup.SHP_RT_ENTER,
                    SubGroup.SHP_RT_ENTER_INQUIRY,
                    SubGroup.SHP_STOCK_TACKING_INQUIRY,
                    DefSub.SHOP_ENTER_INQUIRY,
                    DefSub.SHOP_RETURN_INQUIRY,
                    SubGroup.SHP_SYSTEM,
            },
            new BaseSub[]{

                    Sub.CMN_Download,
                    Sub.SHOP_ENTER_INSPECTION_MULTI,
                    Sub.SHOP_ENTER_INSPECTION,
                    Sub.SHOP_RT_DELIVERY,
                    Sub.SHOP_RT_ENTER,
                    Sub.SHOP_RETURN_REGIST,
                    Sub.SHOP_STOCK_TACKING,

                    DefSub.CMN_DATA_TRANS,

                    Sub.CMN_PRODUCT_INSP,
                    Sub.CMN_PRODUCT_SEARCH,
            }),

    /**
     * Uses the same title resource as SHOP, so the two layouts cannot be told apart by title
     * alone.
     */
    SHOP_MANAGER(R.string.mainmenu_title_shop,
            new AbstSubGroup[]{
                    SubGroup.CMN_DOWNLOAD,
                    SubGroup.CMN_PRODUCT_INSP,
                    SubGroup.CMN_PRODUCT_SEARCH,
                    SubGroup.SHP_SYSTEM
            },
            new BaseSub[]{

                    Sub.CMN_Download,
                    Sub.SHOP_RETURN_REGIST,
                    DefSub.CMN_DATA_TRANS,

                    Sub.CMN_PRODUCT_INSP,
                    Sub.CMN_PRODUCT_SEARCH,
                    DefaultActionSub.CMN_SCANNER_CONNECT,
                    DefaultActionSub.CMN_OPTIONS,
            }),

    /**
     * The group list holds product search twice: Sub.CMN_PRODUCT_SEARCH yields
     * [CMN_PRODUCT_SEARCH] from its own getSubs, and SubGroup.CMN_PRODUCT_SEARCH wraps that same
     * Sub.
     */
    FACT(R.string.mainmenu_title_fact,
            new AbstSubGroup[]{
                    Sub.CMN_PRODUCT_SEARCH,
                    DefSub.FACT_DOWNLOAD,
                    SubGroup.CMN_PRODUCT_INSP,
                    SubGroup.CMN_PRODUCT_SEARCH,
                    SubGroup.FACT_DELIVERY_INSP,
                    DefSub.CMN_DATA_TRANS,
                    SubGroup.FACT_SYSTEM,
            },
            new BaseSub[]{

                    DefSub.FACT_DOWNLOAD,
                    Sub.FACT_DELIVERY_INSP,
                    DefSub.CMN_DATA_TRANS,
                    Sub.CMN_PRODUCT_INSP,
                    Sub.CMN_PRODUCT_SEARCH,
                    DefaultActionSub.CMN_SCANNER_CONNECT,
                    DefaultActionSub.CMN_OPTIONS,
            }),

    /**
     * WMS carries the most groups, including the three-item location group, and reuses FACT_SYSTEM
     * for its system actions.
     */
    WMS(R.string.mainmenu_title_wms,
            new AbstSubGroup[]{
                    SubGroup.CMN_DOWNLOAD,
                    SubGroup.CMN_PRODUCT_INSP,
                    SubGroup.CMN_PRODUCT_SEARCH,
                    SubGroup.WMS_ENTER_INSP,
                    SubGroup.WMS_DELIVERY_INSP,
                    SubGroup.WMS_RETURN_INSP,
                    SubGroup.WMS_LOCATION,
                    SubGroup.WMS_STOCK_TACKING,
                    SubGroup.WMS_STOCK_TACKING_INQUIRY,
                    SubGroup.CMN_TRANS,
                    SubGroup.FACT_SYSTEM,
            },
            new BaseSub[]{
                    Sub.CMN_Download,
                    Sub.CMN_TAG_WRITE,
                    Sub.CMN_PRODUCT_INSP,
                    Sub.WMS_ENTER_INSP,
                    Sub.WMS_PURCHASE_RETURN_INSP,
                    Sub.WMS_HANGER_INSP,
                    Sub.WMS_DELIVERY_INSP,
                    Sub.WMS_ASSORT_DELI_INSP,
                    Sub.WMS_RETURN_INSP,
                    Sub.WMS_INSP_PICKING,
                    Sub.WMS_STOCK_TACKING,
                    Sub.CMN_TRANS,

                    DefaultActionSub.CMN_OPTIONS,
                    DefaultActionSub.CMN_SCANNER_CONNECT,
            })
    ;

    /**
     * Copies each array into a new ArrayList in array order; Arrays.asList alone would give a
     * fixed-size view backed by the array. An empty array gives an empty list.
     */
    Main(int titleRes, AbstSubGroup[] groups, BaseSub[] quickMenus) {
        this.titleRes = titleRes;
        mAryGroup = new ArrayList<>(Arrays.asList(groups));
        mAryQuickMenu = new ArrayList<>(Arrays.asList(quickMenus));
    }

    int titleRes;
    String mMenuType;
    ArrayList<AbstSubGroup> mAryGroup;
    ArrayList<BaseSub> mAryQuickMenu;

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public String getMenuType() {
        return mMenuType;
    }

    @Override
    public List<AbstSubGroup> getGroups() {
        // The stored list itself is returned, and each constant is a single shared instance, so an
        // edit made here changes the layout for every later caller.
        return mAryGroup;
    }

    @Override
    public List<BaseSub> getQuickMenus() {
        return mAryQuickMenu;
    }

}
