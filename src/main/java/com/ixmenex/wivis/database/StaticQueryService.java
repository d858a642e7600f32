/*
 * Declares the annotated query methods the app runs against its local tables, grouped by work
 * area: common UID and style lookups, shop delivery targets, factory delivery inspection, WMS
 * picking inspection, and factory transfer results. Each group is an interface turned into a
 * shared instance by StaticQuery.create, and each method's annotations state its query text or
 * target table. Parameters become WHERE conditions or SET values under the Col key they name.
 * Master and detail tables go in pairs, so deletes list both tables and inserts come as
 * insertMaster and insertDetail.
 */
package com.ixmenex.wivis.database;

import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.StaticQuery;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.wivis.R;

import java.util.List;

public interface StaticQueryService{
    /**
     * Interface fields are implicitly public static final, so each of these instances is built
     * once, when StaticQueryService is initialized, and shared by every caller.
     */
    Cmn CMN = StaticQuery.create(Cmn.class);
    Fact_DeliveryInsp FACT_DELIVERY_INSP = StaticQuery.create(Fact_DeliveryInsp.class);
    Wms_PickingInsp WMS_PICKING_INSP = StaticQuery.create(Wms_PickingInsp.class);
    Fact_Trans FACT_TRANS = StaticQuery.create(Fact_Trans.class);
    Shop_Rt_Delivery SHOP_RT_DELIVERY = StaticQuery.create(Shop_Rt_Delivery.class);

    interface Cmn {
        /**
         * With Where.Type.IN, the whole uid list is bound as one IN condition on CD_RFIDUID rather
         * than as one equality per element.
         */
        @QString
        SelectExecuter.RetArray getExistUid(@Where(type = Where.Type.IN, value = "CD_RFIDUID") List<String> uids);

        @QString(R.raw.query_getStyleDegree)
        SelectExecuter.RetArray getStyleDegreeBySearch(@Where(Col.DS_SEARCH) String ds_search);
    }

    interface Shop_Rt_Delivery {
        /**
         * getTarget returns a single row and also filters on NO_LINE. getTargetDetail below
         * returns every matching row and has no line filter.
         */
        @QString(R.raw.query_shop_rt_delivery_getTarget)
        SelectExecuter.RetObject getTarget(
            @Where(Col.DT_TARGET) String dt_target,
            @Where("CD_TARGET") String cd_target,
            @Where("TP_TARGET") String tp_target,
            @Where("CD_TSHOP") String cd_tshop,
            @Where("NO_LINE") String no_line,
            @Where("YN_RFID") boolean yn_rfid
        );

        @QString(R.raw.query_shop_rt_delivery_getTargetDetail)
        SelectExecuter.RetArray getTargetDetail(
            @Where(Col.DT_TARGET) String dt_target,
            @Where("CD_TARGET") String cd_target,
            @Where("TP_TARGET") String tp_target,
            @Where("CD_TSHOP") String cd_tshop,
            @Where("YN_RFID") boolean yn_rfid
        );
    }

    /**
     * A box here is keyed by packing date plus box number. delete names both
     * FACT_DELIVERY_INSP_MST and FACT_DELIVERY_INSP_DET with the same key, so one call clears a
     * box's header and its lines. getExistUidListFromOtherWork binds its wrt_bill_dt and bill_no
     * arguments under those same packing-date and box keys. getNewestBill instead filters on
     * DT_BILL.
     */
    interface Fact_DeliveryInsp{
        // 입고 체크
        @QString
        SelectExecuter.RetBoolean existBill(@Where(Col.DT_PACKING) String packingDt,
                                            @Where(Col.CD_BOXNUM) String boxNo);

        /** 박스조회 */
        @QString
        SelectExecuter.RetArray getBillList(@Where(Col.DT_PACKING) String packingDt);

        /** 마스터에 존재하는 UID List **/
        @QString
        SelectExecuter.RetArray getExistUidListFromMaster(@Where(type = Where.Type.IN, value = "CD_RFIDUID") List<String> uids);

        /** 기존 피킹 작업 존재 TAG List **/
        @QString
        SelectExecuter.RetArray getExistUidListFromOtherWork(@Where(type = Where.Type.IN, value = "CD_RFIDUID") List<String> uids,
                                                      @Where(Col.DT_PACKING) String wrt_bill_dt,
                                                      @Where(Col.CD_BOXNUM) String bill_no);

