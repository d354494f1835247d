/*
 * Supplies the StoreNetworkService binding, which AppModule.provideStoreApi fills with a new
 * RetrofitStoreNetworkService. get() makes that call through the static helper on every request,
 * and a null result fails with NullPointerException.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.store.network.StoreNetworkService;

public final class StoreApiFactory implements Factory<StoreNetworkService> {
  private final AppModule module;

  public StoreApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public StoreNetworkService get() {
    return provideStoreApi(module);
  }

  public static StoreApiFactory create(AppModule module) {
    return new StoreApiFactory(module);
  }

  public static StoreNetworkService provideStoreApi(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideStoreApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
