/*
 * Hands out LocationService by asking AppModule each time get() is called. The static
 * provideLocationService makes that call and does the null check, so the factory and direct
 * callers share one code path.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.location.network.LocationService;

public final class LocationServiceFactory implements Factory<LocationService> {
  private final AppModule module;

  /**
   * The module is not checked for null here; a null module only fails later, when get() calls
   * through it.
   */
  public LocationServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LocationService get() {
    return provideLocationService(module);
  }

  public static LocationServiceFactory create(AppModule module) {
    return new LocationServiceFactory(module);
  }

  public static LocationService provideLocationService(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideLocationService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
