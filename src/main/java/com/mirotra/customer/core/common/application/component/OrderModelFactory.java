/*
 * Turns AppModule.provideOrderModel into a Dagger Factory<OrderModel>. Construction stores the
 * module, and every get() goes through the static provideOrderModel.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.data.repository.OrderModel;

/**
 * Supplies the OrderModel built by provideOrderModel, and each call creates a new one.
 */
public final class OrderModelFactory implements Factory<OrderModel> {
  /**
   * Final, so a factory always asks the module it was created with.
   */
  private final AppModule module;

  public OrderModelFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OrderModel get() {
    return provideOrderModel(module);
  }

  /**
   * Static creator, equal to calling the constructor.
   */
  public static OrderModelFactory create(AppModule module) {
    return new OrderModelFactory(module);
  }

  public static OrderModel provideOrderModel(AppModule instance) {
    // Null from the module is rejected with NullPointerException.
    return Preconditions.checkNotNull(instance.provideOrderModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
