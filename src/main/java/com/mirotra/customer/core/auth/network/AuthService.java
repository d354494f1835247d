/*
 * The account calls that the auth presenter gets from the application component. The two token
 * calls emit only the unwrapped value, while loadPoints hands back the whole response wrapper.
 */
package com.mirotra.customer.core.auth.network;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.auth.network.model.LoyaltyBalance;

import rx.Single;

import java.util.Date;

/**
 * Account calls to the server. Registration and password reset give the auth token of the
 * signed-in customer.
 */
public interface AuthService {

    /**
     * Emits the new auth token, which the caller stores.
     */
    Single<String> register(String email, String password, String phone, String firstName, String lastName, Date birthday);

    Single<String> resetPassword(String phone, String code, String password);

    /**
     * The points on the customer's loyalty card.
     */
    Single<BaseResponse<LoyaltyBalance>> loadPoints(String cardNumber);
}
