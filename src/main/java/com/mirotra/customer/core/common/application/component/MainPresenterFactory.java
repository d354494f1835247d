/*
 * Makes AppModule.provideMainPresenter available as a Dagger Factory, with get() delegating to the
 * static provideMainPresenter.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.mirotra.customer.core.main.presenters.MainPresenter;

/**
 * Nothing is cached: each get() calls provideMainPresenter, which constructs a new MainPresenter.
 */
public final class MainPresenterFactory implements Factory<MainPresenter> {
  private final AppModule module;

  public MainPresenterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MainPresenter get() {
    // Forwards the module held since construction.
    return provideMainPresenter(module);
  }

  public static MainPresenterFactory create(AppModule module) {
    return new MainPresenterFactory(module);
  }

  public static MainPresenter provideMainPresenter(AppModule instance) {
    // Preconditions.checkNotNull returns the value unchanged or throws NullPointerException with
    // this message, so a null never reaches the caller.
    return Preconditions.checkNotNull(instance.provideMainPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
