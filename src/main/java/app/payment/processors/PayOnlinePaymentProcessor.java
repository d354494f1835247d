/*
 * Fixes BasePaymentProcessor to one PaymentProcessorType; all behaviour is inherited.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class PayOnlinePaymentProcessor extends BasePaymentProcessor {

    public PayOnlinePaymentProcessor() {
        super(PaymentProcessorType.PAY_ONLINE);
    }
}
