/*
 * The payment choices a customer can pick, each tied to an Order2 channel and a display string
 * resource. availableFor builds the list offered for a store, and fromChannel maps a stored
 * channel back to its method.
 */
package app.payment.model;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A way to pay an order: cash or card at the store, or online through the store's processor.
 */
public enum PaymentMethod {
    CASH(Order2.OrderChannel.CASH, R.string.payment_method_cash),
    CARD(Order2.OrderChannel.CARD, R.string.payment_method_card),
    ONLINE(Order2.OrderChannel.MOBILE, R.string.payment_method_online);

    public final Order2.OrderChannel channel;
    public final int nameRes;

    PaymentMethod(Order2.OrderChannel channel, int nameRes) {
        this.channel = channel;
        this.nameRes = nameRes;
    }

    /**
     * Cash is always offered; card and online only where the store takes them.
     */
    public static List<PaymentMethod> availableFor(StoreDetails store) {
        // The order of the adds is the order of the result: CASH, then CARD, then ONLINE. A null
        // store still yields a list holding CASH alone.
        List<PaymentMethod> methods = new ArrayList<>();
        methods.add(CASH);
        if (store != null && store.supportsChannel(Order2.OrderChannel.CARD)) {
            methods.add(CARD);
        }
        if (store != null && store.isOnlinePaymentEnabled()) {
            methods.add(ONLINE);
        }
        return methods;
    }

    /**
     * Scans values() in declaration order and returns the first match; a channel that no constant
     * uses, or null, gives null.
     */
    public static PaymentMethod fromChannel(Order2.OrderChannel channel) {
        for (PaymentMethod method : values()) {
            if (method.channel == channel) {
                return method;
            }
        }
        return null;
    }
}
