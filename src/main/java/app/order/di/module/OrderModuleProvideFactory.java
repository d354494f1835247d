/*
 * Wraps OrderModule as a Dagger Factory for ContactSource. Both get and the static
 * provideContactSource call createContactSource on each use, and throw a NullPointerException with
 * the given message if it returns null.
 */
package app.order.di.module;

import app.order.presenter.ContactSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OrderModuleProvideFactory implements Factory<ContactSource> {
  private final OrderModule module;

  public OrderModuleProvideFactory(OrderModule module) {
    this.module = module;
  }

  @Override
  public ContactSource get() {
    return provideContactSource(module);
  }

  public static OrderModuleProvideFactory create(OrderModule module) {
    return new OrderModuleProvideFactory(module);
  }

  /** Proxies {@link OrderModule#createContactSource()}. */
  public static ContactSource provideContactSource(OrderModule instance) {
    return Preconditions.checkNotNull(
        instance.createContactSource(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
