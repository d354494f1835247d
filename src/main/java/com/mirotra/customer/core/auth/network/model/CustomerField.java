/*
 * Gson reads one form input: its type string as a Type constant, whether it is required and its
 * prefilled value. CustomerInfo holds a list of these.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One input of the registration form as the server asks for it, with a prefilled value.
 */
public class CustomerField {

    /**
     * Each constant is matched by its annotated JSON string; Gson leaves type null for a string it
     * does not know.
     */
    public enum Type {
        @SerializedName("phone") PHONE,
        @SerializedName("firstName") FIRST_NAME,
        @SerializedName("lastName") LAST_NAME,
        @SerializedName("email") EMAIL,
        @SerializedName("password") PASSWORD,
        @SerializedName("birthday") BIRTHDAY
    }

    @SerializedName("type")
    public Type type;

    /**
     * Stays false when the server leaves it out.
     */
    @SerializedName("required")
    public boolean required;

    /**
     * Prefilled text; an ISO date for BIRTHDAY.
     */
    @SerializedName("value")
    public String value;
}
