/*
 * Gson model of one phone or e-mail contact with its verification state; Type maps the JSON names
 * to constants that each carry the drawable used as the contact's icon.
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.R;

/**
 * A contact (phone or e-mail) of the profile. The same object is sent to ask for and check a
 * verification code.
 */
public class ProfileContact {

    public enum Type {
        @SerializedName("phone") PHONE(R.drawable.ic_phone),
        @SerializedName("email") EMAIL(R.drawable.ic_email);

        public final int iconRes;

        Type(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    @SerializedName("type")
    public Type contactType;

    @SerializedName("value")
    public String contactValue;

    /**
     * Primitive, so a contact sent without the field reads as not verified, unlike isDefault
     * below, which stays null.
     */
    @SerializedName("verified")
    public boolean verified;

    /**
     * Marks the contact used as the login. Null counts as not default.
     */
    @SerializedName("isDefault")
    public Boolean isDefault;
}
