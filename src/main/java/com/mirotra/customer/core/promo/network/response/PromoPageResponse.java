/*
 * Gson response type for a page of filtered promos. The Page payload maps JSON "results" to a
 * FilteredPromo list and "count" to a total.
 */
package com.mirotra.customer.core.promo.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.promo.network.model.FilteredPromo;

import app.customer.android.lib.base.network.BaseResponse;

import java.util.List;

public class PromoPageResponse extends BaseResponse<PromoPageResponse.Page> {

    public static class Page {
        @SerializedName("results")
        public List<FilteredPromo> results;

        /**
         * Integer rather than int, so Gson leaves a missing count as null instead of 0.
         */
        @SerializedName("count")
        public Integer count;
    }
}
