/*
 * Computes a water storage volume and a collector area from an occupant count, a building type and
 * weather data found near the stored coordinates, and shows both results on screen. Each input
 * updates the shared ThermalOptions and then calls calculate. The inputs are the occupants field
 * losing focus, the occupants field finishing an edit, or a press on one of the two building-type
 * buttons. calculate clears and refills waterStorage and area, then hands off to updateView, which
 * renders them as hints. The two building buttons behave as mutually exclusive toggles, and
 * pressing the active one clears the results.
 */
package eu.syvarel.syvarel.activities

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import eu.syvarel.syvarel.R
import eu.syvarel.syvarel.base.BaseActivity
import eu.syvarel.syvarel.model.ThermalOptions
import eu.syvarel.syvarel.model.WindsDatabse
import eu.syvarel.syvarel.views.FormButton

import kotlin.math.ceil

class ThermalActivity : BaseActivity() {

    /**
     * Created in onCreate. While it is null, calculate skips the weather lookup, and s and t keep
     * whatever they held.
     */
    private var windsDb: WindsDatabse? = null

    /**
     * Every handler here reads and writes this object, and getOptions exposes it to the base
     * class.
     */
    private var options = ThermalOptions()

    override fun getLayout(): Int {
        return R.layout.thermal
    }

    override fun getNavigationTitle(): String {
        return "Thermal System"
    }

    override fun getOptions(): Any? {
        return options
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * Each getter calls findViewById again on every access, and each can return null, so every use
     * goes through a safe call.
     */
    private val occupants: EditText?
        get() = findViewById<EditText?>(R.id.occupants)
    private val houseHotel: FormButton?
        get() = findViewById<FormButton?>(R.id.houseHotel)
    private val schoolOffice: FormButton?
        get() = findViewById<FormButton?>(R.id.schoolOffice)
    private val waterStorage: TextView?
        get() = findViewById<TextView?>(R.id.waterStorage)
    private val areaTextView: TextView?
        get() = findViewById<TextView?>(R.id.areaTextView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adRequest = AdManagerAdRequest.Builder().build()
        val adView = findViewById<AdManagerAdView?>(R.id.publisherAdView)
        adView?.loadAd(adRequest)

        options = ThermalOptions()
        options.location = "Current Location"

        windsDb = WindsDatabse(this)

        occupants?.hint = "0 people"
        // The field stays unfocusable until touched. The touch listener returns false, so normal
        // touch handling still runs after focus is enabled.
        occupants?.isFocusable = false
        occupants?.setOnTouchListener { v, event ->
            occupants?.isFocusable = true
            occupants?.isFocusableInTouchMode = true
            requestQuotation?.visibility = View.GONE
            return@setOnTouchListener false
        }
        occupants?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // The " people" suffix is stripped before parsing. Non-digit text, or a number
                    // beyond Int range, is ignored like a blank field.
                    val text = occupants?.text.toString().replace(" people", "")

                    // On a valid number, the count is committed, the keyboard is closed and the
                    // results are rebuilt. The field is then made unfocusable again, so the next
                    // edit must begin with a touch.
                    if (text.toIntOrNull() != null) {
                        options.occupants = text.toInt()
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as (InputMethodManager)
                        imm.hideSoftInputFromWindow(occupants?.windowToken, 0)
                        calculate(true)
                        occupants?.isFocusable = false
                    }
                }
            }

        // This parses the same way as on focus loss. Returning false lets the default handling of
        // the keyboard action still run.
        occupants?.setOnEditorActionListener { v, actionId, event ->
            val text = occupants?.text.toString().replace(" people", "")

            if (text.toIntOrNull() != null) {
                options.occupants = text.toInt()
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as (InputMethodManager)
                imm.hideSoftInputFromWindow(occupants?.windowToken, 0)
                calculate(true)
                occupants?.isFocusable = false
            }
            return@setOnEditorActionListener false
        }

        houseHotel?.setOnClickListener { houseHotelPressed() }
        schoolOffice?.setOnClickListener { schoolOfficePressed() }

        // When no type is set yet, this selects House/Hotel, sets b to 30 and runs the first
        // calculation.
        houseHotelPressed()

