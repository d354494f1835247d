/*
 * Pairs an order type with an enabled flag; Store uses an entry only when it is enabled and
 * orderType is non-null.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.order.network.model.Order2;

public class ServiceType {

    @SerializedName("orderType")
    public Order2.DeliveryMode orderType;

    @SerializedName("isEnabled")
    public Boolean isEnabled;
}
