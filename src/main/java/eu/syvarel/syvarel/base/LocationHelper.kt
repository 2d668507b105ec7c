/*
 * Looks up the device's street address through a fixed sequence: ask for location permission if
 * needed, check the device location settings, subscribe to fused location updates on the main
 * looper, and reverse-geocode each fix into an Address for the listener. Call bind before setup,
 * because every step runs only while an activity is bound. bind also registers with EventBus, so a
 * forwarded permission result can resume the flow. Updates stop after the first fix that geocodes
 * to an address. unbind drops the listener, stops updates and unregisters.
 */
package eu.syvarel.syvarel.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.content.IntentSender
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import eu.syvarel.syvarel.AppController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException
import java.util.Locale

class LocationHelper : ActivityHelper() {

    /**
     * Request code for the ACCESS_FINE_LOCATION request; the EventBus handler matches on it to
     * pick out this helper's result.
     */
    private val REQUEST_CODE_ACCESS_FINE_LOCATION = 100

    private var fusedLocationProviderClient: FusedLocationProviderClient? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Only the first location of each delivered batch is geocoded.
            val location = locationResult.locations[0]
            handleLocation(location)
        }
    }

    private var listener: OnLocationChangedListener? = null

    interface OnLocationChangedListener {
        fun onLocation(address: Address?)
    }

    override fun bind(activity: FragmentActivity?) {
        super.bind(activity)
        EventBus.getDefault().register(this)
    }

    override fun unbind(activity: FragmentActivity?) {
        listener = null
        // Updates are removed while the client reference still exists; once it is nulled they can
        // no longer be stopped from here.
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
        fusedLocationProviderClient = null
        EventBus.getDefault().unregister(this)
        super.unbind(activity)
    }

    @Subscribe
    fun onRequestPermissionsResultEvent(event: BaseActivity.RequestPermissionResultEvent) {
        if (event.requestCode == REQUEST_CODE_ACCESS_FINE_LOCATION) {
            // An empty grantResults array or a denial leaves the flow stopped; only a grant starts
            // updates.
            if (event.grantResults.isNotEmpty() && event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates()
            }
        }
    }

    fun setup(listener: OnLocationChangedListener) {
        this.listener = listener
        // When AppController already holds an address, no client is created and no lookup runs;
        // the listener is stored but never called.
        if (AppController.getInstance().address == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(AppController.getInstance().getApplicationContext())
            checkAllPermissions()
        }
    }

    private var mLocationRequest: LocationRequest? = null

    fun handleLocation(location: Location) {
        try {
            activity?.let {
                // Sets the process-wide default locale to English (UK) before geocoding, so
                // locale-dependent formatting elsewhere in the app changes too.
                Locale.setDefault(Locale("en", "GB"))

                val locale = Locale.getDefault()

                // At most one result is requested; the call blocks and may throw IOException,
                // which is reported to the listener as null.
                val addresses = Geocoder(it, locale).getFromLocation(
                        location.latitude,
                        location.longitude,
                        1)
                if (!addresses.isNullOrEmpty()) {
                    listener?.onLocation(addresses[0])
                    // Updates stop only after a match; a fix with no address reports null and
                    // keeps updates running, so the next fix gets a try.
                    fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
                } else {
                    listener?.onLocation(null)
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            listener?.onLocation(null)
        }
    }

    private fun startLocationUpdates() {
        activity?.let { activity ->
            val settingsClient = LocationServices.getSettingsClient(activity)
            val builder = LocationSettingsRequest.Builder()
            // Default LocationRequest settings; the same object is used for both the settings
            // check and the later update subscription.
            val locationRequest = LocationRequest()
            mLocationRequest = locationRequest
            builder.addLocationRequest(locationRequest)
            val locationSettingsRequest = builder.build()
            val task = settingsClient.checkLocationSettings(locationSettingsRequest)
            task.addOnSuccessListener {
                this@LocationHelper.activity?.let {
                    // Permission is checked again here because the settings check completes
                    // asynchronously; either fine or coarse permission is enough.
                    if (ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        fusedLocationProviderClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())?.addOnSuccessListener {

                        }
                    }
                }
            }

            task.addOnFailureListener { e ->
                val statusCode = (e as ApiException).statusCode
                when (statusCode) {
                    CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = e as ResolvableApiException
                        // Shows the system dialog for enabling location; its result goes to the
                        // activity under LOCATION_SETTING_REQUEST, and nothing in this class
                        // restarts updates afterwards.
                        resolvable.startResolutionForResult(activity, LOCATION_SETTING_REQUEST)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        sendEx.printStackTrace()
                    }
                }
            }
        }
    }

    private fun checkAllPermissions() {
        // Without permission the flow waits for the EventBus permission result; with permission,
        // updates start whether or not GPS is enabled.
        if (!hasLocationPermissions()) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_ACCESS_FINE_LOCATION)
        } else if (hasLocationPermissions() && !isGpsEnabled()) {
            startLocationUpdates()
        } else {
            startLocationUpdates()
        }
    }

    private fun hasLocationPermissions(): Boolean {
        var permissionsOk = false
        // Coarse or fine permission counts; with no bound activity the result stays false.
        activity?.let { activity ->
            permissionsOk = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
        return permissionsOk
    }

    /**
     * False when no activity is bound or no LocationManager is returned.
     */
    private fun isGpsEnabled() = (activity
            ?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)
            ?.isProviderEnabled(LocationManager.GPS_PROVIDER)
            ?: false

    private fun requestPermission(permission: String, code: Int) {
        // Runtime permission requests exist only from API 23; on older versions nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.requestPermissions(arrayOf(permission), code)
        }
    }

    companion object {
        /**
         * Request code handed to startResolutionForResult for the location-settings dialog.
         */
        const val LOCATION_SETTING_REQUEST = 999
    }
}
