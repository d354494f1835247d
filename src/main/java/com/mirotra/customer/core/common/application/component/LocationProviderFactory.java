/*
 * Wraps AppModule.provideLocationProvider as a Dagger Factory. get() forwards the stored module to
 * the static method, which asks it and null-checks the answer.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.location.LocationProvider;

/**
 * Provides the LocationProvider from provideLocationProvider, one new object per get().
 */
public final class LocationProviderFactory implements Factory<LocationProvider> {
  /**
   * Fixed at construction; every get() asks this same module.
   */
  private final AppModule module;

  public LocationProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LocationProvider get() {
    return provideLocationProvider(module);
  }

  public static LocationProviderFactory create(AppModule module) {
    return new LocationProviderFactory(module);
  }

  /**
   * Also usable on its own with any module, and gives the same check as get().
   */
  public static LocationProvider provideLocationProvider(AppModule instance) {
    // A null module result fails here rather than where it is used.
    return Preconditions.checkNotNull(instance.provideLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
