package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.scanner.EQUIPMENT;

/** STAND-IN for the Swing Bluetooth RFID reader (vendor SDK): see StandInScanner. */
public class Swing extends StandInScanner {
    @Override
    public EQUIPMENT getEquipment() {
        return EQUIPMENT.SWING;
    }
}
