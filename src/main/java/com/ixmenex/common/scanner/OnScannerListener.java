package com.ixmenex.common.scanner;

/** Receiver of scanner reads (the open form, or a dialog that listens to the scanner). */
public interface OnScannerListener {
    void onScannerBarcode(String barcode);

    /** Returns true when the tag was accepted (only accepted tags count as read for the only-new-tag rule). */
    default boolean onScannerRfidcode(String code) {
        return false;
    }

    default void onScannerStart() {
    }

    default void onScannerStop() {
    }
}