        setupLocation()
    }

    override fun calculate(recalculateP: Boolean) {
        // Both outputs are cleared first, so with no building type they stay null and updateView
        // blanks them.
        options.area = null
        options.waterStorage = null


        if (options.buildingType != null) {
            // Example with 2 occupants and b = 30: 2 * 30 * 1.2 = 72, 72 / 50 + 0.5 = 1.94, ceil
            // gives 2, and 50 * 2 gives 100 litres. The result is always a multiple of 50.
            options.waterStorage = 50 * ceil(
                (options.occupants.toDouble() * (options.b
                    ?: 0)
                        * 1.2) / 50 + 0.5
            )
            // The search box spans one degree in each direction, centred on the location. A
            // missing coordinate counts as 0.0, and the bounds are passed to getWinds as strings.
            val minLat = (options.latitude ?: 0.0) - 0.5
            val maxLat = (options.latitude ?: 0.0) + 0.5
            val minLon = (options.longitude ?: 0.0) - 0.5
            val maxLon = (options.longitude ?: 0.0) + 0.5

            var winds = windsDb?.getWinds(minLat.toString(), maxLat.toString(), minLon.toString(), maxLon.toString())
            // Only the first returned row is used. If no rows come back, s and t keep their
            // earlier values.
            if (!winds.isNullOrEmpty()) {
                options.s = winds[0].radiation.toDouble()
                options.t = winds[0].temperature.toDouble()
            }
        }

        if (options.s != null && options.t != null && options.waterStorage != null) {
            // Values below 3 are raised to 3, so the last factor is at most 55 - 3 = 52.
            if ((options.t ?: 0.0) < 3.0) {
                options.t = 3.0
            }
            // Example with storage 100, s = 5 and t = 20: 100 / 5 = 20, then 20 * 0.00158181 * 35
            // ≈ 1.107, and ceil gives 2.
            options.area =
                ceil(
                    ((options.waterStorage
                        ?: 0.0) / (options.s ?: 0.0)) * 0.00158181 * (55 - (options.t
                        ?: 0.0))
                )
        }

        updateView()
    }

    private fun updateView() {
        // Results are shown as hints over empty text. Because of this, later parsing of the field
        // sees only digits the user typed since.
        occupants?.setText("")
        occupants?.hint = "${options.occupants} people"

        if (options.area != null) {
            areaTextView?.setText("")
            var a = options.area?.toInt()
            // A storage of 0 (zero occupants) gives an area of 0, which is shown as 1.
            if (a == 0) {
                a = 1
            }
            // The dialog opens on every recalculation above 20, and the area is still displayed.
            if ((a ?: 0) > 20) {
                showLimitation()
            }
            areaTextView?.hint = Html.fromHtml("${a}m<sup><small>2</small></sup>")
            requestQuotation?.visibility = View.VISIBLE
        } else {
            areaTextView?.setText("")
            areaTextView?.hint = ""
            requestQuotation?.visibility = View.GONE
        }

        if (options.waterStorage != null) {
            waterStorage?.setText("")
            // waterStorage is always a whole multiple of 50 here, so toInt loses nothing.
            waterStorage?.hint = "${options.waterStorage?.toInt()}Lit."
        } else {
            waterStorage?.setText("")
            waterStorage?.hint = ""
        }
    }

    private fun showLimitation() {
        // The dialog is not cancelable, so only the OK button closes it.
        val alertDialog =
            AlertDialog.Builder(this@ThermalActivity).setMessage("Collector area too high for the scope of ren app.").setCancelable(
                false
            ).setNegativeButton("OK",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                }).create()

        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the superclass handling runs.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun houseHotelPressed() {
        // If the field holds no typed digits, which is the case after updateView clears it,
        // toIntOrNull returns null and the earlier count is kept.
        val text = occupants?.text.toString().replace(" people", "")

        if (text.toIntOrNull() != null) {
            options.occupants = text.toInt()
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as (InputMethodManager)
            imm.hideSoftInputFromWindow(occupants?.windowToken, 0)
            occupants?.isFocusable = false
        }

        // Pressing the active type clears both buildingType and b, so calculate nulls both
        // results. Pressing House/Hotel otherwise deselects School/Office and sets b to 30.
        if (options.buildingType != null && options.buildingType == "House/Hotel") {
            houseHotel?.isSelected = false
            options.buildingType = null
            options.b = null
        } else {
            houseHotel?.isSelected = true
            schoolOffice?.isSelected = false
            options.buildingType = "House/Hotel"
            options.b = 30
        }

        calculate(true)
    }

    private fun schoolOfficePressed() {
        val text = occupants?.text.toString().replace(" people", "")

        if (text.toIntOrNull() != null) {
            options.occupants = text.toInt()
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as (InputMethodManager)
            imm.hideSoftInputFromWindow(occupants?.windowToken, 0)
            occupants?.isFocusable = false
        }

        // This mirrors houseHotelPressed with b = 5. For 2 occupants, 2 * 5 * 1.2 = 12, then 12 /
        // 50 + 0.5 = 0.74, ceil gives 1, and storage is 50 litres.
        if (options.buildingType != null && options.buildingType == "School/Office") {
            schoolOffice?.isSelected = false
            options.buildingType = null
            options.b = null
        } else {
            schoolOffice?.isSelected = true
            houseHotel?.isSelected = false
            options.buildingType = "School/Office"
            options.b = 5
        }

        calculate(true)
    }

    override fun openInfo() {
        // Html.fromHtml treats the newlines inside the markup as spaces, and the <p> tags create
        // the paragraph breaks.
        val alertDialog = AlertDialog.Builder(this).setMessage(
            Html.fromHtml("<p>With this application you can calculate the " +
                    "collector Area required to cover" +
                    "\nyour hot water needs and the water Storage you will need.</p>" +
                    "\n" +
                    "\n<p>By default, the application assumes your <b>Demand</b> " +
                    "based on the typical" +
                    "\nrequirements for 2 people. You can edit this by " +
                    "selecting how many people live" +
                    "\nin your household.</p>" +
                    "\n" +
                    "\n<p>It is essential to select what will be " +
                    "the <b>Type of your project</b>; a" +
                    "\nhouse/hotel or a school/office.</p>" +
                    "\n" +
                    "\n<p>The application takes as reference your " +
                    "mobile GPS location to use" +
                    "\nhistorical meteo data and calculate the results.</p>")
        ).setCancelable(false).setNegativeButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            }).create()

        alertDialog.show()
        // The message view is looked up only after show(), once the dialog has built its layout.
        // It is given a link movement method so links in the text respond to taps.
        val textView = alertDialog.findViewById<TextView>(android.R.id.message)
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        /**
         * Holds -1, the same value as Activity.RESULT_OK.
         */
        private val RESULT_OK = -1
    }
}
