/*
 * Holds the customer's profile as Gson reads it and derives views of it: the full name, the first
 * unverified contact, and the saved addresses turned into AddressModel objects. forVerification
 * builds a trimmed copy whose contact list holds only the contact named by the arguments.
 * getContactToVerify on that copy then returns the contact, because the fresh ProfileContact added
 * there is never marked verified. The copy points at this profile's own address list, avatar and
 * birthday objects rather than duplicating them.
 */
package com.mirotra.customer.core.profile.network.model;

import android.text.TextUtils;

import app.core.model.AddressModel;
import app.profile.models.ContactVerificationArgs;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.ImageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The customer's profile: name, card, birthday, avatar, contacts and saved addresses.
 */
public class ContactProfileResponse {

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("cardNumber")
    public String cardNumber;

    @SerializedName("birthday")
    public Date birthday;

    @SerializedName("avatar")
    public ImageInfo avatar;

    @SerializedName("contacts")
    public List<ProfileContact> contacts;

    @SerializedName("addresses")
    public List<ProfileAddress> addresses;

    /**
     * First and last name joined by a space, skipping empty parts.
     */
    public String getFullName() {
        List<String> parts = new ArrayList<>();
        // TextUtils.isEmpty treats null and "" alike, so firstName "Ann" with lastName null gives
        // "Ann" with no trailing space, and two empty parts give an empty string.
        if (!TextUtils.isEmpty(firstName)) {
            parts.add(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            parts.add(lastName);
        }
        return TextUtils.join(" ", parts);
    }

    public List<ProfileContact> getContacts() {
        return contacts;
    }

    /**
     * The contact to verify: the first one not verified yet; null when every contact is verified
     * or there are none.
     */
    public ProfileContact getContactToVerify() {
        if (contacts == null) {
            return null;
        }
        for (ProfileContact contact : contacts) {
            // List order decides: with a verified phone, then an unverified e-mail, then an
            // unverified phone, the e-mail is returned.
            if (!contact.verified) {
                return contact;
            }
        }
        return null;
    }

    /**
     * A copy whose only contact is the named one, as the one to verify (getContactToVerify gives it); no
     * contact when the profile doesn't hold it.
     */
    public ContactProfileResponse forVerification(ContactVerificationArgs args) {
        ContactProfileResponse copy = new ContactProfileResponse();
        copy.firstName = firstName;
        copy.lastName = lastName;
        copy.cardNumber = cardNumber;
        copy.birthday = birthday;
        copy.avatar = avatar;
        copy.addresses = addresses;
        copy.contacts = new ArrayList<>();
        if (contacts != null) {
            for (ProfileContact contact : contacts) {
                // The type is compared by enum identity and the value with a null-safe text
                // compare; if the list holds the same contact twice, the copy gets two entries.
                if (contact.contactType == args.contactType && TextUtils.equals(contact.contactValue, args.contactValue)) {
                    // A new object leaves verified at its default false, which is what makes
                    // getContactToVerify pick it on the copy.
                    ProfileContact toVerify = new ProfileContact();
                    toVerify.contactType = contact.contactType;
                    toVerify.contactValue = contact.contactValue;
                    toVerify.isDefault = contact.isDefault;
                    copy.contacts.add(toVerify);
                }
            }
        }
        return copy;
    }

    /**
     * Null when the profile has no address list.
     */
    public List<AddressModel> getAddresses() {
        if (addresses == null) {
            return null;
        }
        // The returned list is new on every call, so adding to or removing from it never changes
        // addresses.
        List<AddressModel> models = new ArrayList<>();
        for (ProfileAddress address : addresses) {
            models.add(new AddressModel(address));
        }
        return models;
    }
}
