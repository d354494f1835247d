/*
 * Wraps AppModule to hand out AuthService. get() forwards to the static provideAuthService, which
 * calls the module and throws NullPointerException with the given message if the module returns
 * null.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.auth.network.AuthService;

public final class AuthServiceFactory implements Factory<AuthService> {
  private final AppModule module;

  public AuthServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AuthService get() {
    return provideAuthService(module);
  }

  public static AuthServiceFactory create(AppModule module) {
    return new AuthServiceFactory(module);
  }

  /**
   * Usable without a factory instance. Each call reaches AppModule again, which as written builds
   * a new AuthServiceImpl.
   */
  public static AuthService provideAuthService(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideAuthService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
