/*
 * Provides PaymentService through AppModule.providePaymentService, which constructs the concrete
 * PaymentService class directly. get() repeats that call each time, so two get() calls give two
 * separate objects.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.payment.network.PaymentService;

public final class PaymentServiceFactory implements Factory<PaymentService> {
  private final AppModule module;

  public PaymentServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PaymentService get() {
    return providePaymentService(module);
  }

  public static PaymentServiceFactory create(AppModule module) {
    return new PaymentServiceFactory(module);
  }

  /**
   * A null from the module is rejected with NullPointerException.
   */
  public static PaymentService providePaymentService(AppModule instance) {
    return Preconditions.checkNotNull(instance.providePaymentService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
