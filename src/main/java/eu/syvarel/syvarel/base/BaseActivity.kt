/*
 * Provides the shared base for the calculator screens. It inflates the subclass layout, wires the
 * common header, location, area, energy-demand and quotation controls, and writes every user
 * choice into the object returned by getOptions(). Each input path updates that object and then
 * calls the subclass's calculate(true). The location comes from LocationHelper through onLocation
 * into AppController's shared address, and onResume copies that address back into the options.
 * Typed dispatch in the private helpers means option types they don't match are silently ignored,
 * and views are looked up only after onCreate has set the content view.
 */
package eu.syvarel.syvarel.base

import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.format.DateUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import eu.syvarel.syvarel.AppController
import eu.syvarel.syvarel.R
import eu.syvarel.syvarel.activities.GdprActivity
import eu.syvarel.syvarel.activities.LocationActivity
import eu.syvarel.syvarel.activities.getCountryAndCityText
import eu.syvarel.syvarel.model.BaseOptions
import eu.syvarel.syvarel.model.OffGridOptions
import eu.syvarel.syvarel.model.SolarGridOptions
import eu.syvarel.syvarel.model.ThermalOptions
import eu.syvarel.syvarel.model.TiltsDatabase
import eu.syvarel.syvarel.model.WindOptions
import eu.syvarel.syvarel.views.FormButton
import eu.syvarel.syvarel.views.MainButton
import eu.syvarel.syvarel.views.SecondaryButton

import org.greenrobot.eventbus.EventBus

/**
 * Subclasses supply the layout, title, options object and calculation; this class only moves
 * values between views, AppController and that options object.
 */
abstract class BaseActivity : FragmentActivity(), LocationHelper.OnLocationChangedListener {

    /**
     * Stays null until onCreate creates it, so it must not be read before onCreate runs.
     */
    var db: TiltsDatabase? = null

    /**
     * Bound in onStart and unbound in onStop, so location callbacks arrive only while the activity
     * is started.
     */
    var locationHelper = LocationHelper()

    /**
     * Each view property calls findViewById on every access, so it yields null when the current
     * layout lacks that id; every use goes through ?. and silently does nothing then.
     */
    private val locationButton: SecondaryButton?
        get() = findViewById<SecondaryButton>(R.id.locationButton)

    private val backButton: ImageView?
        get() = findViewById<ImageView>(R.id.backButton)

    /**
     * Hidden whenever the area or energy field is touched for editing.
     */
    val requestQuotation: MainButton?
        get() = findViewById<MainButton>(R.id.requestQuatation)

    val areaEditText: EditText?
        get() = findViewById<EditText>(R.id.area)

    val energyEditText: EditText?
        get() = findViewById<EditText>(R.id.energy)

    /**
     * Labelled "Available Area" by setupAreaTextView; tapping it opens the mounting-type dialog.
     */
    private val areaButton: FormButton?
        get() = findViewById<FormButton>(R.id.textView7)

    /**
     * Labelled "Energy Demand" by setupEnergyDemandTextView; tapping it starts the daily/annual
     * then number-of-people dialog chain.
     */
    private val energyButton: FormButton?
        get() = findViewById<FormButton>(R.id.textView8)


    private val titleTextView: TextView?
        get() = findViewById<TextView>(R.id.titleTextView)

    private val infoButton: ImageView?
        get() = findViewById<ImageView>(R.id.infoButton)

    abstract fun getLayout(): Int
    abstract fun getNavigationTitle(): String
    /**
     * Typed as Any?, so each helper below checks the concrete options class before touching it.
     */
    abstract fun getOptions(): Any?

    override fun onStart() {
        // The helper is bound before super.onStart and set up after it, and the two calls stay in
        // that order.
        locationHelper.bind(this)
        super.onStart()
        locationHelper.setup(this)
    }

    override fun onResume() {
        super.onResume()

        // The shared address may be null, in which case latitude, longitude and location are all
        // written as null.
        setLatitude(AppController.getInstance().address?.latitude)
        setLongitude(AppController.getInstance().address?.longitude)
        setLocation(AppController.getInstance().address?.getCountryAndCityText())

        // Clears the SR value on every resume, so it must be recomputed.
        setSr(null)

        locationButton?.setButtonTextValue(getLocation())
        locationButton?.showIcon(false)

        // Resuming discards any typed area and restores the default demand; for example, a default
        // of 1690.0 with two people gives 3380.0 before calculate runs.
        setArea(null)
        setEnergyDemand(getDefaultEnergyDemandBasedOnLocation() * getNumberOfPeople().toDouble())
        calculate(true)

    }

