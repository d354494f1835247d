/*
 * Needs no arguments, since it hands fixed message and details resource ids to PosException for
 * lookup when read.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.R;

/**
 * The user did not grant the location permission.
 */
public class PermissionDeniedException extends PosException {

    public PermissionDeniedException() {
        super(R.string.error_permission_denied_message, R.string.error_permission_denied_details);
    }
}
