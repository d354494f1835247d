/*
 * Fixes BasePaymentProcessor to one PaymentProcessorType; every method is inherited.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class WorldNetPaymentProcessor extends BasePaymentProcessor {

    public WorldNetPaymentProcessor() {
        super(PaymentProcessorType.WORLD_NET);
    }
}
