package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.store.network.model.StoreDetails;

/**
 * The payload is one store with its details.
 */
public class StoreResponse extends BaseResponse<StoreDetails> {
}
