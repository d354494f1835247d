package app.base.activity;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import i.i_2;

/**
 * Sets the current StoreDetails and exposes it together with its name.
 */
public interface DataSource {
    void setStore(StoreDetails store);

    i_2<StoreDetails> getStoreObservable();

    String getStoreName();
}
