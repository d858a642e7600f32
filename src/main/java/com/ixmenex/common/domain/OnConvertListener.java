package com.ixmenex.common.domain;

import com.google.gson.JsonObject;

/**
 * A form's last word on a converted scan, before it is merged into a ProductList.
 * Returning null refuses the scan; the returned product (e.g. with another seq) is what gets added.
 */
public interface OnConvertListener<T> {
    Product<T> onConvertBarcode(String code, JsonObject barcode, Product<T> convertTo);

    Product<T> onConvertRfid(String code, Product<T> convertTo);
}
