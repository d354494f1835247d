/*
 * Gives out PromoService by forwarding to AppModule.providePromoService with a null check. The
 * factory stores only the module, so each result is whatever the module builds, here a new
 * PromoServiceImpl.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.promo.network.PromoService;

public final class PromoServiceFactory implements Factory<PromoService> {
  private final AppModule module;

  public PromoServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PromoService get() {
    return providePromoService(module);
  }

  public static PromoServiceFactory create(AppModule module) {
    return new PromoServiceFactory(module);
  }

  /**
   * Callable without a factory, as long as a non-null module is passed.
   */
  public static PromoService providePromoService(AppModule instance) {
    return Preconditions.checkNotNull(instance.providePromoService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
