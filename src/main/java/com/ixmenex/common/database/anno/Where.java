package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A bound condition value: :NAME in a @QString text, or column = value in updates and deletes.
 * Type.IN binds a list (?,?,...).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Where {
    String value();

    Type type() default Type.EQUAL;

    enum Type {
        EQUAL, IN
    }
}
