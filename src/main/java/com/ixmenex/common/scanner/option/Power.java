package com.ixmenex.common.scanner.option;

/** RFID read power in dBm. */
public enum Power {
    VALUE_18(18), VALUE_21(21), VALUE_24(24), VALUE_27(27), VALUE_30(30);

    public final int value;

    Power(int value) {
        this.value = value;
    }
}
