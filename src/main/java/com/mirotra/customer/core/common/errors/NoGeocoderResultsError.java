/*
 * Passes fixed message and details resource ids to PosException, which looks them up only when
 * read.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.R;

/**
 * No address was found for a position.
 */
public class NoGeocoderResultsError extends PosException {

    public NoGeocoderResultsError() {
        super(R.string.error_no_address_message, R.string.error_no_address_details);
    }
}
