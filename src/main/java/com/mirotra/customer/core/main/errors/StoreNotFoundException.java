/*
 * Error raised when no local store id is saved, carrying string resources for its message and
 * details.
 */
package com.mirotra.customer.core.main.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.R;

public class StoreNotFoundException extends PosException {

    public StoreNotFoundException() {
        super(R.string.local_store_not_found_message, R.string.local_store_not_found_details);
    }

}
