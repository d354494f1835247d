/*
 * Turns BasePaymentProcessor off: isEnabled is false, so findServiceInfo always returns null and
 * pay always yields false.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class DisabledPaymentProcessor extends BasePaymentProcessor {

    public DisabledPaymentProcessor() {
        super(PaymentProcessorType.DISABLED_PROCESSOR);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
