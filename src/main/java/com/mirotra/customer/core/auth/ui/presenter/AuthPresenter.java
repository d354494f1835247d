/*
 * register and resetPassword both fetch the AuthService from the application component and hand
 * the resulting token Single to authorize, the one path that stores a token. Every request is kept
 * in a composite subscription, so detach can drop them when the host goes away.
 */
package com.mirotra.customer.core.auth.ui.presenter;

import app.client.android.main.core.event.LoginStateBus;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.auth.data.PhoneProfile;
import com.mirotra.customer.core.auth.ui.host.AuthHost;
import com.mirotra.customer.core.common.application.Application;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.Date;

/**
 * Sends registration and password reset to the auth service. Either one ends with the returned
 * token stored, so the customer is signed in, or with the error shown by the host.
 */
public class AuthPresenter {

    private final AuthHost host;
    private final PhoneProfile phoneProfile;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AuthPresenter(AuthHost host, PhoneProfile phoneProfile) {
        this.host = host;
        this.phoneProfile = phoneProfile;
    }

    /**
     * Null when the auth screen was opened without a phone number.
     */
    public PhoneProfile getPhoneProfile() {
        return phoneProfile;
    }

    public void register(String email, String password, String phone, String firstName, String lastName, Date birthday) {
        authorize(Application.getComponent().getAuthService()
                .register(email, password, phone, firstName, lastName, birthday));
    }

    public void resetPassword(String phone, String code, String password) {
        authorize(Application.getComponent().getAuthService()
                .resetPassword(phone, code, password));
    }

    private void authorize(Single<String> tokenRequest) {
        // The request runs on the io scheduler and its outcome comes back on the main thread,
        // because the host works on views.
        subscriptions.add(tokenRequest
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    // The token is stored before LoginStateBus listeners are told, so they already
                    // see isLoggedIn as true; the host closes last.
                    AuthHelper.setAuthToken(token);
                    LoginStateBus.getInstance().notifyLoginStateChanged();
                    host.onAuthorized();
                }, host::showError));
    }

    /**
     * Drops pending requests, so no answer reaches a closed screen.
     */
    public void detach() {
        // clear, not unsubscribe: the composite stays usable, so a later register or resetPassword
        // still runs.
        subscriptions.clear();
    }
}
