/*
 * Produces NotificationService for the graph from AppModule, which builds a new
 * NotificationServiceImpl on each call. create() and the constructor are equivalent ways to get a
 * factory bound to one module.
 */
package com.mirotra.customer.core.common.application.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.mirotra.customer.core.common.services.NotificationService;

public final class NotificationServiceFactory implements Factory<NotificationService> {
  private final AppModule module;

  public NotificationServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NotificationService get() {
    return provideNotificationService(module);
  }

  public static NotificationServiceFactory create(AppModule module) {
    return new NotificationServiceFactory(module);
  }

  /**
   * Fails with NullPointerException and the given message if the module returns null.
   */
  public static NotificationService provideNotificationService(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideNotificationService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
