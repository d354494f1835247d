/*
 * Shared logic for every processor subclass: each one passes its PaymentProcessorType and may
 * switch itself off through isEnabled. findServiceInfo turns a store's processor hash into a
 * MOBILE ServiceInfo, and pay hands an eligible order to the PaymentGateway singleton, naming the
 * type by its enum name.
 */
package app.payment.processors;

import android.text.TextUtils;

import app.client.shared.core.checkout.processor.PaymentProcessor;
import app.core.model.PaymentProcessorType;
import app.payment.gateway.PaymentGateway;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.ServiceInfo;

import rx.Single;

/**
 * Pays orders through the gateway of one processor type. A store offers it for the MOBILE channel
 * when it has a processor hash; an order is charged only where its store takes online payment
 * through this type.
 */
public abstract class BasePaymentProcessor implements PaymentProcessor {

    private final PaymentProcessorType type;

    protected BasePaymentProcessor(PaymentProcessorType type) {
        this.type = type;
    }

    public PaymentProcessorType getType() {
        return type;
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public ServiceInfo findServiceInfo(String paymentProcessorHash) {
        // A disabled processor or a null or empty hash gives null, so no online service is
        // offered.
        if (!isEnabled() || TextUtils.isEmpty(paymentProcessorHash)) {
            return null;
        }
        return new ServiceInfo(paymentProcessorHash, Order2.OrderChannel.MOBILE);
    }

    @Override
    public Single<Boolean> pay(Order2 order) {
        // Every failed precondition gives a successful Single of false rather than an error, so
        // callers treat it as not paid.
        if (!isEnabled() || order == null || order.store == null || !order.store.isOnlinePaymentEnabledFor(type)) {
            return Single.just(false);
        }
        // The charged amount is order.totalAmount, falling back to getTotalPrice() only when
        // totalAmount is null.
        return PaymentGateway.getInstance().charge(type.name(), order.store.paymentProcessorHash, order.id,
                order.totalAmount != null ? order.totalAmount : order.getTotalPrice());
    }
}
