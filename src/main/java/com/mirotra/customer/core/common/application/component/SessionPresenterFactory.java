package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.application.component.country.CountryConfig;

/**
 * Asks AppModule again on every get() without caching, so each call yields a new CountryConfig.
 */
public final class SessionPresenterFactory implements Factory<CountryConfig> {
  private final AppModule module;

  public SessionPresenterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CountryConfig get() {
    return provideSessionPresenter(module);
  }

  public static SessionPresenterFactory create(AppModule module) {
    return new SessionPresenterFactory(module);
  }

  public static CountryConfig provideSessionPresenter(AppModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideSessionPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
