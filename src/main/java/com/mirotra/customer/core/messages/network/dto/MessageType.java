/*
 * Message kinds read from JSON by their numeric string. Each kind keeps the same number as
 * filterValue and a string resource for its display name. Gson gives null for codes other than 4,
 * 5 and 6.
 */
package com.mirotra.customer.core.messages.network.dto;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.R;

public enum MessageType {
    @SerializedName("4") SYSTEM(4, R.string.message_type_system),
    @SerializedName("5") PROMO(5, R.string.message_type_promo),
    @SerializedName("6") INFORMATIVE(6, R.string.message_type_informative);

    public final int filterValue;

    public final int nameRes;

    MessageType(int filterValue, int nameRes) {
        this.filterValue = filterValue;
        this.nameRes = nameRes;
    }
}
