/*
 * Supplies the column definitions the common lists draw from: each constant wraps one Properties
 * built from a title resource, a width and, for some, a column type, and the AbstHeader getters
 * read straight from it. The constructor gives the column type a NONE default when
 * Properties.build leaves it unset, so plain text columns need only a title and a width. A
 * constant is created once, so a change to its Properties reaches every list that uses that
 * column.
 */
package com.ixmenex.common.form;

import com.ixmenex.R;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;

/**
 * Column headers of the common library's lists, shaped like the app's own Header enum: each
 * constant holds one Properties (default title, width and type) shared by every list using it.
 */
public enum DefHeader implements AbstHeader {
    Index(Properties.build(R.string.header_no, 30, Type.INDEX)),
    /**
     * The title resource is -1 here. UsDlgModify sets a title only when the resolved resource is
     * above 0, so dialogs show these cells with no title.
     */
    Check(Properties.build(-1, 30, Type.CHECKBOX)),

    CD_BILL(Properties.build(R.string.header_cd_bill, 115)),
    CD_WAYBILL(Properties.build(R.string.header_ds_waybill, 130)),
    DS_BOXNUM(Properties.build(R.string.header_cd_boxno, 90)),
    DT_BILL(Properties.build(R.string.header_dt, 85)),
    DT_TRANS(Properties.build(R.string.header_dt_trans, 85)),
    DS_TRANS(Properties.build(R.string.header_ds_trans_result, 400)),
    YN_TRANS(Properties.build(R.string.header_yn_trans, 45)),

    CD_PROD(Properties.build(R.string.header_cd_prod, 150)),
    CD_STYLE(Properties.build(R.string.header_cd_style, 100)),
    DS_STYLE(Properties.build(R.string.header_ds_style, 160)),
    CD_COLOR(Properties.build(R.string.header_cd_color, 35)),
    CD_SIZE(Properties.build(R.string.header_cd_size, 35)),
    DS_DEGREE(Properties.build(R.string.header_ds_degree, 35)),
    DS_PROD_INFO(Properties.build(R.string.views_header_ds_prod_info, 250)),
    DS_BARCODE(Properties.build(R.string.header_ds_barcode, 110)),
    CD_RFIDUID(Properties.build(R.string.header_cd_rfiduid, 150)),
    CD_SUPPLIER(Properties.build(R.string.header_cd_supplier, 30)),
    DS_SUPPLIER(Properties.build(R.string.header_ds_supplier, 150)),
    DS_LOCATION(Properties.build(R.string.common_location, 150)),
    DS_REMARK(Properties.build(R.string.header_ds_remark, 250)),
    DISPLAY(Properties.build(R.string.common_display, 150)),

    /**
     * QT and QTY share one title resource and one width, so they look alike in a list. They, and
     * the two quantity columns after them, are the only ones typed SUM.
     */
    QT(Properties.build(R.string.header_qt, 45, Type.SUM)),
    QTY(Properties.build(R.string.header_qt, 45, Type.SUM)),
    QT_TARGET(Properties.build(R.string.views_header_qt_target, 45, Type.SUM)),
    QT_STOCK(Properties.build(R.string.header_qt_stock, 45, Type.SUM)),

    TP_ASSORT(Properties.build(R.string.views_header_tp_assort, 60)),
    TP_INVENTORY(Properties.build(R.string.common_tp_inventory, 45)),
    TP_PRODUCT(Properties.build(R.string.views_header_tp_product, 45)),
    TP_WORK(Properties.build(R.string.common_tp_work, 30)),

    /**
     * TEMP columns pass -1 for both the title resource and the width: hidden unless a list gives
     * them a width.
     */
    TEMP0(Properties.build(-1, -1, Type.TEMP)),
    TEMP1(Properties.build(-1, -1, Type.TEMP)),
    ;

    /** Shared by every list that uses the constant. */
    Properties mProperties;

    DefHeader(Properties properties) {
        // Constants built with two arguments reach this point with no header type. Setting NONE
        // here means getType gives NONE rather than null for them.
        if (properties.getHeaderType() == null) {
            properties.setHeaderType(Type.NONE);
        }
        mProperties = properties;
    }

    @Override
    public Type getType() {
        // Each getter reads the shared Properties on every call, so a later change to it shows in
        // every list at once.
        return mProperties.getHeaderType();
    }

    @Override
    public int getTitleRes() {
        return mProperties.getTitleRes();
    }

    @Override
    public int getWidth() {
        return mProperties.getWidth();
    }
}
