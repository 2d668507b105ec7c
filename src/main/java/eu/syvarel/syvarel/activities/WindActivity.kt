/*
 * Estimates how much energy a small wind turbine would produce in a year at the user's location,
 * and how many turbines would cover the user's energy demand. onCreate fills the power tables and
 * terrain exponents, sets the defaults and wires the two pickers. calculate takes a wind speed
 * from the local database near the coordinates and then fetches the site elevation asynchronously.
 * Only when that reply arrives does it compute the yearly output into options and refresh the
 * view. Both pickers change the shared options and the selected table, then run calculate again,
 * so every result is read from the one options object that getOptions hands out.
 */
package eu.syvarel.syvarel.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import eu.syvarel.syvarel.R
import eu.syvarel.syvarel.api.ElevationService
import eu.syvarel.syvarel.base.BaseActivity
import eu.syvarel.syvarel.model.WindOptions
import eu.syvarel.syvarel.model.WindsDatabse
import eu.syvarel.syvarel.views.FormButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.pow

class WindActivity : BaseActivity() {

    companion object {
        private val RESULT_OK = -1
    }

    /**
     * Holds the latest elevation subscription; onPause disposes it so a late reply cannot update
     * the views of a paused screen.
     */
    private var disposable: Disposable? = null
    private var windsDb: WindsDatabse? = null

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    /**
     * Tables keyed by integer wind speed from 0 to 25, each paired with the turbine's power at
     * that speed; setupHashMaps fills both once.
     */
    private var oneKwPowers = HashMap<Int, Double>()
    private var eightKwPowers = HashMap<Int, Double>()
    /**
     * Points at one of the two tables above, not a copy; the turbine picker switches it and
     * calculate sums over its keys.
     */
    private var selected = HashMap<Int, Double>()
    /**
     * Maps each terrain label to the exponent used when scaling wind speed to hub height in
     * calculate.
     */
    private var terrainMap = HashMap<String, Double>()
    private var options = WindOptions()

    private val elevationService: ElevationService by lazy {
        ElevationService.create()
    }

    /**
     * Each of these getters calls findViewById on every access, so they return null if the layout
     * lacks the view.
     */
    private val terrainType: FormButton?
        get() = findViewById(R.id.terrainType)

    private val turbine: FormButton?
        get() = findViewById(R.id.turbine)

    private val wtNeeded: TextView?
        get() = findViewById(R.id.wt_needed)

    private val output: TextView?
        get() = findViewById(R.id.output)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the defaults below, or the terrainMap lookup for "Few Trees" would give
        // null.
        setupHashMaps()

        val adRequest = AdManagerAdRequest.Builder().build()
        findViewById<AdManagerAdView?>(R.id.publisherAdView)?.loadAd(adRequest)

        options.location = "Current Location";
        setupEnergyDemandTextView()

        windsDb = WindsDatabse(this)

        // Defaults match the first item of both pickers: 1 kW turbine, hub height 24 and the 1 kW
        // table.
        terrainType?.setText("Few Trees")
        options.terrainType = terrainMap["Few Trees"]
        options.terrainString = "Few Trees"
        turbine?.setText("OEM 1 kW")
        options.rp = 1.0
        options.rh = 24.0
        selected = oneKwPowers


        terrainType?.setOnClickListener({
            terrainAlert()
        })

        turbine?.setOnClickListener({
            turbineAlert()
        })

