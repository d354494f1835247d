/*
 * Supplies Analytics objects by delegating to AppModule.provideAnalytics. Both get() and the
 * static provideAnalytics end in the same null-checked call, so with the module as written each
 * call yields a new AnalyticsImpl, and a null result fails at once.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.core.analytics.Analytics;

public final class AnalyticsFactory implements Factory<Analytics> {
  private final AppModule module;

  public AnalyticsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Analytics get() {
    return provideAnalytics(module);
  }

  public static AnalyticsFactory create(AppModule module) {
    return new AnalyticsFactory(module);
  }

  public static Analytics provideAnalytics(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideAnalytics(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
