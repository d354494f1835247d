/*
 * Wraps store details with the time of creation in milliseconds, mapped by Gson as storeDto and
 * timestamp.
 */
package app.store.filter2;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.StoreDetails;

public class StoreSnapshot {

    public StoreSnapshot(StoreDetails storeDetails) {
        this.storeDto = storeDetails;
        this.timestamp = System.currentTimeMillis();
    }

    @SerializedName("storeDto")
    public StoreDetails storeDto;

    @SerializedName("timestamp")
    public Long timestamp;
}
