/*
 * Wraps another throwable, copying its message as literal text and linking it as the cause.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;

/**
 * An error that has already been put in front of the user; originalError is what went wrong, and
 * its message is this one's.
 */
public class PosExceptionExposedToUser extends PosException {

    public final Throwable originalError;

    public PosExceptionExposedToUser(Throwable originalError) {
        // A null original leaves both message and details null, since the resource ids are zero.
        super(originalError != null ? originalError.getMessage() : null, null);
        this.originalError = originalError;
        initCause(originalError);
    }
}
