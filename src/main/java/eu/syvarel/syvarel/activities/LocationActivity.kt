/*
 * Searches places by name with the platform Geocoder and lists up to five matches as "City,
 * Country". Tapping a row stores that Address in AppController and finishes with RESULT_OK. The
 * addresses field and the list adapter are replaced together in show, so a tapped position indexes
 * the Address whose text was shown in that row.
 */
package eu.syvarel.syvarel.activities

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import eu.syvarel.syvarel.AppController
import eu.syvarel.syvarel.R
import java.io.IOException

/**
 * "City, Country" from what the address holds: the locality, else the admin area, and the country.
 */
fun Address.getCountryAndCityText(): String = listOfNotNull(locality ?: adminArea, countryName).joinToString(", ")

/**
 * Picks a place by name. Choosing a result makes it the app's address and returns RESULT_OK.
 */
class LocationActivity : FragmentActivity() {

    // Results of the last search, in list order; stays empty until a search returns.
    private var addresses: List<Address> = emptyList()

    // Looked up on each access rather than cached, like results below.
    private val placeEditText: EditText?
        get() = findViewById(R.id.place)

    private val results: ListView?
        get() = findViewById(R.id.results)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location)
        findViewById<View>(R.id.search)?.setOnClickListener { search() }
        results?.setOnItemClickListener { _, _, position, _ ->
            AppController.getInstance().address = addresses[position]
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun search() {
        val name = placeEditText?.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "Type a place to search", Toast.LENGTH_SHORT).show()
            return
        }
        val geocoder = Geocoder(this)
        // From Android 13 the lookup is asynchronous and its listener may run off the main thread,
        // so both callbacks hand over to runOnUiThread; an error is shown the same way as no
        // match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, 5, object : Geocoder.GeocodeListener {
                override fun onGeocode(found: MutableList<Address>) {
                    runOnUiThread { show(found) }
                }

                override fun onError(errorMessage: String?) {
                    runOnUiThread { show(emptyList()) }
                }
            })
        } else {
            // Older platforms block here; an IOException or a null result becomes an empty list,
            // which shows "No place found".
            show(try {
                geocoder.getFromLocationName(name, 5)
            } catch (e: IOException) {
                null
            } ?: emptyList())
        }
    }

    // An empty list also clears the previous rows, because the adapter is always rebuilt from
    // found.
    private fun show(found: List<Address>) {
        addresses = found
        if (found.isEmpty()) {
            Toast.makeText(this, "No place found", Toast.LENGTH_SHORT).show()
        }
        results?.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, found.map { it.getCountryAndCityText() })
    }
}
