package eu.syvarel.syvarel.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location and reports through a ResultReceiver: code 0 carries the joined
 * address lines, code 1 an error message.
 */
public class FetchAddressIntentService extends IntentService{
    protected ResultReceiver mReceiver;
    String TAG = "ouloulou";
    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public FetchAddressIntentService(String name) {
        super(name);
    }

    /**
     * The system creates services through a public no-argument constructor.
     */
    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.

     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // These extra keys must match the ones the caller uses, or the extras arrive as null.
        mReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");

        // Check if receiver was properly registered.
        if (mReceiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            // Without a receiver there is nowhere to send the result, and deliverResultToReceiver
            // would dereference null.
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");

        // Stays empty unless a catch block fills it; this decides the message sent when there is
        // no address.
        String errorMessage = "";

        // Set the default Locale to en_GB
        Locale.setDefault(new Locale("en", "GB"));

        // Locale.setDefault applies to the whole process, not just this geocoder.
        Locale locale = Locale.getDefault();
        Geocoder geocoder = new Geocoder(this, locale);

        Log.d(TAG, Geocoder.isPresent() + "");

        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            errorMessage = "service not available";
            Log.e(TAG, "service not available", ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // In both catch blocks addresses stays null, so control reaches the failure branch
            // carrying this message.
            errorMessage = "invalid lat long";
            Log.e(TAG, "invalid lat long. " +
                            "Latitude = " + location.getLatitude() +
                            ", Longitude = " +
                            location.getLongitude(), illegalArgumentException
            );
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // An exception message is kept; "no address found" is used only when the lookup itself
            // succeeded.
            if (errorMessage.isEmpty()) {
                errorMessage = "no address found";
                Log.e(TAG, "no address found");
            }
            deliverResultToReceiver(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the thread.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(TAG, "address found");
            // The lines are joined with the platform separator; for example, "line0" and "line1"
            // become "line0\nline1".
            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        // mReceiver is set in onHandleIntent, so this is only reached after the null check there.
        mReceiver.send(resultCode, bundle);
    }
}
