package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.scanner.EQUIPMENT;

/** STAND-IN for the Chainway C72 handheld (barcode and UHF RFID through the vendor SDK): see StandInScanner. */
public class C72 extends StandInScanner {
    @Override
    public EQUIPMENT getEquipment() {
        return EQUIPMENT.C72;
    }
}
