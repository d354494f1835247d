/*
 * Copies only a contact's type and value out of ProfileContact into a Serializable object, so the
 * verification screen gets them without the whole contact.
 */
package app.profile.models;

import com.mirotra.customer.core.profile.network.model.ProfileContact;

import java.io.Serializable;

/**
 * Which contact the verification screen works on, small enough to travel in an intent.
 */
public class ContactVerificationArgs implements Serializable {

    public final ProfileContact.Type contactType;
    public final String contactValue;

    public ContactVerificationArgs(ProfileContact contact) {
        this.contactType = contact.contactType;
        this.contactValue = contact.contactValue;
    }
}
