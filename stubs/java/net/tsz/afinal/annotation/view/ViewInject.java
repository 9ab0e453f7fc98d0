/*
 * Replacement for afinal's @ViewInject (net.tsz.afinal, not served by a registry), written from this
 * app's callers: FinalActivity fills the field with the view of this id and wires click to a method.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
