package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

/**
 * Supplies the UrlConfig from provideCartRepository, which always yields a new RussiaUrls on each
 * get().
 */
public final class CartRepositoryFactory implements Factory<UrlConfig> {
  private final AppModule module;

  public CartRepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UrlConfig get() {
    return provideCartRepository(module);
  }

  public static CartRepositoryFactory create(AppModule module) {
    return new CartRepositoryFactory(module);
  }

  public static UrlConfig provideCartRepository(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideCartRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
