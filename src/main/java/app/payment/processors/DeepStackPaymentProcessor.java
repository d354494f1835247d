/*
 * Supplies one PaymentProcessorType to BasePaymentProcessor and otherwise inherits everything.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class DeepStackPaymentProcessor extends BasePaymentProcessor {

    public DeepStackPaymentProcessor() {
        super(PaymentProcessorType.DEEP_STACK);
    }
}
