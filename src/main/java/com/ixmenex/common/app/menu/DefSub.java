/*
 * Fixed menu entries, each opening one form fragment with a given title and icon. Every constant
 * is both a FormSub and an AbstSubGroup, so it can sit in a main menu's group list or its quick
 * menus. MenuActivity treats it as an entry because it is a BaseSub, and replaceFragment opens it
 * as a form.
 */
package com.ixmenex.common.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.form.Form_Def_Cmn_Trans;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inquiry;
import com.ixmenex.common.form.Form_Def_Shop_Return_Inquiry;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

import java.util.Collections;
import java.util.List;

/** The library's own menu entries; each opens a common screen and may stand as a group of itself. */
public enum DefSub implements FormSub, AbstSubGroup {
    /**
     * Both download entries open the same form; only the title and the name returned by getSubmenu
     * tell them apart.
     */
    CMN_DOWNLOAD(Form_Def_Cmn_Download.class, R.string.shell_menu_cmn_download, R.drawable.sel_menu_down),
    FACT_DOWNLOAD(Form_Def_Cmn_Download.class, R.string.shell_menu_fact_download, R.drawable.sel_menu_down),
    CMN_DATA_TRANS(Form_Def_Cmn_Trans.class, R.string.shell_menu_data_trans, R.drawable.sel_menu_trans),
    SHOP_ENTER_INQUIRY(Form_Def_Shop_Enter_Inquiry.class, R.string.shell_menu_shop_enter_inquiry, R.drawable.sel_menu_rt_in),
    SHOP_RETURN_INQUIRY(Form_Def_Shop_Return_Inquiry.class, R.string.shell_menu_shop_return_inquiry, R.drawable.sel_menu_return);

    /**
     * MenuActivity.openForm creates this class through its no-argument constructor and casts the
     * result to AbstSubMenuFragment.
     */
    private final Class mFormCls;
    private final int mTitleRes;
    private final int mIconRes;

    DefSub(Class formCls, int titleRes, int iconRes) {
        mFormCls = formCls;
        mTitleRes = titleRes;
        mIconRes = iconRes;
    }

    @Override
    public Class getFragmentClass() {
        return mFormCls;
    }

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }

    /** These screens have no scanner option of their own. */
    @Override
    public AbstFormScannerOption getOption() {
        return null;
    }

    @Override
    public String getSubmenu() {
        return name();
    }

    /**
     * Null is the usable state, so fill always shows these buttons and enables them.
     */
    @Override
    public MenuState state() {
        return null;
    }

    /**
     * As a group, the entry's only sub-entry is itself.
     */
    @Override
    public List<BaseSub> getSubs() {
        return Collections.singletonList(this);
    }
}
