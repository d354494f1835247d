/*
 * Gson fills these fields from the JSON keys named in SerializedName; keys missing from the
 * response leave their fields null.
 */
package app.client.shared.core.common.model.floor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A room of a store with its tables.
 */
public class FloorPlan {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("tables")
    public List<FloorTable> tables;
}
