/*
 * Binds BasePaymentProcessor to one PaymentProcessorType; all behaviour is inherited.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class AlphaBankPaymentProcessor extends BasePaymentProcessor {

    public AlphaBankPaymentProcessor() {
        super(PaymentProcessorType.ALPHA_BANK);
    }
}
