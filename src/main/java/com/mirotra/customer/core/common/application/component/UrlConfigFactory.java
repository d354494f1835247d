/*
 * Wraps AppModule.provideUrlConfig as a Dagger Factory; get() forwards the stored module to the
 * static method.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

/**
 * Supplies the UrlConfig from provideUrlConfig, which always yields a new RussiaUrls on each
 * get().
 */
public final class UrlConfigFactory implements Factory<UrlConfig> {
  /**
   * Held from construction; the factory stores no UrlConfig itself.
   */
  private final AppModule module;

  public UrlConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UrlConfig get() {
    return provideUrlConfig(module);
  }

  public static UrlConfigFactory create(AppModule module) {
    return new UrlConfigFactory(module);
  }

  public static UrlConfig provideUrlConfig(AppModule instance) {
    // Rejects a null from the module with NullPointerException rather than returning it.
    return Preconditions.checkNotNull(instance.provideUrlConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
