/*
 * Behaves exactly as PosExceptionExposedToUser; only its type differs, so a catch block or
 * instanceof can tell a declined retry apart.
 */
package com.mirotra.customer.core.common.errors;

/**
 * The user was offered a retry of a failed request and declined it.
 */
public class UserCancelRetryAction extends PosExceptionExposedToUser {

    public UserCancelRetryAction(Throwable originalError) {
        super(originalError);
    }
}
