package app.payment.gateway;

import java.math.BigDecimal;

import rx.Single;

/**
 * Stand-in for the payment gateways behind the store processors (billing services that can't be
 * had here). It takes each charge and answers "not paid"; only a test's own call to
 * setPaymentsAccepted may make it answer "paid".
 */
public final class PaymentGateway {

    private static final PaymentGateway INSTANCE = new PaymentGateway();

    private volatile boolean paymentsAccepted;

    private PaymentGateway() {
    }

    public static PaymentGateway getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only.
     */
    public void setPaymentsAccepted(boolean accepted) {
        paymentsAccepted = accepted;
    }

    public Single<Boolean> charge(String processorName, String processorHash, String orderId, BigDecimal amount) {
        return Single.fromCallable(() -> paymentsAccepted);
    }
}
