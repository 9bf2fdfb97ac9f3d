package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement of xUtils' ViewInject, written from this app's calls (not the library's code): the field gets the view
 * with this id ({@link com.lidroid.xutils.ViewUtils}).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * This stub has only the view id, whereas xUtils ViewInject also has parentId, which defaults
	 * to 0.
	 */
	int value();
}
