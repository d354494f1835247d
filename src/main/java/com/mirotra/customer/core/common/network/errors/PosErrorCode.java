/*
 * Gson maps the JSON strings "1" and "2" to these constants, and any other code reads as null.
 */
package com.mirotra.customer.core.common.network.errors;

import com.google.gson.annotations.SerializedName;

/**
 * Error codes the server sends, serialized as the numeric strings shown.
 */
public enum PosErrorCode {
    @SerializedName("1") USER_NOT_LOGGED_IN,
    @SerializedName("2") INVENTORY_ITEM_ENDED
}
