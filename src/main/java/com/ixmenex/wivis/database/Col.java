/*
 * Holds the string keys that name the columns used by the app's business logic and by its WMS
 * batch queries. Each value is the literal text handed to the query layer, so annotations in
 * StaticQueryService such as @Where(Col.DT_PACKING) or @Set(Col.DS_TRANS_RESULT) bind to whatever
 * string is stored here. Because Col extends DefCol, code naming Col reaches both these keys and
 * those DefCol declares through one class.
 */
package com.ixmenex.wivis.database;

import com.ixmenex.common.database.DefCol;

/**
 * Apart from QT_BATCH and DOWNLOAD_URL, every value here is spelled exactly like its constant's
 * name. Renaming a value changes the column text in every query annotation that cites it, so the
 * value must match what the queries and result rows use.
 */
public class Col extends DefCol{

    //비즈니스 로직에서 사용하는 컬럼명.
    public static final String TOTAL_BOX = "TOTAL_BOX";                 //box total
    /**
     * Like TOTAL_BOX above, this key belongs to the business-logic group, which is not cited by
     * any StaticQueryService annotation; its text is only whatever callers look up in rows or
     * maps.
     */
    public static final String NON_BOX = "NON_BOX";                     //box 미스캔수량
    public static final String NO_DPBOX = "NO_DPBOX";                   //배송박스번호
    public static final String TRANS_BOX = "TRANS_BOX";                 //전송박스수량
    public static final String CHECK_RFIDUID = "CHECK_RFIDUID";         //rfid 전송확인
    public static final String ERR_MSG = "ERR_MSG";                     //에러 메세지
    public static final String OUT_RFIDUID = "OUT_RFIDUID";             //출고안된 rfid tag
    public static final String UN_TAG = "UN_TAG";                       //미스캔 rfid tag
    public static final String EQUIP_NUM = "EQUIP_NUM";                 //명판 검사후 장비번호
    /**
     * The existing note ties this serial-number key to the packing system's POP screen, so a
     * change here has to match that screen's data.
     */
    public static final String NO_SIZESEQ = "NO_SIZESEQ";               //명판시리얼번호(팩킹시스템 POP 화면용)

