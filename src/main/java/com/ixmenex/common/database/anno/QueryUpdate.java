package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the @Set columns of the rows matching the @Where parameters and the session values of
 * the whereEqual columns (those the table has).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QueryUpdate {
    String table();

    String[] whereEqual() default {};
}
