/*
 * Gson fills these public fields from the JSON keys id, name, quantity and purchased; the numbers
 * are Integer, so a missing key leaves them null.
 */
package app.promo;

import com.google.gson.annotations.SerializedName;

/**
 * A menu item named by a promo: one of its conditions or its free items.
 */
public class PromoItem {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("quantity")
    public Integer quantity;

    /**
     * How many of the item the customer has already bought; null when not tracked.
     */
    @SerializedName("purchased")
    public Integer purchased;
}
