/*
 * Defines the column headers that list views use to build their tables. Each constant holds one
 * Properties object built from a title string resource, a width and, for some, a column type. The
 * constructor defaults a missing type to NONE, and the AbstHeader getters read title, width and
 * type from that object.
 */
package com.ixmenex.wivis.form;

import com.ixmenex.R;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;

/**
 * Column headers for ListViews of 'WiVIS' service.
 */
public enum Header implements AbstHeader {

  /**
   * Index is typed INDEX, and Check uses -1 instead of a title resource with type CHECKBOX; both
   * are 30 wide.
   */
  Index(Properties.build(R.string.header_no,30, Type.INDEX)),
  Check(Properties.build(-1, 30, Type.CHECKBOX)),

  CD_STYLE(Properties.build(R.string.header_cd_style, 100)),
  /**
   * Quantity columns are built with Type.SUM, while columns built with two arguments rely on the
   * constructor for their type.
   */
  QT(Properties.build(R.string.header_qt, 45, Type.SUM)),
  DT_BILL(Properties.build(R.string.header_dt, 85)),
  DS_TRANS(Properties.build(R.string.header_ds_trans_result, 400)),
  CD_BILL(Properties.build(R.string.header_cd_bill, 115)),
  CD_BOXNUM(Properties.build(R.string.header_cd_boxno, 90)),
  /**
   * Some columns share a title resource: CD_BOXNUM and DS_BOXNUM, DS_TRANS and DS_TRANSRESULT, and
   * DT, DT_BILL and DT_TARGET. They look the same in a header and differ only by constant.
   */
  DS_BOXNUM(Properties.build(R.string.header_cd_boxno, 90)),
  DT_TRANS(Properties.build(R.string.header_dt_trans, 85)),
  DS_TRANSRESULT(Properties.build(R.string.header_ds_trans_result, 400)),
  CD_DEPART(Properties.build(R.string.header_cd_depart, 45)),
  DS_DEPART(Properties.build(R.string.header_ds_depart,120)),
  YN_AUTH(Properties.build(R.string.header_yn_auth,35)),
  CD_WAYBILL(Properties.build(R.string.header_ds_waybill,130)),
  CD_ASSORT(Properties.build(R.string.common_assort_no,130)),
  TP_PARCEL(Properties.build(R.string.header_tp_parcel, 45)),
  DS_ASN(Properties.build(R.string.header_ds_asn, 130)),
  CD_DP(Properties.build(R.string.header_cd_dp, 60)),

  CD_PROD(Properties.build(R.string.header_cd_prod, 150)),
  DS_STYLE(Properties.build(R.string.header_ds_style, 160)),
  CD_COLOR(Properties.build(R.string.header_cd_color, 35)),
  DS_COLOR(Properties.build(R.string.c_header_ds_color, 75)),
  CD_SIZE(Properties.build(R.string.header_cd_size, 35)),
  DS_SIZE(Properties.build(R.string.c_header_ds_size, 55)),
  DS_DEGREE(Properties.build(R.string.header_ds_degree, 35)),

  QT_BOX(Properties.build(R.string.header_qt_box, 45, Type.SUM)),
  QT_DELIVERY(Properties.build(R.string.header_qt_delivery, 45, Type.SUM)),
  QT_ENTER(Properties.build(R.string.header_qt_enter, 45, Type.SUM)),
  QT_PREENT(Properties.build(R.string.header_qt_preent, 45, Type.SUM)),
  QT_RETURN(Properties.build(R.string.header_qt_return, 45, Type.SUM)),
  QT_INSP(Properties.build(R.string.header_qt_insp, 45, Type.SUM)),
  QT_STOCK(Properties.build(R.string.header_qt_stock, 45, Type.SUM)),
  QT_TAKING(Properties.build(R.string.header_qt_taking, 45, Type.SUM)),
  QT_BASE(Properties.build(R.string.header_qt_base, 45, Type.SUM)),
  QT_FILLUP(Properties.build(R.string.header_qt_fillup, 45, Type.SUM)),
  QT_ORDER(Properties.build(R.string.header_qt_order, 45, Type.SUM)),
  QT_TOTAL(Properties.build(R.string.header_qt_total, 45, Type.SUM)),
  CD_ERROR(Properties.build(R.string.header_cd_error, 250)),
  DS_ERROR(Properties.build(R.string.header_ds_error, 250)),
  DS_REMARK(Properties.build(R.string.header_ds_remark, 250)),

