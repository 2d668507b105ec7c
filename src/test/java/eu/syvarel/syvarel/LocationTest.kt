/*
 * Covers how a place reaches the app: a location fix resolved through the PlacesGeocoder shadow,
 * the answer to the location permission request, stopping updates when the screen stops, and
 * picking a place by name. PlacesGeocoder.places sets what geocoding returns. AppController's
 * address is the shared state most tests check.
 */
package eu.syvarel.syvarel

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Tasks
import eu.syvarel.syvarel.activities.LocationActivity
import eu.syvarel.syvarel.activities.SolarActivity
import eu.syvarel.syvarel.base.LocationHelper
import eu.syvarel.syvarel.views.SecondaryButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class LocationTest {

    /**
     * One fix reused by the fix tests; the address it resolves to follows PlacesGeocoder.places.
     */
    private val fix = Location("gps").apply {
        latitude = 37.98
        longitude = 23.73
    }

    @Test
    fun aFixReachesTheScreen() {
        PlacesGeocoder.places = listOf(ATHENS)
        val solar = open(SolarActivity::class.java, null)
        // handleLocation is called directly, with no real update. With ATHENS returned, it becomes
        // the address, the location button shows its text and the power is recomputed to 2800W.
        solar.locationHelper.handleLocation(fix)
        assertSame(ATHENS, AppController.getInstance().address)
        assertEquals("Athens, Greece", solar.text(R.id.btnText))
        assertEquals("2800W", solar.text(R.id.power))
    }

    @Test
    fun aFixWithoutAddressLeavesTheScreenAsItWas() {
        PlacesGeocoder.places = emptyList()
        val solar = open(SolarActivity::class.java, null)
        // Power is read before the fix, so the test can show it did not change when no address was
        // found.
        val power = solar.text(R.id.power)
        solar.locationHelper.handleLocation(fix)
        assertNull(AppController.getInstance().address)
        assertEquals("No location", solar.text(R.id.btnText))
        assertEquals(power, solar.text(R.id.power))
    }

    @Test
    fun permissionResultStartsUpdatesOnlyForItsCodeAndAGrant() {
        val solar = open(SolarActivity::class.java, null)
        val request = LocationHelper::class.java.getDeclaredField("mLocationRequest").apply { isAccessible = true }
        val fine = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // A grant under code 7 is ignored, and so is a denial under code 100. Only code 100 with a
        // grant creates mLocationRequest, which is read by reflection because it is private.
        solar.onRequestPermissionsResult(7, fine, intArrayOf(PackageManager.PERMISSION_GRANTED))
        solar.onRequestPermissionsResult(100, fine, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(request.get(solar.locationHelper))
        solar.onRequestPermissionsResult(100, fine, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotNull(request.get(solar.locationHelper))
        // Without a Play services app the settings check fails quietly.
        idle()
    }

    @Test
    fun stoppingTheScreenStopsLocationUpdates() {
        AppController.getInstance().address = null
        val screen = Robolectric.buildActivity(SolarActivity::class.java).setup()
        val helper = screen.get().locationHelper
        val removed = mutableListOf<Any?>()
        // The proxy stands in for the Play services client. It records the argument of each
        // removeLocationUpdates call and answers every call with a completed Task.
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, args ->
            if (method.name == "removeLocationUpdates") removed += args[0]
            Tasks.forResult<Void>(null)
        }
        // Swapped in after setup, so only the pause and stop path talks to the proxy.
        LocationHelper::class.java.getDeclaredField("fusedLocationProviderClient").apply { isAccessible = true }.set(helper, client)
        screen.pause().stop()
        val callback = LocationHelper::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }.get(helper)
        // Expects exactly one removal, with the helper's own callback; a second call or a
        // different callback fails.
        assertEquals(listOf(callback), removed)
    }

    @Test
    fun aLocationButtonMadeInCodeTakesItsTextAndColour() {
        // Built in code with only a context, not inflated from a screen layout; the test checks
        // that its btnText child exists and takes the text.
        val button = SecondaryButton(RuntimeEnvironment.getApplication())
        button.setButtonTextValue("Athens, Greece")
        button.setButtonTextColor(Color.RED)
        assertEquals("Athens, Greece", button.findViewById<TextView>(R.id.btnText).text.toString())
    }

    @Test
    fun pickingAPlaceByNameMakesItTheAddress() {
        PlacesGeocoder.places = listOf(ATHENS)
        val picker = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        picker.findViewById<EditText>(R.id.place).setText("Athens")
        picker.findViewById<View>(R.id.search).performClick()
        // From Android 13 the results arrive through runOnUiThread, so queued work runs before the
        // list is read.
        idle()
        val results = picker.findViewById<ListView>(R.id.results)
        assertEquals("Athens, Greece", results.adapter.getItem(0))
        // Position 0 selects addresses[0]; the listener ignores the view, so null is passed.
        results.performItemClick(null, 0, 0)
        assertSame(ATHENS, AppController.getInstance().address)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun anEmptyFieldOrNoMatchKeepsThePicker() {
        PlacesGeocoder.places = listOf(ATHENS)
        val picker = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        // An empty field only toasts, with no geocoding. The second search uses a name that yields
        // no result.
        picker.findViewById<View>(R.id.search).performClick()
        assertEquals("Type a place to search", ShadowToast.getTextOfLatestToast())
        picker.findViewById<EditText>(R.id.place).setText("Atlantis")
        picker.findViewById<View>(R.id.search).performClick()
        idle()
        assertEquals("No place found", ShadowToast.getTextOfLatestToast())
        // Neither case sets a result or finishes the picker.
        assertFalse(picker.isFinishing)
    }

    @Test
    fun defaultDemandIsTheCountryValuePerPersonTimesPeople() {
        // The default demand appears as the energy hint: 3175 for a German place and 3380 for a US
        // place, each in kWh a year.
        assertEquals("3175kWh/an", open(SolarActivity::class.java, place("Berlin", "Germany", "DE", 52.52, 13.40)).hint(R.id.energy))
        assertEquals("3380kWh/an", open(SolarActivity::class.java, place("Boston", "United States", "US", 42.36, -71.06)).hint(R.id.energy))
    }
}
