/*
 * Defines the rx Single contract for reading and changing the signed-in customer's profile.
 * ProfileApiImpl caches the loaded profile and drops that cache after each successful change, so
 * the next loadProfile asks the server.
 */
package com.mirotra.customer.core.profile.network;

import app.core.model.AddressModel;
import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;
import com.mirotra.customer.core.profile.network.model.ProfileContact;

import rx.Single;

/**
 * The signed-in customer's profile with its contacts and addresses.
 */
public interface ProfileApi {

    /**
     * Gives the profile loaded before unless forceReload is set or a change has been made since.
     */
    Single<ContactProfileResponse> loadProfile(boolean forceReload);

    /**
     * Null when nobody is signed in.
     */
    Single<ContactProfileResponse> observeProfile();

    /**
     * True when the profile has a loyalty card to show as a QR code.
     */
    Single<Boolean> observeQrEnabled();

    /**
     * Bonuses are personal, so a guest has none to show.
     */
    boolean isBonusesHidden();

    /**
     * Each change method emits the server's BaseResponse and not the updated profile, so the
     * profile has to be loaded again to see the effect.
     */
    Single<BaseResponse> updateProfile(ContactProfileResponse profile);

    Single<BaseResponse> removeContact(ProfileContact contact);

    Single<BaseResponse> setDefaultContact(ProfileContact contact);

    /**
     * The server gives the new address its own id.
     */
    Single<BaseResponse> addAddress(AddressModel address);

    Single<BaseResponse> editAddress(AddressModel address);

    Single<BaseResponse> removeAddress(AddressModel address);

    Single<BaseResponse> requestVerificationCode(ProfileContact contact);

    /**
     * The contact type and value are passed separately, and the implementation builds the
     * ProfileContact that is sent with the code.
     */
    Single<BaseResponse> verifyContact(ProfileContact.Type contactType, String code, String contactValue);
}
