/*
 * Supplies one PaymentProcessorType to BasePaymentProcessor; every method is inherited.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class OpenBankPaymentProcessor extends BasePaymentProcessor {

    public OpenBankPaymentProcessor() {
        super(PaymentProcessorType.OPEN_BANK);
    }
}
