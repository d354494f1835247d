/*
 * An immutable holder for one phone number; AuthActivity creates it only when its intent carries a
 * non-empty number.
 */
package com.mirotra.customer.core.auth.data;

/**
 * The phone number the customer started signing in with, offered again on the auth forms.
 */
public class PhoneProfile {

    private final String phone;

    public PhoneProfile(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
