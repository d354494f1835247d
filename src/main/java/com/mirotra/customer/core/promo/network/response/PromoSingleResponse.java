/*
 * Response type whose BaseResponse payload is a single Promo.
 */
package com.mirotra.customer.core.promo.network.response;

import com.mirotra.customer.core.promo.network.model.Promo;

import app.customer.android.lib.base.network.BaseResponse;

public class PromoSingleResponse extends BaseResponse<Promo> {
}
