package com.ixmenex.common.utils;

/**
 * Constants. Apps extend it (and Table) with their own.
 */
public class DefConst {
    /** The shortest text a search field accepts. */
    public static int LENGTH_DEFAULT_SEARCH = 2;

    /** Local master tables (master.db). */
    public static class Table {
        public static final String PRODUCT = "PRODUCT";
        public static final String CODE_MST = "CODE_MST";
        public static final String RFID_CODE_MAP = "RFID_CODE_MAP";
    }

    /** The RFID code mapping has not been downloaded, so no UID can be read. */
    public static class MappingListNotFoundException extends RuntimeException {
        public MappingListNotFoundException(String message) {
            super(message);
        }
    }
}
