/*
 * Gson model of a category that a promo refers to, mapped from the JSON keys id and name.
 */
package app.promo;

import com.google.gson.annotations.SerializedName;

/**
 * A menu category that a promo applies on or excludes.
 */
public class PromoCategory {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;
}
