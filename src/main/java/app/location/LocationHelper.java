/*
 * Reverse-geocodes coordinates into an AddressModel, trying the platform Geocoder first and the
 * app's location service second. getAddressOrFallback adds a coordinates-only model as a last
 * resort. getFilledAddress uses this chain to put address text into a GeoLocation. Each lookup
 * runs on the io scheduler and delivers on the main thread, and errors are logged before being
 * passed on.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import app.core.model.AddressModel;
import app.core.util.AppLog;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.NoGeocoderResultsError;
import com.mirotra.customer.core.common.location.network.response.BasePlacesResponse;
import com.mirotra.customer.core.common.misc.GeoLocation;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class LocationHelper {
	private static final String LOG_TAG = "LocationHelper";
	/**
	 * Applies to the remote lookup only; with no response within 15 seconds the stream errors with
	 * a timeout.
	 */
	private static final int PLACES_TIMEOUT_SECONDS = 15;


	public static Single<AddressModel> getAddressGeocoder(Context context, Double lat, Double lon) {
		// && binds tighter than ||, so this rejects a null coordinate or the exact pair 0,0, while
		// 0 and 5.0 goes on to the geocoder.
		if (lat == null || lon == null || lat == 0 && lon == 0) {
			return Single.error(new NoGeocoderResultsError());
		}

		return Single.fromCallable(() -> {
					AppLog.log(LOG_TAG, "getAddressGeocoder with lat " + lat + ", long " + lon);
					Address address = null;
					if (Geocoder.isPresent()) {
						Geocoder geocoder = new Geocoder(context, Locale.getDefault());
						// Asks for at most one result; no geocoder, a null list or an empty list
						// all end in NoGeocoderResultsError below.
						List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
						if (addresses != null && !addresses.isEmpty()) {
							address = addresses.get(0);
						}
					}
					if (address == null) {
						throw new NoGeocoderResultsError();
					}
					return address;
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(AddressModel::new)
				.doOnSuccess(result -> AppLog.info(LOG_TAG, "getAddressGeocoder result " + result))
				.doOnError(t -> {
					// PosException is checked first, so a PosException that is also a
					// RuntimeException is only warned about. Other runtime errors go to
					// AppLog.logException.
					if (t instanceof PosException) {
						AppLog.logWarning(LOG_TAG, t.toString());
					} else if (t instanceof RuntimeException) {
						AppLog.logException(t);
					} else {
						AppLog.logWarning(LOG_TAG, t.toString());
					}
				});
	}

	/**
	 * Tries the device geocoder first and falls back to the remote API on error.
	 */
	public static Observable<AddressModel> getAddressFromCoordinates(Double lat, Double lon) {
		return getAddressGeocoder(Application.getInstance(), lat, lon)
				.toObservable()
				.onErrorResumeNext(t -> getAddressPlacesApi(lat, lon));
	}

	public static Observable<AddressModel> getAddressPlacesApi(Double lat, Double lon) {
		if (lat == null || lon == null || lat == 0 && lon == 0) {
			return Observable.error(new NoGeocoderResultsError());
		}

		return Application.getComponent().getLocationService()
				.reverseGeocode(lat, lon)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.timeout(PLACES_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.map(response -> {
					// A non-OK status or an empty result list counts as no result; otherwise only
					// the first result is used.
					if (!response.status.equals(BasePlacesResponse.Status.OK) || response.results.isEmpty()) {
						throw new NoGeocoderResultsError();
					}
					return new AddressModel(response.results.get(0));
				})
				.doOnNext(result -> AppLog.info(LOG_TAG, "getAddressPlacesAPI result " + result))
				.doOnError(t -> {
					if (t instanceof PosException) {
						AppLog.logWarning(LOG_TAG, t.toString());
					} else if (t instanceof RuntimeException) {
						AppLog.logException(t);
					} else {
						AppLog.logWarning(LOG_TAG, t.toString());
					}
				});
	}

	/**
	 * Fetch address using lat/lon coordinates, or fall back to a model holding only the coordinates.
	 */
	public static Observable<AddressModel> getAddressOrFallback(Double lat, Double lon) {
		return getAddressFromCoordinates(lat, lon)
				.onErrorReturn(throwable -> AddressModel.fromCoordinates(lat, lon));
	}

	public static Observable<GeoLocation> getFilledAddress(GeoLocation from) {
		if (from == null) {
			return Observable.error(new NoGeocoderResultsError());
		}
		// When from already has address text, a failed lookup keeps it. Only when the text is null
		// is the coordinates-only fallback used, whose formatted result then replaces the null.
		return (from.address == null ? getAddressOrFallback(from.latitude, from.longitude)
				: getAddressFromCoordinates(from.latitude, from.longitude))
				.map(new AddressSetter(from)) // Fill it in if we found it, but not at all if conversion failed
				.onErrorReturn(new AddressErrorPassthrough(from));
	}
}
