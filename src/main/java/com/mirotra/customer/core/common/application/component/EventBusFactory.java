package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.data.repository.OrderModel;

/**
 * Supplies the OrderModel built by provideEventBus, and each call creates a new one.
 */
public final class EventBusFactory implements Factory<OrderModel> {
  private final AppModule module;

  public EventBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OrderModel get() {
    return provideEventBus(module);
  }

  public static EventBusFactory create(AppModule module) {
    return new EventBusFactory(module);
  }

  public static OrderModel provideEventBus(AppModule instance) {
    // Null from the module is rejected with NullPointerException.
    return Preconditions.checkNotNull(instance.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
