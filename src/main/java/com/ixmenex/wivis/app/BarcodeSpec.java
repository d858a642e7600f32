/*
 * Classifies a scanned code by its length alone: an assort code has 16 characters and a waybill
 * 14. Each constant also shows a toast with its required digit count, and parse picks the first
 * constant that matches.
 */
package com.ixmenex.wivis.app;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.code.IBarcodeSpec;

public enum BarcodeSpec implements IBarcodeSpec {
    CD_ASSORT {
        @Override
        public boolean is(String code) {
            return code.length() == 16;
        }

        @Override
        public void showErrorToast(Context ctx, String code) {
            UsToast.show(ctx, R.string.msg_input_assort_digit, 16);
        }
    },
    CD_WAYBILL {
        @Override
        public boolean is(String code) {
            return code.length() == 14;
        }

        @Override
        public void showErrorToast(Context ctx, String code) {
            UsToast.show(ctx, R.string.msg_input_waybill_digit, 14);
        }
    };

    public static BarcodeSpec parse(String code, BarcodeSpec defValue, BarcodeSpec... values) {
        // The default is tried before the others, so it wins when several match. A 14-character
        // code with default CD_ASSORT and CD_WAYBILL in values returns CD_WAYBILL, and a
        // 15-character code returns null.
        if (defValue.is(code)) return defValue;
        for (BarcodeSpec value : values) if (value.is(code)) return value;
        return null;
    }
}
