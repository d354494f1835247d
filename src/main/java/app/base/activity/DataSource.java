/*
 * Declares setting a store's details, reading its name, and getting it as an Rx Single.
 */
package app.base.activity;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;

public interface DataSource {
    void setStore(StoreDetails store);

    Single<StoreDetails> getStoreObservable();

    String getStoreName();
}
