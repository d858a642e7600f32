/*
 * Each constant pairs a display title with a factory, and create() calls that factory each time,
 * so every call returns a new AbstScanner of that device type.
 */
package com.ixmenex.common.scanner;

import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.scanner.connection.C72;
import com.ixmenex.common.scanner.connection.Swing;

import java.util.function.Supplier;

/** Scanner devices the app can connect. */
public enum EQUIPMENT {
    /**
     * Constructor references: no device object exists until create() is called.
     */
    BLUEBIRD("Bluebird", Bluebird::new), C72("C72", C72::new), SWING("Swing", Swing::new);

    public final String title;
    private final Supplier<AbstScanner> mFactory;

    EQUIPMENT(String title, Supplier<AbstScanner> factory) {
        this.title = title;
        mFactory = factory;
    }

    public AbstScanner create() {
        return mFactory.get();
    }
}