    /**
     * Unbinding here pairs with the bind in onStart.
     */
    override fun onStop() {
        locationHelper.unbind(this)
        super.onStop()
    }

    abstract fun calculate(reCalculateP: Boolean)

    /**
     * A null address is ignored, leaving the previous location and inputs untouched.
     */
    override fun onLocation(address: Address?) {

        if (address != null) {
            // Storing the address in AppController lets onResume and the quotation flow on any
            // screen see it.
            AppController.getInstance().address = address
            setLatitude(address.latitude)
            setLongitude(address.longitude)
            locationButton?.setButtonTextValue(address.getCountryAndCityText())
            setLocation(address.getCountryAndCityText())

            // A new location resets inputs the same way onResume does, since the default demand
            // depends on the country.
            setArea(null)
            setEnergyDemand(getDefaultEnergyDemandBasedOnLocation() * getNumberOfPeople().toDouble())
            calculate(true)
        }
    }

    /**
     * setContentView must run before any view property is read, or every lookup returns null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(getLayout())

        if (hasBackButton()) {
            backButton?.setVisibility(View.VISIBLE)
        } else {
            backButton?.setVisibility(View.GONE)
        }

        backButton?.setOnClickListener { onBackPressed() }
        infoButton?.setOnClickListener { openInfo() }

        // Only does something when the layout contains a title view.
        titleTextView?.setText(getNavigationTitle())
        // Created after the content view, so db is never null once onCreate returns.
        db = TiltsDatabase(this)
        setupRequestQuotation()
    }

    abstract fun hasBackButton(): Boolean

    abstract fun openInfo()

    /**
     * Subclasses must call this themselves; the field starts non-focusable, so the keyboard does
     * not open until the user touches it.
     */
    fun setupAreaTextView() {
        areaButton?.setText("Available Area")
        areaButton?.setOnClickListener { areaAlert() }
        areaEditText?.setHint(Html.fromHtml("m<sup><small>2</small></sup>"))

        areaEditText?.setFocusable(false)
        // The touch makes the field editable and hides the quotation button; returning false lets
        // the touch also place the cursor as usual.
        areaEditText?.setOnTouchListener { view, motionEvent ->
            areaEditText?.setFocusable(true)
            areaEditText?.setFocusableInTouchMode(true)
            requestQuotation?.setVisibility(View.GONE)
            false
        }

        // The value is committed only when focus is lost; text that does not parse as a number
        // leaves the options unchanged.
        areaEditText?.setOnFocusChangeListener { view, b ->
            if (!b) {

                Log.d("editorArea", areaEditText?.text.toString())

                // Removes the rendered m² hint text if it appears, so "25" becomes area 25.0.
                val m = areaEditText?.text.toString().replace(Html.fromHtml("m<sup><small>2</small></sup>").toString(), "")

                // Area and energy demand are exclusive: a typed area clears the demand so the
                // calculation works from area.
                if (m.toDoubleOrNull() != null) {
                    setArea(m.toDouble())
                    setEnergyDemand(null)
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(areaEditText?.windowToken, 0)
                    calculate(true)
                    // Making the field non-focusable again means the next edit needs another
                    // touch.
                    areaEditText?.setFocusable(false)
                }

            }
        }

        // The IME action commits the same way as losing focus; returning false lets the default
        // editor action still run.
        areaEditText?.setOnEditorActionListener { textView, actionId, keyEvent ->

            Log.d("editorArea", textView.text.toString())

            val m = textView.text.toString().replace(Html.fromHtml("m<sup><small>2</small></sup>").toString(), "")

            if (m.toDoubleOrNull() != null) {
                setArea(m.toDouble())
                setEnergyDemand(null)
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(areaEditText?.windowToken, 0)
                calculate(true)
                areaEditText?.setFocusable(false)
            }
            false
        }
    }

