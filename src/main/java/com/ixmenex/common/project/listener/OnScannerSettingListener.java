package com.ixmenex.common.project.listener;

import com.google.gson.JsonObject;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.code.DefBarcodeSpec;

/** The app's scanner and product settings. */
public interface OnScannerSettingListener {
    boolean discernDefBarcodeSpec(DefBarcodeSpec type, String code);

    /** Lower values are tried first when several specs accept a code. */
    int orderDiscernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec);

    AbstScanner.Filter getDefaultFilter();

    Class<? extends AbstFormScannerOption> getAbstFormScannerOptionImpl();

    /** Devices offered by the scanner-connect action. */
    EQUIPMENT[] useScanner();

    JsonObject onConvertBarcodeToProduct(String barcode);

    String displayProduct(Product.Field field, Product product);

    /** Applied to a device when it is connected. */
    void onDefaultSetting(AbstScanner scanner, ScannerSetting scannerSetting);
}
