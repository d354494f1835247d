package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.store.network.model.Review;

/**
 * Answer to a vote: the review it was stored as.
 */
public class VoteResponse extends BaseResponse<Review> {
}
