/*
 * Sizes a grid-connected solar system from one of two inputs: an entered area gives installed
 * power and yearly energy demand, and a yearly demand gives power and required area. All inputs
 * and results live in one shared SolarGridOptions instance. onCreate and the project-type buttons
 * change that instance. calculate then fills in the derived values, and updateView shows them as
 * field hints and a power label. calculate needs `h`, and it looks up the tilt value behind `h`
 * from the database only while `sR` is still null.
 */
package eu.syvarel.syvarel.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import eu.syvarel.syvarel.R
import eu.syvarel.syvarel.base.BaseActivity
import eu.syvarel.syvarel.model.SolarGridOptions
import eu.syvarel.syvarel.views.FormButton

import kotlin.math.PI
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

class SolarActivity : BaseActivity() {
    companion object {
        private const val RESULT_OK = -1
    }
    /**
     * Holds every input and result. getOptions returns this same reference, so the values it
     * carries are whatever calculate last wrote.
     */
    private var options = SolarGridOptions()
    /**
     * Looked up through findViewById on each access instead of being cached, so it is null
     * whenever the layout has no such id.
     */
    private val residential: FormButton?
        get() = findViewById(R.id.residential)
    private val commercial: FormButton?
        get() = findViewById(R.id.commercial)

    private val power: TextView?
        get() = findViewById(R.id.power)

    override fun getLayout(): Int = R.layout.solar

    override fun getNavigationTitle(): String = "Solar Grid Connected"

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adRequest = AdManagerAdRequest.Builder().build()
        val publisherAdView = findViewById<AdManagerAdView>(R.id.publisherAdView)
        publisherAdView?.loadAd(adRequest)

        // A fresh instance is created, so nothing from an earlier screen carries over. With daily
        // false, energy hints start in kWh per year.
        options = SolarGridOptions()
        options.daily = false
        options.location = "Current Location"

