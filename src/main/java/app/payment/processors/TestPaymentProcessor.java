/*
 * Supplies one PaymentProcessorType to BasePaymentProcessor and otherwise inherits everything.
 */
package app.payment.processors;

import app.core.model.PaymentProcessorType;

public class TestPaymentProcessor extends BasePaymentProcessor {

    public TestPaymentProcessor() {
        super(PaymentProcessorType.TEST_PROCESSOR);
    }
}
