/*
 * Supplies SettingsApi from AppModule, which constructs a new SettingsApi for each request. get()
 * routes through the static provideSettingsApi, so the null check applies to both entry points.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.customer.core.features.store.settings.SettingsApi;

public final class SettingsApiFactory implements Factory<SettingsApi> {
  private final AppModule module;

  public SettingsApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SettingsApi get() {
    return provideSettingsApi(module);
  }

  public static SettingsApiFactory create(AppModule module) {
    return new SettingsApiFactory(module);
  }

  public static SettingsApi provideSettingsApi(AppModule instance) {
    // A null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideSettingsApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
