/*
 * Supplies an RxJava observable that emits GeoLocation values.
 */
package app.store.filter;

import com.mirotra.customer.core.common.misc.GeoLocation;

public interface StoreStreamSource {
    rx.Observable<GeoLocation> getStoreStream();
}
