/*
 * Binds BasePaymentProcessor to one PaymentProcessorType, adding no behaviour.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class TraknPayPaymentProcessor extends BasePaymentProcessor {

    public TraknPayPaymentProcessor() {
        super(PaymentProcessorType.TRAKN_PAY);
    }
}
