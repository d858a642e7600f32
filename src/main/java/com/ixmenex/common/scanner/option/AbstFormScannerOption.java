package com.ixmenex.common.scanner.option;

/** Per-form scanner option (an enum of the app); the title names it in the options screen. */
public interface AbstFormScannerOption {
    int titleRes();

    String name();
}
