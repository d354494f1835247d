/*
 * Checks that the app component's LocationProvider reports the device position with its address
 * filled in, and keeps it. fix sets the shadow LocationManager's last known GPS location, and
 * location() reads the first value of getLocation through LocationHelperTest.answer. The
 * permission is granted before the first request. A second fix taken right afterwards must not
 * replace the kept GeoLocation.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.GeoLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.observers.TestSubscriber;

/**
 * The device's position through the fused-location stand-in, filled with its address and kept
 * for the requests that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private LocationProvider provider;
    private Activity activity;

    @Before
    public void startServer() {
        TestApp.startServer();
        provider = Application.getComponent().getLocationProvider();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, so the fix is recent when the provider reads it.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private GeoLocation location() {
        // first() limits the stream to one value, and that value is what answer waits for.
        TestSubscriber<GeoLocation> subscriber = LocationHelperTest.answer(provider.getLocation(activity).first());
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    @Test
    public void positionComesWithItsAddressAndIsKeptForLaterRequests() {
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The coordinates match a server place, so the address that comes back is that place's.
        fix(51.5082, -0.0980);

        GeoLocation first = location();
        assertEquals(51.5082, first.latitude, 1e-9);
        assertEquals("12 Bankside, London SE1 9JE, United Kingdom", first.address);

        // A new fix within fifteen minutes is not asked for.
        fix(53.3404, -6.2583);
        // assertSame shows the very same object comes back, not an equal one, so the second fix at
        // other coordinates was never used.
        assertSame(first, location());
        assertSame(first, provider.getLastLocation());
    }
}
