package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;

/**
 * Exposes the module's int as Integer; get() autoboxes it.
 */
public final class ThemeColorFactory implements Factory<Integer> {
  private final AppModule module;

  public ThemeColorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    return provideThemeColor(module);
  }

  public static ThemeColorFactory create(AppModule module) {
    return new ThemeColorFactory(module);
  }

  /**
   * No null check is needed because the module returns a primitive int.
   */
  public static int provideThemeColor(AppModule instance) {
    return instance.provideThemeColor();
  }
}
