/*
 * Stand-in for ARouter (com.alibaba:arouter-api), whose route tables are found by scanning the
 * app's dex files, which do not exist under Robolectric. The real arouter-annotation keeps @Route
 * only in the class file, so this stand-in carries its own @Route, kept at run time.
 */
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The path under which an activity or provider is reached. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String path();
}
