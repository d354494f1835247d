/*
 * Builds an immutable reservation request body holding tenant and branch ids plus the reserved
 * time and the arrival time. Gson writes these under their SerializedName keys.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReservationsRequest {

    @SerializedName("tenantId")
    public final String tenantId;

    @SerializedName("branchId")
    public final String branchId;

    @SerializedName("reservedTime")
    public final Date reservedTime;

    @SerializedName("arrivalTime")
    public final Date arrivalTime;

    /**
     * Stores each argument as given, including nulls.
     */
    public ReservationsRequest(String tenantId, String branchId, Date reservedTime, Date arrivalTime) {
        this.tenantId = tenantId;
        this.branchId = branchId;
        this.reservedTime = reservedTime;
        this.arrivalTime = arrivalTime;
    }
}
