/*
 * Read by Gson from a store's hours. Lists of these slots go through
 * StoreFormatter.mergeIntervals, which joins slots that overlap, so only each slot's position
 * within the week matters.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.order.network.model.Order2;

import java.util.Date;

/**
 * One opening slot. start and end carry the store's wall-clock weekday and time in their UTC
 * fields; serviceType is set for hours that hold for one order type only.
 */
public class OpenHours {

    @SerializedName("start")
    public Date start;

    @SerializedName("end")
    public Date end;

    @SerializedName("serviceType")
    public Order2.DeliveryMode serviceType;
}
