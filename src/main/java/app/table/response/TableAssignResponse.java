/*
 * Gson fills orderId and tableId from the table assignment answer; tableId is boxed, so it stays
 * null when the field is missing.
 */
package app.table.response;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to assigning a table to an order.
 */
public class TableAssignResponse {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("tableId")
    public Integer tableId;
}
