/*
 * Marker annotation kept at runtime; OrderComponent is annotated with it.
 */
package app.order.di.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OrderScope {
}
