package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.store.menu.StoreMenuComponentProvider;

/**
 * get() and the static method share one path, so both reject a null StoreMenuComponentProvider
 * from provideBasketSync.
 */
public final class BasketSyncFactory implements Factory<StoreMenuComponentProvider> {
  private final AppModule module;

  public BasketSyncFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public StoreMenuComponentProvider get() {
    return provideBasketSync(module);
  }

  public static BasketSyncFactory create(AppModule module) {
    return new BasketSyncFactory(module);
  }

  public static StoreMenuComponentProvider provideBasketSync(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideBasketSync(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
