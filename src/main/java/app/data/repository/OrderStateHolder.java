/*
 * Contract for querying an order's lifecycle and fulfilment state as booleans, and for reading and
 * replacing its payment properties.
 */
package app.data.repository;

import app.payment.model.PaymentProperties;

public interface OrderStateHolder {
    boolean isEmpty();

    boolean isEditable();

    boolean isSubmitted();

    boolean isPickup();

    boolean isDelivery();

    boolean isPaid();

    boolean isClosed();

    PaymentProperties getPaymentProperties();

    void setPaymentProperties(PaymentProperties paymentProperties);
}
