package app.callblock3

import android.location.Location

/**
 * A location with metadata we've obtained about it.
 */
class LocationTransaction(
    @JvmField val location: Location,
    @JvmField val phone: String?,
    @JvmField val carrier: String?,
    @JvmField val transactionID : String,
    @JvmField
    val flagged: Boolean)
