/*
 * Binds BasePaymentProcessor to one PaymentProcessorType and adds no behaviour.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class OptomanyPaymentProcessor extends BasePaymentProcessor {

    public OptomanyPaymentProcessor() {
        super(PaymentProcessorType.OPTOMANY);
    }
}
