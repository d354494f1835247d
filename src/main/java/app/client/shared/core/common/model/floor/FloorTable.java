/*
 * Gson maps each field from its SerializedName key; number and seats are boxed, so a missing value
 * stays null instead of 0.
 */
package app.client.shared.core.common.model.floor;

import com.google.gson.annotations.SerializedName;

/**
 * A table of a floor plan.
 */
public class FloorTable {

    @SerializedName("id")
    public String id;

    @SerializedName("number")
    public Integer number;

    @SerializedName("code")
    public String code;

    @SerializedName("seats")
    public Integer seats;
}
