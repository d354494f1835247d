package com.mirotra.customer.core.common.application.component.config.checkout;

/**
 * Checkout configuration in the app graph; the drawer adapter receives it as its config strings.
 */
public interface CheckoutPresenter {
}
