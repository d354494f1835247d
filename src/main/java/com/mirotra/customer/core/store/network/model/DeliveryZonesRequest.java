/*
 * JSON body naming one tenant by id; the final field is fixed at construction.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the delivery zones of all stores of a tenant.
 */
public class DeliveryZonesRequest {

    @SerializedName("tenantId")
    public final String tenantId;

    public DeliveryZonesRequest(String tenantId) {
        this.tenantId = tenantId;
    }
}
