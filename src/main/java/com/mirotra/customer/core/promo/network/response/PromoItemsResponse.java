/*
 * Gson response type whose BaseResponse payload is an Items object, which maps the JSON "results"
 * array to a list of Promo.
 */
package com.mirotra.customer.core.promo.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.promo.network.model.Promo;

import app.customer.android.lib.base.network.BaseResponse;

import java.util.List;

public class PromoItemsResponse extends BaseResponse<PromoItemsResponse.Items> {

    public static class Items {
        @SerializedName("results")
        public List<Promo> results;
    }
}
