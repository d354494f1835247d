/*
 * Keeps fetched StoreDetails in an in-memory map keyed by store id and hands them out as Singles.
 * It calls the store API only when the map has no entry or the caller forces it. Entries are never
 * removed; a forced fetch only replaces them.
 */
package com.mirotra.customer.core.store.repositories;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores with their details by id. A store is fetched from the server once and then served from
 * memory, unless the caller forces a fresh copy.
 */
public class StoreRepository {

    private final Map<String, StoreDetails> stores = new HashMap<>();

    public Single<StoreDetails> getStore(String storeId) {
        return getStore(storeId, false);
    }

    public Single<StoreDetails> getStore(String storeId, boolean force) {
        if (!force) {
            StoreDetails cached;
            // The lock covers only the map access and never the network call.
            synchronized (stores) {
                cached = stores.get(storeId);
            }
            if (cached != null) {
                return Single.just(cached);
            }
        }
        // If two callers miss at once, both fetch, and the later answer overwrites the earlier one
        // in the map.
        return Application.getComponent().getStoreApi().getStore(storeId)
                .map(response -> {
                    StoreDetails store = response.data;
                    // An empty payload fails the Single with StoreNotFoundException and is not
                    // cached, so the next call asks the server again.
                    if (store == null) {
                        throw new StoreNotFoundException();
                    }
                    synchronized (stores) {
                        stores.put(storeId, store);
                    }
                    return store;
                });
    }
}
