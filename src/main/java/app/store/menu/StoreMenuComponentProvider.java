/*
 * Exposes a way to obtain the store menu presenter.
 */
package app.store.menu;

import app.store.menu.controller.StoreMenuPresenter;

public interface StoreMenuComponentProvider {
    StoreMenuPresenter getPresenter();
}
