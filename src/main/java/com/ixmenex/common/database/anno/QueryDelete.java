package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Deletes from every table, in order, the rows matching the @Where parameters and the session
 * values of the whereEqual columns that table has.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QueryDelete {
    String[] table();

    String[] whereEqual() default {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"};
}
