/*
 * Makes AppModule.provideStoreRepository available as a Dagger Factory<StoreRepository>, with
 * get() routed through the static provideStoreRepository.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.mirotra.customer.core.store.repositories.StoreRepository;

/**
 * Each get() asks provideStoreRepository for a new StoreRepository; the component caches the
 * first one.
 */
public final class StoreRepositoryFactory implements Factory<StoreRepository> {
  /**
   * The module every get() asks; nothing is cached inside this factory.
   */
  private final AppModule module;

  public StoreRepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public StoreRepository get() {
    return provideStoreRepository(module);
  }

  /**
   * Same as the constructor.
   */
  public static StoreRepositoryFactory create(AppModule module) {
    return new StoreRepositoryFactory(module);
  }

  public static StoreRepository provideStoreRepository(AppModule instance) {
    // checkNotNull throws NullPointerException with the given message when the module returns
    // null.
    return Preconditions.checkNotNull(instance.provideStoreRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
