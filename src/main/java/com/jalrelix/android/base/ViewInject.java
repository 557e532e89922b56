package com.jalrelix.android.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述：通过规则校验,自动赋值 赋值时实例化<br>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * view id 布局中的id
	 */
	int value() default 0;
}
