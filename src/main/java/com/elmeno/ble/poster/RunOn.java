/*
 * Method annotation kept at run time, so reflection can read its ThreadMode, which defaults to
 * UNSPECIFIED when omitted.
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
public @interface RunOn {
    ThreadMode value() default ThreadMode.UNSPECIFIED;
}
