/*
 * Checks how LocationHelper turns coordinates into an address, under Robolectric against the
 * server TestApp starts. Each call returns an RxJava Observable: answer subscribes a
 * TestSubscriber and pumps the main looper until a value or an error arrives, and address unwraps
 * the single AddressModel. One test installs a shadow geocoder so the device answer is used.
 * Another relies on Robolectric's geocoder finding nothing, so the server's nearest place answers.
 * The last puts the point far from every place and then checks that (0, 0) is refused.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import app.core.model.AddressModel;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.errors.NoGeocoderResultsError;
import com.mirotra.customer.core.common.misc.GeoLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * Coordinates to an address: the device geocoder first, then the server's places, then the bare
 * coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    /**
     * Also used by LocationProviderTest. It waits at most 250 rounds of 20 ms, about five seconds,
     * and stops at the first onNext or onError. After that the subscriber is returned as it is, so
     * a caller reading get(0) fails with an index error if nothing came.
     */
    static <T> TestSubscriber<T> answer(Observable<T> call) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        call.subscribe(subscriber);
        for (int i = 0; i < 250 && subscriber.getOnNextEvents().isEmpty() && subscriber.getOnErrorEvents().isEmpty(); i++) {
            try {
                // The sleep gives work on other threads time to run; idling the main looper then
                // runs what has been queued on the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        return subscriber;
    }

    private static AddressModel address(double lat, double lon) {
        TestSubscriber<AddressModel> subscriber = answer(LocationHelper.getAddressOrFallback(lat, lon));
        // Errors are checked before get(0), so a failed lookup reports its own error instead of an
        // empty list.
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    /** The device geocoder with an answer; Robolectric's own has none. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAnswer {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present, together with the canned getFromLocation below,
            // makes this shadow's address the one that is used.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The arguments are ignored, so any coordinates get this one address.
            Address found = new Address(Locale.UK);
            found.setThoroughfare("Southwark Street");
            found.setSubThoroughfare("5");
            found.setLocality("London");
            found.setCountryName("United Kingdom");
            return List.of(found);
        }
    }

    @Test
    @Config(shadows = GeocoderWithAnAnswer.class)
    public void theDeviceGeocoderAnswersFirst() {
        // The expected text joins thoroughfare, house number, locality and country with commas, in
        // that order.
        assertEquals("Southwark Street, 5, London, United Kingdom", address(51.5080, -0.0985).fullAddress);
    }

    @Test
    public void withoutAGeocoderResultTheNearestServerPlaceAnswers() {
        AddressModel address = address(51.5082, -0.0980);

        assertEquals("12 Bankside, London SE1 9JE, United Kingdom", address.fullAddress);
        assertEquals("Bankside", address.street);
        assertEquals("12", address.houseNumber);
        assertEquals("London", address.city);
        assertEquals("SE1 9JE", address.postalCode);
        // The latitude is the place's own, 51.5079, not the 51.5082 that was asked, so the result
        // carries the server place's coordinates.
        assertEquals(51.5079, address.latitude, 1e-9);

        GeoLocation location = new GeoLocation(53.3404, -6.2583);
        // getFilledAddress writes into the GeoLocation passed in, so the check reads that object
        // after the Observable has emitted.
        answer(LocationHelper.getFilledAddress(location)).assertNoErrors();
        assertEquals("8 Dawson Street, Dublin D02 K527, Ireland", location.address);
    }

    @Test
    public void farFromEveryPlaceOnlyTheCoordinatesRemainAndZeroZeroIsNoPosition() {
        AddressModel address = address(10.0, 20.0);
        assertNull(address.fullAddress);
        assertEquals(10.0, address.latitude, 1e-9);
        assertEquals(20.0, address.longitude, 1e-9);
        // a location that already has an address keeps it when no source finds one
        GeoLocation known = new GeoLocation(10.0, 20.0);
        known.address = "Home";
        answer(LocationHelper.getFilledAddress(known)).assertNoErrors();
        assertEquals("Home", known.address);

        // Zero latitude and longitude end in NoGeocoderResultsError, not in an address holding the
        // bare coordinates as at (10, 20).
        TestSubscriber<AddressModel> none = answer(LocationHelper.getAddressFromCoordinates(0.0, 0.0));
        assertTrue(none.getOnErrorEvents().get(0) instanceof NoGeocoderResultsError);
    }
}
