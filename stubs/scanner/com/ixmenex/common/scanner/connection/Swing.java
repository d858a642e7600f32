package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.scanner.EQUIPMENT;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Swing Bluetooth RFID reader (vendor SDK). The real class only drives the vendor's
 * device SDK; this one has no hardware: a trigger press is fed through read(...), which runs the
 * project's own ScannerHelper path, and tag writes are kept in memory (getWrittenTags).
 */
public class Swing extends AbstScanner {
    private final List<String> mWritten = new ArrayList<>();

    @Override
    public EQUIPMENT getEquipment() {
        return EQUIPMENT.SWING;
    }

    /** One trigger press: a barcode (rfid false) or the RFID tags in range (rfid true). */
    public void read(boolean rfid, String... codes) {
        deliver(rfid, codes);
    }

    @Override
    public boolean writeTag(String uid) {
        if (!isConnected()) {
            return false;
        }
        mWritten.add(uid);
        return true;
    }

    /** Every UID written so far, oldest first. */
    public List<String> getWrittenTags() {
        return mWritten;
    }
}
