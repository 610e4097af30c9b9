package app.tracking

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.callblock3.CallBlockUtils
import app.log.Logger2
import java.util.Timer

/**
 * Finds the device's location for a locate command. GPS is the primary source and the network
 * the secondary one. A GPS fix is handed to the listener at once. After primaryDelay a network fix
 * is handed on when GPS is off; after secondaryDelay the best fix known is handed on, the last
 * known one (marked cached) when no fresh fix came. The listener hears once, then updates stop.
 */
class LocationHandler : LocationListener {
    var primaryDelay: Long = 0L
    var secondaryDelay: Long = 0L
    var context: Context? = null
    var listener: CallBlockUtils? = null

    var primaryEnabled: Boolean = false
    var secondaryEnabled: Boolean = false
    var primaryLocation: Location? = null
    var secondaryLocation: Location? = null

    private var manager: LocationManager? = null
    private var timer: Timer? = null
    private var delivered = false

    @SuppressLint("MissingPermission")
    fun start() {
        val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        manager = locationManager
        primaryEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        secondaryEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        try {
            if (primaryEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
            }
            if (secondaryEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            Logger2.debug("GetLocation", "no location permission: $e")
        }
        val retryTimer = Timer()
        timer = retryTimer
        retryTimer.schedule(FingerprintRetryTask(this, false), primaryDelay)
        retryTimer.schedule(FingerprintRetryTask(this, true), secondaryDelay)
    }

    override fun onLocationChanged(location: Location) {
        if (location.provider == LocationManager.GPS_PROVIDER) {
            primaryLocation = location
            deliverLocation(true)
        } else {
            secondaryLocation = location
        }
    }

    /**
     * Hands on the GPS fix when there is one. Without it, only a forced delivery hands on the
     * network fix or, failing that, the last known location.
     */
    @Synchronized
    fun deliverLocation(force: Boolean) {
        if (delivered) {
            return
        }
        var location = primaryLocation
        var cached = false
        if (location == null) {
            if (!force) {
                return
            }
            location = secondaryLocation
            if (location == null) {
                location = lastKnownLocation()
                cached = true
            }
        }
        delivered = true
        stop()
        if (location != null) {
            listener?.onLocation(location, cached)
        } else {
            Logger2.debug("GetLocation", "no location found")
        }
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val locationManager = manager ?: return null
        return try {
            val gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (gps == null || network != null && network.time > gps.time) network else gps
        } catch (e: SecurityException) {
            null
        }
    }

    private fun stop() {
        timer?.cancel()
        manager?.removeUpdates(this)
    }
}
