package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A select whose SQL is a raw string resource: the given id, or with none the item named
 * query_ + the interface's simple name in lower case + _ + the method name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QString {
    int value() default 0;
}
