/*
 * Turns AppModule.provideCheckoutPresenter into a dagger Factory. The module is held in a final
 * field from construction. Both get() and the static helper return the module's CheckoutPresenter,
 * which as the module is written is a new CheckoutPresenterImpl per call.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenter;

public final class CheckoutPresenterFactory implements Factory<CheckoutPresenter> {
  private final AppModule module;

  public CheckoutPresenterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CheckoutPresenter get() {
    return provideCheckoutPresenter(module);
  }

  public static CheckoutPresenterFactory create(AppModule module) {
    return new CheckoutPresenterFactory(module);
  }

  /**
   * Throws NullPointerException with the stated message if the module yields null.
   */
  public static CheckoutPresenter provideCheckoutPresenter(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideCheckoutPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
