/*
 * Provides WalletStore from AppModule. Each get() goes through provideWalletStore, which asks the
 * module for a new WalletStore and throws NullPointerException if null comes back, so two get()
 * calls return two different WalletStore objects.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.customer.core.features.wallet.data.local.WalletStore;

public final class WalletStoreFactory implements Factory<WalletStore> {
  private final AppModule module;

  public WalletStoreFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public WalletStore get() {
    return provideWalletStore(module);
  }

  public static WalletStoreFactory create(AppModule module) {
    return new WalletStoreFactory(module);
  }

  public static WalletStore provideWalletStore(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideWalletStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
