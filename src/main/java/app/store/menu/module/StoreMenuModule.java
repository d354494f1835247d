/*
 * Keeps the listener and store id given at construction and builds presenters from them.
 */
package app.store.menu.module;

import app.store.menu.controller.StoreMenuPresenter;
import app.store.menu.view.MenuActionListener;

public class StoreMenuModule {
    private MenuActionListener listener;
    private String storeId;

    public StoreMenuModule(MenuActionListener menuActionListener, String storeId) {
        this.listener = menuActionListener;
        this.storeId = storeId;
    }

    /**
     * Creates a new presenter on every call, with nothing cached.
     */
    public StoreMenuPresenter createPresenter() {
        return new StoreMenuPresenter(this.listener, this.storeId);
    }
}
