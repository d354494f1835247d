/*
 * Empty implementation of CheckoutPresenter that adds no members of its own.
 */
package com.mirotra.customer.core.common.application.component.config.checkout;

public class CheckoutPresenterImpl implements CheckoutPresenter {
}
