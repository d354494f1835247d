/*
 * Copies a server order response into final fields and answers which actions its details screen
 * allows. Paying needs an unpaid order that is not in the draft, cancelled or closed state, and
 * reviewing needs a closed order.
 */
package app.order.model;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.order.network.model.OrderResponse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A placed order as its details screen shows it.
 */
public class OrderDetails {

    public final String id;
    public final Long number;
    public final String storeId;
    public final String storeName;
    public final List<OrderItem> items;
    public final Order2.OrderStatus orderStatus;
    public final Order2.PaymentStatus paymentStatus;
    public final OrderResponse.PaymentDetails paymentDetails;
    public final BigDecimal totalAmount;
    public final Date createdAt;

    public OrderDetails(OrderResponse response) {
        id = response.id;
        number = response.number;
        storeId = response.storeId;
        storeName = response.storeName;
        items = response.items;
        orderStatus = response.status;
        paymentStatus = response.paymentStatus;
        // paymentDetails is never null: a missing block becomes an empty PaymentDetails, so
        // callers can read it without a check.
        paymentDetails = response.paymentDetails != null ? response.paymentDetails : new OrderResponse.PaymentDetails();
        totalAmount = response.totalAmount;
        createdAt = response.createdAt;
    }

    /**
     * An unpaid order that is neither closed nor cancelled can be paid.
     */
    public boolean canPay() {
        // A draft is excluded as well. A null order status passes all three status checks, so such
        // an order counts as payable while unpaid.
        return paymentStatus != Order2.PaymentStatus.PAID
                && orderStatus != Order2.OrderStatus.CANCELLED
                && orderStatus != Order2.OrderStatus.CLOSED
                && orderStatus != Order2.OrderStatus.DRAFT;
    }

    /**
     * A closed order can be reviewed.
     */
    public boolean canLeaveReview() {
        return orderStatus == Order2.OrderStatus.CLOSED;
    }

    public int getItemsCount() {
        // items is null when the response carries none; that counts as 0.
        return items == null ? 0 : items.size();
    }
}
