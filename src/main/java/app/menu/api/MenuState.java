/*
 * Immutable holder of the store menu screen's state: the store details, the store's id and the
 * chosen menu's name. All three are set once in the constructor and are only read afterwards.
 */
package app.menu.api;

import com.mirotra.customer.core.store.network.model.StoreDetails;

/**
 * A snapshot of the store menu screen that survives recreation as JSON: the store, its id and
 * the name of the chosen menu.
 */
public class MenuState {
    private StoreDetails store;
    private String storeId;
    private String storeName;

    public MenuState(StoreDetails store, String storeId, String storeName) {
        this.store = store;
        this.storeId = storeId;
        this.storeName = storeName;
    }

    public StoreDetails getStore() {
        return store;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
