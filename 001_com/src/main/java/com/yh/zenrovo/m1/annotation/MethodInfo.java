/*
 * Declares a method-only annotation kept at runtime for reflection, carrying a description that
 * defaults to empty.
 */
package com.yh.zenrovo.m1.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用RUNTIME级别
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodInfo {
    String description() default "";
}
