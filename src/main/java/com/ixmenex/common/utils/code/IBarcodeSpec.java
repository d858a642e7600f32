package com.ixmenex.common.utils.code;

import android.content.Context;

/**
 * An app's barcode kind: whether a code is of it, and the toast for a code that is not.
 */
public interface IBarcodeSpec {
    boolean is(String code);

    void showErrorToast(Context ctx, String code);
}
