/*
 * Wraps CustomersApi calls in Singles through ApiCallback.observe, reading the token from
 * AuthHelper at each call. loadProfile serves the cached profile while the token it was loaded
 * with still matches the current one. changed() attaches cache clearing to every call that alters
 * the profile. Reads and writes coordinate only through the two volatile fields.
 */
package com.mirotra.customer.core.profile.network;

import android.text.TextUtils;

import app.core.model.AddressModel;
import app.customer.android.lib.base.network.BaseResponse;
import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;
import com.mirotra.customer.core.profile.network.model.ProfileContact;

import rx.Single;

/**
 * Keeps the last loaded profile with the session token it was loaded with; every change sent to
 * the server, and a new token (log in, register, log out), makes the next load ask the server again.
 */
public class ProfileApiImpl implements ProfileApi {

    /**
     * Created lazily on first use by api(), under the instance lock, so concurrent callers all get
     * one instance.
     */
    private CustomersApi customersApi;

    /**
     * Declared volatile, so a value written when a load completes is visible to readers on any
     * thread. The profile and its token are written separately, not as a single unit.
     */
    private volatile ContactProfileResponse profile;
    private volatile String profileToken;

    private synchronized CustomersApi api() {
        if (customersApi == null) {
            customersApi = ApiClient.getRetrofit().create(CustomersApi.class);
        }
        return customersApi;
    }

    @Override
    public Single<ContactProfileResponse> loadProfile(boolean forceReload) {
        // The fields are read once into locals, so the check and the returned value use the same
        // snapshot. Example: a profile cached under token A and a new login giving token B make
        // TextUtils.equals fail, so the server is asked. Two null tokens count as equal.
        ContactProfileResponse cached = profile;
        String token = AuthHelper.getAuthToken();
        if (!forceReload && cached != null && TextUtils.equals(token, profileToken)) {
            return Single.just(cached);
        }
        return ApiCallback.observe(() -> api().getProfile(token))
                .map(response -> {
                    // Stores the token captured before the request, not a newer one, so a login
                    // during the request makes the next load fetch again.
                    profileToken = token;
                    profile = response.data;
                    return response.data;
                });
    }

    @Override
    public Single<ContactProfileResponse> observeProfile() {
        if (!AuthHelper.isLoggedIn()) {
            // Without a session no request is made. The rx Single here emits null.
            return Single.just(null);
        }
        return loadProfile(false);
    }

    @Override
    public Single<Boolean> observeQrEnabled() {
        // True only for a loaded profile with a non-empty cardNumber, so a guest always gets
        // false.
        return observeProfile().map(loaded -> loaded != null && !TextUtils.isEmpty(loaded.cardNumber));
    }

    @Override
    public boolean isBonusesHidden() {
        return !AuthHelper.isLoggedIn();
    }

    @Override
    public Single<BaseResponse> updateProfile(ContactProfileResponse changed) {
        return changed(ApiCallback.observe(() -> api().updateProfile(changed, AuthHelper.getAuthToken())));
    }

    @Override
    public Single<BaseResponse> removeContact(ProfileContact contact) {
        return changed(ApiCallback.observe(() -> api().removeContact(contact, AuthHelper.getAuthToken())));
    }

    @Override
    public Single<BaseResponse> setDefaultContact(ProfileContact contact) {
        return changed(ApiCallback.observe(() -> api().setDefaultContact(contact, AuthHelper.getAuthToken())));
    }

    @Override
    public Single<BaseResponse> addAddress(AddressModel address) {
        // The typed response carrying the new address is cast to a raw BaseResponse to fit the
        // interface's signature.
        return changed(ApiCallback.observe(() -> api().addAddress(address.toProfileAddressDto(), AuthHelper.getAuthToken())))
                .map(response -> (BaseResponse) response);
    }

    @Override
    public Single<BaseResponse> editAddress(AddressModel address) {
        return changed(ApiCallback.observe(() -> api().editAddress(address.toProfileAddressDto(), AuthHelper.getAuthToken())));
    }

    @Override
    public Single<BaseResponse> removeAddress(AddressModel address) {
        return changed(ApiCallback.observe(() -> api().removeAddress(address.getId(), AuthHelper.getAuthToken())));
    }

    @Override
    public Single<BaseResponse> requestVerificationCode(ProfileContact contact) {
        // Not wrapped in changed(), because asking for a code leaves the profile as it is and the
        // cache stays valid.
        return ApiCallback.observe(() -> api().requestVerificationCode(contact, AuthHelper.getAuthToken()));
    }

    @Override
    public Single<BaseResponse> verifyContact(ProfileContact.Type contactType, String code, String contactValue) {
        // Only the type and value are set on the contact that is sent, and its other fields keep
        // their defaults.
        ProfileContact contact = new ProfileContact();
        contact.contactType = contactType;
        contact.contactValue = contactValue;
        return changed(ApiCallback.observe(() -> api().verifyContact(contact, code, AuthHelper.getAuthToken())));
    }

    private <T> Single<T> changed(Single<T> request) {
        // The cache is cleared only on success, so after a failed request the cached profile stays
        // in use. The token is left in place, but a null profile alone is enough to force the next
        // fetch.
        return request.doOnSuccess(response -> profile = null);
    }
}
