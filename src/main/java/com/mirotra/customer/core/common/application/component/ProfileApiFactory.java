/*
 * Wraps AppModule for ProfileApi. get() and the static provideProfileApi both call the module,
 * which returns a new ProfileApiImpl, and a null return throws NullPointerException with the
 * message below.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.profile.network.ProfileApi;

public final class ProfileApiFactory implements Factory<ProfileApi> {
  private final AppModule module;

  public ProfileApiFactory(AppModule module) {
    this.module = module;
  }

  /**
   * No instance is kept between calls.
   */
  @Override
  public ProfileApi get() {
    return provideProfileApi(module);
  }

  public static ProfileApiFactory create(AppModule module) {
    return new ProfileApiFactory(module);
  }

  public static ProfileApi provideProfileApi(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideProfileApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
