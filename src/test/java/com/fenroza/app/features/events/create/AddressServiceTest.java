/*
 * Tests a reverse-geocoding service by calling its work handler directly with an Intent that
 * carries a ResultReceiver and, optionally, a Location. The KnownPlaces shadow replaces the device
 * Geocoder, so only one pinned spot yields an address. The receiver copies the result code and
 * bundle into this test's fields, and the tests then assert on them. A match gives code 0 with the
 * joined address lines and the city; a missing location or an unknown spot gives code 1 with a
 * message.
 */
package com.fenroza.app.features.events.create;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AddressServiceTest.KnownPlaces.class)
public class AddressServiceTest {

    /** The device's geocoder: it knows the one street below, at 12.97 N 77.59 E. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            // The tolerance is 0.01 degrees, so 12.971, 77.594 matches (off by 0.001 and 0.004),
            // while 48.85, 2.35 gets an empty list.
            if (Math.abs(latitude - 12.97) < 0.01 && Math.abs(longitude - 77.59) < 0.01) {
                Address address = new Address(Locale.ENGLISH);
                address.setAddressLine(0, "12 MG Road");
                address.setAddressLine(1, "Bengaluru 560001");
                address.setLocality("Bengaluru");
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Written by the receiver in resolve and overwritten by each later call, so each assertion
     * reads the latest result.
     */
    private int code;
    private Bundle result;

    private void resolve(Location location) {
        // A ResultReceiver built with a null Handler runs onReceiveResult on the sending thread,
        // so code and result are set before resolve returns.
        Intent intent = new Intent().putExtra("com.fenroza.app.RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                result = resultData;
            }
        });
        // Leaving the extra out drives the service down its no-location path.
        if (location != null) {
            intent.putExtra("com.fenroza.app.LOCATION_DATA_EXTRA", location);
        }
        // Calling onHandleWork on the built service runs the work on the test thread instead of
        // queueing it.
        Robolectric.setupService(AddressService.class).onHandleWork(intent);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void aPinResolvesToItsAddressLinesAndCity() {
        resolve(at(12.971, 77.594));
        assertEquals(0, code);
        // The expected address joins the geocoder's two lines with the platform line separator.
        assertEquals("12 MG Road" + System.getProperty("line.separator") + "Bengaluru 560001",
                result.getString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS"));
        assertEquals("Bengaluru", result.getString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME"));
    }

    @Test
    public void noLocationOrNoMatchGivesTheMessage() {
        resolve(null);
        assertEquals(1, code);
        assertEquals("No location data provided", result.getString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS"));

        resolve(at(48.85, 2.35));
        assertEquals(1, code);
        // The unmatched point puts its message under the city key, not only under the address key.
        assertEquals("No address found", result.getString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME"));
    }
}
