/*
 * Adds a SHA-256 helper to the shared static utilities that returns the digest as lowercase
 * hexadecimal text.
 */
package com.ixmenex.wivis.utils;

import com.ixmenex.common.utils.DefCommon;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * 주로 static method <br/>
 * 
 * Collection of utility methods. Only static method resides.
 * 
 */
public class UsCommon extends DefCommon {	

    /**
     * SHA256 encryption.
     * 
     * @param password to encrypt
     * @return
     */
    public static String getPasswordSHA256(String password) {

        String output = "";
        try {
            MessageDigest mdbegin = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, and a null password throws
            // NullPointerException here.
            mdbegin.update(password.getBytes());
            byte[] mdbytes = mdbegin.digest();
            StringBuffer hexaString = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives two digits: 0x0a becomes 0x10a, "10a", then "0a".
                hexaString.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            output = hexaString.toString();

        } catch (NoSuchAlgorithmException e) {

            // The empty output is returned when SHA-256 is unavailable.
            e.printStackTrace();
        }
        return output;
    }
}
