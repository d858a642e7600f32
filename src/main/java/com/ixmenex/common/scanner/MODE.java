package com.ixmenex.common.scanner;

/** What the trigger reads: BARCODE drops RFID reads; RFID (set by every ScannerHelper.Initialize) takes tags and barcodes. */
public enum MODE {
    BARCODE, RFID
}
