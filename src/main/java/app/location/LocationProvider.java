/*
 * Gets the device location through the fused location API of Google Play services, adds address
 * text via LocationHelper.getFilledAddress and caches the result for 15 minutes. getLocation and
 * refreshLocation each put a new PublishSubject into the shared resultSubject field and chain it
 * through address filling and cacheLocation. Each then connects a GoogleApiClient whose connection
 * callbacks push one location into that subject and disconnect. Once a permission check fails,
 * requests stop until startLocationRequest clears the flag, and onPermissionDenied errors the
 * pending subject.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import app.common.AppConstants;
import app.core.util.AppLog;
import app.shop.mobile.client.core.permissions.LocationPermissions;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.LocationServiceUnavailableException;
import com.mirotra.customer.core.common.errors.PermissionDeniedException;
import com.mirotra.customer.core.common.misc.GeoLocation;

import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class LocationProvider {

	/**
	 * Interval for the one-shot update made when no last known location exists; setNumUpdates(1)
	 * ends it after the first fix.
	 */
	private static final int LOCATION_INTERVAL_MS = 4000; // 4 seconds
	/**
	 * 15 minutes, i.e. 900000 ms; a fix younger than this is served from cache without a new
	 * request.
	 */
	private static final long CACHE_TTL_MS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);


	/**
	 * lastFixTime starts at 0, so the first request on a new instance always misses the cache.
	 */
	private GeoLocation lastLocation;
	private long lastFixTime;

	/**
	 * Set when the first check finds no permission (the user is asked then). Every later request
	 * on this instance then returns at once, until startLocationRequest clears it after a grant.
	 */
	private boolean permissionMissing;
	/**
	 * Overwritten by each one-shot update request; the listener itself completes its subject and
	 * disconnects.
	 */
	private LocationUpdateListener locationCallback;

	/**
	 * Replaced on each uncached request; callbacks keep the subject current when they were built,
	 * so an older connection still emits into its own subject.
	 */
	private PublishSubject<GeoLocation> resultSubject;

	private void requestLocationFromActivity(Activity activity) {
		if (permissionMissing) {
			return;
		} else {
			// The check runs only on the first request or after startLocationRequest reset the
			// flag.
			permissionMissing = !LocationPermissions.canRequestLocation(activity);
			if (permissionMissing) {
				return;
			}
		}
		ActivityConnectionCallbacks connectionCallback = new ActivityConnectionCallbacks(activity, resultSubject);
		final GoogleApiClient apiClient = new GoogleApiClient.Builder(Application.getInstance())
				                    .addApi(LocationServices.API)
				                    .addConnectionCallbacks(connectionCallback)
				                    .addOnConnectionFailedListener(result -> connectionCallback.resultSubject.onError(new LocationServiceUnavailableException()))
				                    .build();
		// setClient must run before apiClient.connect(). While their client is still null, the callbacks
		// report LocationServiceUnavailableException.
		connectionCallback.setClient(apiClient);
		apiClient.connect();
	}

	private void requestLocationFromContext(Context context) {
		if (permissionMissing) {
			return;
		} else {
			permissionMissing = !LocationPermissions.canRequestLocation(context);
			if (permissionMissing) {
				return;
			}
		}
		ContextConnectionCallbacks connectionCallback = new ContextConnectionCallbacks(context, resultSubject);
		final GoogleApiClient apiClient = new GoogleApiClient.Builder(Application.getInstance())
				                    .addApi(LocationServices.API)
				                    .addConnectionCallbacks(connectionCallback)
				                    .addOnConnectionFailedListener(result -> connectionCallback.resultSubject.onError(new LocationServiceUnavailableException()))
				                    .build();
		connectionCallback.setClient(apiClient);
		apiClient.connect();
	}

	/**
	 * Runs after address filling, so the timestamp marks when the address was resolved rather than
	 * when the fix was taken.
	 */
	private GeoLocation cacheLocation(GeoLocation location) {
		lastLocation = location;
		lastFixTime = System.currentTimeMillis();
		return location;
	}

	public GeoLocation getLastLocation() {
		return lastLocation;
	}

	public rx.Observable<GeoLocation> getLocation(Activity activity) {
		return rx.Observable.create(locationSubscriber -> {
			// E.g. 10 minutes after the last fix the cached value is emitted and no client is
			// connected; 16 minutes after, a new request starts.
			if (System.currentTimeMillis() - lastFixTime < CACHE_TTL_MS) {
				resultSubject = null;
				locationSubscriber.onNext(lastLocation);
			} else {
				this.resultSubject = PublishSubject.create();
				// The subscriber is attached before the client is requested because a
				// PublishSubject does not replay values emitted before subscription.
				resultSubject.flatMap(LocationHelper::getFilledAddress)
						.map(this::cacheLocation)
						.subscribe(locationSubscriber);
				requestLocationFromActivity(activity);
			}
		});
	}

	public void refreshLocation(Context context) {
		if (System.currentTimeMillis() - lastFixTime < CACHE_TTL_MS) {
			return;
		}
		resultSubject = PublishSubject.create();
		this.resultSubject.flatMap(LocationHelper::getFilledAddress)
				.map(this::cacheLocation)
				.subscribe(gottenLocation -> {}, AppLog::logException);
		// Uses the Context callbacks, which never prompt for permission.
		requestLocationFromContext(context);
	}

	/**
	 * Ends the pending request's stream with PermissionDeniedException, so it relies on a request
	 * having created resultSubject first.
	 */
	public void onPermissionDenied() {
		resultSubject.onError(new PermissionDeniedException());
	}

	public void startLocationRequest(Activity activity) {
		// Reset before retrying so the permission check runs again, e.g. after the user granted
		// access.
		permissionMissing = false;
		requestLocationFromActivity(activity);
	}

	/**
	 * Connection handler for activity requests; unlike the Context version it can prompt the user
	 * for location permission.
	 */
	private class ActivityConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
		private final Activity activity;
		private final PublishSubject<GeoLocation> resultSubject;
		private GoogleApiClient apiClient;

		ActivityConnectionCallbacks(Activity activity, PublishSubject<GeoLocation> resultSubject) {
			this.activity = activity;
			this.resultSubject = resultSubject;
		}

		private void disconnectClient() {
			if (apiClient != null) {
				apiClient.disconnect();
			}
		}

		// Requests the permissions when neither is granted; otherwise uses the last known
		// location or asks for a single update.
		@Override
		public void onConnected(Bundle connectionHint) {
			if (apiClient == null) {
				resultSubject.onError(new LocationServiceUnavailableException());
				return;
			}

			if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Below M no prompt is made; in both cases the client disconnects and nothing
				// reaches the subject from here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					androidx.core.app.ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION
							}, AppConstants.LOCATION_PERMISSION_REQUEST_CODE);
				}
				disconnectClient();
				return;
			}

			// A null last known location leads to a single-update request whose listener delivers
			// and cleans up. Otherwise the fix is emitted, the subject completed and the client
			// disconnected at once.
			Location androidLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (androidLocation == null) {
				final LocationRequest locationRequest = new LocationRequest();
				locationRequest.setInterval(LOCATION_INTERVAL_MS);
				locationRequest.setNumUpdates(1);
				locationCallback = new LocationUpdateListener(apiClient, resultSubject);
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationCallback);
			} else {
				resultSubject.onNext(new GeoLocation(androidLocation));
				resultSubject.onCompleted();
				disconnectClient();
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			// A suspended connection fails the request instead of waiting for a reconnect.
			resultSubject.onError(new LocationServiceUnavailableException());
		}

		void setClient(GoogleApiClient client) {
			apiClient = client;
		}
	}

	/**
	 * Connection handler for refreshLocation; a missing permission just disconnects, with no
	 * prompt and nothing emitted.
	 */
	private class ContextConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
		private final Context context;
		private final PublishSubject<GeoLocation> resultSubject;
		private GoogleApiClient apiClient;

		ContextConnectionCallbacks(Context context, PublishSubject<GeoLocation> resultSubject) {
			this.context = context;
			this.resultSubject = resultSubject;
		}

		private void disconnectClient() {
			if (apiClient != null) {
				apiClient.disconnect();
			}
		}

		// Gives up when neither permission is granted; otherwise uses the last known
		// location or asks for a single update.
		@Override
		public void onConnected(Bundle connectionHint) {
			if (apiClient == null) {
				resultSubject.onError(new LocationServiceUnavailableException());
				return;
			}

			if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				disconnectClient();
				return;
			}

			Location androidLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (androidLocation == null) {
				final LocationRequest locationRequest = new LocationRequest();
				locationRequest.setInterval(LOCATION_INTERVAL_MS);
				locationRequest.setNumUpdates(1);
				locationCallback = new LocationUpdateListener(apiClient, resultSubject);
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationCallback);
			} else {
				resultSubject.onNext(new GeoLocation(androidLocation));
				resultSubject.onCompleted();
				disconnectClient();
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			resultSubject.onError(new LocationServiceUnavailableException());
		}

		void setClient(GoogleApiClient client) {
			apiClient = client;
		}
	}

	/**
	 * One-shot listener: the first fix is emitted, then the subject completes and location updates
	 * are removed.
	 */
	private class LocationUpdateListener implements com.google.android.gms.location.LocationListener {

		private final PublishSubject<GeoLocation> resultSubject;
		private final GoogleApiClient apiClient;

		LocationUpdateListener(GoogleApiClient apiClient, PublishSubject<GeoLocation> resultSubject) {
			this.apiClient = apiClient;
			this.resultSubject = resultSubject;
		}

		void unsubscribe() {
			// Completion goes out before updates are removed and the client disconnected.
			resultSubject.onCompleted();
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			if (apiClient != null) {
				apiClient.disconnect();
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			resultSubject.onNext(new GeoLocation(location));
			unsubscribe();
		}
	}
}
