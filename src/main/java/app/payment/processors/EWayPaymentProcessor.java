/*
 * Fixes BasePaymentProcessor to one PaymentProcessorType, adding no behaviour.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class EWayPaymentProcessor extends BasePaymentProcessor {

    public EWayPaymentProcessor() {
        super(PaymentProcessorType.E_WAY);
    }
}
