/*
 * Method annotation kept at run time, carrying one string that reflection can read; it defaults to
 * empty.
 */
package com.elmeno.ble.poster;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Tag {
    String value() default "";
}
