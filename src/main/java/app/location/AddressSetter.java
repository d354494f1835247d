/*
 * Mapping step that writes the formatted text of a found address into the held GeoLocation and
 * returns that same instance, so the caller's object changes in place.
 */
package app.location;

import app.core.model.AddressModel;
import app.core.util.StoreFormatter;

import com.mirotra.customer.core.common.misc.GeoLocation;

import rx.functions.Func1;

public final class AddressSetter implements Func1<AddressModel, GeoLocation> {
	public final GeoLocation location;


	public AddressSetter(GeoLocation location) {
		this.location = location;
	}

	@Override
	public final GeoLocation call(AddressModel addressModel) {
		location.address = StoreFormatter.formatAddress(addressModel);
		return location;
	}
}
