package com.ixmenex.wivis.webservice.model;

public class WmsLocationProduct<T> {
    /**
     * Left unset, YN_EXIST is false and QT_TOTAL is 0.
     */
    public boolean YN_EXIST;        // 재고 존재여부.
    public String CD_PROD;          // 상품번호.
    public String DS_REMARK;        // 상품설명.
    public String DS_BARCODE;       // 상품바코드 번호.
    public String CD_SIZE;          // 제품 사이즈.
    public int    QT_TOTAL;         // 재고 수량.

    public T INFO;
}
