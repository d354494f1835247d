/*
 * Carries a message and details meant for the user, either as two string resource ids or as two
 * literal texts. getMessage and getDetails each prefer the literal text and otherwise look the id
 * up through the Application context, so resource text is resolved when it is read, not when the
 * exception is thrown.
 */
package com.mirotra.customer.core.base.errors;

import com.mirotra.customer.core.common.application.Application;

/**
 * An error the app can explain to the user: a short message and its details, given as string
 * resources or as text (a server's message).
 */
public class PosException extends RuntimeException {

    private final int messageRes;
    private final int detailsRes;
    private final String messageText;
    private final String detailsText;

    public PosException(int messageRes, int detailsRes) {
        this.messageRes = messageRes;
        this.detailsRes = detailsRes;
        this.messageText = null;
        this.detailsText = null;
    }

    public PosException(String message, String details) {
        this.messageRes = 0;
        this.detailsRes = 0;
        this.messageText = message;
        this.detailsText = details;
    }

    @Override
    public String getMessage() {
        return messageText != null ? messageText : text(messageRes);
    }

    public String getDetails() {
        return detailsText != null ? detailsText : text(detailsRes);
    }

    /**
     * Gives null for id zero, or before Application.onCreate has set the context.
     */
    private static String text(int res) {
        return res != 0 && Application.getContext() != null ? Application.getContext().getString(res) : null;
    }
}