        setupAreaTextView()
        setupEnergyDemandTextView()
        residential?.setOnClickListener { residentialPressed() }
        commercial?.setOnClickListener { commercialPressed() }
        setupLocation()
    }

    override fun calculate(reCalculateP: Boolean) {
        // p is cleared first, so if neither sizing branch applies, updateView blanks the power
        // label and hides the quotation button.
        options.p = null
        if (options.sR == null) {
            // Look up tilts within half a degree around the current location
            val lat1: Double = (options.latitude ?: 0.0) - 0.5
            val lat2: Double = (options.latitude ?: 0.0) + 0.5
            val lon1: Double = (options.longitude ?: 0.0) - 0.5
            val lon2: Double = (options.longitude ?: 0.0) + 0.5

            // The first returned tilt becomes `sR`, and 60 percent of it becomes `h`. Because `sR`
            // then stays set, later calls skip this lookup.
            val tilts = db?.getTilts(lat1.toString(), lat2.toString(), lon1.toString(), lon2.toString())
            if (!tilts.isNullOrEmpty()) {
                options.sR = tilts[0]
                options.h = tilts[0] * 0.6
            } else {
                Log.d("TAG","tilts empty");
            }
        }

        var X = 1.0

        // Area factor for an inclined setup, derived from a latitude-based tilt angle
        if (options.isFlatArea.not()) {
            // Worked example at latitude 40: 0.76 * 40 + 3.1 = 33.5 degrees, so X = cos(33.5°) +
            // sin(33.5°) / 0.364 ≈ 0.834 + 1.516 ≈ 2.35. A flat setup keeps X at 1.
            var b = options.latitude?.absoluteValue ?: 0.0

            b = if (b < 25.0) {
                0.87 * b
            } else {
                0.76 * b + 3.1
            }

            // Low latitudes are raised to a 10 degree floor. For example, latitude 5 gives 4.35,
            // which becomes 10.
            if (b < 10.0) {
                b = 10.0
            }

            b = PI * b / 180.0
            Log.d("aaaaaaaa", "b = $b");
            X = cos(b) + (sin(b) / 0.364)
            Log.d("aaaaaaaa", "X = $X");
        }

        if (options.areaManualInput && options.area != null) {
            // Area path with X = 1 and 20 m²: 20 * 150 / 1.3 ≈ 2307.7, and 2307.7 / 50 ≈ 46.15,
            // which floors to 46, so p = 2300 W. With h = 4, demand is 2300 * 4 * 365 / 1000 ≈
            // 3358 kWh.
            options.p = floor((options.area ?: 0.0) * 150 / (X * 1.3) / 50.0) * 50.0
            options.energyDemand = options.p!! * (options.h ?: 0.0)
            // Demand is held in kWh per year in both modes: W times h times 365, divided by 1000.
            options.energyDemand = options.energyDemand!! * 365 / 1000
        } else if (options.energyDemand != null) {
            // Power in W from the yearly demand, also in daily mode, rounded up to a multiple of 50.
            // Example with 3650 kWh and h = 4: 3650 / 4 / 365 * 1000 = 2500, giving 2500 W.
            options.p = ceil((options.energyDemand!! / (options.h ?: 0.0)) / 365 * 1000 / 50.0) * 50.0
            // Inverse of the area path, without rounding. With p = 2500 and X = 1, the area is
            // 2500 / 150 * 1.3 ≈ 21.7 m².
            options.area = options.p!!/150 * X * 1.3
        }

        updateView()
    }

    override fun getOptions(): Any {
        return options
    }

    private fun updateView() {
        if (options.area != null) {
            areaEditText?.setText("")
            // The result goes into the hint and the text is cleared, so the field appears empty
            // with a suggested value. Areas below 1 m² truncate to 0 and are shown as 1.
            areaEditText?.hint = Html.fromHtml(
                "${
                    options.area?.toInt().let { area ->
                        if (area == 0) 1 else area
                    }
                }" + "m<sup>" + "<small>" + "2" + "</small>" + "</sup>")
        } else {
            areaEditText?.setText("")
            areaEditText?.hint = Html.fromHtml("m" + "<sup>" + "<small>" + "2" + "</small>" + "</sup>")
        }
        if (options.energyDemand != null) {
            energyEditText?.setText("")
            if (options.daily == true) {
                // Daily mode divides the yearly figure by 365 and truncates. For example, 3650 kWh
                // per year is shown as 10 kWh/d.
                energyEditText?.hint = (options.energyDemand?.div(365)?.toInt()).toString() + "kWh/d"
            } else {
                energyEditText?.hint = options.energyDemand?.toInt().toString() + "kWh/an"
            }
        } else {
            energyEditText?.setText("")
            if (options.daily == true) {
                energyEditText?.hint = "kWh/d"
            } else {
                energyEditText?.hint = "kWh/an"
            }
        }

        if (options.p != null) {
            power?.text = "${options.p?.toInt()}W"

            // Above 100000 W a non-cancelable notice appears. It reappears on every updateView
            // call while p stays that high.
            if ((options.p ?: 0.0) > 100000) {
                showLimitation()
            }

            requestQuotation?.visibility = View.VISIBLE
        } else {
            power?.text = ""
            requestQuotation?.visibility = View.GONE
        }
    }

    private fun showLimitation() {
        val builder = AlertDialog.Builder(this)
            .setMessage("System's power too high for the scope of ren app")
            .setCancelable(false)
            .setNegativeButton("OK") { dialog, _ -> dialog.dismiss() }

        val alert = builder.create()
        alert.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun commercialPressed() {
        resign()
        // Tapping the type that is already selected clears it. Tapping the other type selects it
        // and deselects the first, so at most one button is selected.
        if (options.projectType != null && options.projectType == "Commercial") {
            commercial?.isSelected = false
            options.projectType = null
        } else {
            commercial?.isSelected = true
            residential?.isSelected = false
            options.projectType = "Commercial"
        }
        calculate(true)
    }

    private fun residentialPressed() {
        resign()
        // Mirrors commercialPressed, with the two roles swapped.
        if (options.projectType != null && options.projectType == "Residential") {
            residential?.isSelected = false
            options.projectType = null
        } else {
            commercial?.isSelected = false
            residential?.isSelected = true
            options.projectType = "Residential"
        }
        calculate(true)
    }

    override fun openInfo() {
        val builder = AlertDialog.Builder(this)
            .setMessage(Html.fromHtml("""
        <p>With this application you can calculate the Area required to cover your
        energy Demand and the size of the system you will need, in terms of installed
        Power capacity.</p>

        <p>By default, the application assumes your <b>Demand</b> based on the typical
        requirements for 2 people in your country, wherever this is available. You can
        edit this either by directly inserting your daily or annually energy
        requirements in kWh per year, or by selecting how many people live in your
        household. </p>

        <p>Based on the <b>Demand</b> the application calculated the required <b>Area</b>
        for your PV system. </p>

        <p>You can also insert the available <b>Area</b> you have on your roof or land,
        and the application will calculate what <b>Capacity</b> can be installed and
        the energy <b>Demand</b> that can be covered. By default, the system setup is
        assumed as inclined, though you can change this to flat on the roof and the
        application calculates the Area and Capacity.</p>

        <p>Optionally, you can select what will be the <b>Type of your project</b>;
        residential or commercial. </p>

        <p>The application takes as reference your mobile GPS location to use
        historical meteo data and calculate the results.</p>

        """.trimIndent())
            )
            .setCancelable(false)
            .setNegativeButton("OK") { dialog, _ -> dialog.dismiss() }

        val alert = builder.create()
        alert.show()
        // The dialog creates its message view only once it is shown, so this lookup must come
        // after show. It makes any links in the HTML text respond to taps.
        alert.findViewById<TextView>(android.R.id.message)?.movementMethod =
            LinkMovementMethod.getInstance()

    }
}
