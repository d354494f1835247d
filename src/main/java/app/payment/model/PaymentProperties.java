/*
 * Gson-mapped holder for an order's payment channel under the JSON key channel; the empty
 * constructor leaves channel null.
 */
package app.payment.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.Order2;

/**
 * How an order is paid.
 */
public class PaymentProperties {

    @SerializedName("channel")
    public Order2.OrderChannel channel;

    public PaymentProperties() {
    }

    public PaymentProperties(Order2.OrderChannel channel) {
        this.channel = channel;
    }
}
