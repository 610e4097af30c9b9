package app.wifi2

import app.wifi.db.TrackerRepository

/**
 * Holds the Wi-Fi [TrackerRepository].
 */
class WifiRepositoryHolder(
    val wifiRepository: TrackerRepository
)
