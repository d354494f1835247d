package app.store.menu.controller;

import i.n.f_2;

/**
 * Holds the id to fall back on. Any error value passed in is ignored.
 */
public final class StoreIdErrorHandler implements f_2 {
    public final String storeId;

    public StoreIdErrorHandler(String storeId) {
        this.storeId = storeId;
    }

    // Falls back to the store id when the customer request fails
    @Override
    public final Object b(Object error) {
        return this.storeId;
    }
}
