/*
 * Reverse-geocodes a Location passed in the work intent and reports the outcome to a
 * ResultReceiver taken from the same intent. onHandleWork reads both extras, asks the Geocoder for
 * at most one address, and then calls deliverResult once with code 0 and the joined address lines
 * plus locality, or with code 1 and one error message in both fields. The static start method
 * queues each intent as background work under a single job id.
 */
package com.fenroza.app.features.events.create;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.fenroza.app.BaseIntentService;
import com.makefriends.status.video.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressService extends BaseIntentService {

    ResultReceiver resultReceiver;

    public static void start(Context context, Intent intent) {
        // Every request is queued under the same job id 1000.
        enqueueWork(context, AddressService.class, 1000, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        String errorMessage = "";

        resultReceiver = intent.getParcelableExtra(
                "com.fenroza.app.RECEIVER");
        // Without a receiver there is nowhere to report, so the work ends silently.
        if (resultReceiver == null) {
            return;
        }
        Location location = intent.getParcelableExtra(
                "com.fenroza.app.LOCATION_DATA_EXTRA");
        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            deliverResult(1, errorMessage, errorMessage);

            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Address found using the Geocoder.
        List<Address> addresses = null;

        try {
            // Asks for at most one result, so only the closest match is used.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // A specific I/O or coordinate error message set above is kept; the generic one is
            // used only when the lookup simply found nothing.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
            }
            deliverResult(1, errorMessage, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // Join the address lines and send them with the locality to the receiver.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            // Code 0 marks success; the locality goes in the city field and may be null.
            deliverResult(0,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments),
                    address.getLocality());

        }
    }

    /**
     * Both keys are always written; on errors the caller receives the same message under the
     * address key and the city key.
     */
    private void deliverResult(int resultCode, String address, String cityName) {
        Bundle bundle = new Bundle();
        bundle.putString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS", address);
        bundle.putString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME", cityName);
        resultReceiver.send(resultCode, bundle);
    }
}