        setupLocation()
    }

    override fun calculate(reCalculateP: Boolean) {
        // Builds a box one degree wide around the position; a missing latitude or longitude is
        // centred on 0.0.
        val minLat = (options.latitude ?: 0.0) - 0.5
        val maxLat = (options.latitude ?: 0.0) + 0.5
        val minLon = (options.longitude ?: 0.0) - 0.5
        val maxLon = (options.longitude ?: 0.0) + 0.5

        var items = windsDb?.getWindEnergy(minLat.toString(), maxLat.toString(), minLon.toString(), maxLon.toString())
        // Only the first row's wind speed is used; with no rows the previous windSpeed stays, and
        // if there was none the reply below computes nothing.
        if (items != null && !items.isEmpty()) {
            options.windSpeed = items[0].wind.toDouble()
        }

        disposable = elevationService.getElevation(options.latitude?.toString() + "," + options.longitude?.toString(), "YOUR_API_KEY")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A failed or empty elevation reply, or no wind speed for the place, leaves output
                // and the view unchanged. The error branch below only logs.
                val isSuccess = !it.results.isNullOrEmpty()

                if (isSuccess && options.windSpeed != null) {
                    // Example: with windSpeed 5, rh 24 and terrain 0.2, the factor is 0.48 to the
                    // power 0.2, about 0.864, so vv is about 4.32.
                    var r = 0.00002256944
                    options.evaluation = it.results?.get(0)?.elevation
                    // Wind speed at hub height, then the power curve weighted by a Rayleigh
                    // distribution and corrected for air density at the site's elevation
                    var vv = (options.windSpeed ?: 0.0) * Math.pow((options.rh ?: 0.0) / 50, options.terrainType ?: 0.0)
                    options.vv = vv
                    // Each integer speed adds its power times a Rayleigh weight whose mean is vv,
                    // which approximates the integral in steps of one; speeds with 0.0 power add
                    // nothing, and at elevation 0 the last factor is 1.
                    var out = 0.0
                    selected.keys.forEach {
                        out += (0.88 * (selected[it] ?: 0.0) * Math.PI / 2 * it / vv.pow(2.0) * Math.exp((-Math.PI / 4 * Math.pow(it.toDouble() / vv, 2.0)))) * Math.pow(1.0 - (options.evaluation ?: 0.0) * r, 4.256)
                    }
                    // Rounds to the nearest multiple of 50: if 8760 times out is 1234, then 1234 /
                    // 50 + 0.5 = 25.18, which floors to 25 and gives 1250.
                    options.output = Math.floor((8760 * out / 50 + 0.5)) * 50

                    updateView()
                }
            }, {
                it.printStackTrace()
            })
    }

    override fun getOptions(): Any {
        return options
    }

    /**
     * Shows the output, and the quotation button only when an output exists. It then resets the
     * demand field to a hint in daily or yearly units and sets the turbine count from demand and
     * output.
     */
    private fun updateView() {
        if (options.output != null) {
            output?.text = "${options.output?.toInt()} kWh"
            requestQuotation?.visibility = View.VISIBLE
        } else {
            requestQuotation?.visibility = View.GONE
        }

        if (options.energyDemand != null) {
            // The field is cleared so the demand shows as the hint; the daily hint divides the
            // yearly figure by 365.
            energyEditText?.setText("")

            if (options.daily == true) {
                energyEditText?.hint = "${((options.energyDemand ?: 0.0) / 365).toInt()}kWh/d"
            } else {
                energyEditText?.hint = "${options.energyDemand?.toInt()}kWh/an"
            }

            if (options.energyDemand ?: 0.0 > 0.0) {
                // Math.rint rounds half to even. Example: a demand of 3000 with an output of 1250
                // gives 2.4, so 2 turbines; 3125 gives 2.5, which also becomes 2; 4500 gives 3.6,
                // which becomes 4 and shows the limitation dialog.
                val wtNumber = Math.rint(options.energyDemand!! / (options.output ?: 0.0)).toInt()
                if (wtNumber > 3) {
                    wtNeeded?.text = "Use a larger WT"
                    showLimitation()
                } else if (wtNumber <= 0) {
                    wtNeeded?.text = "Use a smaller WT or PV"
                } else {
                    wtNeeded?.text = wtNumber.toString()
                }
            }
        } else {
            energyEditText?.setText("")

            if (options.daily == true) {
                energyEditText?.hint = "kWh/d"
            } else {
                energyEditText?.hint = "kWh/an"
            }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its OK button.
     */
    private fun showLimitation() {
        val dialog = AlertDialog.Builder(this)
            .setMessage("System's power too high for the scope of ren app")
            .setCancelable(false)
            .setNegativeButton("OK") { dialog, which ->
                dialog.dismiss()
            }
            .create()
        dialog.show()
    }

    private fun turbineAlert() {
        val builder = android.app.AlertDialog.Builder(this)
        // Pre-checks the 8 kW entry only when rp truncates to 8; any other value checks the 1 kW
        // entry.
        builder.setSingleChoiceItems(arrayOf("OEM 1 kW", "OEM 8 KW"), if (options.rp?.toInt() == 8) 1 else 0) { dialog, which ->
            when (which) {
                0 -> {
                    turbine?.setText("OEM 1 kW")
                    options.rp = 1.0
                    options.rh = 24.0
                    // Picking a turbine sets its rated power, hub height and power table together,
                    // because calculate reads all three.
                    selected = oneKwPowers
                }
                1 -> {
                    turbine?.setText("OEM 8 kW")
                    options.rp = 8.0
                    options.rh = 30.0
                    selected = eightKwPowers
                }
            }
            dialog.dismiss()
            // Recalculates at once so the shown output follows the new choice.
            calculate(true)
        }
        builder.setTitle("Select Turbine")
        builder.setCancelable(true)
        builder.show()
    }

    private fun terrainAlert() {
        val builder = android.app.AlertDialog.Builder(this)
        // Pre-checks the entry matching terrainString, falling back to the first entry for an
        // unknown or null label.
        builder.setSingleChoiceItems(arrayOf("Few Trees", "City", "Small town", "Many trees / Buildings", "Smooth"), when(options.terrainString) {
            "Few Trees" -> 0
            "City" -> 1
            "Small town" -> 2
            "Many trees / Buildings" -> 3
            "Smooth" -> 4
            else -> 0
        }) { dialog, which ->
            when (which) {
                0 -> {
                    terrainType?.setText("Few Trees")
                    // Each branch keeps the button text, the exponent and terrainString in step,
                    // so that the dialog reopens on the same entry.
                    options.terrainType = terrainMap["Few Trees"]
                    options.terrainString = "Few Trees"
                }
                1 -> {
                    terrainType?.setText("City")
                    options.terrainType = terrainMap["City"]
                    options.terrainString = "City"
                }
                2 -> {
                    terrainType?.setText("Small town")
                    options.terrainType = terrainMap["Small town"]
                    options.terrainString = "Small town"
                }
                3 -> {
                    terrainType?.setText("Many trees / Buildings")
                    options.terrainType = terrainMap["Many trees / Buildings"]
                    options.terrainString = "Many trees / Buildings"
                }
                4 -> {
                    terrainType?.setText("Smooth")
                    options.terrainType = terrainMap["Smooth"]
                    options.terrainString = "Smooth"
                }
            }
            dialog.dismiss()
            // Recalculates so the new exponent changes vv and the output.
            calculate(true)
        }
        builder.setTitle("Select Terrain Type")
        builder.setCancelable(true)
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun getNavigationTitle(): String {
        return "Wind Energy"
    }

    override fun getLayout(): Int {
        return R.layout.wind
    }

    private fun setupHashMaps() {
        // These power values enter the sum in calculate directly, so a change here changes the
        // yearly output for that turbine.
        eightKwPowers.put(0, 0.0)
        eightKwPowers.put(1, 0.0)
        eightKwPowers.put(2, 0.0)
        eightKwPowers.put(3, 0.0)
        eightKwPowers.put(4, 0.25)
        eightKwPowers.put(5, 0.80)
        eightKwPowers.put(6, 1.65)
        eightKwPowers.put(7, 2.55)
        eightKwPowers.put(8, 3.65)
        eightKwPowers.put(9, 4.85)
        eightKwPowers.put(10, 6.15)
        eightKwPowers.put(11, 7.50)
        eightKwPowers.put(12, 8.0)
        eightKwPowers.put(13, 8.0)
        eightKwPowers.put(14, 8.0)
        eightKwPowers.put(15, 7.0)
        eightKwPowers.put(16, 5.0)
        eightKwPowers.put(17, 2.7)
        eightKwPowers.put(18, 3.0)
        eightKwPowers.put(19, 3.0)
        eightKwPowers.put(20, 3.0)
        eightKwPowers.put(21, 0.0)
        eightKwPowers.put(22, 0.0)
        eightKwPowers.put(23, 0.0)
        eightKwPowers.put(24, 0.0)
        eightKwPowers.put(25, 0.0)


        oneKwPowers.put(0, 0.0)
        oneKwPowers.put(1, 0.0)
        oneKwPowers.put(2, 0.0)
        oneKwPowers.put(3, 0.02)
        oneKwPowers.put(4, 0.06)
        oneKwPowers.put(5, 0.13)
        oneKwPowers.put(6, 0.23)
        oneKwPowers.put(7, 0.38)
        oneKwPowers.put(8, 0.53)
        oneKwPowers.put(9, 0.70)
        oneKwPowers.put(10, 0.88)
        oneKwPowers.put(11, 1.07)
        oneKwPowers.put(12, 1.20)
        oneKwPowers.put(13, 1.23)
        oneKwPowers.put(14, 1.20)
        oneKwPowers.put(15, 1.15)
        oneKwPowers.put(16, 1.10)
        oneKwPowers.put(17, 1.04)
        oneKwPowers.put(18, 0.99)
        oneKwPowers.put(19, 0.94)
        oneKwPowers.put(20, 0.89)
        oneKwPowers.put(21, 0.0)
        oneKwPowers.put(22, 0.0)
        oneKwPowers.put(23, 0.0)
        oneKwPowers.put(24, 0.0)
        oneKwPowers.put(25, 0.0)

        // These exponents are applied to the hub-height ratio in calculate; each key must equal
        // the label text used in terrainAlert and onCreate, or the lookup returns null and the
        // exponent falls back to 0.0, so vv becomes the plain wind speed.
        terrainMap.put("Few Trees", 0.2)
        terrainMap.put("City", 0.4)
        terrainMap.put("Small town", 0.28)
        terrainMap.put("Many trees / Buildings", 0.23)
        terrainMap.put("Smooth", 0.143)
    }

    override fun openInfo() {
        val dialog = AlertDialog.Builder(this)
            .setMessage(Html.fromHtml("<p>With this application you can calculate if the selected wind turbine can\n" +
                    "cover your energy demand for your location. </p>\n" +
                    "\n" +
                    "<p>By default, the application assumes your <b>Demand</b> based on the typical\n" +
                    "requirements for 2 people in your country, wherever this is available. You can\n" +
                    "edit this either by directly inserting your daily or annually energy\n" +
                    "requirements in kWh per year, or by selecting how many people live in your\n" +
                    "household. </p>\n" +
                    "\n" +
                    "<p>You need to select the type of the <b>Terrain</b> the wind turbine will be\n" +
                    "installed and <b>select a Wind turbine</b>.</p>\n" +
                    "\n" +
                    "<p>The application will calculate the energy <b>Production</b> and how many\n" +
                    "wind turbines will need to cover your Demand.</p>\n" +
                    "\n" +
                    "<p>The application takes as reference your mobile GPS location to use\n" +
                    "historical meteo data and calculate the results.</p>"))
            .setCancelable(false)
            .setNegativeButton("OK") { dialog, which ->
                dialog.dismiss()
            }
            .create()
        dialog.show()
        // The message view is looked up after show() so that it exists; the safe call skips it if
        // it is missing.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
