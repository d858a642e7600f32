/*
 * Declares an empty utility class with no members.
 */
package com.ixmenex.wivis.utils;

public class ProductUtil {
}
