/*
 * Exposes AppModule.provideRepositories as a Dagger Factory; get() and the static method share the
 * module call and its null check.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.main.repositories.Repositories;

/**
 * Each get() asks provideRepositories for a new Repositories, which holds no state.
 */
public final class RepositoriesFactory implements Factory<Repositories> {
  private final AppModule module;

  public RepositoriesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Repositories get() {
    return provideRepositories(module);
  }

  /**
   * Equivalent to the constructor.
   */
  public static RepositoriesFactory create(AppModule module) {
    return new RepositoriesFactory(module);
  }

  public static Repositories provideRepositories(AppModule instance) {
    // A null from the module throws NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(instance.provideRepositories(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
