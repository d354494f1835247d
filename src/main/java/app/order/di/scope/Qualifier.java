/*
 * Marker annotation kept at runtime; it declares no elements.
 */
package app.order.di.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Qualifier {
}
