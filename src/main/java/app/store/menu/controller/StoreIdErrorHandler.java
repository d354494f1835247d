package app.store.menu.controller;

import rx.functions.Func1;

/**
 * Holds the id to fall back on. Any error value passed in is ignored.
 */
public final class StoreIdErrorHandler implements Func1<Throwable, String> {
    public final String storeId;

    public StoreIdErrorHandler(String storeId) {
        this.storeId = storeId;
    }

    // Falls back to the store id when the customer request fails
    @Override
    public final String call(Throwable error) {
        return this.storeId;
    }
}
