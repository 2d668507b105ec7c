/*
 * Sizes an off-grid solar system for the current location: from an area or an energy demand it
 * derives panel power in W, suggests a system voltage, and computes battery capacity in Ah.
 * onCreate sets defaults and wires the toggle buttons. Each toggle changes the shared options
 * object and calls calculate(false), which ends in updateView. calculate first fills SR and h from
 * a database lookup around the coordinates, then derives power, voltage and battery in that order,
 * because each step reads the previous results.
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
import eu.syvarel.syvarel.model.OffGridOptions
import eu.syvarel.syvarel.views.FormButton

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class OffGridActivity : BaseActivity() {
    /**
     * Holds every input and result; all handlers and updateView read and write this one instance,
     * and getOptions hands it out.
     */
    private var options: OffGridOptions = OffGridOptions()
    /**
     * Each access searches the view hierarchy again; a missing view gives null, so the ?. calls
     * below become no-ops.
     */
    private val residential: FormButton?
        get() = findViewById(R.id.residential)
    private val commercial: FormButton?
        get() = findViewById(R.id.commercial)
    private val power: TextView?
        get() = findViewById(R.id.power)
    /**
     * three, one and two are the days-of-autonomy choices, matching days values 3, 1 and 2 in
     * their handlers.
     */
    private val three: FormButton?
        get() = findViewById(R.id.three)
    private val one: FormButton?
        get() = findViewById(R.id.one)
    private val two: FormButton?
        get() = findViewById(R.id.two)
    /**
     * The energy buttons select system voltages of 12, 24 and 48.
     */
    private val energyFirst: FormButton?
        get() = findViewById(R.id.energyFirst)
    private val energySecond: FormButton?
        get() = findViewById(R.id.energySecond)
    private val energyThird: FormButton?
        get() = findViewById(R.id.energyThird)
    private val battery: TextView?
        get() = findViewById(R.id.battery)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adRequest = AdManagerAdRequest.Builder().build()
        val adView = findViewById<AdManagerAdView?>(R.id.publisherAdView)
        adView?.loadAd(adRequest)
        options.location = "Current Location"
        options.daily = false
        setupAreaTextView()
        setupEnergyDemandTextView()
        // The selected button and options.days are kept in step, so the default of 3 days shows as
        // selected.
        three?.isSelected = true
        options.days = 3.0
        one?.setOnClickListener { onePressed() }
        two?.setOnClickListener { twoPressed() }
        three?.setOnClickListener { threeDaysPressed() }
        energyFirst?.setOnClickListener { energyFirstPressed() }
        energySecond?.setOnClickListener { energySecondPressed() }
        energyThird?.setOnClickListener { energyThirdPressed() }
        residential?.setOnClickListener { residentialPressed() }
        commercial?.setOnClickListener { commercialPressed() }
        setupLocation()
    }

    /**
     * When reCalculateP is false, power and area are not re-derived, so only voltage
     * auto-selection (if power changed) and battery are refreshed.
     */
    public override fun calculate(reCalculateP: Boolean) {
        // The integer power before recalculation; voltage is auto-picked only when this changes,
        // so a voltage the user chose survives recalculations that leave power unchanged.
        var previousPower = 0
        if (options.p != null) {
            previousPower = options.p!!.toInt()
        }
        // Cleared first so a battery value appears only when days, voltage and demand are all set
        // below.
        options.battery = null
        // The lookup runs once; a null latitude or longitude counts as 0.0, and latitude 40.2
        // gives a box from 39.7 to 40.7. The first row feeds both SR and h; with no rows both stay
        // null and h is read as 0.0 below.
        if (options.SR == null) {
            val minLat = (options.latitude ?: 0.0) - 0.5
            val maxLat = (options.latitude ?: 0.0) + 0.5
            val minLon = (options.longitude ?: 0.0) - 0.5
            val maxLon = (options.longitude ?: 0.0) + 0.5
            val data = db?.getTilts(minLat.toString(), maxLat.toString(), minLon.toString(), maxLon.toString())
            if (data != null && data.isNotEmpty()) {
                options.SR = data[0]
                options.h = data[0]
            }
        }

        // Tilt factor for inclined panels; flat areas keep 1.0
        var X = 1.0
        // Example: latitude 40 gives b = 3.1 + 40 * 0.76 = 33.5 degrees, so X = 0.834 + 0.552 /
        // 0.364 ≈ 2.35. Latitude 10 gives 8.7, which is raised to 10 degrees, so X ≈ 1.46.
        if (!options.isFlatArea) {
            var b = abs(options.latitude ?: 0.0)
            if (b < 25) {
                b *= 0.87
            } else {
                b = 3.1 + b * 0.76
            }
            if (b < 10) {
                b = 10.0
            }
            b = b * Math.PI / 180
            Log.d("aaaaaaaa", "b = $b")
            X = cos(b) + sin(b) / 0.364
            Log.d("aaaaaaaa", "X = $X")
        }

        if (reCalculateP) {
            if (options.areaManualInput && options.area != null) {

                // Area mode: 20 m² with X = 1 gives p = 3000 / 1.3 ≈ 2308 W. With h = 4, demand is
                // 2308 * 4 * 0.6 * 365 / 1000 ≈ 2022 kWh per year.
                options.p = (options.area ?: 0.0) * 150 / (1.3 * X)
                options.energyDemand = options.p!! * (options.h ?: 0.0) * 0.6
                // Demand is held in kWh per year in both modes, so it is scaled by 365 / 1000.
                options.energyDemand = (options.energyDemand!!.times(365)) / 1000.0
            } else if (options.energyDemand != null) {
                // Demand mode: 2000 kWh per year with h = 4 gives 2000 / 2.4 ≈ 833.3, then 833.3 /
                // 365 * 1000 ≈ 2283 W.
                var newPower = (options.energyDemand ?: 0.0) / ((options.h ?: 0.0) * 0.6)
                // The yearly demand, also in daily mode, becomes a power in W.
                newPower = (newPower / 365) * 1000
                newPower /= 50.0
                // The value is rounded up to a 50 W step. Adding 0.5 before ceil means an exact
                // multiple still goes up one step: 2283 / 50 = 45.66 becomes 47, so p = 2350 W,
                // and 45.0 would become 46.
                newPower = Math.ceil(newPower + 0.5)
                newPower *= 50.0
                options.p = newPower
                // This reverses the area formula: 2350 / 150 * X * 1.3 ≈ 20.4 m² when X = 1.
                options.area = (newPower.div(150).times(X)) * 1.3
            }
        }
        if (options.p != null && options.p!!.toInt() != previousPower) {

            // Voltage bands: below 500 W gives 12, below 2000 W gives 24, otherwise 48. For
            // example, 2350 W selects 48.
            if (options.p!! < 500) {
                energyThird?.isSelected = false
                energySecond?.isSelected = false
                energyFirst?.isSelected = true
                options.energy = 12.0
            } else if (options.p!! < 2000) {
                energyThird?.isSelected = false
                energySecond?.isSelected = true
                energyFirst?.isSelected = false
                options.energy = 24.0
            } else {
                energyThird?.isSelected = true
                energySecond?.isSelected = false
                energyFirst?.isSelected = false
                options.energy = 48.0
            }
        }

        if (options.days != null && options.energy != null && options.energyDemand != null) {
            // Demand is used in its yearly form: 3 days * 2022 / 24 V / 0.6 ≈ 421 Ah.
            val battery = ((options.days!! * options.energyDemand!!) / options.energy!!) / 0.6
            options.battery = battery
        }
        updateView()
    }

    override fun getOptions(): Any? {
        return options
    }

    override fun getLayout(): Int {
        return R.layout.off_grid
    }

    override fun getNavigationTitle(): String {
        return "Off-Grid Energy"
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * Results are written as hints while the text is cleared, so each field shows the value yet
     * stays empty for new input.
     */
    private fun updateView() {
        if (options.area != null) {
            areaEditText?.setText("")
            // The area is truncated to an integer and 0 is shown as 1, so 0.4 m² reads as 1m².
            areaEditText?.hint = Html.fromHtml("${options.area?.toInt().takeIf { it != 0 } ?: 1}m<sup><small>2</small></sup>")
        } else {
            areaEditText?.setText("")
            areaEditText?.hint = Html.fromHtml("m<sup><small>2</small></sup>")
        }
        if (options.energyDemand != null) {
            energyEditText?.setText("")
            if (options.daily == true) {
                // In daily mode the stored yearly value is divided by 365 for display only; 2022
                // shows as 5kWh/d.
                energyEditText?.hint = (options.energyDemand!! / 365).toInt().toString() + "kWh/d"
            } else {
                energyEditText?.hint = (options.energyDemand!!.toInt().toString() + "kWh/an")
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
            // Runs on every updateView while power exceeds 10000 W, so the dialog comes back after
            // each recalculation.
            if (options.p!! > 10000) {
                showLimitation()
            }
            power?.text = "${options.p!!.toInt()}W"
        } else {
            power?.text = ""
        }
        if (options.battery != null) {
            battery?.text = "${options.battery?.toInt()}Ah"
        } else {
            battery?.text = ""
        }
        // The quotation button appears only when both power and battery are known.
        if (options.p != null && options.battery != null) {
            requestQuotation?.visibility = View.VISIBLE
        } else {
            requestQuotation?.visibility = View.GONE
        }
    }

    private fun showLimitation() {
        // It cannot be cancelled, so OK is the only way to close it.
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
            .setMessage("System's power too high for the scope of ren app")
            .setCancelable(false)
            .setNegativeButton("OK") { dialog, _ -> dialog.dismiss() }.create()
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Pressing the selected type clears it to null; otherwise this type is selected and the other
     * is deselected. Because calculate(false) follows, power is not re-derived.
     */
    private fun commercialPressed() {
        resign()
        // The null check is redundant with ==, which already handles null; the string itself is
        // the stored type.
        if (options.projectType != null && (options.projectType == "Commercial")) {
            commercial?.isSelected = false
            options.projectType = null
        } else {
            commercial?.isSelected = true
            residential?.isSelected = false
            options.projectType = "Commercial"
        }
        calculate(false)
    }

    private fun residentialPressed() {
        resign()
        if (options.projectType != null && (options.projectType == "Residential")) {
            residential?.isSelected = false
            options.projectType = null
        } else {
            commercial?.isSelected = false
            residential?.isSelected = true
            options.projectType = "Residential"
        }
        calculate(false)
    }

    /**
     * Voltage toggles compare through toInt. Clearing the voltage to null makes calculate skip the
     * battery, so the battery result and the quotation button disappear.
     */
    private fun energyThirdPressed() {
        resign()
        // Since this choice leaves power unchanged, calculate does not override it with the
        // auto-picked band.
        if (options.energy?.toInt() == 48) {
            energyThird?.isSelected = false
            options.energy = null
            calculate(false)
        } else {
            energyThird?.isSelected = true
            energySecond?.isSelected = false
            energyFirst?.isSelected = false
            options.energy = 48.0
            calculate(false)
        }
    }

    private fun energySecondPressed() {
        resign()
        if (options.energy?.toInt() == 24) {
            energySecond?.isSelected = false
            options.energy = null
            calculate(false)
        } else {
            energyThird?.isSelected = false
            energySecond?.isSelected = true
            energyFirst?.isSelected = false
            options.energy = 24.0
            calculate(false)
        }
    }

    private fun energyFirstPressed() {
        resign()
        if (options.energy?.toInt() == 12) {
            energyFirst?.isSelected = false
            options.energy = null
            calculate(false)
        } else {
            energyThird?.isSelected = false
            energySecond?.isSelected = false
            energyFirst?.isSelected = true
            options.energy = 12.0
            calculate(false)
        }
    }

    /**
     * Days toggles work like the voltage ones: pressing the chosen one sets days to null, which
     * suppresses the battery result.
     */
    private fun threeDaysPressed() {
        resign()
        if (options.days?.toInt() == 3) {
            three?.isSelected = false
            options.days = null
            calculate(false)
        } else {
            // Only one days button is selected at a time; the other two are cleared explicitly.
            one?.isSelected = false
            two?.isSelected = false
            three?.isSelected = true
            options.days = 3.0
            calculate(false)
        }
    }

    private fun twoPressed() {
        resign()
        if (options.days?.toInt() == 2) {
            two?.isSelected = false
            options.days = null
            calculate(false)
        } else {
            one?.isSelected = false
            two?.isSelected = true
            three?.isSelected = false
            options.days = 2.0
            calculate(false)
        }
    }

    private fun onePressed() {
        resign()
        if (options.days?.toInt() == 1) {
            one?.isSelected = false
            options.days = null
            calculate(false)
        } else {
            one?.isSelected = true
            two?.isSelected = false
            three?.isSelected = false
            options.days = 1.0
            calculate(false)
        }
    }

    /**
     * Shows the help text as HTML in a dialog that only OK closes.
     */
    override fun openInfo() {
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
            .setMessage(
                Html.fromHtml("<p>With this application you can calculate the Area required to cover your\n" +
                    "energy Demand and the power Capacity of the system you will need, in terms of\n" +
                    "Power and Battery capacity.</p>\n" +
                    "\n" +
                    "<p>By default, the application assumes your <b>Demand</b> based on the typical\n" +
                    "requirements for 2 people in your country, wherever this is available. You can\n" +
                    "edit this either by directly inserting your daily or annually energy\n" +
                    "requirements in kWh per year, or by selecting how many people live in your\n" +
                    "household. </p>\n" +
                    "\n" +
                    "<p>Based on the <b>Demand</b> the application calculated the required <b>Area</b>\n" +
                    "for your PV system. </p>\n" +
                    "\n" +
                    "<p>You can also insert the available <b>Area</b> you have on your roof or land,\n" +
                    "and the application will calculate what <b>Capacity</b> can be installed and\n" +
                    "the energy <b>Demand</b> that can be covered. By default, the system setup is\n" +
                    "assumed as flat on the roof, though you can change this as inclined, and the\n" +
                    "application calculates the Area and Capacity.</p>\n" +
                    "\n" +
                    "<p>You can also select the <b>Days of autonomy</b> for your system; by default,\n" +
                    "it is set to 3.</p>\n" +
                    "\n" +
                    "<p>The application calculates the <b>Battery capacity</b> required for your\n" +
                    "system, and makes a suggestion for the <b>System voltage</b>, which can be\n" +
                    "changed if needed.</p>\n" +
                    "\n" +
                    "<p>Optionally, you can select what will be the <b>Type of your project</b>;\n" +
                    "residential or commercial. </p>\n" +
                    "\n" +
                    "<p>The application takes as reference your mobile GPS location to use\n" +
                    "historical meteo data and calculate the results.</p>\n")
            ).setCancelable(false)
            .setNegativeButton("OK") { dialog, _ -> dialog.dismiss() }.create()
        alertDialog.show()
        // The message view is looked up after show(), so the dialog's content view exists by then,
        // and links in the HTML become clickable.
        val textView = alertDialog.findViewById<TextView?>(android.R.id.message)
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        /**
         * Mirrors the platform's Activity.RESULT_OK value of -1.
         */
        private const val RESULT_OK = -1
    }
}
