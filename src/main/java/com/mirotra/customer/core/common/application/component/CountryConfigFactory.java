/*
 * Adapts AppModule.provideCountryConfig to Dagger's Factory interface. get() and the static
 * provideCountryConfig share one path: the module is asked, then its result is null-checked.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.application.component.country.CountryConfig;

/**
 * Asks AppModule again on every get() without caching, so each call yields a new CountryConfig.
 */
public final class CountryConfigFactory implements Factory<CountryConfig> {
  private final AppModule module;

  public CountryConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CountryConfig get() {
    return provideCountryConfig(module);
  }

  /**
   * Same result as calling the constructor; either may be used.
   */
  public static CountryConfigFactory create(AppModule module) {
    return new CountryConfigFactory(module);
  }

  /**
   * Static, so a value can be had from a module without making a factory.
   */
  public static CountryConfig provideCountryConfig(AppModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideCountryConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
