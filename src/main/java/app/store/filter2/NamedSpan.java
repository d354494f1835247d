/*
 * Gson-mapped span with a name, a position, and start and end positions; the boxed Integer fields
 * stay null when absent from the JSON.
 */
package app.store.filter2;

import com.google.gson.annotations.SerializedName;

public class NamedSpan {

    @SerializedName("name")
    public String name;

    @SerializedName("position")
    public Integer position;

    @SerializedName("startPosition")
    public Integer startPosition;
    @SerializedName("endPosition")
    public Integer endPosition;


    public NamedSpan(String name, Integer position, Integer startPosition, Integer endPosition) {
        this.name = name;
        this.position = position;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

}
