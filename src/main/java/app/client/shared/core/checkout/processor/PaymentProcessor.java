package app.client.shared.core.checkout.processor;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.ServiceInfo;

import rx.Single;

/**
 * A store's online payment processor.
 */
public interface PaymentProcessor {

    /**
     * @return what the processor offers for the store's processor hash, null when it offers nothing
     */
    ServiceInfo findServiceInfo(String paymentProcessorHash);

    /**
     * Pays the order's total; emits whether the payment went through.
     */
    Single<Boolean> pay(Order2 order);
}