    //WMS 예비배치 데이터처리용 컬럼명.
    public static final String CD_ID = "CD_ID";                         //로그인아이디
    public static final String CD_PWD = "CD_PWD";                       //비밀번호
    public static final String CD_REASON = "CD_REASON";                 //사유코드
    public static final String CD_PARCEL = "CD_PARCEL";                 //팔렛트번호
    public static final String CD_CODETYPE = "CD_CODETYPE";             //코드타입
    public static final String CD_SERIALNUM = "CD_SERIALNUM";           //일련번호
    public static final String CD_RETURN = "CD_RETURN";                 //반품여부
    public static final String CD_BOXNUM = "CD_BOXNUM";                 //박스번호
    /**
     * CD_ID, CD_PWD and CD_REASON above start the WMS batch group, which runs from there to
     * DS_TRANS_RESULT.
     */
    public static final String CD_PREENTBILL = "CD_PREENTBILL";         //예비배치전표번호
    public static final String CD_RETURNBILL = "CD_RETURNBILL";         //회수요청전표번호
    public static final String CD_DELIVERYBILL = "CD_DELIVERYBILL";     //배송전표번호
    public static final String CD_SILSABILL = "CD_SILSABILL";           //실사전표번호
    /**
     * Fact_Trans.updateTrans lists this key among its whereEqual columns, so the rows it updates
     * are matched on the supplier column as well as on the packing date and box number.
     */
    public static final String CD_SUPPLIER = "CD_SUPPLIER";             //공급업체
    public static final String CD_ZONE = "CD_ZONE";                     //저장구역
    public static final String CD_DP = "CD_DP";                         //배치구역 위치
    public static final String CD_ETC = "CD_ETC";                       //기타사항(별칭)
    /**
     * Shop_Rt_Delivery.getTarget and getTargetDetail both bind their first argument to this key.
     */
    public static final String TM_REGIST = "TM_REGIST";                 //배치시각
    public static final String DT_TARGET = "DT_TARGET";                 //대상일자
    public static final String DT_STOCK = "DT_STOCK";                   //재고일자
    public static final String DT_APPLY = "DT_APPLY";                   //최신재고일자
    public static final String DT_PREENT = "DT_PREENT";                 //예비배치적용일자
    public static final String DT_RETURN = "DT_RETURN";                 //회수일자
    /**
     * DT_REGIST and DT_BILL carry the same note but are separate strings, so they name different
     * columns. DT_BILL is the date key for every Wms_PickingInsp lookup and for
     * Fact_DeliveryInsp.getNewestBill.
     */
    public static final String DT_REGIST = "DT_REGIST";                 //전표 일자
    public static final String DT_BILL = "DT_BILL";                     //전표 일자
    public static final String DT_RT = "DT_RT";                         //전송 일자
    public static final String DT_SILSA = "DT_SILSA";                   //실사일자
    public static final String DT_WORK = "DT_WORK";                     //작업일자
    public static final String DT_DELIVERY = "DT_DELIVERY";             //배송일자
    public static final String DT_PAS = "DT_PAS";                       //창고불출일자
    /**
     * DT_FROM and DT_TO are bound as the two ends of a date range by getTransStatus and
     * getTransList in Wms_PickingInsp and by Fact_Trans.getDetailList.
     */
    public static final String DT_FROM = "DT_FROM";                     //기준일자(From)
    public static final String DT_TO = "DT_TO";                         //기준일자(To)
    /**
     * Fact_DeliveryInsp pairs this key with CD_BOXNUM to pick out one box record in existBill,
     * getDetail, delete and getExistUidListFromOtherWork, and Fact_Trans.updateTrans uses the same
     * pair.
     */
    public static final String DT_PACKING = "DT_PACKING";               //포장일자
    public static final String DT_RFIDRET = "DT_RFIDRET";               //전산전송일자(반품)
    public static final String DT_RFIDENT = "DT_RFIDENT";               //전산전송일자(입고)
    public static final String YN_ERR = "YN_ERR";                       //전송여부
    public static final String YN_USE = "YN_USE";                       //사용여부
    public static final String YN_WAYBILL_USED = "YN_WAYBILL_USED";     //운송장 발행 여부
    public static final String QT_PREENT = "QT_PREENT";                 //예비배치수량
    public static final String QT_STYLE = "QT_STYLE";                   //스타일 총수량
    public static final String QT_TAKING = "QT_TAKING";                 //고객이받을수 수량
    public static final String QT_FILLUP = "QT_FILLUP";                 //fillup
    public static final String QT_RETURN = "QT_RETURN";                 //회수
    public static final String QT_DELIVERY = "QT_DELIVERY";             //재고
    public static final String QT_CHECK = "QT_CHECK";                   //실사
    public static final String QT_DIFF = "QT_DIFF";                     //차이
    /**
     * The stored text is "QT_BETCH", the same BETCH spelling used by QT_BETCH1 to QT_BETCH3 and
     * TP_BETCH, so lookups through this constant use that text rather than the constant's name.
     */
    public static final String QT_BATCH = "QT_BETCH";                   //배치서류 수량
    public static final String QT_CNT = "QT_CNT";                       //회수건수
    public static final String QT_BASE = "QT_BASE";                     //기준수량
    public static final String QT_BOX = "QT_BOX";                       //박스별수량
    public static final String QT_TOT_BOX = "QT_TOT_BOX";               //전체 scan box 수량
    public static final String QT_BOXS = "QT_BOXS";                     //총박스수량
    public static final String QT_TOTAL = "QT_TOTAL";                   //전산 박스별수량
    public static final String QT_BETCH1 = "QT_BETCH1";                 //장바구니팩터
    public static final String QT_BETCH2 = "QT_BETCH2";                 //정상팩터
    public static final String QT_BETCH3 = "QT_BETCH3";                 //비정상분류
    public static final String TP_PARCEL = "TP_PARCEL";                 //팔렛트상태
    public static final String TP_BOX = "TP_BOX";                       //총박스수량
    public static final String TP_WORK = "TP_WORK";                     //작업상태
    public static final String TP_STOCK = "TP_STOCK";                   //재고상태
    public static final String TP_BETCH = "TP_BETCH";                   //배치서류
    public static final String TP_FILLUP = "TP_FILLUP";                 //fillup 상태
    public static final String TP_TRANS = "TP_TRANS";                   //전송유무
    public static final String TP_DATE = "TP_DATE";                     //일자
    public static final String TP_MACHINE = "TP_MACHINE";               //장비타입
    public static final String TP_GUBUN = "TP_GUBUN";                   //구분값(0;그룹/1:코드리스트)
    public static final String TP_MACHINEGBN = "TP_MACHINEGBN";         //기기 구분 (I : 입고마스터인식기 / O : 출고마스터인식기)
    public static final String BILL_NO = "BILL_NO";                     //전표번호
    public static final String BOX_QTY = "BOX_QTY";                     //박스수량
    public static final String DS_INVENTORY = "DS_INVENTORY";           //실사여부
    public static final String DS_RETURN = "DS_RETURN";                 //회수유무
    public static final String DS_SUPPLIER = "DS_SUPPLIER";             //공급업체명
    public static final String DS_SPACE = "DS_SPACE";                   //저장위치
    public static final String DS_PHONE = "DS_PHONE";                   //전화번호
    public static final String DS_BILL = "DS_BILL";
    public static final String DS_USER = "DS_USER";                     //사유자(명판발행확인)
    public static final String DS_LAYER = "DS_LAYER";                   //부 호
    public static final String DS_BOX = "DS_BOX";                       //박스수량
    public static final String DS_BOXNO = "DS_BOXNO";                   //박스번호
    public static final String DS_ZONE = "DS_ZONE";                     //배치구역
    public static final String DS_PARCEL = "DS_PARCEL";                 //팔렛트번호
    public static final String DS_TOCODE = "DS_TOCODE";                 //대상 이동장소 코드
    public static final String DS_FROMCODE = "DS_FROMCODE";             //출발 이동장소 코드
    public static final String DS_REASON = "DS_REASON";                 //불출사유
    public static final String DS_ETC = "DS_ETC";                       //기타사항(별칭)
    public static final String DS_REMARK = "DS_REMARK";                 //기타사항 및 특이사항
    public static final String DS_STYLE = "DS_STYLE";                   //스타일색상
    /**
     * Cmn.getStyleDegreeBySearch binds its search argument to this key.
     */
    public static final String DS_SEARCH = "DS_SEARCH";                 //검색 조건
    public static final String DS_COLOR = "DS_COLOR";                   //색 상
    public static final String DS_SIZE = "DS_SIZE";                     //SIZE
    public static final String DS_MSG = "DS_MSG";                       //메 세지
    public static final String DS_TRANS_RESULT = "DS_TRANS_RESULT";     //전송 결과 메세지

    /**
     * Unlike the other keys, this value is non-ASCII text, so any lookup must use this constant
     * and not a string built from its name.
     */
    public static final String DOWNLOAD_URL = "다운로드URL";
}