    /**
     * Subclasses must call this themselves; it mirrors the area setup, but a typed demand clears
     * the area instead.
     */
    fun setupEnergyDemandTextView() {
        energyButton?.setText("Energy Demand")
        energyButton?.setOnClickListener { energyAlert() }

        energyEditText?.setFocusable(false)
        energyEditText?.setOnTouchListener { view, motionEvent ->
            energyEditText?.setFocusable(true)
            energyEditText?.setFocusableInTouchMode(true)
            requestQuotation?.setVisibility(View.GONE)
            false
        }

        energyEditText?.setOnFocusChangeListener { view, b ->
            if (!b) {
                Log.d("editorArea", energyEditText?.text.toString())

                // Both the daily and the annual unit suffixes are stripped, since the field may
                // show either. Demand is held per year, so a daily value is multiplied by 365.
                val m = energyEditText?.text.toString().replace("kWh/d", "").replace("kWh/an", "")

                if (m.toDoubleOrNull() != null) {
                    setArea(null)
                    // With daily selected, typing 10 stores 3650.0; with annual selected, 10 stays
                    // 10.0.
                    setEnergyDemand(m.toDouble() * (if (isDaily()) 365 else 1))
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(energyEditText?.windowToken, 0)
                    calculate(true)
                    energyEditText?.setFocusable(false)
                }
            }
        }

        // Same commit as on focus loss, logged under a different tag.
        energyEditText?.setOnEditorActionListener { textView, actionId, keyEvent ->
            Log.d("editorEnergy", textView.text.toString())

            val m = textView.text.toString().replace("kWh/d", "").replace("kWh/an", "")

            if (m.toDoubleOrNull() != null) {
                setArea(null)
                setEnergyDemand(m.toDouble() * (if (isDaily()) 365 else 1))
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(energyEditText?.windowToken, 0)
                calculate(true)
                energyEditText?.setFocusable(false)
            }
            false
        }
    }


    /**
     * Commits whichever field currently has focus, using the same parsing as the listeners but
     * without calling calculate.
     */
    fun resign() {

        if (areaEditText?.hasFocus() == true) {
            Log.d("focusss", "area")

            val m = areaEditText?.text.toString().replace(Html.fromHtml("m<sup><small>2</small></sup>").toString(), "")

            if (m.toDoubleOrNull() != null) {
                setArea(m.toDouble())
                setEnergyDemand(null)
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(areaEditText?.windowToken, 0)
                areaEditText?.setFocusable(false)
            }

        }
        if (energyEditText?.hasFocus() == true) {

            Log.d("focusss", "energy")
            val m = energyEditText?.text.toString().replace("kWh/d", "").replace("kWh/an", "")

            if (m.toDoubleOrNull() != null) {
                setArea(null)
                setEnergyDemand(m.toDouble() * (if (isDaily()) 365 else 1))
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(energyEditText?.windowToken, 0)
                energyEditText?.setFocusable(false)
            }
        }
    }

    /**
     * Each press of the quotation button updates a per-day counter in default shared preferences
     * before deciding whether to go on.
     */
    private fun setupRequestQuotation() {
        requestQuotation?.setOnClickListener { view ->

            // Count today's requests; the counter restarts on the first request of a new day
            val preferenceManager = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            // The first press of a new day stores 0 and later presses add one, so the twelfth
            // press of a day stores 11 and is the first to show the warning.
            if (DateUtils.isToday(preferenceManager.getLong("lastMillis", 0))) {
                val i = preferenceManager.getLong("counter", 0) + 1
                preferenceManager.edit().putLong("counter", i).commit()
            } else {
                preferenceManager.edit().putLong("counter", 0).commit()
            }
            // The timestamp is refreshed on every press, including presses that end in the
            // warning.
            preferenceManager.edit().putLong("lastMillis", System.currentTimeMillis()).commit()

            Log.d("splog", preferenceManager.getLong("lastMillis", 0L).toString() + " " + preferenceManager.getLong("counter", 0L))

            if (preferenceManager.getLong("counter", 0) > 10) {
                val builder = AlertDialog.Builder(this)

                builder.setTitle("Warning")
                        .setMessage("You have made over 10 requests today. Try again tomorrow!")
                        .setCancelable(true)
                        .setIcon(null)
                        .setNegativeButton("OK") { dialog, id -> dialog.cancel() }
                val alert = builder.create()
                alert.show()
            } else if (PreferenceManager.getDefaultSharedPreferences(applicationContext).getLong("userID", 0) == 0L) {
                // Without a shared address the user is sent to pick a location first instead of
                // continuing.
                if (AppController.getInstance().address == null) {
                    selectLocation()
                } else {
                    // The safe cast hands over null when the options object is not a BaseOptions.
                    AppController.getInstance().setOptionsToSend(getOptions() as? BaseOptions)
                    // Opens the consent screen with request code 11.
                    startActivityForResult(Intent(this, GdprActivity::class.java), 11)
                }
            }
        }
    }

