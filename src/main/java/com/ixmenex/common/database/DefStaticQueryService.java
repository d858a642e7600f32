package com.ixmenex.common.database;

import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;

import java.util.List;

/**
 * The library's local queries. The SQL of each @QString method is the raw item
 * query_ + interface name in lower case + _ + method name (res/values/queries.xml). Every query
 * is limited to the session's CD_COMPANY, CD_DEPART and CD_CUSTOMER.
 */
public interface DefStaticQueryService {
    Def_Cmn CMN = StaticQuery.create(Def_Cmn.class);
    Def_Cmn_Inventory CMN_INVENTORY = StaticQuery.create(Def_Cmn_Inventory.class);
    Def_Fact_Delivery_Insp FACT_DELIVERY_INSP = StaticQuery.create(Def_Fact_Delivery_Insp.class);
    Def_Shop_Rt_Delivery SHOP_RT_DELIVERY = StaticQuery.create(Def_Shop_Rt_Delivery.class);

    interface Def_Cmn {
        /** The PRODUCT row of the barcode, or null. */
        @QString
        SelectExecuter.RetObject getProductByBarcode(@Where("BARCODE") String barcode);

        /** Whether the product of style, color and size is RFID tagged (YN_RFID 'Y'). */
        @QString
        SelectExecuter.RetBoolean isRfidProduct(@Where("CD_STYLE") String style, @Where("CD_COLOR") String color, @Where("CD_SIZE") String size);
    }

    /** Stock taking saved locally (CMN_INVENTORY_MST / _DET), one bill per date and degree. */
    interface Def_Cmn_Inventory {
        /** Every saved line of the degree, with the master's zone, TP_STOCK and YN_RFID. */
        @QString
        SelectExecuter.RetArray InventoryDetail(@Where("DT_INVENTORY") String date, @Where("CD_INVENTORY") String cdInventory);

        @QueryDelete(table = {"CMN_INVENTORY_MST", "CMN_INVENTORY_DET"})
        DeleteExecuter delete(@Where("DT_INVENTORY") String date, @Where("CD_INVENTORY") String cdInventory);

        @QueryInsert(table = "CMN_INVENTORY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter);

        @QueryInsert(table = "CMN_INVENTORY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter);

        @QueryUpdate(table = "CMN_INVENTORY_MST", whereEqual = {DefCol.CD_COMPANY, DefCol.CD_DEPART, DefCol.CD_CUSTOMER})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean sent, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_INVENTORY") String date, @Where("CD_INVENTORY") String cdInventory);
    }

    /** FACT_DELIVERY_INSP_MST / _DET / FACT_DELIVERY_TARGET_DET; a bill is identified by CD_BILL. */
    interface Def_Fact_Delivery_Insp {
        /** Bills of DT_BILL in [from, to]; a null sent flag lists sent and unsent bills. */
        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String from, @Where("DT_TO") String to, @Where("YN_TRANS") Boolean sent);

        /** TOTAL_BOX, TRANS_BOX and NON_BOX of the bills in [from, to]. */
        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String from, @Where("DT_TO") String to);

        @QString
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /** The scanned UIDs of the bill. */
        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        /** The style / degree pairs of the product master whose style contains the text (CD_STYLE, DS_DEGREE). */
        @QString
        SelectExecuter.RetArray getStyleDegree(@Where("DS_SEARCH") String text);

        /** CD_BILL: the greatest bill number of the date (absent when the date has none). */
        @QString
        SelectExecuter.RetObject getLastBill(@Where("DT_BILL") String dtBill);

        /** The UIDs already saved in another bill. */
        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill,
                                                @Where(type = Where.Type.IN, value = "CD_UID") List<String> uids);

        /** The UIDs found among the tags issued to the factory (RFID_UID). */
        @QString
        SelectExecuter.RetArray checkIsExistAtTarget(@Where(type = Where.Type.IN, value = "CD_UID") List<String> uids);

        @QueryUpdate(table = "FACT_DELIVERY_INSP_MST", whereEqual = {DefCol.CD_COMPANY, DefCol.CD_DEPART, DefCol.CD_CUSTOMER})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean sent, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        @QueryDelete(table = {"FACT_DELIVERY_INSP_MST", "FACT_DELIVERY_INSP_DET", "FACT_DELIVERY_TARGET_DET"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QueryInsert(table = "FACT_DELIVERY_INSP_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter);

        @QueryInsert(table = "FACT_DELIVERY_INSP_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter);

        @QueryInsert(table = "FACT_DELIVERY_TARGET_DET")
        InsertExecuter insertTargetDetail(InsertExecuter.OnParamSetter setter);
    }

    /** Head-office return orders (SHOP_RT_TARGET*) and the local bills (SHOP_RT_DELIVERY_MST / _DET). */
    interface Def_Shop_Rt_Delivery {
        /** Every order line with YN_SAVE, CD_BILL and YN_TRANS of its saved bill. */
        @QString
        SelectExecuter.RetArray getTargetList();

        /** The lines of a saved bill: its rows plus the ordered lines it has none of (QTY 0). */
        @QString
        SelectExecuter.RetArray getTargetDetailSaved(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String from, @Where("DT_TO") String to, @Where("YN_TRANS") Boolean sent);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String from, @Where("DT_TO") String to);

        /** The saved rows of the bill (as stored). */
        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QueryUpdate(table = "SHOP_RT_DELIVERY_MST", whereEqual = {DefCol.CD_COMPANY, DefCol.CD_DEPART, DefCol.CD_CUSTOMER})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean sent, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        @QueryDelete(table = {"SHOP_RT_DELIVERY_MST", "SHOP_RT_DELIVERY_DET"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QueryInsert(table = "SHOP_RT_DELIVERY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter);

        @QueryInsert(table = "SHOP_RT_DELIVERY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter);
    }
}
