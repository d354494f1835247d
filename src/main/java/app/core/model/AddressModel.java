/*
 * Holds one address as loose public fields plus a required string id. It converts between that
 * form and the other address shapes the app uses: Places results, profile DTOs, the platform
 * geocoder's Address, GeoLocation and map LatLng. Conversions from a Places result, a platform
 * Address, a GeoLocation or bare coordinates get a random UUID id. The profile DTO keeps its own
 * id, and the copy constructor takes the id it is given. Identity is that id alone, and Parcel
 * support reads and writes the fields in one fixed sequence.
 */
package app.core.model;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.util.CollectionUtils;

import com.google.android.gms.maps.model.LatLng;
import com.mirotra.customer.core.common.location.network.entity.PlacesAddressResult;
import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.profile.network.model.ProfileAddress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class AddressModel implements Identifiable, Parcelable {
	/**
	 * Rebuilds instances through the protected Parcel constructor; newArray serves the platform's
	 * typed-array unparcelling.
	 */
	public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {

		@Override
		public AddressModel createFromParcel(Parcel source) {
			return new AddressModel(source);
		}

		@Override
		public AddressModel[] newArray(int size) {
			return new AddressModel[size];
		}
	};
	/**
	 * Orders by fullAddress text only, in String natural order; a null fullAddress counts as ""
	 * and so sorts before any non-empty one.
	 */
	public static final Comparator<? super AddressModel> FULL_ADDRESS_ORDER = (lhs, rhs) -> {
		String lhsFullAddress = CollectionUtils.defaultIfNull(lhs.fullAddress, "");
		String rhsFullAddress = CollectionUtils.defaultIfNull(rhs.fullAddress, "");
		return lhsFullAddress.compareTo(rhsFullAddress);
	};

	/**
	 * Assigned by every constructor and used by equals, hashCode and toProfileAddressDto; the
	 * public String constructor rejects null or empty.
	 */
	private String addressId;

	public String fullAddress;

	public String countryName;
	public String adminArea;
	public String city;
	public String postalCode;

	public String street;
	public String houseNumber;
	public String region;
	public String district;

	public String comment;
	public String unit;
	public String instructions;

	/**
	 * Boxed so a missing coordinate can be null, which hasCoordinates and toGeoLocation test for.
	 */
	public Double latitude;
	public Double longitude;

	public boolean primary;


	/**
	 * Must read in exactly the order writeToParcel writes. Coordinates use readValue so a null
	 * written by writeValue comes back null, and primary arrives as a 0/1 byte.
	 */
	protected AddressModel(Parcel in) {
		this.addressId = in.readString();
		this.fullAddress = in.readString();
		this.countryName = in.readString();
		this.adminArea = in.readString();
		this.city = in.readString();
		this.postalCode = in.readString();
		this.street = in.readString();
		this.houseNumber = in.readString();
		this.comment = in.readString();
		this.region = in.readString();
		this.district = in.readString();
		this.unit = in.readString();
		this.instructions = in.readString();
		this.latitude = (Double) in.readValue(Double.class.getClassLoader());
		this.longitude = (Double) in.readValue(Double.class.getClassLoader());
		this.primary = in.readByte() != 0;
	}

	public AddressModel(String addressId) {
		if (TextUtils.isEmpty(addressId)) {
			throw new IllegalArgumentException("addressId is null");
		}
		this.addressId = addressId;
	}

	/**
	 * Assigns a fresh UUID directly rather than through the validating constructor; only the
	 * coordinates and the location's address text are taken.
	 */
	public AddressModel(GeoLocation location) {
		this.latitude = location.latitude;
		this.longitude = location.longitude;
		this.fullAddress = location.address;
		this.addressId = UUID.randomUUID().toString();
	}

	/**
	 * LocationHelper returns this when every reverse-geocoding attempt fails: a model with
	 * coordinates but no address text.
	 */
	public static AddressModel fromCoordinates(Double latitude, Double longitude) {
		AddressModel model = new AddressModel(UUID.randomUUID().toString());
		model.latitude = latitude;
		model.longitude = longitude;
		return model;
	}

	/**
	 * Copies every other field but keeps the id passed in, so the copy is not equal to the source;
	 * a null source yields a model holding just that id.
	 */
	public AddressModel(String addressId, AddressModel other) {
		this(addressId);
		if (other == null) {
			return;
		}
		this.fullAddress = other.fullAddress;
		this.countryName = other.countryName;
		this.adminArea = other.adminArea;
		this.city = other.city;
		this.postalCode = other.postalCode;
		this.street = other.street;
		this.houseNumber = other.houseNumber;
		this.comment = other.comment;
		this.region = other.region;
		this.district = other.district;
		this.unit = other.unit;
		this.instructions = other.instructions;
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.primary = other.primary;
	}

	/**
	 * Coordinates stay null when the result has no position.
	 */
	public AddressModel(PlacesAddressResult result) {
		this(UUID.randomUUID().toString());
		this.fullAddress = result.fullAddress;
		this.countryName = result.countryName();
		this.adminArea = result.adminArea();
		this.city = result.city();
		this.postalCode = result.postalCode();
		this.street = result.street();
		this.houseNumber = result.houseNumber();
		LatLng position = result.latLng();
		if (position != null) {
			this.latitude = position.latitude;
			this.longitude = position.longitude;
		}
	}

	/**
	 * Keeps the DTO's id, so an empty dto.id throws; street and houseNumber are not read from the
	 * DTO and stay null.
	 */
	public AddressModel(ProfileAddress dto) {
		this(dto.id);
		this.countryName = dto.countryName;
		this.adminArea = dto.adminArea;
		this.city = dto.city;
		this.postalCode = dto.postalCode;

		this.comment = dto.comment;
		this.region = dto.region;
		this.district = dto.district;
		this.unit = dto.unit;
		this.instructions = dto.instructions;

		this.latitude = dto.latitude;
		this.longitude = dto.longitude;
		this.primary = dto.primary;

		this.fullAddress = dto.fullAddress;
	}

	public AddressModel(Address nativeAddress) {
		this(UUID.randomUUID().toString());
		this.countryName = nativeAddress.getCountryName();
		this.adminArea = nativeAddress.getAdminArea();
		// A non-empty sub-admin area wins over the locality for city.
		if (!TextUtils.isEmpty(nativeAddress.getSubAdminArea())) {
			this.city = nativeAddress.getSubAdminArea();
		} else {
			this.city = nativeAddress.getLocality();
		}
		this.postalCode = nativeAddress.getPostalCode();
		this.street = nativeAddress.getThoroughfare();
		this.houseNumber = nativeAddress.getSubThoroughfare();
		// Joins the non-empty parts in street, number, city, country order, e.g. street "Main St",
		// number "5", no city, country "Spain" gives "Main St, 5, Spain".
		List<String> addressParts = new ArrayList<>();
		if (!TextUtils.isEmpty(street)) {
			addressParts.add(street);
		}
		if (!TextUtils.isEmpty(houseNumber)) {
			addressParts.add(houseNumber);
		}
		if (!TextUtils.isEmpty(city)) {
			addressParts.add(city);
		}
		if (!TextUtils.isEmpty(countryName)) {
			addressParts.add(countryName);
		}
		fullAddress = TextUtils.join(", ", addressParts);
		// Coordinates stay null when the platform Address does not carry them.
		this.latitude = nativeAddress.hasLatitude() ? Double.valueOf(nativeAddress.getLatitude()) : null;
		this.longitude = nativeAddress.hasLongitude() ? Double.valueOf(nativeAddress.getLongitude()) : null;
	}

	@Override
	public String getId() {
		return addressId;
	}

	/**
	 * Returns null whenever hasCoordinates is false, which includes the pair 0,0.
	 */
	public LatLng toLatLng() {
		if (!hasCoordinates()) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}

	/**
	 * Tests only for nulls, so 0,0 still yields a GeoLocation here while toLatLng returns null.
	 */
	public GeoLocation toGeoLocation() {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new GeoLocation(latitude.doubleValue(), longitude.doubleValue());
	}

	/**
	 * Treats 0,0 as having no coordinates; a single zero, such as 0 and 12.5, still counts.
	 */
	public boolean hasCoordinates() {
		return latitude != null && longitude != null && (latitude != 0 || longitude != 0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AddressModel)) {
			return false;
		}
		AddressModel that = (AddressModel) o;
		return this.addressId.equals(that.addressId);
	}

	public boolean isFullAddressEmpty() {
		return TextUtils.isEmpty(fullAddress);
	}

	/**
	 * Writes the id and every field except street and houseNumber.
	 */
	public ProfileAddress toProfileAddressDto() {
		final ProfileAddress dto = new ProfileAddress(addressId);
		dto.fullAddress = fullAddress;
		dto.countryName = countryName;
		dto.city = city;
		dto.postalCode = postalCode;

		dto.adminArea = adminArea;
		dto.region = region;
		dto.district = district;
		dto.unit = unit;
		dto.comment = comment;
		dto.instructions = instructions;

		dto.longitude = longitude;
		dto.latitude = latitude;
		dto.primary = primary;
		return dto;
	}

	@Override
	public int hashCode() {
		return addressId.hashCode();
	}

	@Override
	public String toString() {
		return "AddressModel {" + "\"id\": \"" + addressId + "\"" +
				", \"fullAddress\": \"" + fullAddress + "\"" +
				", \"latitude\": " + latitude +
				", \"longitude\": " + longitude + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must mirror the Parcel constructor field for field.
		dest.writeString(this.addressId);
		dest.writeString(this.fullAddress);
		dest.writeString(this.countryName);
		dest.writeString(this.adminArea);
		dest.writeString(this.city);
		dest.writeString(this.postalCode);
		dest.writeString(this.street);
		dest.writeString(this.houseNumber);
		dest.writeString(this.comment);
		dest.writeString(this.region);
		dest.writeString(this.district);
		dest.writeString(this.unit);
		dest.writeString(this.instructions);
		dest.writeValue(this.latitude);
		dest.writeValue(this.longitude);
		dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
	}
}
