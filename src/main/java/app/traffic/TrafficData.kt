/*
 * Holds one traffic sample: megabytes sent, megabytes received and the seconds the sample covers.
 */
package app.traffic

data class TrafficData(val txMegabytes: Float, val rxMegabytes: Float, val recordDuration: Long)
