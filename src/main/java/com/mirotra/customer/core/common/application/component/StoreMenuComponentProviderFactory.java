/*
 * Adapts AppModule.provideStoreMenuComponentProvider to Dagger's Factory interface, holding the
 * module and asking it again on every get().
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.store.menu.StoreMenuComponentProvider;

/**
 * get() and the static method share one path, so both reject a null StoreMenuComponentProvider
 * from provideStoreMenuComponentProvider.
 */
public final class StoreMenuComponentProviderFactory implements Factory<StoreMenuComponentProvider> {
  /**
   * Set once in the constructor and never replaced.
   */
  private final AppModule module;

  public StoreMenuComponentProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public StoreMenuComponentProvider get() {
    return provideStoreMenuComponentProvider(module);
  }

  /**
   * Static creator; it does nothing beyond the constructor.
   */
  public static StoreMenuComponentProviderFactory create(AppModule module) {
    return new StoreMenuComponentProviderFactory(module);
  }

  public static StoreMenuComponentProvider provideStoreMenuComponentProvider(AppModule instance) {
    // Returns the module's value unchanged when it is non-null; otherwise throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideStoreMenuComponentProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
