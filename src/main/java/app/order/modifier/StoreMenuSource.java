/*
 * Declares a source that loads store details as an rx Observable.
 */
package app.order.modifier;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Observable;

public interface StoreMenuSource {
    Observable<StoreDetails> load();
}
