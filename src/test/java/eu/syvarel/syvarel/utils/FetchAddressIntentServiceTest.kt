/*
 * A Robolectric test of the address service that uses the PlacesGeocoder shadow, so lookups answer
 * from PlacesGeocoder.places. fetch builds an intent that carries a result receiver and the Athens
 * coordinates, runs the service's handler directly, and returns the result code and text the
 * receiver captured.
 */
package eu.syvarel.syvarel.utils

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import eu.syvarel.syvarel.ATHENS
import eu.syvarel.syvarel.PlacesGeocoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class FetchAddressIntentServiceTest {

    /**
     * This prefix starts both the intent extra keys and the result bundle key.
     */
    private val keys = "com.google.android.gms.location.sample.locationaddress."

    private fun fetch(): Pair<Int, String?> {
        var result: Pair<Int, String?>? = null
        // The receiver stores the code and the text under the result key into result.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                result = resultCode to resultData?.getString(keys + "RESULT_DATA_KEY")
            }
        }
        val intent = Intent().putExtra(keys + "RECEIVER", receiver)
            .putExtra(keys + "LOCATION_DATA_EXTRA", Location("gps").apply { latitude = 37.98; longitude = 23.73 })
        // onHandleIntent is called on the created service rather than through a start, so it runs
        // on the test thread.
        Robolectric.buildService(FetchAddressIntentService::class.java, intent).create().get().onHandleIntent(intent)
        // This throws, failing the test, if no result was sent while the handler ran.
        return result!!
    }

    @Test
    fun sendsTheAddressLinesOrTheError() {
        PlacesGeocoder.places = listOf(ATHENS)
        // With one place, the result is code 0 and its two address lines joined by a newline.
        assertEquals(0 to "Athens\nGreece", fetch())
        PlacesGeocoder.places = emptyList()
        // With no places, the result is code 1 and the error text.
        assertEquals(1 to "no address found", fetch())
    }
}
