/*
 * Offers AppModule.providePushIcon as a Dagger Factory<Integer>, forwarding get() to the static
 * method on the stored module.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;

/**
 * Exposes the module's int as Integer; get() autoboxes it.
 */
public final class PushIconFactory implements Factory<Integer> {
  /**
   * The module held for every get(); the factory keeps no icon value of its own.
   */
  private final AppModule module;

  public PushIconFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    return providePushIcon(module);
  }

  public static PushIconFactory create(AppModule module) {
    return new PushIconFactory(module);
  }

  /**
   * No null check is needed because the module returns a primitive int.
   */
  public static int providePushIcon(AppModule instance) {
    return instance.providePushIcon();
  }
}
