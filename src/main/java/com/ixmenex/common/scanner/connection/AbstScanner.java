package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.option.Power;

/** A scanner device. Its reads go through deliver to ScannerHelper, which hands them to the open form. */
public abstract class AbstScanner {
    /** RFID tag filter: true means the tag is accepted. */
    public interface Filter {
        boolean accept(String code);
    }

    private boolean mConnected;
    private Power mPower = Power.VALUE_30;

    public abstract EQUIPMENT getEquipment();

    /** Writes the UID into the tag in front of the device; false when nothing was written. */
    public abstract boolean writeTag(String uid);

    public boolean connect() {
        mConnected = true;
        return true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setPower(Power power) {
        mPower = power;
    }

    public Power getPower() {
        return mPower;
    }

    /** One trigger press: a barcode (rfid false) or the tags read (rfid true). */
    protected void deliver(boolean rfid, String... codes) {
        if (mConnected) {
            ScannerHelper.onRead(this, rfid, codes);
        }
    }
}
