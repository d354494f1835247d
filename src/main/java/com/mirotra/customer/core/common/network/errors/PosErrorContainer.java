/*
 * Carries the server errors of a request as an unchecked exception, so callers can test for a
 * specific code or show the combined text.
 */
package com.mirotra.customer.core.common.network.errors;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors the server answered a request with; the message joins their messages.
 */
public class PosErrorContainer extends RuntimeException {

    private final List<PosError> errors;

    public PosErrorContainer(List<PosError> errors) {
        // A null list becomes an empty one, so hasError and getMessage can loop over it without
        // checks.
        this.errors = errors != null ? errors : new ArrayList<>();
    }

    public List<PosError> getErrors() {
        return errors;
    }

    public boolean hasError(PosErrorCode code) {
        for (PosError error : errors) {
            if (error.code == code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getMessage() {
        List<String> messages = new ArrayList<>();
        for (PosError error : errors) {
            if (!TextUtils.isEmpty(error.message)) {
                messages.add(error.message);
            }
        }
        // Empty messages are skipped. Errors with messages A and B give A and B on two lines, and
        // errors with no usable message give null.
        return messages.isEmpty() ? null : TextUtils.join("\n", messages);
    }
}
