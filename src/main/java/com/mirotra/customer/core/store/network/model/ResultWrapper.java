/*
 * Lets Gson read any list payload kept under results, with T as the element type.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A payload that is a plain list under "results".
 */
public class ResultWrapper<T> {

    @SerializedName("results")
    public List<T> results;
}
