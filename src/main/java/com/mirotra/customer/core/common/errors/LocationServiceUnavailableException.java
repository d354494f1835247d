/*
 * Takes no arguments: it passes fixed message and details resource ids to PosException, which
 * resolves them to text when read.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.R;

/**
 * The device could not give a location.
 */
public class LocationServiceUnavailableException extends PosException {

    public LocationServiceUnavailableException() {
        super(R.string.error_location_unavailable_message, R.string.error_location_unavailable_details);
    }
}
