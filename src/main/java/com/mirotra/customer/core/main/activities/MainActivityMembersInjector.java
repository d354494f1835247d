package com.mirotra.customer.core.main.activities;

import com.mirotra.customer.core.main.presenters.MainPresenter;

import d.a_2;

/**
 * Sets MainActivity's package-private presenter field directly, so this class must stay in the
 * same package.
 */
public final class MainActivityMembersInjector implements a_2<MainActivity> {
  private final e.a.a_2<MainPresenter> presenterProvider;

  public MainActivityMembersInjector(e.a.a_2<MainPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static a_2<MainActivity> create(
      e.a.a_2<MainPresenter> presenterProvider) {
    return new MainActivityMembersInjector(presenterProvider);
  }

  /**
   * Takes a new value from the provider on each call.
   */
  public void injectMembers(MainActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MainActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }

  // Untyped entry point of the injector interface.
  public void d(Object instance) {
    injectMembers((MainActivity) instance);
  }
}
