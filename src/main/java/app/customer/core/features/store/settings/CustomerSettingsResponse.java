/*
 * Maps the server's settings answer for one store with Gson: the BaseResponse payload is a
 * Settings object, filled from the deliveryMode key.
 */
package app.customer.core.features.store.settings;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.Order2;

import app.customer.android.lib.base.network.BaseResponse;

/**
 * The signed-in customer's settings at one store.
 */
public class CustomerSettingsResponse extends BaseResponse<CustomerSettingsResponse.Settings> {

    /**
     * Payload type carried by the response that SettingsApi.getCustomerSettings emits.
     */
    public static class Settings {
        /**
         * The mode the customer last ordered in at this store; null when there is none.
         */
        @SerializedName("deliveryMode")
        public Order2.DeliveryMode deliveryMode;
    }
}
