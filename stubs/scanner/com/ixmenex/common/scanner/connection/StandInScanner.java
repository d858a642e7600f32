package com.ixmenex.common.scanner.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN part shared by the device stand-ins Bluebird, C72 and Swing: the real classes only drive the
 * vendors' device SDKs; these have no hardware. A trigger press is fed through read(...), which runs the
 * project's own ScannerHelper path, and tag writes are kept in memory (getWrittenTags).
 */
public abstract class StandInScanner extends AbstScanner {
    private final List<String> mWritten = new ArrayList<>();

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
