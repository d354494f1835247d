/*
 * A static helper with a private constructor, never instantiated; injectConfigStrings overwrites
 * any earlier value of the adapter's field and stores a null presenter as is.
 */
package app.shop.mobile.client.core.drawer;

import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenter;

/**
 * Sets DrawerAdapter's package-private config field, so this class stays in the same package.
 */
public final class DrawerAdapterMembersInjector {

  private DrawerAdapterMembersInjector() {
  }

  public static void injectConfigStrings(DrawerAdapter instance, CheckoutPresenter configStrings) {
    instance.configStrings = configStrings;
  }
}
