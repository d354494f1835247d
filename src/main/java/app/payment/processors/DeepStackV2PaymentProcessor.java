/*
 * Binds BasePaymentProcessor to one PaymentProcessorType; all behaviour is inherited unchanged.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class DeepStackV2PaymentProcessor extends BasePaymentProcessor {

    public DeepStackV2PaymentProcessor() {
        super(PaymentProcessorType.DEEP_STACK_V2);
    }
}
