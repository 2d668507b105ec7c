/*
 * Drives the quotation flow against a local mock server. The calculator button opens the consent
 * screen, an accepted email posts JSON, and failures keep the user on screen. Each test queues
 * server answers with enqueue before the click that sends, and reads what arrived through
 * takeRequest and requestCount.
 */
package eu.syvarel.syvarel

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import eu.syvarel.syvarel.activities.GdprActivity
import eu.syvarel.syvarel.activities.LocationActivity
import eu.syvarel.syvarel.activities.SolarActivity
import eu.syvarel.syvarel.activities.ThermalActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The quotation server is answered on this machine. */
@RunWith(RobolectricTestRunner::class)
class QuotationTest {

    /**
     * LocalServer is given a property name; the requests the app sends reach local.server in these
     * tests.
     */
    @get:Rule
    val local = LocalServer("syvarel.quotation.url")
    private val server get() = local.server

    /**
     * Each call builds a new consent screen, so the request uses whatever address and options
     * AppController holds at that moment. idle lets the send's callbacks run before the caller
     * checks.
     */
    private fun gdprWithEmail(email: String): GdprActivity {
        val gdpr = Robolectric.buildActivity(GdprActivity::class.java).setup().get()
        gdpr.findViewById<EditText>(R.id.email).setText(email)
        gdpr.findViewById<View>(R.id.accept).performClick()
        idle()
        return gdpr
    }

    @Test
    fun aRequestReachesTheServerWithEmailPlaceAndOptions() {
        server.enqueue(MockResponse().setBody("""{"status":"received","request":1}"""))
        val solar = open(SolarActivity::class.java)
        // Request code 11 marks the consent screen; the place picker uses 10.
        solar.findViewById<View>(R.id.requestQuatation).performClick()
        val started = shadowOf(solar).nextStartedActivityForResult
        assertEquals(GdprActivity::class.java.name, started.intent.component?.className)
        assertEquals(11, started.requestCode)

        val gdpr = gdprWithEmail("ana@example.eu")
        // The body's location and latitude come from the stored address, and p comes from the
        // options' sent form as a whole number.
        val body = JsonParser().parse(server.takeRequest().body.readUtf8()).asJsonObject
        assertEquals("ana@example.eu", body["email"].asString)
        assertEquals("Athens, Greece", body["location"].asString)
        assertEquals(37.98, body["latitude"].asDouble, 0.0)
        assertEquals(2800, body["options"].asJsonObject["p"].asInt)
        assertEquals("Your quotation request was sent", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).resultCode)
        assertTrue(gdpr.isFinishing)
    }

    @Test
    fun anEmptyEmailSendsNothingAndAServerErrorKeepsTheScreen() {
        // The address is set so the request has a place even though no calculator screen ran.
        AppController.getInstance().address = ATHENS
        val empty = gdprWithEmail("")
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)
        assertFalse(empty.isFinishing)

        // A 500 status reaches the error callback: a toast with the message, no result, and the
        // screen stays open.
        server.enqueue(MockResponse().setResponseCode(500))
        val failed = gdprWithEmail("ana@example.eu")
        assertEquals(1, server.requestCount)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The request failed"))
        assertFalse(failed.isFinishing)

        // Decline still works after a failed send.
        failed.findViewById<View>(R.id.decline).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).resultCode)
    }

    @Test
    fun withoutLocationThePickerOpens() {
        // With null as the second argument the screen has no place, so the quotation button opens
        // the picker instead of the consent screen.
        val noPlace = open(ThermalActivity::class.java, null)
        noPlace.findViewById<View>(R.id.requestQuatation).performClick()
        val picker = shadowOf(noPlace).nextStartedActivityForResult
        assertEquals(LocationActivity::class.java.name, picker.intent.component?.className)
        assertEquals(10, picker.requestCode)
    }

    @Test
    fun the12thRequestOfADayIsRefused() {
        // DateUtils reads Robolectric's clock, the app's counter the real one: make them agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val solar = open(SolarActivity::class.java)
        // Eleven presses each start the consent screen; the twelfth starts nothing and shows the
        // daily-limit dialog instead.
        repeat(11) {
            solar.findViewById<View>(R.id.requestQuatation).performClick()
            assertEquals(11, shadowOf(solar).nextStartedActivityForResult.requestCode)
        }
        solar.findViewById<View>(R.id.requestQuatation).performClick()
        assertNull(shadowOf(solar).nextStartedActivityForResult)
        assertEquals("You have made over 10 requests today. Try again tomorrow!",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
