package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.scanner.EQUIPMENT;

/** STAND-IN for the Bluebird handheld terminal (barcode engine and RFID reader of the vendor SDK): see StandInScanner. */
public class Bluebird extends StandInScanner {
    @Override
    public EQUIPMENT getEquipment() {
        return EQUIPMENT.BLUEBIRD;
    }
}