        /** 최근 박스 조회 */
        @QString
        SelectExecuter.RetObject getNewestBill(@Where(Col.DT_BILL) String billDt);

        /** 상세 조회 */
        @QString
        SelectExecuter.RetArray getDetail(@Where(Col.DT_PACKING) String dt, @Where(Col.CD_BOXNUM) String boxNo);

        /** 스타일 조회 */
        @QString
        SelectExecuter.RetArray getStyleList();

        /** 전표 삭제 */
        @QueryDelete(table = {"FACT_DELIVERY_INSP_MST", "FACT_DELIVERY_INSP_DET"})
        DeleteExecuter delete(@Where(Col.DT_PACKING) String dt, @Where(Col.CD_BOXNUM) String billNo);

        /** 디비저장 */
        @QueryInsert(table = "FACT_DELIVERY_INSP_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * insertMaster writes to the MST table, while insertDetail above writes to the DET table.
         * In both, the caller's OnParamSetter supplies the column values.
         */
        @QueryInsert(table = "FACT_DELIVERY_INSP_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);
    }

    /**
     * A bill here is keyed by DT_BILL plus the literal CD_BILL column. updateTrans also matches on
     * the whereEqual columns, which get no method parameter. getTransList takes a boxed Boolean,
     * unlike the primitive flag in Fact_Trans.getDetailList.
     */
    interface Wms_PickingInsp{
        /** 입고전표 삭제 */
        @QueryDelete(table = {"WMS_PICKING_INSP_MST", "WMS_PICKING_INSP_DET"})
        DeleteExecuter delete(@Where(Col.DT_BILL) String billDate, @Where("CD_BILL") String billNo);

        /** 입고전표 디비저장 */
        @QueryInsert(table = "WMS_PICKING_INSP_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        /** 입하 스타일 디비저장 */
        @QueryInsert(table = "WMS_PICKING_INSP_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /** 입고전표 조회 */
        @QString
        SelectExecuter.RetObject getMaster(@Where(Col.DT_BILL) String dt, @Where("CD_BILL") String billNo);

        /** 입고스타일 조회 */
        @QString
        SelectExecuter.RetArray getDetail(@Where(Col.DT_BILL) String dt, @Where("CD_BILL") String billNo);

        /** 스타일&색상&차수 조회 */
        @QString
        SelectExecuter.RetArray getTransDetail(@Where(Col.DT_BILL) String dt, @Where("CD_BILL") String billNo);

        /** rfid전송 전표 총 건수와 스캔완료 건수 조회 */
        @QString
        SelectExecuter.RetObject getTransStatus(@Where(Col.DT_FROM) String dtFrom, @Where(Col.DT_TO) String dtTo);

        /** rfid전송할 전표 list 조회 */
        @QString
        SelectExecuter.RetArray getTransList(@Where(Col.DT_FROM) String dtFrom, @Where(Col.DT_TO) String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        /** 이미 사용된 UID list 조회 */
        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where(Col.DT_BILL) String dt, @Where("CD_BILL") String billNo,
                                                @Where(type = Where.Type.IN, value = "CD_UID") List<String> uids);

        /** 전송 성공 후처리 */
        @QueryUpdate(table = "WMS_PICKING_INSP_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                    @Where(Col.DT_BILL) String dt, @Where("CD_BILL") String billNo);
    }

    /**
     * updateTrans sets YN_TRANS from a String, whereas Wms_PickingInsp.updateTrans sets the same
     * column name from a boolean. The two write different tables, so each must hand over the value
     * form its table expects.
     */
    interface Fact_Trans{
        /** 전송 결과 저장 */
        @QueryUpdate(table = "FACT_DELIVERY_INSP_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "DS_MACHINE", Col.CD_SUPPLIER})
        UpdateExecuter updateTrans(@Set("YN_TRANS") String ynTrans, @Set("DT_TRANS") String dtTrans, @Set(Col.DS_TRANS_RESULT) String dsTransResult,
                                    @Where(Col.DT_PACKING) String dtPacking, @Where(Col.CD_BOXNUM) String cdBoxnum);

        /** 전송할 전표 list 조회 */
        @QString
        SelectExecuter.RetArray getDetailList( @Where(Col.DT_FROM) String dtFrom, @Where(Col.DT_TO) String dtTo, @Where("YN_TRANS") boolean ynTrans);
    }
}
