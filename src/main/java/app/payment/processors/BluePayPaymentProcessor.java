/*
 * Fixes BasePaymentProcessor to one PaymentProcessorType, adding no behaviour of its own.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class BluePayPaymentProcessor extends BasePaymentProcessor {

    public BluePayPaymentProcessor() {
        super(PaymentProcessorType.BLUE_PAY);
    }
}
