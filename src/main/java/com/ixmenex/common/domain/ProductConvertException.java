package com.ixmenex.common.domain;

/**
 * A scanned code could not be converted to a product; the message says why.
 */
public class ProductConvertException extends RuntimeException {
    public ProductConvertException(String message) {
        super(message);
    }
}
