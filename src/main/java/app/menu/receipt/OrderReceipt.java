/*
 * Copies the receipt fields out of an Order2 once, in the constructor; being Serializable, the
 * copy can be passed on, for instance in a Bundle.
 */
package app.menu.receipt;

import com.mirotra.customer.core.order.network.model.Order2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * What the receipt of a placed order shows.
 */
public class OrderReceipt implements Serializable {

    public final String orderId;
    public final Long orderNumber;
    public final String storeName;
    public final BigDecimal total;
    public final boolean paid;

    public OrderReceipt(Order2 order) {
        orderId = order.id;
        orderNumber = order.number;
        storeName = order.store != null ? order.store.name : null;
        // The server's totalAmount is used when present, otherwise getTotalPrice(); paid is true
        // only for PaymentStatus.PAID.
        total = order.totalAmount != null ? order.totalAmount : order.getTotalPrice();
        paid = order.paymentStatus == Order2.PaymentStatus.PAID;
    }
}
