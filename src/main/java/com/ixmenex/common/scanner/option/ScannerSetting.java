package com.ixmenex.common.scanner.option;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmenex.common.scanner.EQUIPMENT;

/** Scanner settings kept on the device: RFID power per form scanner option (VALUE_30 until set). */
public class ScannerSetting {
    private final SharedPreferences mPref;

    public ScannerSetting(Context context) {
        mPref = context.getSharedPreferences("scanner_setting", Context.MODE_PRIVATE);
    }

    public ScannerSetting setPower(AbstFormScannerOption option, Power power) {
        mPref.edit().putString("power_" + option.name(), power.name()).apply();
        return this;
    }

    public Power getPower(AbstFormScannerOption option) {
        return Power.valueOf(mPref.getString("power_" + option.name(), Power.VALUE_30.name()));
    }

    /** True only the first time it is asked for the device (its defaults are then due). */
    public boolean firstConnect(EQUIPMENT equipment) {
        if (mPref.getBoolean("defaults_" + equipment.name(), false)) {
            return false;
        }
        mPref.edit().putBoolean("defaults_" + equipment.name(), true).apply();
        return true;
    }
}
