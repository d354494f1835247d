/*
 * Implements AuthService over AccountsApi. Each call is wrapped by ApiCallback.observe into a
 * Single, and the two token calls are then mapped down to their data. The Retrofit implementation
 * is created on first use and reused.
 */
package com.mirotra.customer.core.auth.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.auth.network.model.LoyaltyBalance;

import rx.Single;

import java.util.Date;

/**
 * Sends the account calls through Retrofit; registration and password reset hand on the token
 * from the response.
 */
public class AuthServiceImpl implements AuthService {

    /**
     * Created on the first api() call and kept for the life of this instance.
     */
    private AccountsApi accountsApi;

    /**
     * synchronized, so two threads calling it at once create only one implementation.
     */
    private synchronized AccountsApi api() {
        if (accountsApi == null) {
            accountsApi = ApiClient.getRetrofit().create(AccountsApi.class);
        }
        return accountsApi;
    }

    @Override
    public Single<String> register(String email, String password, String phone, String firstName, String lastName, Date birthday) {
        // The Call is built inside the lambda given to ApiCallback.observe, which decides when it
        // is created.
        return ApiCallback.observe(() -> api().register(new AccountsApi.RegisterRequest(email, password, phone, firstName, lastName, birthday)))
                .map(response -> response.data);
    }

    @Override
    public Single<String> resetPassword(String phone, String code, String password) {
        return ApiCallback.observe(() -> api().resetPassword(new AccountsApi.ResetPasswordRequest(phone, code, password)))
                .map(response -> response.data);
    }

    @Override
    public Single<BaseResponse<LoyaltyBalance>> loadPoints(String cardNumber) {
        // The token is read when the Call is built; when logged out it is null, and Retrofit
        // leaves a null header out.
        return ApiCallback.observe(() -> api().getLoyaltyBalance(cardNumber, AuthHelper.getAuthToken()));
    }
}
