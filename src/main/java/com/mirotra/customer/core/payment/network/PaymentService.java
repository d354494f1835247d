package com.mirotra.customer.core.payment.network;

/**
 * The payment service in the app graph. Orders are paid through their store's payment processor,
 * so nothing is asked of it yet.
 */
public class PaymentService {
}