  CD_NTRANS(Properties.build(R.string.header_cd_ntrans, 200)),
  DS_NTRANS(Properties.build(R.string.header_ds_ntrans, 200)),
  DS_BARCODE(Properties.build(R.string.header_ds_barcode, 110)),
  CD_RFIDUID(Properties.build(R.string.header_cd_rfiduid,150)),
  NO_DP(Properties.build(R.string.header_no_dp,100)),

  DT(Properties.build(R.string.header_dt, 85)),
  DT_DELIVERY(Properties.build(R.string.header_dt_ship, 85)),
  DT_RETURN(Properties.build(R.string.header_dt_return, 85)),
  DT_ENTER(Properties.build(R.string.header_dt_enter, 85)),
  DT_ORDER(Properties.build(R.string.header_dt_order, 85)),
  DT_TARGET(Properties.build(R.string.header_dt, 85)),
  YN_TRANS(Properties.build(R.string.header_yn_trans, 45)),
  DT_WORK(Properties.build(R.string.header_dt_work, 85)),
  QT_INVEN(Properties.build(R.string.header_qt_inven, 45, Type.SUM)),
  QT_DIFF(Properties.build(R.string.c_header_qt_diff, 45, Type.SUM)),

  TP_INVENTORY(Properties.build(R.string.common_tp_inventory, 45)),
  CD_ZONE(Properties.build(R.string.c_header_ds_zone, 45)),

  TP_BOX(Properties.build(R.string.common_tp_box, 30)),
  TP_WORK(Properties.build(R.string.common_tp_work, 30)),

  CD_SHOP(Properties.build(R.string.header_cd_shop, 70)),
  CD_FSHOP(Properties.build(R.string.header_cd_fshop, 30)),
  CD_TSHOP(Properties.build(R.string.header_cd_tshop, 30)),
  DS_SHOP(Properties.build(R.string.header_ds_shop, 150)),
  CD_SUPPLIER(Properties.build(R.string.header_cd_supplier, 30)),
  DS_SUPPLIER(Properties.build(R.string.header_ds_supplier, 150)),

  DISPLAY(Properties.build(R.string.common_display, 150)),
  CODE(Properties.build(R.string.common_code, 30)),

  /**
   * The TEMP columns pass -1 for both title and width and are typed TEMP, so they have no fixed
   * title or width of their own.
   */
  TEMP0(Properties.build(-1, -1, Type.TEMP)),
  TEMP1(Properties.build(-1, -1, Type.TEMP)),
  TEMP2(Properties.build(-1, -1, Type.TEMP)),
  TEMP3(Properties.build(-1, -1, Type.TEMP)),
  TEMP4(Properties.build(-1, -1, Type.TEMP)),
  TEMP5(Properties.build(-1, -1, Type.TEMP)),
  TEMP6(Properties.build(-1, -1, Type.TEMP)),
  TEMP7(Properties.build(-1, -1, Type.TEMP)),
  TEMP8(Properties.build(-1, -1, Type.TEMP)),
  TEMP9(Properties.build(-1, -1, Type.TEMP)),
  ;

  /**
   * One Properties object per constant, shared by every list that uses the constant. Properties
   * has setters, as the constructor shows, so a change made through this object reaches all those
   * uses.
   */
  Properties mProperties;
  Header(Properties properties) {
    // For constants built without a type, getType then returns NONE instead of null.
    if (properties.getHeaderType() == null) {
      properties.setHeaderType(Type.NONE);
    }
    mProperties = properties;
  }

  @Override
  public Type getType() {
    // Each getter reads the shared Properties object as it is when called, so any later change to
    // it shows up here.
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
