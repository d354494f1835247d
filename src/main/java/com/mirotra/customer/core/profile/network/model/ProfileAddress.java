/*
 * Gson model of one saved address: text parts, optional coordinates and a primary flag, with the
 * id as the only value the constructor sets.
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * An address saved in the customer's profile, as the server sends and receives it.
 */
public class ProfileAddress {

    @SerializedName("id")
    public String id;

    @SerializedName("fullAddress")
    public String fullAddress;

    @SerializedName("countryName")
    public String countryName;

    @SerializedName("adminArea")
    public String adminArea;

    @SerializedName("city")
    public String city;

    @SerializedName("postalCode")
    public String postalCode;

    @SerializedName("region")
    public String region;

    @SerializedName("district")
    public String district;

    @SerializedName("comment")
    public String comment;

    @SerializedName("unit")
    public String unit;

    @SerializedName("instructions")
    public String instructions;

    /**
     * Boxed Doubles, so a missing coordinate stays null instead of reading as 0.
     */
    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Primitive, so an address sent without the field reads as not primary.
     */
    @SerializedName("primary")
    public boolean primary;

    /**
     * Builds an address that names only its id; every other field stays null, or false for
     * primary.
     */
    public ProfileAddress(String id) {
        this.id = id;
    }
}