    /**
     * Subclasses call this to make the location button open the picker.
     */
    fun setupLocation() {
        locationButton?.setOnClickListener { view -> selectLocation() }
    }

    private fun selectLocation() {
        // Opens the location picker with request code 10.
        startActivityForResult(Intent(this, LocationActivity::class.java), 10)
    }

    private fun energyAlert() {
        val builder = AlertDialog.Builder(this)
        // The current unit is preselected, and a choice goes straight on to the number-of-people
        // dialog.
        builder.setSingleChoiceItems(arrayOf("Daily", "Annually"), if (isDaily()) 0 else 1) { dialog, which ->
            when (which) {
                0 -> setDaily(true)
                1 -> setDaily(false)
            }
            dialog.dismiss()
            numberOfPeopleAlert()
        }

        builder.setTitle("Energy Demand")
        builder.setCancelable(true)
        builder.show()
    }

    private fun areaAlert() {


        val builder = AlertDialog.Builder(this)
        // Choosing a mounting type recalculates right away; only off-grid and solar-grid options
        // store it.
        builder.setSingleChoiceItems(arrayOf("Flat on the roof", "Tilted on flat area"), if (isFlatArea()) 0 else 1) { dialog, which ->
            when (which) {
                0 -> setFlatArea(true)
                1 -> setFlatArea(false)
            }
            dialog.dismiss()
            calculate(true)
        }

        builder.setTitle("Available Area")
        builder.setCancelable(true)
        builder.show()
    }

    private fun numberOfPeopleAlert() {
        // If the stored count is not in this list, for example 8, indexOf gives -1 and no item is
        // preselected.
        val options = arrayOf<CharSequence>("1", "2", "3", "4", "5", "6", "7", "10", "15")
        val builder = AlertDialog.Builder(this)
        // Picking a count resets the area and recomputes the default demand; for example, 4 people
        // at 1690.0 gives 6760.0.
        builder.setSingleChoiceItems(options, options.indexOf(getNumberOfPeople())) { dialog, which ->
            setNumberOfPeople(options[which].toString())
            dialog.dismiss()
            setArea(null)
            setEnergyDemand(getDefaultEnergyDemandBasedOnLocation() * getNumberOfPeople().toDouble())
            calculate(true)
        }
        builder.setTitle("Number of people")
        builder.setCancelable(true)
        builder.show()
    }


    /**
     * Options without a people count fall back to "2", which the default-demand calculations
     * multiply by.
     */
    private fun getNumberOfPeople(): String {

        return when (val options = getOptions()) {
            is OffGridOptions -> options.numberOfPeople.toString()
            is SolarGridOptions -> options.numberOfPeople.toString()
            is WindOptions -> options.numberOfPeople.toString()
            else -> "2"
        }
    }

    /**
     * The text falls back to "No location" when the options have no location or are of another
     * type.
     */
    private fun getLocation(): String {

        return when (val options = getOptions()) {
            is OffGridOptions -> options.getLocation() ?: "No location"
            is SolarGridOptions -> options.getLocation() ?: "No location"
            is WindOptions -> options.getLocation() ?: "No location"
            is ThermalOptions -> options.getLocation() ?: "No location"
            else -> "No location"
        }
    }


    /**
     * The input is parsed with toInt, so it must be a whole-number string such as the dialog
     * entries.
     */
    private fun setNumberOfPeople(numberOfPeople: String) {
        when (val options = getOptions()) {
            is OffGridOptions -> options.numberOfPeople = numberOfPeople.toInt()
            is SolarGridOptions -> options.numberOfPeople = numberOfPeople.toInt()
            is WindOptions -> options.numberOfPeople = numberOfPeople.toInt()
        }
    }

