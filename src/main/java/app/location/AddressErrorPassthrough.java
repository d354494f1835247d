/*
 * Error handler for onErrorReturn that ignores the error and hands back the GeoLocation it was
 * built with, unchanged.
 */
package app.location;

import com.mirotra.customer.core.common.misc.GeoLocation;

import rx.functions.Func1;

public final class AddressErrorPassthrough implements Func1<Throwable, GeoLocation> {
	public final GeoLocation location;


	public AddressErrorPassthrough(GeoLocation location) {
		this.location = location;
	}

	@Override
	public final GeoLocation call(Throwable errorGettingAddress) {
		return location;
	}
}
