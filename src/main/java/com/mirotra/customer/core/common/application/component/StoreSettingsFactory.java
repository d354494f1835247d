/*
 * Hands out StoreSettings via AppModule.provideStoreSettings. The module constructs a new
 * StoreSettings per call and the factory keeps none, so state set on one result is not seen
 * through the next get().
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.customer.core.features.store.settings.StoreSettings;

public final class StoreSettingsFactory implements Factory<StoreSettings> {
  private final AppModule module;

  public StoreSettingsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public StoreSettings get() {
    return provideStoreSettings(module);
  }

  public static StoreSettingsFactory create(AppModule module) {
    return new StoreSettingsFactory(module);
  }

  public static StoreSettings provideStoreSettings(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideStoreSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
