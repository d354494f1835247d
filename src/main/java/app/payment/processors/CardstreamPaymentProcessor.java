/*
 * Binds BasePaymentProcessor to one PaymentProcessorType; every method is inherited.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class CardstreamPaymentProcessor extends BasePaymentProcessor {

    public CardstreamPaymentProcessor() {
        super(PaymentProcessorType.CARDSTREAM);
    }
}
