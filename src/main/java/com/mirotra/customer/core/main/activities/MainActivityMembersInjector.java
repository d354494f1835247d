/*
 * Dagger members injector for MainActivity. Each injectMembers call takes a MainPresenter from the
 * provider and writes it into the activity's package-visible presenter field, which is why that
 * field cannot be private.
 */
package com.mirotra.customer.core.main.activities;

import com.mirotra.customer.core.main.presenters.MainPresenter;

import dagger.MembersInjector;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final javax.inject.Provider<MainPresenter> presenterProvider;

  public MainActivityMembersInjector(javax.inject.Provider<MainPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      javax.inject.Provider<MainPresenter> presenterProvider) {
    return new MainActivityMembersInjector(presenterProvider);
  }

  public void injectMembers(MainActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MainActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }
}
