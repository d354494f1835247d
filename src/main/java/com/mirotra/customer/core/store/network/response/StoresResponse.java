/*
 * Reads one page of stores, together with the total that matched, out of the BaseResponse payload.
 */
package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

/**
 * One page of stores, with the number of all the stores that matched.
 */
public class StoresResponse extends BaseResponse<StoresResponse.Page> {

    public static class Page {
        @SerializedName("results")
        public List<Store> results;

        /**
         * Boxed, so a missing total reads as null rather than zero; compare it with the offset to
         * tell whether more pages remain.
         */
        @SerializedName("count")
        public Integer count;
    }
}
