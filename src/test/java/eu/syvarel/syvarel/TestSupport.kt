package eu.syvarel.syvarel

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** Geocoder answering from [places], set by each test, by coordinates or by locality. */
@Implements(Geocoder::class)
class PlacesGeocoder {
    companion object {
        var places: List<Address> = emptyList()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = places.take(maxResults)

    @Implementation
    fun getFromLocationName(name: String, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(places.filter { it.locality == name }.take(maxResults))
}

fun place(city: String, country: String, code: String, latitude: Double, longitude: Double) = Address(Locale.UK).apply {
    locality = city
    countryName = country
    countryCode = code
    this.latitude = latitude
    this.longitude = longitude
    setAddressLine(0, city)
    setAddressLine(1, country)
}

val ATHENS = place("Athens", "Greece", "GR", 37.98, 23.73)

/** Opens a screen at [address] (none when null) as the app does: created, started, resumed. */
fun <T : Activity> open(screen: Class<T>, address: Address? = ATHENS): T {
    AppController.getInstance().address = address
    return Robolectric.buildActivity(screen).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.hint(id: Int): String = findViewById<TextView>(id).hint.toString()

/** Types [value] into the field and presses the keyboard's Done, as a user would. */
fun Activity.enter(id: Int, value: String) {
    val field = findViewById<EditText>(id)
    field.setText(value)
    field.onEditorAction(EditorInfo.IME_ACTION_DONE)
}

/** Touches the field and types [value] in it; the field keeps the focus until it is cleared. */
fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).apply {
    isFocusableInTouchMode = true
    requestFocus()
    setText(value)
}

/** Taps the view that opens a single-choice picker, then picks item [which] in it and in each picker that follows. */
fun Activity.pick(id: Int, vararg which: Int) {
    findViewById<View>(id).performClick()
    which.forEach { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(it) }
    idle()
}

fun Activity.selected(id: Int) = findViewById<View>(id).isSelected

/** The message of the latest androidx dialog, such as a limitation notice. */
fun latestDialogMessage(): String =
    (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text.toString()

/** A server on this machine that the app's service behind [property] reaches, its calls run at once. */
class LocalServer(private val property: String) : ExternalResource() {
    val server = MockWebServer()
    private val defaultUrl = System.getProperty(property)

    override fun before() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        System.setProperty(property, server.url("/").toString())
    }

    override fun after() {
        RxJavaPlugins.reset()
        server.shutdown()
        System.setProperty(property, defaultUrl)
    }
}