    /**
     * An unset daily flag counts as annual.
     */
    private fun isDaily(): Boolean {

        return when (val options = getOptions()) {
            is OffGridOptions -> options.daily ?: false
            is SolarGridOptions -> options.daily ?: false
            is WindOptions -> options.daily ?: false
            else -> false
        }
    }

    /**
     * Only off-grid and solar-grid options track this; all other types read as not flat.
     */
    private fun isFlatArea(): Boolean {

        return when (val options = getOptions()) {
            is OffGridOptions -> options.isFlatArea
            is SolarGridOptions -> options.isFlatArea
            else -> false
        }
    }

    private fun setFlatArea(isFlatArea: Boolean) {
        when (val options = getOptions()) {
            is OffGridOptions -> options.isFlatArea = isFlatArea
            is SolarGridOptions -> options.isFlatArea = isFlatArea
        }
    }

    private fun setDaily(isDaily: Boolean) {
        when (val options = getOptions()) {
            is OffGridOptions -> options.daily = isDaily
            is SolarGridOptions -> options.daily = isDaily
            is WindOptions -> options.daily = isDaily
        }
    }


    /**
     * areaManualInput records whether the area was typed by the user (non-null) or cleared;
     * thermal options keep only the area itself.
     */
    private fun setArea(area: Double?) {

        when (val options = getOptions()) {
            is OffGridOptions -> {
                options.areaManualInput = area != null
                options.area = area
            }
            is SolarGridOptions -> {
                options.areaManualInput = area != null
                options.area = area
            }
            is ThermalOptions -> options.area = area
        }
    }

    /**
     * Thermal options have no demand field here, so this is a no-op for them.
     */
    private fun setEnergyDemand(energyDemand: Double?) {

        when (val options = getOptions()) {
            is OffGridOptions -> options.energyDemand = energyDemand
            is SolarGridOptions -> options.energyDemand = energyDemand
            is WindOptions -> options.energyDemand = energyDemand
        }
    }

    private fun setLocation(location: String?) {

        when (val options = getOptions()) {
            is OffGridOptions -> options.setLocation(location)
            is SolarGridOptions -> options.setLocation(location)
            is WindOptions -> options.setLocation(location)
            is ThermalOptions -> options.setLocation(location)
        }
    }

    private fun setLatitude(latitude: Double?) {
        when (val options = getOptions()) {
            is OffGridOptions -> options.setLatitude(latitude)
            is SolarGridOptions -> options.setLatitude(latitude)
            is WindOptions -> options.setLatitude(latitude)
            is ThermalOptions -> options.setLatitude(latitude)
        }
    }

    private fun setLongitude(longitude: Double?) {
        when (val options = getOptions()) {
            is OffGridOptions -> options.setLongitude(longitude)
            is SolarGridOptions -> options.setLongitude(longitude)
            is WindOptions -> options.setLongitude(longitude)
            is ThermalOptions -> options.setLongitude(longitude)
        }
    }

    /**
     * The two option classes name this property SR and sR; it is set only for off-grid and
     * solar-grid options.
     */
    private fun setSr(sr: Double?) {
        when (val options = getOptions()) {
            is OffGridOptions -> options.SR = sr
            is SolarGridOptions -> options.sR = sr
        }
    }


    /**
     * With no address or country code the default is 1690.00 per year.
     */
    private fun getDefaultEnergyDemandBasedOnLocation(): Double {
        val code = AppController.getInstance().address?.countryCode ?: return 1690.00
        // The looked-up text may use a decimal comma, so "3500,75" becomes 3500.75; a missing or
        // unparseable value also falls back to 1690.00.
        return AppController.getInstance().getEnergyDemandForCode(code)?.replace(",", ".")?.toDoubleOrNull()
                ?: 1690.00
    }


    /**
     * Every menu item closes the screen and reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rebroadcasts the permission result on the default EventBus so any registered subscriber
        // can react to it.
        EventBus.getDefault().post(RequestPermissionResultEvent(requestCode, permissions, grantResults))
    }

    /**
     * Carries the raw permission callback arguments unchanged.
     */
    class RequestPermissionResultEvent(val requestCode: Int, val permission: Array<String>, val grantResults: IntArray)
}
