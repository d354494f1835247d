/*
 * Static helpers that every test calls: startServer starts the stub server and resets its data,
 * login sets the seeded token, and waitForScreen lets answers from other threads reach the main
 * looper.
 */
package com.mirotra.customer;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.stubs.server.StubServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the server stand-in with fresh data, the seeded customer's session, and
 * waiting until the app's network answers have reached the screen.
 */
public final class TestApp {

    /** The token of the customer that stubs/data/customers.json seeds. */
    public static final String CUSTOMER_TOKEN = "token-cust-1";

    private TestApp() {
    }

    public static void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    public static void login() {
        AuthHelper.setAuthToken(CUSTOMER_TOKEN);
    }

    public static void waitForScreen() {
        // Twenty rounds of a 50 ms sleep followed by draining the main looper give background
        // answers about a second to post their results, and the wait always runs its full length.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt the flag is set again and the wait ends early, so later code can
                // still see the interrupt.
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
