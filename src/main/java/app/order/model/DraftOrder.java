/*
 * Bundles an order with the payment method chosen for it and whether it can still be edited, as
 * getDraftOrder builds it for the checkout screens.
 */
package app.order.model;

import app.payment.model.PaymentMethod;

import com.mirotra.customer.core.order.network.model.Order2;

/**
 * The order being checked out, with the payment method chosen for it.
 */
public class DraftOrder {

    public final Order2 order;
    public final PaymentMethod paymentMethod;
    /**
     * True while the order's status is null or DRAFT.
     */
    public final boolean editable;

    public DraftOrder(Order2 order, PaymentMethod paymentMethod, boolean editable) {
        this.order = order;
        this.paymentMethod = paymentMethod;
        this.editable = editable;
    }
}
