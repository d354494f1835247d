/*
 * Provides CatalogApi from AppModule and does no caching of its own. Every get() call goes through
 * provideCatalogApi to the module, and the module as written answers each call with a new
 * CatalogApi.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.customer.core.features.catalog.api.CatalogApi;

public final class CatalogApiFactory implements Factory<CatalogApi> {
  private final AppModule module;

  public CatalogApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CatalogApi get() {
    return provideCatalogApi(module);
  }

  public static CatalogApiFactory create(AppModule module) {
    return new CatalogApiFactory(module);
  }

  public static CatalogApi provideCatalogApi(AppModule instance) {
    // A null from the module becomes a NullPointerException here rather than reaching the caller.
    return Preconditions.checkNotNull(instance.provideCatalogApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
