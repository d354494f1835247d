/*
 * Gson parses it from the JSON that AuthActivity reads from EXTRA_CUSTOMER_INFO; fields is null
 * when that key is absent.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The registration form the server asks for: which inputs, in which order.
 */
public class CustomerInfo {

    @SerializedName("fields")
    public List<CustomerField> fields;
}
