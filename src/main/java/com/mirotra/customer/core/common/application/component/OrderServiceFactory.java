/*
 * Supplies OrderService from AppModule. get() defers to provideOrderService, which calls the
 * module and rejects a null result with NullPointerException; the module as written returns a new
 * OrderServiceImpl on every call.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.order.network.OrderService;

public final class OrderServiceFactory implements Factory<OrderService> {
  private final AppModule module;

  public OrderServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OrderService get() {
    return provideOrderService(module);
  }

  public static OrderServiceFactory create(AppModule module) {
    return new OrderServiceFactory(module);
  }

  public static OrderService provideOrderService(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideOrderService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
