/*
 * Gives both the current value and an Observable stream of values.
 */
package app.order.di.scope;

import rx.Observable;

public interface ReactiveValue<T> {

    T getValue();

    Observable<T> observeValue();
}
