package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.location.LocationProvider;

/**
 * Provides the LocationProvider from provideImageLoader, one new object per get().
 */
public final class ImageLoaderFactory implements Factory<LocationProvider> {
  private final AppModule module;

  public ImageLoaderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LocationProvider get() {
    return provideImageLoader(module);
  }

  public static ImageLoaderFactory create(AppModule module) {
    return new ImageLoaderFactory(module);
  }

  public static LocationProvider provideImageLoader(AppModule instance) {
    // A null module result fails here rather than where it is used.
    return Preconditions.checkNotNull(instance.provideImageLoader(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
