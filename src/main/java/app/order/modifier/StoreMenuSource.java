package app.order.modifier;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import i.e_2;

/**
 * Source of store details for code in the order modifier package.
 */
public interface StoreMenuSource {
    e_2<StoreDetails> load();
}
