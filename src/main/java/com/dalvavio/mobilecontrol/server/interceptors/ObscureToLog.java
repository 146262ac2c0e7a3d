/*
 * Runtime marker: DebugRequestAndResponseInterceptor masks a method parameter carrying it with
 * value true, the default.
 */
package com.dalvavio.mobilecontrol.server.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ObscureToLog {
	boolean value() default true;
}
