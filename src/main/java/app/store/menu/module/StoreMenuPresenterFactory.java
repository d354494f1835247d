/*
 * Supplies presenters from a StoreMenuModule as a Dagger Factory. get and the static
 * providePresenter both delegate to the module's createPresenter, so each call yields a new
 * presenter. The component calls providePresenter directly.
 */
package app.store.menu.module;

import app.store.menu.controller.StoreMenuPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StoreMenuPresenterFactory implements Factory<StoreMenuPresenter> {
    private final StoreMenuModule storeMenuModule;

    public StoreMenuPresenterFactory(StoreMenuModule storeMenuModule) {
        this.storeMenuModule = storeMenuModule;
    }

    public static StoreMenuPresenterFactory create(StoreMenuModule storeMenuModule) {
        return new StoreMenuPresenterFactory(storeMenuModule);
    }

    public static StoreMenuPresenter providePresenter(StoreMenuModule storeMenuModule) {
        // A null presenter from the module fails here with the given message.
        return Preconditions.checkNotNull(storeMenuModule.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreMenuPresenter get() {
        return providePresenter(this.storeMenuModule);
    }
}
