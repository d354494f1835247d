/*
 * Supplies BasketSync objects through AppModule.provideOrderHistory. get() calls it via the static
 * helper, which as written returns a new BasketSyncImpl each time.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.customer.core.features.order.basket.BasketSync;

public final class OrderHistoryFactory implements Factory<BasketSync> {
  private final AppModule module;

  public OrderHistoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BasketSync get() {
    return provideOrderHistory(module);
  }

  public static OrderHistoryFactory create(AppModule module) {
    return new OrderHistoryFactory(module);
  }

  /**
   * The null check turns a null result from the module into a NullPointerException.
   */
  public static BasketSync provideOrderHistory(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideOrderHistory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
