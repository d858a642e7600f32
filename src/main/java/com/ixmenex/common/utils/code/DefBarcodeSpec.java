package com.ixmenex.common.utils.code;

/**
 * The kinds of scanned codes the library tells apart (through the app's
 * OnScannerSettingListener.discernDefBarcodeSpec / orderDiscernDefBarcodeSpec).
 */
public enum DefBarcodeSpec {
    BOX_NUMBER_ENTER, BOX_NUMBER_RETURN, BOX_NUMBER_RT_ENTER, BOX_NUMBER_RT_DELIVERY, BILL_FACT_DELIVERY_INSP, UID, PRODUCT
}
